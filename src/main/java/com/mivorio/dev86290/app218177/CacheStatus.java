/*
 * Pairs each cache state with a string resource id, and resolves the id against a Context only
 * when a label is asked for.
 */
package com.mivorio.dev86290.app218177;

import android.content.Context;

/**
 * State of one episode in the audio cache, from a download's progress to the player's use of it.
 * getLabel gives the status text the screens show; NONE has none.
 */
public enum CacheStatus {
    /**
     * A label id of 0 marks a status without text, so getLabel returns an empty string for it
     * instead of looking up a resource.
     */
    NONE(0),
    READY(R.string.cache_status_ready),
    QUEUED(R.string.cache_status_queued),
    DOWNLOADING(R.string.cache_status_downloading),
    DOWNLOADED(R.string.cache_status_downloaded),
    CANCELLED(R.string.cache_status_cancelled),
    ERROR(R.string.cache_status_error),
    PLAYING(R.string.cache_status_playing),
    STREAMING(R.string.cache_status_streaming),
    STOPPED(R.string.cache_status_stopped),
    PAUSED(R.string.cache_status_paused);

    private final int labelId;

    CacheStatus(int labelId) {
        this.labelId = labelId;
    }

    public final String getLabel(Context context) {
        return labelId != 0 ? context.getString(labelId) : "";
    }
}
