/*
 * Gives each parcel to SlidingPanel.SavedState's constructor with a zero byte, and makes
 * SavedState arrays of the size asked for.
 */
package com.mivorio.dev86290.app218177;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Makes SlidingPanel's saved state from a Parcel.
 */
final class SavedStateCreator implements Parcelable.Creator {
	@Override
	public final Object createFromParcel(Parcel in) {
		return new SlidingPanel.SavedState(in, (byte) 0);
	}

	@Override
	public final Object[] newArray(int size) {
		return new SlidingPanel.SavedState[size];
	}
}
