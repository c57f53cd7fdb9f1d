/*
 * Parcelable.Creator that rebuilds an AudioItem from a Parcel through its parcel constructor and
 * allocates AudioItem arrays of the requested size.
 */
package com.mivorio.dev86290.app218177;

import android.os.Parcel;
import android.os.Parcelable;

final class AudioItemCreator implements Parcelable.Creator {
    @Override
    public final Object createFromParcel(Parcel source) {
        return new AudioItem(source, (byte) 0);
    }

    @Override
    public final Object[] newArray(int size) {
        return new AudioItem[size];
    }
}
