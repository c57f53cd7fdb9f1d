/*
 * A single-use AsyncTask. It is executed with the item's path as its first argument, and
 * doInBackground builds a Metadata from the retriever's title, artist, album, year, duration and
 * genre. onPostExecute then hands that Metadata, or null on failure, to the listener on the UI
 * thread unless the task was cancelled first. The retriever is released whatever the outcome.
 */
package com.mivorio.dev86290.app218177;

import android.media.MediaMetadataRetriever;
import android.os.AsyncTask;

import java.io.IOException;

/**
 * Reads the tags of a file path or a URL through MediaMetadataRetriever and hands them
 * to the listener on the UI thread. A source that cannot be read is reported as null metadata.
 */
final class TextInfoTask extends AsyncTask implements CancellableTask {

	/**
	 * Not final, because onCancelled clears it and onPostExecute checks it for null before the
	 * call.
	 */
	private MediaMetadataListener listener;

	TextInfoTask(MediaMetadataListener listener) {
		super();
		this.listener = listener;
	}

	/**
	 * Any tag the source lacks comes back from extractMetadata as null and goes to the builder as
	 * null; only a failure of the whole source gives a null result.
	 */
	private static Metadata extractMetadata(String path) {
		MediaMetadataRetriever mmr = new MediaMetadataRetriever();
		try {
			// Takes a file path, a file: URI or a URL alike
			mmr.setDataSource(path);

			// As in MediaMetadataTask, the album artist stands in for a missing artist.
			String artist = mmr.extractMetadata(MediaMetadataRetriever.METADATA_KEY_ARTIST);
			return new MetadataBuilder()
					.setTitle(mmr.extractMetadata(MediaMetadataRetriever.METADATA_KEY_TITLE))
					.setArtist(artist != null ? artist
							: mmr.extractMetadata(MediaMetadataRetriever.METADATA_KEY_ALBUMARTIST))
					.setAlbum(mmr.extractMetadata(MediaMetadataRetriever.METADATA_KEY_ALBUM))
					.setYear(mmr.extractMetadata(MediaMetadataRetriever.METADATA_KEY_YEAR))
					.setDuration(mmr.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION))
					.setGenre(mmr.extractMetadata(MediaMetadataRetriever.METADATA_KEY_GENRE))
					.build();
		} catch (RuntimeException e) {
			// An unreadable source (IllegalArgumentException included)
			e.printStackTrace();
			// The listener then receives onMetadataLoaded(null), so it has to accept a null
			// Metadata.
			return null;
		} finally {
			try {
				// Sits in finally so the native retriever is freed on both the success path and
				// the failure path; build() has already run by then on success.
				mmr.release();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
	}

	@Override
	protected final Object doInBackground(Object... params) {
		// params[0] is the item's path.
		return extractMetadata((String)params[0]);
	}

	@Override
	protected final void onCancelled() {
		// A cancelled task never reports.
		listener = null;
	}

	@Override
	protected final void onPostExecute(Object result) {
		// Runs on the UI thread; a null result still reaches the listener as long as the task was
		// not cancelled.
		if (!isCancelled() && listener != null) {
			listener.onMetadataLoaded((Metadata)result);
		}
	}
}
