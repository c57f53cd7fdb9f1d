/*
 * Sorts an episode's audio source by where it lives, and forPath works that out from the form of
 * the path alone.
 */
package com.mivorio.dev86290.app218177;

/**
 * Where an episode's audio is: at a URL (URI), among the app's assets under the playlist folder
 * (ASSET), or in a file on the device (FILE).
 */
public enum StorageLocation
{
    URI,
    ASSET,
    FILE;

    public final boolean isLocal()
    {
        return this != URI;
    }

    /**
     * "http://host/a.mp3" is a URI, "/sdcard/a.mp3" and "file:///sdcard/a.mp3" are files, and a
     * bare name such as "a.mp3" is an asset.
     */
    static StorageLocation forPath(String path)
    {
        if (path.startsWith("file:") || path.startsWith("/"))
            return FILE;
        if (path.contains("://"))
            return URI;
        return ASSET;
    }
}
