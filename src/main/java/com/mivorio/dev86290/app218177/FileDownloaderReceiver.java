/*
 * Turns FileDownloader's broadcasts into cache state and AudioCache broadcasts for the owning
 * AudioCacheService. Every branch skips a broadcast whose FROM_URI is empty or is not a key in
 * service.cache, so only downloads the cache knows about can change it. DOWNLOADING and DOWNLOADED
 * update the entry's state and relay the event with its target path, and DOWNLOADED also marks the
 * entry as cached. CANCELLED and ERROR set the state, and ERROR also relays an error broadcast.
 */
package com.mivorio.dev86290.app218177;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class FileDownloaderReceiver extends BroadcastReceiver {
    final AudioCacheService service;

    public FileDownloaderReceiver(AudioCacheService service) {
        this.service = service;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        final String action = intent.getAction();
        if("com.mivorio.dev86290.app218177.FileDownloader.broadcast.DOWNLOADING".equals(action))
        {
            String from = intent.getStringExtra("com.mivorio.dev86290.app218177.extra.FROM_URI");
            if(from != null && from.length() > 0 && service.cache.containsKey(from))
            {
                String to = intent.getStringExtra("com.mivorio.dev86290.app218177.extra.TO_PATH");
                service.cache.putState(from, CacheStatus.DOWNLOADING);
                service.broadcastDownloading(from, to);
            }
        }
        // This is a separate if rather than else-if. The actions are distinct, so at most one
        // branch still runs for a given broadcast.
        if("com.mivorio.dev86290.app218177.FileDownloader.broadcast.DOWNLOADED".equals(action))
        {
            String from = intent.getStringExtra("com.mivorio.dev86290.app218177.extra.FROM_URI");
            if(from == null || from.length() <= 0 || !service.cache.containsKey(from))
                return;
            String to = intent.getStringExtra("com.mivorio.dev86290.app218177.extra.TO_PATH");
            // Sets the cached flag that deleteCachedFile later sets back to false. The state
            // becomes DOWNLOADED, not READY.
            service.cache.putBoolean(from, true);
            service.cache.putState(from, CacheStatus.DOWNLOADED);
            boolean autoplay = intent.getBooleanExtra("com.mivorio.dev86290.app218177.extra.AUTOPLAY", false);
            service.broadcastDownloaded(from, to, autoplay);
        }
        else if("com.mivorio.dev86290.app218177.FileDownloader.broadcast.CANCELLED".equals(action))
        {
            String from = intent.getStringExtra("com.mivorio.dev86290.app218177.extra.FROM_URI");
            if(from == null || from.length() <= 0 || !service.cache.containsKey(from))
                return;
            // A cancelled download is not broadcast onward; only the entry's state records it.
            service.cache.putState(from, CacheStatus.CANCELLED);
        }
        else if("com.mivorio.dev86290.app218177.FileDownloader.broadcast.ERROR".equals(action))
        {
            String from = intent.getStringExtra("com.mivorio.dev86290.app218177.extra.FROM_URI");
            if(from == null || from.length() <= 0 || !service.cache.containsKey(from))
                return;
            service.cache.putState(from, CacheStatus.ERROR);
            String message = intent.getStringExtra("com.mivorio.dev86290.app218177.extra.ERROR_MESSAGE");
            // A message goes out as the ERROR_MESSAGE extra of the ERROR broadcast, which the
            // screens read. Without one, the generic error is sent with FILE empty.
            if(message != null && message.length() > 0)
                service.broadcastErrorMessage(from, message);
            else
                service.broadcastError();
        }
    }
}
