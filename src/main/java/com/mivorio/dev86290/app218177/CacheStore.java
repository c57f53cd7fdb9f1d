/*
 * Contract for a keyed cache in which each key has an int position, a CacheStatus, a path and a
 * cached flag, plus title and artist lookups. putItem sets the position and status together, and
 * addListener registers CacheListener objects.
 */
package com.mivorio.dev86290.app218177;

public interface CacheStore {
    void addListener(CacheListener listener);

    void putInt(String key, int position);

    void putItem(String key, int position, CacheStatus state);

    void putState(String key, CacheStatus state);

    void putString(String key, String path);

    void putBoolean(String key, boolean cached);

    String getName();

    CacheItem getItem(String key);

    boolean containsKey(String key);

    int getInt(String key);

    CacheStatus getState(String key);

    String getPath(String key);

    String getTitle(String key);

    String getArtist(String key);

    String getPathFor(String key);

    boolean isReady(String key);
}
