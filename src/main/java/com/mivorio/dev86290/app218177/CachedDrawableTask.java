/*
 * Runs on the loader's handler to pass an image the cache already holds to a request's callback.
 */
package com.mivorio.dev86290.app218177;

import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;

final class CachedDrawableTask implements Runnable {

	final LoaderRunnable owner;
	final ImageRequest request;

	CachedDrawableTask(LoaderRunnable runnable, ImageRequest req ) {
		owner = runnable;
		request = req;
	}
	
	public final void run() {
		if ( request.callback != null ) {
			// The bitmap is read from the cache when the task runs, not passed in. If the cache
			// now returns null, the callback is not called.
			Bitmap bitmap = owner.loader.cache.get( request.url );
			if ( bitmap != null ) {
				request.callback.onDrawableLoaded( new BitmapDrawable( bitmap ) );
			}
		}
	}
}
