/*
 * Runs on the loader's handler after a download. It wraps the new bitmap in a drawable and passes
 * it to the request's callback, if the request has one.
 */
package com.mivorio.dev86290.app218177;

import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;

final class BitmapDrawableTask implements Runnable {
	final Bitmap bitmap;
	final LoaderRunnable owner;

	BitmapDrawableTask(LoaderRunnable runnable, ImageRequest req, Bitmap bitmap) {
		owner = runnable;
		request = req;
		this.bitmap = bitmap;
	}

	final ImageRequest request;

	public final void run() {
		if (request.callback != null) {
			request.callback.onDrawableLoaded( new BitmapDrawable( bitmap ) );
		}
	}
}
