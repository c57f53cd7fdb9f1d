package com.mivorio.dev86290.app218177;

import android.os.Parcel;
import android.os.Parcelable;
import android.view.View;

class SlidingPanel$SavedState extends View.BaseSavedState {
	public static final Parcelable.Creator CREATOR = new SavedStateCreator();
	int isOpen;
	
	/**
	 * Constructor called from {@link #CREATOR}
	 */
	private SlidingPanel$SavedState(final Parcel in) {
		super(in);
		isOpen = in.readInt();
	}
	
	// Lets the creator reach the private constructor
	SlidingPanel$SavedState(final Parcel in, final byte unused) {
		this(in);
	}
	
	@Override
	public void writeToParcel(final Parcel dest, final int flags) {
		super.writeToParcel(dest, flags);
		// This is written after the superclass state, so the Parcel constructor must read isOpen
		// back in this same order, as an int.
		dest.writeInt(isOpen);
	}
}
