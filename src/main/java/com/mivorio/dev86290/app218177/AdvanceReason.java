/*
 * Tells Playlist.advance whether a skip or the end of a track moved the playlist.
 */
package com.mivorio.dev86290.app218177;

/**
 * Why the playlist moves to another track: the user asked for the next one (MANUAL), or the
 * current one played to its end (TRACK_COMPLETED), which repeats the track under ONE_TRACK.
 */
public enum AdvanceReason
{
    MANUAL,
    TRACK_COMPLETED
}
