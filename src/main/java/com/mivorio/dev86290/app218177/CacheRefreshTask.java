/*
 * Runs in the background to bring the activity's cache records in line with storage and the player
 * service, then refreshes the list if anything changed. doInBackground walks the playlist items.
 * Cached entries whose file is gone, or whose storage is not mounted, are reset to READY. Queued
 * items are downloaded when the network is up, and PLAYING or STREAMING marks on tracks the
 * service is not playing become STOPPED. When the player service is bound, the item it is on takes
 * PLAYING, STREAMING or PAUSED. The Boolean result tells onPostExecute whether any record was
 * written.
 */
package com.mivorio.dev86290.app218177;

import android.os.AsyncTask;
import android.os.Environment;
import android.widget.BaseAdapter;

final class CacheRefreshTask extends AsyncTask
{
    final Podcast2811 activity;

    public CacheRefreshTask(Podcast2811 activity)
    {
        this.activity = activity;
    }
    
    @Override
    protected final Object doInBackground(Object params[])
    {
        boolean modified = false;
        // Without a playlist or a bound cache service there is nothing to reconcile, so the task
        // reports no change.
        if (activity.playlist == null || activity.audioCacheService == null)
        {
            if (activity.playlist != null)
            {
                AudioCacheService audiocache = activity.audioCacheService;
            }
            return new Boolean(modified);
        }
        String mediaState = Environment.getExternalStorageState();
        // A read-only mount still counts as available for the file existence check below.
        boolean mediaAvailable = Environment.MEDIA_MOUNTED.equals(mediaState) || 
                Environment.MEDIA_MOUNTED_READ_ONLY.equals(mediaState);
        boolean networkAvailable = NetworkUtil.isNetworkAvailable();
        int n;
        if (activity.audioService != null)
        {
            boolean samePlaylist = activity.playlist.isSamePlaylist(activity.audioService.getPlaylist());
            // The service's current item is used for matching only when it holds this same
            // playlist; otherwise an empty item is compared instead.
            AudioItem serviceItem = samePlaylist ? activity.audioService.getCurrentItem() : AudioItem.empty();
            int count = activity.playlist.size();
            // The loop checks isCancelled() on each pass, so a cancelled task stops early and
            // returns the changes it already made.
            for (n = 0; n < count && !isCancelled(); n++)
            {
                AudioItem item = activity.playlist.getItem(n);
                if (item == null)
                    continue;
                String uri = item.getUri();
                boolean isServiceItem = AudioItem.isSameTrack(item, serviceItem);
                if (activity.audioCacheService.containsKey(uri))
                {
                    CacheItem cacheItem = activity.audioCacheService.getItem(uri);
                    CacheStatus cacheStatus;
                    // A cached file counts only while storage is mounted and the file is still there
                    if (cacheItem.isCached() && (!mediaAvailable || !activity.cachedFileExists(uri)))
                    {
                        activity.audioCacheService.putBoolean(uri, false);
                        activity.audioCacheService.putState(uri, CacheStatus.READY);
                        modified = true;
                    }
                    cacheStatus = cacheItem.getStatus();
                    // A QUEUED item starts downloading only while the network is up. The else
                    // branch also runs when the network is down, but it acts only on PLAYING or
                    // STREAMING.
                    if (networkAvailable && cacheStatus == CacheStatus.QUEUED)
                    {
                        // Items stored locally are never downloaded, even when queued.
                        if (item.isDownloadable() && !item.getLocation().isLocal())
                            activity.audioCacheService.startDownload(item.getUri(), false, false);
                    }
                    else
                    {
                        if (cacheStatus == CacheStatus.PLAYING || cacheStatus == CacheStatus.STREAMING)
                        {
                            // A PLAYING or STREAMING mark is cleared to STOPPED unless this is the
                            // item the service is on, in this same playlist.
                            if (!samePlaylist || !isServiceItem)
                            {
                                activity.audioCacheService.putState(uri, CacheStatus.STOPPED);
                                modified = true;
                            }
                        }
                    }
                }
                // The service's current item then takes its live state. This runs even when the
                // item had no cache record, and an item that is neither playing nor paused keeps
                // its earlier state.
                if (samePlaylist && isServiceItem)
                {
                    if (activity.audioService.isPlaying())
                    {
                        if (activity.audioService.isStreaming())
                        {
                            activity.audioCacheService.putState(uri, CacheStatus.STREAMING);
                            modified = true;
                        }
                        else
                        {
                            activity.audioCacheService.putState(uri, CacheStatus.PLAYING);
                            modified = true;
                        }
                    }
                    else if (activity.audioService.isPaused())
                    {
                        activity.audioCacheService.putState(uri, CacheStatus.PAUSED);
                        modified = true;
                    }
                }
            }
        }
        else
        {
            // With no player service, only the file existence check runs, and playback states are
            // left as they are.
            int count = activity.playlist.size();
            for (n = 0; n < count && !isCancelled(); n++)
            {
                AudioItem item = activity.playlist.getItem(n);
                if (item == null)
                    continue;
                String uri = item.getUri();
                if (activity.audioCacheService.containsKey(uri) && 
                        activity.audioCacheService.getItem(uri).isCached() && (!mediaAvailable
                            || !activity.cachedFileExists(uri)))
                {
                    activity.audioCacheService.putBoolean(uri, false);
                    activity.audioCacheService.putState(uri, CacheStatus.READY);
                    modified = true;
                }
            }
        }
        return new Boolean(modified);
    }

    /**
     * Nothing is undone on cancel: records already written stay written.
     */
    @Override
    protected final void onCancelled()
    {
    }

    @Override
    protected final void onPostExecute(Object result)
    {
        Boolean changed = (Boolean)result;
        // The adapter is redrawn only when the task was not cancelled and it reported at least one
        // change.
        if (!isCancelled() && changed.booleanValue())
        {
            BaseAdapter adapter = (BaseAdapter)activity.getListAdapter();
            if (adapter != null)
                adapter.notifyDataSetChanged();
        }
    }
}
