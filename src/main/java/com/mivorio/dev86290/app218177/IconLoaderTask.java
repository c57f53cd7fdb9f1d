/*
 * Runs on IconLoader's worker threads and empties the owner's request queue, oldest first. A
 * cached icon is sent with a CachedDrawableDelivery. Otherwise the icon is read from the
 * TypedArray at the request's index, cached, and sent with a DrawableDelivery, both posted through
 * the owner's handler. Requests that cannot be served get no callback.
 */
package com.mivorio.dev86290.app218177;

import android.content.Context;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;

final class IconLoaderTask implements Runnable {
	final IconLoader owner;

    private IconLoaderTask(IconLoader loader) {
        super();
        owner = loader;
    }

    IconLoaderTask(IconLoader loader, byte unused) {
    	this(loader);
    }

    public final void run() {
        // IconLoader adds requests while holding this same lock, so a new request waits until the
        // current drain ends, and two workers never drain at once.
        synchronized(this) {
            while(owner.requestQueue.size() > 0) {
                LoadRequest req = (LoadRequest) owner.requestQueue.remove(0);
                if (req == null) {
                    continue;
                }

                if (owner.cache.hasDrawable(req.id) && owner.cache.getDrawable(req.id) != null) {
                    owner.handler.post(new CachedDrawableDelivery(this, req));
                    continue;
                }

                Context context = null;
                if (owner.contextRef != null) {
                    context = (Context) owner.contextRef.get();
                }
                TypedArray icons = null;
                if (owner.typedArrayRef != null) {
                    icons = (TypedArray) owner.typedArrayRef.get();
                }
                
                // If the weakly held array has been collected, it is obtained again from the
                // context's resources before the request is given up.
                if (icons == null && context != null) {
                    owner.reloadIcons(context.getResources());
                    if (owner.typedArrayRef != null) {
                        icons = (TypedArray) owner.typedArrayRef.get();
                    }
                }
                // Skips indexes below 0, at or above 16777215, or past the array's end; e.g. index
                // 12 on a ten-item array is dropped without a callback.
                if (context == null || icons == null || req == null || req.id < 0 || req.id >= 16777215 || req.id >= icons.length()) {
                    continue;
                }
                try {
                    // A missing resource throws NotFoundException, which skips only this request.
                    Drawable drawable = icons.getDrawable(req.id);
                    if (drawable != null) {
                        owner.cache.putDrawable(req.id, drawable);
                        owner.handler.post(new DrawableDelivery(this, req, drawable));
                    }
                }
                catch (Resources.NotFoundException e) {}
            }
        }
    }
}
