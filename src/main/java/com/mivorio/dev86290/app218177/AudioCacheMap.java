/*
 * Keeps one CacheItem per episode URI in a HashMap and offers CacheStore's reads and writes over
 * it. Writes go through itemFor, which creates missing items, while reads go through getItem,
 * which never adds one. There are two encodings, the Parcel form for intents and the
 * DataOutputStream form for the file. Both list the name and the count, then for each entry the
 * key, state name, position, path and flag, so each reader must change along with its writer. Only
 * putState and putItem notify the listener, and only when the state really changes.
 */
package com.mivorio.dev86290.app218177;

import android.os.Environment;
import android.os.Parcel;
import android.os.Parcelable;
import android.webkit.URLUtil;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

/**
 * The CacheStore AudioCacheService fronts: per episode URI a CacheItem with its state, saved
 * position, local path and downloaded flag. Its name is the cache folder the files go to. It
 * travels between the services as a Parcelable and is kept in the cache file through write/read.
 * Methods are synchronized because CacheRefreshTask works on it from a background thread.
 */
public final class AudioCacheMap implements CacheStore, Parcelable {
    /**
     * AudioCacheMapCreator is the object Android calls to rebuild a map from a Parcel.
     */
    public static final Parcelable.Creator CREATOR = new AudioCacheMapCreator();
    /** Stands for "no cache yet"; AudioCacheService.onCreate replaces it with a new map. */
    public static final AudioCacheMap EMPTY = new AudioCacheMap();

    private final String name;
    private final HashMap<String, CacheItem> items = new HashMap<String, CacheItem>();
    /** Not parcelled or saved: whoever holds the map attaches its own listener. */
    private CacheListener listener;

    /**
     * The folder path is built from the external storage root when the map is made; the folder
     * itself is not created here.
     */
    public AudioCacheMap() {
        // The app's own folder on external storage, which needs no permission.
        this(new File(Environment.getExternalStorageDirectory(),
                "Android/data/com.mivorio.dev86290.app218177/cache/audio").getAbsolutePath());
    }

    AudioCacheMap(String name) {
        this.name = name;
    }

    /**
     * Reads in writeToParcel's order; a state name that is not a CacheStatus constant makes
     * valueOf throw IllegalArgumentException. The byte parameter is not read.
     */
    AudioCacheMap(Parcel source, byte unused) {
        name = source.readString();
        int count = source.readInt();
        for (int i = 0; i < count; i++) {
            CacheItem item = new CacheItem();
            String key = source.readString();
            item.status = CacheStatus.valueOf(source.readString());
            item.position = source.readInt();
            item.path = source.readString();
            item.cached = source.readInt() != 0;
            items.put(key, item);
        }
    }

    @Override
    public final int describeContents() {
        return 0;
    }

    @Override
    public final synchronized void writeToParcel(Parcel dest, int flags) {
        // Because the method is synchronized, the count written matches the entries that follow,
        // even while another thread edits the map.
        dest.writeString(name);
        dest.writeInt(items.size());
        for (Map.Entry<String, CacheItem> entry : items.entrySet()) {
            CacheItem item = entry.getValue();
            dest.writeString(entry.getKey());
            dest.writeString(item.status.name());
            dest.writeInt(item.position);
            dest.writeString(item.path);
            dest.writeInt(item.cached ? 1 : 0);
        }
    }

    /** Writes the map to the cache file in the order read expects. */
    final synchronized void write(DataOutputStream out) throws IOException {
        // writeUTF stores each string behind a two-byte length, so a key or path longer than 65535
        // encoded bytes throws UTFDataFormatException.
        out.writeUTF(name);
        out.writeInt(items.size());
        for (Map.Entry<String, CacheItem> entry : items.entrySet()) {
            CacheItem item = entry.getValue();
            out.writeUTF(entry.getKey());
            out.writeUTF(item.status.name());
            out.writeInt(item.position);
            out.writeUTF(item.path);
            out.writeBoolean(item.cached);
        }
    }

    static AudioCacheMap read(DataInputStream in) throws IOException {
        // This needs no lock because the map is new and not yet shared; if a key repeats, the last
        // item read replaces the earlier one.
        AudioCacheMap map = new AudioCacheMap(in.readUTF());
        int count = in.readInt();
        for (int i = 0; i < count; i++) {
            CacheItem item = new CacheItem();
            String key = in.readUTF();
            item.status = CacheStatus.valueOf(in.readUTF());
            item.position = in.readInt();
            item.path = in.readUTF();
            item.cached = in.readBoolean();
            map.items.put(key, item);
        }
        return map;
    }

    /** The item for key, created when missing. */
    private CacheItem itemFor(String key) {
        // A new key gets an item with CacheItem's defaults, so even putInt alone makes containsKey
        // true for that key.
        CacheItem item = items.get(key);
        if (item == null) {
            item = new CacheItem();
            items.put(key, item);
        }
        return item;
    }

    /** Sets the state and tells the listener when it changed. */
    private void setState(String key, CacheItem item, CacheStatus state) {
        // Because of this comparison, a repeated state sends no event: putState(k, PLAYING) twice
        // notifies only once. The listener runs inside the synchronized caller, while the map's
        // lock is held.
        if (item.status != state) {
            item.status = state;
            if (listener != null)
                listener.onStateChanged(key, state);
        }
    }

    @Override
    public final synchronized void addListener(CacheListener listener) {
        // One listener; null detaches it.
        this.listener = listener;
    }

    @Override
    public final synchronized void putInt(String key, int position) {
        // Sets the position only, and calls no listener, since the state is unchanged.
        itemFor(key).position = position;
    }

    @Override
    public final synchronized void putItem(String key, int position, CacheStatus state) {
        CacheItem item = itemFor(key);
        item.position = position;
        setState(key, item, state);
    }

    @Override
    public final synchronized void putState(String key, CacheStatus state) {
        setState(key, itemFor(key), state);
    }

    @Override
    public final synchronized void putString(String key, String path) {
        itemFor(key).path = path;
    }

    @Override
    public final synchronized void putBoolean(String key, boolean cached) {
        itemFor(key).cached = cached;
    }

    @Override
    public final String getName() {
        return name;
    }

    @Override
    public final synchronized CacheItem getItem(String key) {
        // A missing key gives CacheItem.empty() and adds nothing, so reads never change what
        // containsKey answers.
        CacheItem item = items.get(key);
        return item != null ? item : CacheItem.empty();
    }

    @Override
    public final synchronized boolean containsKey(String key) {
        return items.containsKey(key);
    }

    @Override
    public final synchronized int getInt(String key) {
        return getItem(key).position;
    }

    @Override
    public final synchronized CacheStatus getState(String key) {
        return getItem(key).status;
    }

    @Override
    public final synchronized String getPath(String key) {
        return getItem(key).path;
    }

    /** Where the file of key goes: the cache folder and the file name taken from the URL. */
    @Override
    public final String getPathFor(String key) {
        // Example: a key ending in /show/ep1.mp3 gives the file name ep1.mp3, placed under the
        // folder held in name.
        return new File(name, URLUtil.guessFileName(key, null, null)).getAbsolutePath();
    }

    /** Entries keep no title; nothing stores one. */
    @Override
    public final String getTitle(String key) {
        return "";
    }

    /** Entries keep no artist; nothing stores one. */
    @Override
    public final String getArtist(String key) {
        return "";
    }

    /** True when key's file has been downloaded (the flag DOWNLOADED sets). */
    @Override
    public final synchronized boolean isReady(String key) {
        return getItem(key).cached;
    }
}
