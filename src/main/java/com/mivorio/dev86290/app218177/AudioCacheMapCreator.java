/*
 * Parcelable.Creator that rebuilds an AudioCacheMap from a Parcel through its parcel constructor
 * and allocates AudioCacheMap arrays of the requested size.
 */
package com.mivorio.dev86290.app218177;

import android.os.Parcel;
import android.os.Parcelable;

final class AudioCacheMapCreator implements Parcelable.Creator {
    @Override
    public final Object createFromParcel(Parcel source) {
        return new AudioCacheMap(source, (byte) 0);
    }

    @Override
    public final Object[] newArray(int size) {
        return new AudioCacheMap[size];
    }
}
