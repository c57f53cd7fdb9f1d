/*
 * Bundles one episode's metadata with checks derived from it. Where the episode lives (its
 * StorageLocation) and whether its stream is live decide whether it may be cached, downloaded or
 * played directly. All fields are final and package-visible, filled once from an AudioItemBuilder
 * or from a Parcel in a fixed field order. isSameTrack is the test the player uses to decide
 * whether an item is the one already playing.
 */
package com.mivorio.dev86290.app218177;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * One episode of a playlist. Items are built by AudioItemBuilder and never change afterwards; they
 * travel in intents as Parcelables (AudioItemCreator). For an episode at a URL, uri and path are
 * both the URL, the key the audio cache keeps it under. The duration is in seconds.
 */
public final class AudioItem implements Parcelable {
    /**
     * AudioItemCreator is the object that rebuilds items when an intent is read.
     */
    public static final Parcelable.Creator CREATOR = new AudioItemCreator();

    final String uri;
    final String title;
    final String artist;
    final StorageLocation type;
    final String album;
    final String path;
    final String genre;
    final int duration;
    final String description;
    final String pubDate;
    final StreamType streamType;

    /**
     * Copies every builder field, so later changes to the builder do not reach this item; the byte
     * parameter is not read.
     */
    AudioItem(AudioItemBuilder builder, byte unused) {
        uri = builder.uri;
        title = builder.title;
        artist = builder.artist;
        type = builder.type;
        album = builder.album;
        path = builder.path;
        genre = builder.genre;
        duration = builder.duration;
        description = builder.description;
        pubDate = builder.pubDate;
        streamType = builder.streamType;
    }

    /**
     * Reads the fields in the order writeToParcel writes them.
     */
    AudioItem(Parcel source, byte unused) {
        uri = source.readString();
        title = source.readString();
        artist = source.readString();
        // Enums travel as their names, and valueOf needs the name to be a constant of the same
        // enum, as writeToParcel wrote it.
        type = StorageLocation.valueOf(source.readString());
        album = source.readString();
        path = source.readString();
        genre = source.readString();
        duration = source.readInt();
        description = source.readString();
        pubDate = source.readString();
        streamType = StreamType.valueOf(source.readString());
    }

    /**
     * The item with every default of AudioItemBuilder, which no episode of a playlist matches.
     */
    static AudioItem empty() {
        return new AudioItemBuilder().build();
    }

    /**
     * Two items are the same track when they have the same uri and title, whichever objects (or
     * copies out of a Parcel) they are. A null item is no track.
     */
    static boolean isSameTrack(AudioItem a, AudioItem b) {
        // Only uri and title count: two items that differ in artist or duration still match, while
        // two with the same uri but different titles do not.
        return a != null && b != null && a.uri.equals(b.uri) && a.title.equals(b.title);
    }

    public String getUri() {
        return uri;
    }

    public String getPath() {
        return path;
    }

    public String getTitle() {
        return title;
    }

    public String getArtist() {
        return artist;
    }

    public String getAlbum() {
        return album;
    }

    /**
     * Null when the episode has no description.
     */
    public String getDescription() {
        return description;
    }

    /**
     * The publication date as its source wrote it; DateParser reads it. Empty when unknown.
     */
    public String getPubDate() {
        return pubDate;
    }

    public int getDurationSeconds() {
        return duration;
    }

    public StreamType getStreamType() {
        return streamType;
    }

    public StorageLocation getLocation() {
        return type;
    }

    public boolean isRemote() {
        return type == StorageLocation.URI;
    }

    public boolean isAsset() {
        return type == StorageLocation.ASSET;
    }

    public boolean isLocalFile() {
        return type == StorageLocation.FILE;
    }

    /**
     * A live stream has no end, so only on-demand files can be downloaded.
     */
    public boolean isDownloadable() {
        // Example: a live stream gives false, so isCacheable is false for it even when it sits at
        // a URL.
        return !streamType.isLiveStream();
    }

    /**
     * Whether the audio cache can hold the episode: a downloadable file at a URL.
     */
    public boolean isCacheable() {
        // Example: an item in a file or an asset is never cacheable, even when downloadable,
        // because isRemote is false for it.
        return isRemote() && isDownloadable();
    }

    /**
     * Assets and live streams are played as they are, never through the audio cache.
     */
    public boolean isPlayableDirectly() {
        // A remote on-demand file is neither of these, so it is the one case that may go through
        // the cache.
        return isAsset() || streamType.isLiveStream();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The write order is the Parcel constructor's read order, so a new field must be added at
        // the same place in both.
        dest.writeString(uri);
        dest.writeString(title);
        dest.writeString(artist);
        dest.writeString(type.name());
        dest.writeString(album);
        dest.writeString(path);
        dest.writeString(genre);
        dest.writeInt(duration);
        dest.writeString(description);
        dest.writeString(pubDate);
        dest.writeString(streamType.name());
    }
}
