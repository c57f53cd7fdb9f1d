/*
 * Holds the record an audio cache keeps for one episode; it starts as NONE with an empty path,
 * position zero and not cached, and the package-private fields let code in this package update it
 * directly.
 */
package com.mivorio.dev86290.app218177;

/**
 * One entry of an AudioCacheMap: the episode's status, its saved play position in milliseconds,
 * the local path of its file and whether that file has been downloaded. The map changes the
 * fields; callers only read them.
 */
public final class CacheItem {
    CacheStatus status = CacheStatus.NONE;
    int position;
    String path = "";
    boolean cached;

    CacheItem() {
    }

    /** A fresh item for a key the cache does not hold. */
    public static CacheItem empty() {
        return new CacheItem();
    }

    public final CacheStatus getStatus() {
        return status;
    }

    /** True once the file was downloaded, until it is deleted or found missing. */
    public final boolean isCached() {
        return cached;
    }
}
