/*
 * PlaylistStore saves these constants by name, so renaming one breaks playlist files saved
 * earlier.
 */
package com.mivorio.dev86290.app218177;

/**
 * What the playlist does when a track ends: go on to the end (OFF), play the same track again
 * (ONE_TRACK) or start over after the last track (ALL_TRACKS).
 */
public enum RepeatMode
{
    OFF,
    ONE_TRACK,
    ALL_TRACKS
}
