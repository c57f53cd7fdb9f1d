/*
 * Two-value choice between streaming at once and downloading before playback.
 */
package com.mivorio.dev86290.app218177;

/**
 * How Play treats an episode that is not in the cache: stream it at once (STREAM), or download
 * it first and play it when the download ends (DOWNLOAD).
 */
public enum PlayMode
{
    STREAM,
    DOWNLOAD
}
