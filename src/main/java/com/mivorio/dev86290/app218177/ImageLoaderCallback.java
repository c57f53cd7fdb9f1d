/*
 * Callback through which an image loader delivers each finished drawable to its requester.
 */
package com.mivorio.dev86290.app218177;

import android.graphics.drawable.Drawable;

public interface ImageLoaderCallback {
	/**
	 * Called on the loader's handler thread, and never called when a download fails.
	 */
	void onDrawableLoaded( Drawable d ) ;
}
