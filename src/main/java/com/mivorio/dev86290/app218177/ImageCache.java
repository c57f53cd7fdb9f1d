package com.mivorio.dev86290.app218177;

import android.graphics.Bitmap;

/**
 * contains can be true while get returns null, so callers check both.
 */
public interface ImageCache {
	boolean contains( String url );

	Bitmap get( String url );

	void put(String url, Bitmap bitmap);
}
