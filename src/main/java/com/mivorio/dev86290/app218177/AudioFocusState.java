/*
 * AudioService starts in NoFocusNoDuck and plays quietly under NoFocusCanDuck.
 */
package com.mivorio.dev86290.app218177;

/**
 * Whether AudioService holds audio focus: lost, lost for a while with ducking allowed, or held.
 */
public enum AudioFocusState
{
    NoFocusNoDuck,
    NoFocusCanDuck,
    Focused
}
