/*
 * The constant names are mixed case, and valueOf matches them exactly, case included.
 */
package com.mivorio.dev86290.app218177;

/**
 * What AudioService's player is doing. STATE_CHANGED carries the constant's name, and the
 * receivers turn it back with valueOf, so the names must not change.
 */
public enum PlaybackState
{
    Playing,
    Paused,
    Stopped,
    Preparing
}
