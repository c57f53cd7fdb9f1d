/*
 * Runnable that IconLoaderTask posts on a cache hit, so the cached icon reaches the request's
 * callback on the handler's thread.
 */
package com.mivorio.dev86290.app218177;

import android.graphics.drawable.Drawable;

/**
 * Delivers a cached drawable to the request's callback.
 */
final class CachedDrawableDelivery implements Runnable {
	final IconLoaderTask loader;
	final LoadRequest request;

	CachedDrawableDelivery(IconLoaderTask loader, LoadRequest req) {
		this.loader = loader;
		request = req;
	}

    public final void run() {
        if (request.callback != null) {
            // The cache is read again when this runs, not when it was posted. An entry evicted in
            // between yields null, and the callback is not called.
            Drawable image = loader.owner.cache.getDrawable(request.id);
            if (image != null) {
                request.callback.onDrawableLoaded(image);
            }
        }
    }
}
