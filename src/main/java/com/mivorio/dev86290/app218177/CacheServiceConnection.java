/*
 * Links the activity to the audio cache service. On connect it stores the service and marks it
 * bound. It then asks the service to load the cache data file and turns caching on in the player
 * when both hold the same playlist. Finally it gives the store to the list adapter and announces
 * the media state. On disconnect it clears the bound flag, lets the activity handle the loss and
 * detaches the adapter from the store.
 */
package com.mivorio.dev86290.app218177;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

final class CacheServiceConnection implements ServiceConnection
{
    final Podcast2811 activity;

    CacheServiceConnection(Podcast2811 activity)
    {
        this.activity = activity;
    }
    
    @Override
    public final void onServiceConnected(ComponentName name, IBinder service)
    {
        AudioCacheService cacheService = (AudioCacheService)((ServiceBinder)service).getService();
        activity.audioCacheService = cacheService;
        activity.cacheServiceBound = true;
        PlaylistAdapter adapter;
        cacheService.requestLoad("Podcast2811_cache.dat");
        Podcast2811.isCacheEnabled();
        if (activity.audioService != null && activity.playlist != null &&
                activity.playlist.isSamePlaylist(activity.audioService.getPlaylist()))
            activity.audioService.setCacheEnabled(true);
        adapter = (PlaylistAdapter)activity.getListAdapter();
        if (adapter != null)
            adapter.setCacheStore(cacheService);
        activity.notifyMediaState();
    }

    @Override
    public final void onServiceDisconnected(ComponentName name)
    {
        activity.cacheServiceBound = false;
        activity.handleCacheServiceDisconnected();
        Podcast2811.isCacheEnabled();
        PlaylistAdapter adapter = (PlaylistAdapter)activity.getListAdapter();
        if (adapter != null)
            adapter.setCacheStore(null);
    }
}
