/*
 * Loads the saved audio cache off the main thread. As an IntentService it handles queued intents
 * one at a time and reports back only by broadcast. The reply is limited to this app's package and
 * echoes the file name it was asked for, so a receiver can match each reply to its request.
 */
package com.mivorio.dev86290.app218177;

import android.app.IntentService;
import android.content.Intent;

import java.io.BufferedInputStream;
import java.io.DataInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;

/**
 * Reads the AudioCacheMap kept in the app's private file FILENAME on a worker thread and answers
 * with LOADED (the map as AUDIO_CACHE), CANCELLED or ERROR naming that file, which
 * AudioCacheLoaderReceiver reads. A file not written yet loads as an empty cache, so the service
 * still takes it as the file to save back to.
 */
public class AudioCacheLoader extends IntentService {
    /** Set when the service is destroyed before a queued load ran; that load is then cancelled. */
    private volatile boolean cancelled;

    public AudioCacheLoader() {
        super("AudioCacheLoader");
    }

    /**
     * The action ends in the result word, and the file name is echoed even when it is null.
     */
    private Intent result(String result, String file) {
        Intent intent = new Intent("com.mivorio.dev86290.app218177.AudioCacheLoader.broadcast." + result);
        intent.setPackage(getPackageName());
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        intent.putExtra("com.mivorio.dev86290.app218177.extra.FILENAME", file);
        return intent;
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        final String file = intent.getStringExtra("com.mivorio.dev86290.app218177.extra.FILENAME");
        if (cancelled) {
            sendBroadcast(result("CANCELLED", file));
            return;
        }
        // A null or empty name cannot be opened as a private file, so it is reported as ERROR.
        if (file == null || file.length() == 0) {
            sendBroadcast(result("ERROR", file));
            return;
        }
        AudioCacheMap cache;
        try {
            DataInputStream in = new DataInputStream(new BufferedInputStream(openFileInput(file)));
            try {
                cache = AudioCacheMap.read(in);
            } finally {
                in.close();
            }
        } catch (FileNotFoundException e) {
            // A missing file is not an error: the new empty map is sent back as LOADED.
            cache = new AudioCacheMap();
        } catch (IOException e) {
            // Any other read failure, including a file that is cut short, ends in ERROR with no
            // map attached.
            e.printStackTrace();
            sendBroadcast(result("ERROR", file));
            return;
        }
        Intent loaded = result("LOADED", file);
        loaded.putExtra("com.mivorio.dev86290.app218177.extra.AUDIO_CACHE", cache);
        sendBroadcast(loaded);
    }

    @Override
    public void onDestroy() {
        cancelled = true;
        super.onDestroy();
    }
}
