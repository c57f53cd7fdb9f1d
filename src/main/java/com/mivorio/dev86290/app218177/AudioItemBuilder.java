/*
 * Holds AudioItem fields for package code to set directly, and build hands the builder to
 * AudioItem's builder constructor, which reads them. Defaults are empty strings, zero duration and
 * URI storage. The second constructor seeds every field from an existing item, so a few fields can
 * be changed before rebuilding.
 */
package com.mivorio.dev86290.app218177;

public final class AudioItemBuilder {
    String uri = "";
    String title = "";
    String artist = "";
    StorageLocation type = StorageLocation.URI;
    String album = "";
    String path = "";
    int duration = 0;
    String genre = "";
    // No description (null) by default, a publication date as the host gives it, and an on-demand
    // file.
    String description = null;
    String pubDate = "";
    StreamType streamType = StreamType.ON_DEMAND;

    public AudioItemBuilder() {
    }

    public AudioItemBuilder(AudioItem audioItem) {
        uri = audioItem.uri;
        title = audioItem.title;
        artist = audioItem.artist;
        type = audioItem.type;
        album = audioItem.album;
        path = audioItem.path;
        genre = audioItem.genre;
        duration = audioItem.duration;
        description = audioItem.description;
        pubDate = audioItem.pubDate;
        streamType = audioItem.streamType;
    }

    public final AudioItem build() {
        return new AudioItem(this, (byte) 0);
    }
}
