/*
 * Updates the list screen when the audio cache service broadcasts, reading and changing state only
 * through the activity passed to its constructor. A status change, or a LOADED broadcast for this
 * screen's own cache file, redraws the list through its adapter. A DOWNLOADED or ALREADY_IN_CACHE
 * broadcast for a track in the current playlist starts playback at that track when AUTOPLAY is
 * true. Deleted playlist tracks and non-empty errors are shown as long toasts.
 */
package com.mivorio.dev86290.app218177;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.widget.BaseAdapter;
import android.widget.Toast;

public class Podcast2811$AudioCacheServiceReceiver extends BroadcastReceiver
{
    final Podcast2811 activity;

    /** {@inheritDoc} */
    @Override
    public void onReceive(Context context, Intent intent)
    {
        String action = intent.getAction();
        if ("com.mivorio.dev86290.app218177.AudioCache.broadcast.STATUS_CHANGE".equals(action))
        {
            // The adapter is null until updateListView has run, so an early broadcast redraws
            // nothing.
            BaseAdapter adapter = (BaseAdapter)activity.getListAdapter();
            if (adapter != null)
                adapter.notifyDataSetChanged();
        }
        else if ("com.mivorio.dev86290.app218177.AudioCache.broadcast.DOWNLOADED".equals(action)
                || "com.mivorio.dev86290.app218177.AudioCache.broadcast.ALREADY_IN_CACHE".equals(action))
        {
            String fromUri = intent.getStringExtra("com.mivorio.dev86290.app218177.extra.FROM_URI");
            if (fromUri != null && fromUri.length() > 0)
            {
                // Stays -1 when no playlist is loaded, and indexOfPath also gives -1 for a URI
                // outside this playlist, so downloads started from other screens never start
                // playback here.
                int playlistPosition = -1;
                if (activity.playlist != null)
                    playlistPosition = activity.playlist.indexOfPath(fromUri);
                if (playlistPosition != -1)
                {
                    // A plain download sends AUTOPLAY false, so the file is only cached;
                    // download-and-play requests send true.
                    boolean autoPlay = intent.getBooleanExtra("com.mivorio.dev86290.app218177.extra.AUTOPLAY", false);
                    if (autoPlay)
                    {
                        // The bound service gets this playlist first, so the TRACK_INDEX in the
                        // PLAY intent below points into the same list; without a bound service
                        // only the intent is sent.
                        if (activity.audioService != null)
                        {
                            activity.audioService.setPlaylist(activity.playlist);
                            activity.audioService.refresh();
                            activity.audioService.setUserInitiated(true);
                        }

                        Intent playIntent = new Intent("com.mivorio.dev86290.app218177.audio.action.PLAY", null, activity, AudioService.class);
                        playIntent.putExtra("com.mivorio.dev86290.app218177.extra.TRACK_INDEX", playlistPosition);
                        playIntent.putExtra("com.mivorio.dev86290.app218177.extra.PLAYER_TYPE", 2);
                        activity.startService(playIntent);

                        // PLAY goes out through startService first; startAudioService then binds,
                        // and does nothing if a bind is already done or pending.
                        activity.startAudioService();
                    }
                }
            }
        }
        else if ("com.mivorio.dev86290.app218177.AudioCache.broadcast.DELETED".equals(action))
        {
            String fromUri = intent.getStringExtra("com.mivorio.dev86290.app218177.extra.FROM_URI");
            if (fromUri != null && fromUri.length() > 0)
            {
                // Deletions of files that belong to other playlists are ignored.
                if (activity.playlist != null && activity.playlist.indexOfPath(fromUri) != -1)
                    Toast.makeText(activity, R.string.downloaded_file_deleted, Toast.LENGTH_LONG).show();
            }
        }
        else if ("com.mivorio.dev86290.app218177.AudioCache.broadcast.LOADED".equals(action))
        {
            String filename = intent.getStringExtra("com.mivorio.dev86290.app218177.extra.FILENAME");
            // Only this screen's cache file triggers the cache refresh task and a redraw.
            if (filename != null && filename.equals("Podcast2811_cache.dat"))
            {
                // A new CacheRefreshTask is created for every matching LOADED broadcast.
                activity.startCacheRefreshTask();
                BaseAdapter adapter = (BaseAdapter)activity.getListAdapter();
                if (adapter != null)
                    adapter.notifyDataSetChanged();
            }
        }
        else if ("com.mivorio.dev86290.app218177.AudioCache.broadcast.CANCELLED".equals(action))
        {
        }
        else if ("com.mivorio.dev86290.app218177.AudioCache.broadcast.ERROR".equals(action))
        {
            String message = intent.getStringExtra("com.mivorio.dev86290.app218177.extra.ERROR_MESSAGE");
            // A null or empty message shows no toast.
            if (message != null && message.length() > 0)
            {
                Toast.makeText(activity, message, Toast.LENGTH_LONG).show();
            }
        }
    }

    /**
     * Constructor, sets access to instance-specific members
     */
    public Podcast2811$AudioCacheServiceReceiver(Podcast2811 activity)
    {
        super();
        this.activity = activity;
    }
}
