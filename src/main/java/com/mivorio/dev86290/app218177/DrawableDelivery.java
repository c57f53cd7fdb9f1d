/*
 * Runnable that IconLoaderTask posts after a fresh load, so the drawable reaches the request's
 * callback on the handler's thread. Without a callback the drawable is dropped, though it stays in
 * the cache.
 */
package com.mivorio.dev86290.app218177;

import android.graphics.drawable.Drawable;

final class DrawableDelivery implements Runnable {
    final Drawable drawable;
    final IconLoaderTask loader;
    final LoadRequest request;

    DrawableDelivery(IconLoaderTask loader, LoadRequest req, Drawable drawable) {
        this.loader = loader;
        request = req;
        this.drawable = drawable;
    }

    public final void run() {
        if(request.callback != null) {
            request.callback.onDrawableLoaded(drawable);
        }
    }
}
