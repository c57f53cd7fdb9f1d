/*
 * Receives the loader's LOADED, CANCELLED and ERROR broadcasts and applies them to the load state
 * of the owning AudioCacheService. Each branch first checks that the FILENAME extra matches
 * service.loadingFile, so results for any other file are dropped. On LOADED the map carried in the
 * intent replaces service.cache, gets a listener, and a LOADED broadcast is relayed. Every handled
 * branch then clears loading and loadingFile, so loadCache will accept that file again.
 */
package com.mivorio.dev86290.app218177;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class AudioCacheLoaderReceiver extends BroadcastReceiver {
    final AudioCacheService service;

    public AudioCacheLoaderReceiver(AudioCacheService service) {
        this.service = service;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        final String action = intent.getAction();
        if("com.mivorio.dev86290.app218177.AudioCacheLoader.broadcast.LOADED".equals(action))
        {
            String file = intent.getStringExtra("com.mivorio.dev86290.app218177.extra.FILENAME");
            if(file == null || !file.equals(service.loadingFile))
                return;
            // Recording the loaded file as pendingSave makes requestLoad save this map back before
            // a different file is loaded, and makes onDestroy save it on shutdown.
            service.pendingSave = file;
            service.cache = (AudioCacheMap) intent.getParcelableExtra("com.mivorio.dev86290.app218177.extra.AUDIO_CACHE");
            // A load of this same file that requestLoad queued while it was in progress is now
            // done, so it is dropped and the saver receiver will not start it again.
            if(file.equals(service.pendingLoad))
                service.pendingLoad = "";
            // The listener is attached to the map that replaces the old one, because the listener
            // added in onCreate was attached to the previous map object.
            service.cache.addListener(new ReceiverCacheListener(this));
            service.broadcastLoaded(file);
            service.loading = false;
            service.loadingFile = "";
        }
        else if("com.mivorio.dev86290.app218177.AudioCacheLoader.broadcast.CANCELLED".equals(action))
        {
            String file = intent.getStringExtra("com.mivorio.dev86290.app218177.extra.FILENAME");
            if(file == null || !file.equals(service.loadingFile))
                return;
            service.broadcastCancelled(file);
            service.loading = false;
            service.loadingFile = "";
        }
        else if("com.mivorio.dev86290.app218177.AudioCacheLoader.broadcast.ERROR".equals(action))
        {
            String file = intent.getStringExtra("com.mivorio.dev86290.app218177.extra.FILENAME");
            if(file == null || !file.equals(service.loadingFile))
                return;
            service.broadcastError();
            service.loading = false;
            service.loadingFile = "";
        }
    }
}
