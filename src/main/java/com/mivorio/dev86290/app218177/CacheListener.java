/*
 * Callback taking a cache entry's path and its new CacheStatus.
 */
package com.mivorio.dev86290.app218177;

public interface CacheListener {
    void onStateChanged(String path, CacheStatus state);
}
