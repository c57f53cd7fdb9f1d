/*
 * Fetches an image over a URL connection and decodes it in one blocking call; the stream and the
 * connection are both released in finally blocks, whatever the outcome.
 */
package com.mivorio.dev86290.app218177;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Downloads a picture for ImageLoader's worker thread.
 */
final class BitmapDownloader {
	private BitmapDownloader() {
	}

	/**
	 * Returns the decoded bitmap, or null when the url can't be read or holds no picture.
	 */
	static Bitmap download(final String url) {
		HttpURLConnection connection = null;
		try {
			connection = (HttpURLConnection) new URL(url).openConnection();
			final InputStream in = connection.getInputStream();
			try {
				return BitmapFactory.decodeStream(in);
			} finally {
				in.close();
			}
		} catch (IOException e) {
			// A malformed url and an HTTP error response both arrive here as IOException.
			return null;
		} finally {
			if (connection != null) {
				connection.disconnect();
			}
		}
	}
}
