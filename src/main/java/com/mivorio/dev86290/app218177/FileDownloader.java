/*
 * An IntentService that downloads one URL per queued intent to a file path or into a directory,
 * holding a Wi-Fi lock while it runs. Each outcome is reported by broadcast: DOWNLOADING before
 * connecting, then DOWNLOADED, ERROR or CANCELLED, with broadcastProgress available for PROGRESS.
 * Downloads run on the worker thread in onHandleIntent. A CANCEL intent is caught on the main
 * thread in onStartCommand, where it sets the volatile flags and the listener's flag; the worker
 * checks the flag after downloadFile returns.
 */
package com.mivorio.dev86290.app218177;

import android.app.IntentService;
import android.content.Context;
import android.content.Intent;
import android.net.wifi.WifiManager;
import android.webkit.URLUtil;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.net.HttpURLConnection;
import java.util.ArrayList;
import java.util.Collection;

/**
 * An {@link IntentService} subclass for handling asynchronous task requests in
 * a service on a separate handler thread.
 */
public class FileDownloader extends IntentService {
    public FileDownloader() {
        super("FileDownloader");
    }

    /**
     * Volatile because the worker thread writes it in onHandleIntent and the main thread reads it
     * in onStartCommand.
     */
    private volatile String currentUri;
    private volatile boolean cancelled;
    /**
     * Replaced for each download; cancel and onDestroy set its cancelled field.
     */
    ProgressListener listener;

    /**
     * Returns null for null arguments or after broadcasting ERROR for an I/O failure. When
     * overwrite is false it returns an existing file without any network access.
     */
    private File downloadFile(String from, String to, String accept, Collection unacceptableContentTypes, boolean overwrite) {
        if (from == null || to == null) return null;
        File file = new File(to);
        if (file.isDirectory()) {
            // For a directory target the name comes from the URL, so a URL ending in /song.mp3
            // saved to a Music directory becomes Music/song.mp3.
            String filename = URLUtil.guessFileName(from, null, null);
            if (filename == null) {
                throw new IllegalArgumentException(getString(R.string.unable_to_determine_filename));
            }
            file = new File(file, filename);
        }
        if (!overwrite && file.exists()) return file;
        WifiManager wifiManager = (WifiManager)getSystemService(Context.WIFI_SERVICE);
        WifiManager.WifiLock wifiLock = wifiManager.createWifiLock(WifiManager.WIFI_MODE_FULL, "Mivorio-FileDownloader");
        try {
            if (wifiLock != null) {
                // Not reference counted, so the single release in finally frees it. A failed
                // acquire is only logged and the download continues.
                wifiLock.setReferenceCounted(false);
                try {
                    wifiLock.acquire();
                } catch (UnsupportedOperationException e) {
                    e.printStackTrace();
                }
            }
            String absolutePath = file.getAbsolutePath();
            // The announcement carries the resolved absolute path, so receivers learn the final
            // file name before any bytes arrive.
            Intent intent = new Intent();
            intent.setAction("com.mivorio.dev86290.app218177.FileDownloader.broadcast.DOWNLOADING");
            intent.addCategory(Intent.CATEGORY_DEFAULT);
            intent.putExtra("com.mivorio.dev86290.app218177.extra.FROM_URI", from);
            intent.putExtra("com.mivorio.dev86290.app218177.extra.TO_PATH", absolutePath);
            sendBroadcast(intent);

            listener = new ProgressListener(this, from);
            if (from == null) {
                throw new IllegalArgumentException("spec cannot be null");
            }
            // Timeouts are given in milliseconds: 30 and 60 seconds.
            HttpURLConnection connection = HttpConnector.openConnection(from, accept, null, 30*1000, 60*1000);
            if (connection != null) {
                if (unacceptableContentTypes != null && HttpConnector.hasUnacceptableContentType(connection, unacceptableContentTypes)) {
                    connection.disconnect();
                    // FileNotFoundException is an IOException, so this path also ends in the catch
                    // below, with an ERROR broadcast and a null result.
                    throw new FileNotFoundException("Unacceptable content-type.");
                }
                HttpConnector.download(connection, file, listener);
            }
        } catch (IOException e) {
            e.printStackTrace();
            broadcastError(from, e.getMessage());
            return null;
        } finally {
            // Runs on every exit path, including failures.
            if (wifiLock != null && wifiLock.isHeld()) {
                wifiLock.release();
            }
        }
        return file;
    }

    private void broadcastCancelled(String cancelledUri) {
        Intent intent = new Intent();
        intent.setAction("com.mivorio.dev86290.app218177.FileDownloader.broadcast.CANCELLED");
        intent.putExtra("com.mivorio.dev86290.app218177.extra.FROM_URI", cancelledUri);
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        sendBroadcast(intent);
    }

