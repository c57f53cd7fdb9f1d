/*
 * Runs as an AsyncTask: doInBackground downloads and parses the page, and onPostExecute hands the
 * StreamStatus to the listener unless cancellation has cleared it.
 */
package com.mivorio.dev86290.app218177;

import android.os.AsyncTask;
import android.text.Html;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.net.URLConnection;

/**
 * Reads a live stream's status from the status page its server keeps at /7.html and hands it to
 * the listener on the UI thread. A page that cannot be read or parsed gives StreamStatus.empty().
 */
final class ItemInfoTask extends AsyncTask implements CancellableTask {

	/**
	 * Not final, because onCancelled clears it so that the result of a cancelled run goes nowhere.
	 */
	private StreamInfoListener listener;

	ItemInfoTask(StreamInfoListener listener) {
		super();
		this.listener = listener;
	}

	/**
	 * The page's body is one line: current listeners, stream status, peak listeners, maximum
	 * listeners, unique listeners, bitrate and the song title, separated by commas. The song
	 * title is the rest of the line, so it may hold commas itself.
	 */
	private static StreamStatus fetchStreamInfo(String streamUrl) {
		InputStream stream = null;
		try {
			// The status page lives at the root of the stream's server, whatever the stream's path
			URL url = new URL(new URL(streamUrl), "/7.html");
			URLConnection conn = url.openConnection();
			// The server gives the page to browsers only; other clients are sent the stream
			conn.setRequestProperty("User-Agent", "Mozilla/5.0");
			stream = conn.getInputStream();
			ByteArrayOutputStream page = new ByteArrayOutputStream();
			byte[] buffer = new byte[1024];
			int n;
			while ((n = stream.read(buffer)) != -1) {
				page.write(buffer, 0, n);
			}
			// Drops the tags and decodes entities such as &amp; in the song title
			String line = Html.fromHtml(page.toString("UTF-8")).toString().trim();
			// The limit of 7 keeps commas in the title: "3,1,10,100,5,128,Artist, Song" gives
			// parts[6] = "Artist, Song". Fewer than seven fields means an unknown format.
			String[] parts = line.split(",", 7);
			if (parts.length < 7) {
				return StreamStatus.empty();
			}
			return new StreamStatus(Integer.parseInt(parts[0].trim()), Integer.parseInt(parts[1].trim()),
					Integer.parseInt(parts[2].trim()), Integer.parseInt(parts[3].trim()),
					Integer.parseInt(parts[4].trim()), Integer.parseInt(parts[5].trim()), parts[6].trim());
		} catch (IOException e) {
			return StreamStatus.empty();
		} catch (NumberFormatException e) {
			return StreamStatus.empty();
		} finally {
			// stream stays null when opening failed, so only a stream that was opened is closed.
			if (stream != null) {
				try {
					stream.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
	}

	@Override
	protected final Object doInBackground(Object... params) {
		// params[0] is the live stream's URL.
		return fetchStreamInfo((String)params[0]);
	}

	@Override
	protected final void onCancelled() {
		// A cancelled task never reports.
		listener = null;
	}

	@Override
	protected final void onPostExecute(Object result) {
		if (!isCancelled() && listener != null) {
			listener.onStreamInfo((StreamStatus)result);
		}
	}
}
