/*
 * Two ways to play an episode; isLiveStream is the only test they offer, and it is true for
 * LIVE_STREAM alone.
 */
package com.mivorio.dev86290.app218177;

/**
 * How an episode is played: an on-demand file with a start and an end, which can be downloaded,
 * or a live stream, which can only be listened to as it is broadcast. The names are the values
 * of the track types array.
 */
public enum StreamType
{
    ON_DEMAND,
    LIVE_STREAM;

    public final boolean isLiveStream()
    {
        return this == LIVE_STREAM;
    }
}