    private void broadcastError(String uri, String message) {
        Intent intent = new Intent();
        intent.setAction("com.mivorio.dev86290.app218177.FileDownloader.broadcast.ERROR");
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        intent.putExtra("com.mivorio.dev86290.app218177.extra.FROM_URI", uri);
        intent.putExtra("com.mivorio.dev86290.app218177.extra.ERROR_MESSAGE", message);
        sendBroadcast(intent);
    }

    /**
     * Carries the bytes received so far and the total for the source URI.
     */
    final void broadcastProgress(String reportFromUri, long progress, long total) {
        Intent intent = new Intent();
        intent.setAction("com.mivorio.dev86290.app218177.FileDownloader.broadcast.PROGRESS");
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        intent.putExtra("com.mivorio.dev86290.app218177.extra.FROM_URI", reportFromUri);
        intent.putExtra("com.mivorio.dev86290.app218177.extra.PROGRESS_BYTES", progress);
        intent.putExtra("com.mivorio.dev86290.app218177.extra.TOTAL_BYTES", total);
        sendBroadcast(intent);
    }

    @Override
    public void onDestroy() {
        // Setting both flags lets a transfer still in progress see the cancellation.
        cancelled = true;
        if (listener != null) listener.cancelled = true;
        super.onDestroy();
    }

    /**
     * This method is invoked on the worker thread with a request to process.
     * Only one Intent is processed at a time, but the processing happens on a
     * worker thread that runs independently from other application logic.
     * So, if this code takes a long time, it will hold up other requests to
     * the same IntentService, but it will not hold up anything else.
     * When all requests have been handled, the IntentService stops itself,
     * so you should not call {@link #stopSelf}.
     *
     * @param intent The value passed to {@link
     *               android.content.Context#startService(android.content.Intent)}.
     */
    @Override
    protected void onHandleIntent(Intent intent) {
        // A cancel is handled in onStartCommand; its queued copy has no TO_PATH and would
        // otherwise broadcast ERROR for its URI after the CANCELLED.
        if ("com.mivorio.dev86290.app218177.FileDownloader.action.CANCEL".equals(intent.getAction())) return;
        currentUri = intent.getStringExtra("com.mivorio.dev86290.app218177.extra.FROM_URI");
        final String to = intent.getStringExtra("com.mivorio.dev86290.app218177.extra.TO_PATH");
        final String accept = intent.getStringExtra("com.mivorio.dev86290.app218177.extra.ACCEPT_HEADER");
        final ArrayList<String> unacceptableTypes = intent.getStringArrayListExtra("com.mivorio.dev86290.app218177.extra.UNACCEPTABLE_MIME_TYPES");
        // A missing OVERWRITE extra means existing files are replaced.
        final boolean overwrite = intent.getBooleanExtra("com.mivorio.dev86290.app218177.extra.OVERWRITE", true);
        // Both the source and the destination are required; a missing one is reported as ERROR
        // with whatever source was given.
        if (currentUri == null || to == null) {
            broadcastError(currentUri, getString(R.string.error_invalid_parameters));
            return;
        }
        final File file = downloadFile(currentUri, to, accept, unacceptableTypes, overwrite);
        final String from = currentUri;
        // Checked before the result, so a cancelled download broadcasts CANCELLED even if a file
        // came back.
        if (cancelled) {
            broadcastCancelled(from);
            return;
        }
        if (file != null) {
            final boolean autoplay = intent.getBooleanExtra("com.mivorio.dev86290.app218177.extra.AUTOPLAY", false);
            String absolutePath = file.getAbsolutePath();
            Intent downloaded = new Intent();
            downloaded.setAction("com.mivorio.dev86290.app218177.FileDownloader.broadcast.DOWNLOADED");
            downloaded.addCategory(Intent.CATEGORY_DEFAULT);
            downloaded.putExtra("com.mivorio.dev86290.app218177.extra.FROM_URI", from);
            downloaded.putExtra("com.mivorio.dev86290.app218177.extra.TO_PATH", absolutePath);
            downloaded.putExtra("com.mivorio.dev86290.app218177.extra.AUTOPLAY", autoplay);
            sendBroadcast(downloaded);
        }
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        if (intent != null) {
            final String action = intent.getAction();
            if (action != null && action.equals("com.mivorio.dev86290.app218177.FileDownloader.action.CANCEL")) {
                final String from = intent.getStringExtra("com.mivorio.dev86290.app218177.extra.FROM_URI");
                if (from == null || (from.length() > 0 && from.equals(currentUri))) {
                    cancelled = true;
                    if (listener != null) listener.cancelled = true;
                    broadcastCancelled(currentUri);
                    stopSelf();
                }
            }
        }
        return super.onStartCommand(intent, flags, startId);
    }

}
