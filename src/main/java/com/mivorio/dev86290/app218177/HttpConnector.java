/*
 * Opens HTTP GET connections, screens them by response media type and streams the body into a
 * file. A caller opens with openConnection, may reject the response with
 * hasUnacceptableContentType, then hands the same connection to download, which always disconnects
 * it. download keeps no partial file: only a copy that reached the end of the stream without being
 * cancelled stays on disk.
 */
package com.mivorio.dev86290.app218177;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Collection;
import java.util.Locale;

/**
 * The HTTP side of FileDownloader: opens the connection, checks its content type and copies the
 * body into a file.
 */
final class HttpConnector {
    private HttpConnector() {
    }

    /**
     * Opens a GET connection to url with the given Accept header and, when not null, User-Agent.
     * Timeouts are in milliseconds.
     */
    static HttpURLConnection openConnection(String url, String accept, String userAgent, int connectTimeout, int readTimeout) throws IOException {
        HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
        connection.setConnectTimeout(connectTimeout);
        connection.setReadTimeout(readTimeout);
        if (accept != null)
            connection.setRequestProperty("Accept", accept);
        if (userAgent != null)
            connection.setRequestProperty("User-Agent", userAgent);
        // connect() sends the request here, so failures such as an unreachable host or a timeout
        // come out of this method as IOException.
        connection.connect();
        return connection;
    }

    /** True when the response's media type, parameters aside, is one of types. */
    static boolean hasUnacceptableContentType(HttpURLConnection connection, Collection types) {
        String contentType = connection.getContentType();
        // A response without a Content-Type header is never rejected.
        if (contentType == null)
            return false;
        int semicolon = contentType.indexOf(';');
        if (semicolon >= 0)
            contentType = contentType.substring(0, semicolon);
        // Example: "Audio/X-MpegURL; charset=utf-8" becomes "audio/x-mpegurl" before the
        // comparison; each entry of types is lowercased too, and null entries are skipped.
        contentType = contentType.trim().toLowerCase(Locale.US);
        for (Object type : types) {
            if (type != null && contentType.equals(type.toString().toLowerCase(Locale.US)))
                return true;
        }
        return false;
    }

    /**
     * Writes the response body to file, reporting progress to listener. A missing file on the
     * server throws FileNotFoundException. When the listener is cancelled, or the copy fails, the
     * part written is deleted, so it is never taken for a whole file later.
     */
    static void download(HttpURLConnection connection, File file, ProgressListener listener) throws IOException {
        boolean complete = false;
        try {
            InputStream in = connection.getInputStream();
            // getContentLength gives -1 when the server sends no length, so in that case the
            // listener sees a total of -1 throughout.
            long total = connection.getContentLength();
            long progress = 0;
            OutputStream out = new FileOutputStream(file);
            try {
                byte[] buffer = new byte[8192];
                int count;
                // The cancelled flag is checked before every read, so cancelling stops the copy
                // within one 8 KB block.
                while (!listener.cancelled && (count = in.read(buffer)) != -1) {
                    out.write(buffer, 0, count);
                    progress += count;
                    listener.onProgress(progress, total);
                }
                // When the loop ended because of cancellation, complete stays false and the
                // finally below deletes the file.
                complete = !listener.cancelled;
            } finally {
                out.close();
                in.close();
            }
        } finally {
            connection.disconnect();
            if (!complete)
                file.delete();
        }
    }
}
