/*
 * Holds a playlist's six descriptive strings unchanged after construction and carries them through
 * a Parcel. writeToParcel and the Parcel constructor must keep the same field order, because a
 * Parcel holds no field names.
 */
package com.mivorio.dev86290.app218177;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * The details of a playlist as a whole: its id, title, description, image URL, link and
 * category. Empty strings stand for details it does not have.
 */
public final class PlaylistInfo implements Parcelable
{
    /**
     * Android looks this field up by name when it unparcels, so it has to stay public, static and
     * named CREATOR.
     */
    public static final Parcelable.Creator CREATOR = new PlaylistInfoCreator();

    /**
     * Package-private and final: the playlist code reads them directly, and each constructor sets
     * them once.
     */
    final String id;
    final String title;
    final String description;
    final String imageUrl;
    final String link;
    final String category;

    PlaylistInfo(String id, String title, String description, String imageUrl, String link, String category)
    {
        this.id = id;
        this.title = title;
        this.description = description;
        this.imageUrl = imageUrl;
        this.link = link;
        this.category = category;
    }

    /**
     * Reads the fields in the order writeToParcel writes them. The byte only tells this
     * constructor apart for PlaylistInfoCreator.
     */
    PlaylistInfo(Parcel parcel, byte unused)
    {
        id = parcel.readString();
        title = parcel.readString();
        description = parcel.readString();
        imageUrl = parcel.readString();
        link = parcel.readString();
        category = parcel.readString();
    }

    @Override
    public int describeContents()
    {
        // Nothing special, such as a file descriptor, is written, so there are no content flags.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags)
    {
        dest.writeString(id);
        dest.writeString(title);
        dest.writeString(description);
        dest.writeString(imageUrl);
        dest.writeString(link);
        dest.writeString(category);
    }
}
