package com.mivorio.dev86290.app218177;

import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Handler;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Loads bitmaps on one worker thread and delivers them through a Handler bound to the thread that
 * created the loader.
 */
public class ImageLoader {
	final ImageCache cache;
	private static final String TAG = ImageLoader.class.getName();
	final Handler handler = new Handler();
	final List pending;
	
	private final LoaderRunnable loaderRunnable = new LoaderRunnable( this );
	private Thread thread = new Thread( loaderRunnable );
	
	private ImageLoader( ImageCache cache ) {
		this.cache = cache;
		// Synchronized, as the caller adds while the worker thread takes.
		this.pending = Collections.synchronizedList( new ArrayList() );
	}

	public static ImageLoader create() {
		return new ImageLoader( new MemoryImageCache() );
	}
	
	/**
	 * On a cache hit, returns a drawable at once. Otherwise queues the request, returns null and
	 * reports later through the callback.
	 */
	public final Drawable loadDrawable( String url , ImageLoaderCallback callback ) {
		if ( cache.contains( url ) ) {
			Bitmap bitmap = cache.get( url );
			// contains can be true after the soft reference was cleared, so a null bitmap falls
			// through to a new download.
			if ( bitmap != null ) {
				return new BitmapDrawable( bitmap );
			}
		}
		ImageRequest request = new ImageRequest( this );
		request.url = url;
		request.callback = callback;
		pending.add( request );
		
		// A Thread can start only once, so a worker that has started is followed by a new thread
		// running the same runnable. It waits for a drain in progress and takes what is left, so a
		// request added as the old worker ends is not lost.
		if ( thread.getState() == Thread.State.NEW ) {
			thread.start();
		} else {
			thread = new Thread( loaderRunnable );
			thread.start();
		}
		return null;
	}
}
