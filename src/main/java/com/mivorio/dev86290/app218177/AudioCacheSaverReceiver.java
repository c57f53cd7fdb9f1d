/*
 * Receives the saver's SAVED, CANCELLED and ERROR broadcasts and completes the save that
 * AudioCacheService.saveCache started. A broadcast is ignored unless its FILENAME matches
 * service.savingFile. Each handled outcome relays its own broadcast and clears saving and
 * savingFile. It then starts any load that requestLoad parked in pendingLoad, so a queued load
 * runs after the save whether that save succeeded, was cancelled or failed.
 */
package com.mivorio.dev86290.app218177;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class AudioCacheSaverReceiver extends BroadcastReceiver {
    final AudioCacheService service;

    public AudioCacheSaverReceiver(AudioCacheService service) {
        this.service = service;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        final String action = intent.getAction();
        if("com.mivorio.dev86290.app218177.AudioCacheSaver.broadcast.SAVED".equals(action))
        {
            String file = intent.getStringExtra("com.mivorio.dev86290.app218177.extra.FILENAME");
            if(file == null || !file.equals(service.savingFile))
                return;
            service.broadcastSaved(file);
            service.saving = false;
            service.savingFile = "";
            // An empty pendingLoad means nothing is queued. It is cleared again after loadCache,
            // which already clears it when it names the file being loaded.
            if(service.pendingLoad != null && service.pendingLoad.length() > 0) {
                service.loadCache(service.pendingLoad);
                service.pendingLoad = "";
            }
        }
        else if("com.mivorio.dev86290.app218177.AudioCacheSaver.broadcast.CANCELLED".equals(action))
        {
            String file = intent.getStringExtra("com.mivorio.dev86290.app218177.extra.FILENAME");
            if(file == null || !file.equals(service.savingFile))
                return;
            // This is the same CANCELLED broadcast the loader receiver sends, so listeners cannot
            // tell a cancelled save from a cancelled load by the action alone.
            service.broadcastCancelled(file);
            service.saving = false;
            service.savingFile = "";
            if(service.pendingLoad != null && service.pendingLoad.length() > 0) {
                service.loadCache(service.pendingLoad);
                service.pendingLoad = "";
            }
        }
        else if("com.mivorio.dev86290.app218177.AudioCacheSaver.broadcast.ERROR".equals(action))
        {
            String file = intent.getStringExtra("com.mivorio.dev86290.app218177.extra.FILENAME");
            if(file == null || !file.equals(service.savingFile))
                return;
            // broadcastError sends an empty FILE extra, so the name of the file that failed to
            // save is not passed on.
            service.broadcastError();
            service.saving = false;
            service.savingFile = "";
            if(service.pendingLoad != null && service.pendingLoad.length() > 0) {
                service.loadCache(service.pendingLoad);
                service.pendingLoad = "";
            }
        }
    }
}
