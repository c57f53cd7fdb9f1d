/*
 * Two constants with no behaviour; whoever advances the playlist decides what each one does.
 */
package com.mivorio.dev86290.app218177;

/**
 * Order in which the playlist advances: in list order, or to a random other track.
 */
public enum ShuffleMode
{
    SEQUENTIAL,
    SHUFFLE
}
