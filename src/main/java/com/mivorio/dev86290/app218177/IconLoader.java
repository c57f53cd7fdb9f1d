package com.mivorio.dev86290.app218177;

import android.content.Context;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.os.Handler;

import java.lang.ref.WeakReference;
import java.util.ArrayList;

/**
 * Loads icons from resources in background threads and caches those for performance.
 */
public final class IconLoader {
	final DrawableCache cache;

    final Handler handler;
	final IconLoaderTask loaderRunnable;
	final ArrayList requestQueue;
	WeakReference contextRef;

	/** Holds a weak reference to the resource TypedArray containing the icon bitmap references */
	WeakReference typedArrayRef;

	/** Defines what resource array of drawables to use for icons */
    private int iconArrayId;

    Thread loaderThread;

	/**
	 * Sets up the handler, queue and loader thread. The thread is created here but not started.
	 * The icon array is always activity_000_icons.
	 */
	IconLoader(DrawableCache drawableCache, Context ctx) {
		handler = new Handler();
		loaderRunnable = new IconLoaderTask(this, (byte) 0);
		contextRef = null;
		typedArrayRef = null;
		iconArrayId = 0;
		loaderThread = null;
		cache = drawableCache;
		requestQueue = new ArrayList();
		iconArrayId = R.array.activity_000_icons;
		contextRef = new WeakReference<Context>(ctx);

		Resources res = ctx.getResources();
		if(res != null) {
			// Weak reference, so the array can be collected. IconLoaderTask reloads it when it
			// finds the reference cleared. If getResources returns null, the reference stays null.
			typedArrayRef = new WeakReference<TypedArray>(res.obtainTypedArray(R.array.activity_000_icons));
		}

		loaderThread = new Thread(loaderRunnable);
	}

	/**
	 * On a cache hit, returns the icon at once. Otherwise queues the request, returns null and
	 * reports later through the callback, as ImageLoader.loadDrawable does.
	 */
	public final Drawable loadDrawable(int id, DrawableCallback callback) {
		if (cache.hasDrawable(id)) {
			Drawable drawable = cache.getDrawable(id);
			if (drawable != null) {
				return drawable;
			}
		}
		LoadRequest request = new LoadRequest(this, (byte) 0);
		request.id = id;
		request.callback = callback;
		// Added under the lock IconLoaderTask drains with, so the request is either drained by a
		// running worker or left for the new one.
		synchronized (loaderRunnable) {
			requestQueue.add(request);
		}

		// A Thread can start only once, so a worker that has started is followed by a new thread
		// running the same runnable; if nothing is left, it finds an empty queue and ends.
		if (loaderThread.getState() != Thread.State.NEW) {
			loaderThread = new Thread(loaderRunnable);
		}
		loaderThread.start();
		return null;
	}

    /**
	 * Recycles pre-referenced icon TypedArray object when it is no longer needed
	 */
	public final void recycleIcons() {
		// Recycles the array only if it is still reachable. The reference itself is kept until
		// reloadIcons replaces it.
		if(typedArrayRef != null) {
			TypedArray iconTA = (TypedArray)typedArrayRef.get();
			if(iconTA != null) {
				iconTA.recycle();
			}
		}
	}

	/**
	 * Force loading of the icons from resources
	 * @param res Resources for loading drawables
	 */
	public final void reloadIcons(Resources res) {
		// Recycles the old array before obtaining a new one. If res is null, the old reference is
		// left as it is.
		recycleIcons();
		if(res != null) {
			typedArrayRef = new WeakReference(res.obtainTypedArray(iconArrayId));
		}
	}
}
