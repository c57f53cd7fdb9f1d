package com.mivorio.dev86290.app218177;

import android.graphics.BitmapFactory;

/**
 * BitmapSampler computes a power-of-two sample size that keeps
 * a decoded image within the maximum texture size, which
 * defaults to 1024x1024 
 *
 */
public final class BitmapSampler {
	
	static int maxTextureWidth;
	static int maxTextureHeight;

	static int calculateSampleSize(BitmapFactory.Options options,
			int requestedMaxTextureWidth, int requestedMaxTextureHeight ) {
		int height = options.outHeight;
		int width = options.outWidth;
		// A static size of 0 or less counts as unset and falls back to 1024.
		int maxWidth = (maxTextureWidth > 0) ? maxTextureWidth : 1024;
		int maxHeight = (maxTextureHeight > 0) ? maxTextureHeight : 1024;
		
		String s = "requested max: 1024 x 1024" + "\r\n" + "max texture size: "
				+ maxWidth + " x " + maxHeight;
		
		int inSampleSize = 1;
		// the texture size only replaces the requested size when it is below 1024
		if ( 1024 > maxWidth ) {
			requestedMaxTextureWidth = maxWidth;
		}
		if ( 1024 > maxHeight ) { 
			requestedMaxTextureHeight = maxHeight;
		}
		
		s = "image is: " + width + " x " + height;
		// Example: a 3000 x 2000 image with 1024 limits goes to 1500 x 1000, then 750 x 500,
		// giving 4. The result is always a power of two.
		while(height / inSampleSize > requestedMaxTextureHeight
				|| width / inSampleSize > requestedMaxTextureWidth) {
            inSampleSize *= 2;
        }
		
		return inSampleSize;
	}
}
