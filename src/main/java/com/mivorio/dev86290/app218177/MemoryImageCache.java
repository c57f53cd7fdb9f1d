package com.mivorio.dev86290.app218177;

import android.graphics.Bitmap;

import java.lang.ref.SoftReference;
import java.util.HashMap;

/**
 * Values are soft references, so bitmaps can be reclaimed under memory pressure while their keys
 * stay. Synchronized, as the loader's worker thread puts while the caller's thread reads.
 */
public final class MemoryImageCache implements ImageCache {
	private final HashMap cache;

	public MemoryImageCache() {
		this.cache = new HashMap();
	}

	@Override
	public final synchronized Bitmap get( String url ) {
		// Call only for keys where contains is true. The result is null once the bitmap has been
		// reclaimed.
		SoftReference ref = (SoftReference) cache.get( url );
		return (Bitmap) ref.get();
	}

	@Override
	public final synchronized void put( String url , Bitmap bitmap ) {
		cache.put( url , new SoftReference( bitmap ) );
	}

	@Override
	public final synchronized boolean contains(String url) {
		return cache.containsKey( url );
	}
}
