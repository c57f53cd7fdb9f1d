/*
 * The write half of the cache file round trip. As an IntentService it handles one save at a time
 * on its worker thread and replies with a package-limited broadcast that echoes the file name. The
 * file it writes is the one AudioCacheLoader reads back through AudioCacheMap.read.
 */
package com.mivorio.dev86290.app218177;

import android.app.IntentService;
import android.content.Intent;

import java.io.BufferedOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;

/**
 * Writes the AudioCacheMap given as AUDIO_CACHE to the app's private file FILENAME on a worker
 * thread, and answers with SAVED, CANCELLED or ERROR naming that file, which
 * AudioCacheSaverReceiver reads.
 */
public class AudioCacheSaver extends IntentService {
    /** Set when the service is destroyed before a queued save ran; that save is then cancelled. */
    private volatile boolean cancelled;

    public AudioCacheSaver() {
        super("AudioCacheSaver");
    }

    private void broadcast(String result, String file) {
        Intent intent = new Intent("com.mivorio.dev86290.app218177.AudioCacheSaver.broadcast." + result);
        intent.setPackage(getPackageName());
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        intent.putExtra("com.mivorio.dev86290.app218177.extra.FILENAME", file);
        sendBroadcast(intent);
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        final String file = intent.getStringExtra("com.mivorio.dev86290.app218177.extra.FILENAME");
        final AudioCacheMap cache = (AudioCacheMap) intent.getParcelableExtra("com.mivorio.dev86290.app218177.extra.AUDIO_CACHE");
        if (cancelled) {
            broadcast("CANCELLED", file);
            return;
        }
        // Without a name or a map there is nothing to write, so the reply is ERROR and the file is
        // left as it was.
        if (file == null || file.length() == 0 || cache == null) {
            broadcast("ERROR", file);
            return;
        }
        try {
            // MODE_PRIVATE truncates an existing file, so the old contents are gone as soon as the
            // stream opens, before write runs.
            DataOutputStream out = new DataOutputStream(new BufferedOutputStream(openFileOutput(file, MODE_PRIVATE)));
            try {
                cache.write(out);
            } finally {
                out.close();
            }
            // SAVED is sent only after close succeeds, because close flushes the buffer; a failing
            // close goes to ERROR instead.
            broadcast("SAVED", file);
        } catch (IOException e) {
            e.printStackTrace();
            broadcast("ERROR", file);
        }
    }

    @Override
    public void onDestroy() {
        cancelled = true;
        super.onDestroy();
    }
}
