package com.mivorio.dev86290.app218177;

import android.graphics.Bitmap;

/**
 * contains can be true while get2 returns null, so callers check both.
 */
public interface ImageCache {
	boolean contains( String s );

	Bitmap get2( String s );

	void put(String s, Bitmap bitmap);
}
