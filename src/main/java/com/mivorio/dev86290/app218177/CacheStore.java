package com.mivorio.dev86290.app218177;

/**
 * Cache entries are addressed by a path or key string. Listeners added here are told about state
 * changes through CacheListener.
 */
public interface CacheStore {
    void addListener(CacheListener listener);

    void putInt(String path, int info);

    void putItem(String path, int cacheId, CacheStatus state);

    void putState(String path, CacheStatus state);

    void putString(String info, String str);

    void putBoolean(String key, boolean value);

    String getName();

    CacheItem getItem(String key);

    boolean containsKey(String path);

    int getInt(String path);

    CacheStatus getState(String path);

    String getPath(String cachedSource);

    String getTitle(String path);

    String getArtist(String path);

    String getPathFor(String path);

    boolean isReady(String key);
}
