/*
 * A position type with a single value, so setupBanner callers can name NONE.
 */
package com.mivorio.dev86290.app218177;

/**
 * Stand-in for an ad service's banner position: the ads show nothing, so the only position used is
 * NONE.
 */
public enum AdPosition {
    NONE
}
