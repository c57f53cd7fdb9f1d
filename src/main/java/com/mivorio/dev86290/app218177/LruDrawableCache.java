/*
 * Caches icons as bitmaps in a Picasso LruCache keyed by the id's decimal string, e.g. 42 becomes
 * "42". Writes turn any drawable into a bitmap. Reads wrap the bitmap in a new BitmapDrawable
 * using the resources of a weakly held context.
 */
package com.mivorio.dev86290.app218177;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;

import com.squareup.picasso.LruCache;

import java.lang.ref.WeakReference;

/**
 * Implementation of the interface specification behavior based on a dedicated LRU cache instance
 */
public final class LruDrawableCache implements DrawableCache {
	private final LruCache lruCache;
	private WeakReference contextRef;

    public LruDrawableCache(Context ctx) {
        contextRef = null;
        lruCache = new LruCache(ctx);
        contextRef = new WeakReference(ctx);
    }

    @Override
    public final Drawable getDrawable(int id) {
        Bitmap bitmap = lruCache.get(Integer.toString(id));
        Resources res = null;
        if (contextRef != null) {
            Context context = (Context) contextRef.get();
            if (context != null) {
                res = context.getResources();
            }
        }
        // Each hit returns a fresh BitmapDrawable over the shared bitmap. Once the context has
        // been collected, this returns null even though the bitmap is still cached.
        return bitmap == null || res == null ? null : new BitmapDrawable(res, bitmap);
    }
    
    @Override
    public final void putDrawable(int id, Drawable drawable) {
        Bitmap bitmap;
        if (drawable instanceof BitmapDrawable) {
            bitmap = ((BitmapDrawable) drawable).getBitmap();
        } else {
            int width = drawable.getIntrinsicWidth();
            // Drawables without an intrinsic size report -1. Clamping to 1 keeps
            // Bitmap.createBitmap from rejecting the size, so such a drawable gives a 1x1 bitmap.
            if(width <= 0) {
            	width = 1;
            }
            int height = drawable.getIntrinsicHeight();
            if(height <= 0) {
                height = 1;
            }
            
            bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);

            Canvas canvas = new Canvas(bitmap);
            // The bounds are set to the whole bitmap so that the drawable fills it, and they stay
            // changed after this call.
            drawable.setBounds(0, 0, canvas.getWidth(), canvas.getHeight());
            drawable.draw(canvas);
        }
        if (bitmap != null) {
            lruCache.set(Integer.toString(id), bitmap);
        }
    }
    
    @Override
    public final boolean hasDrawable(int id) {
        // Checks only the bitmap, so true here can still pair with a null from getDrawable;
        // IconLoaderTask tests both.
        return lruCache.get(Integer.toString(id)) != null;
    }
}
