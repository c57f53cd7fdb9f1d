/*
 * Connects the activity to the audio player service and reconciles their playlists. If the service
 * has no playlist or an empty one, it takes the activity's playlist. If the service's playlist
 * updates the activity's, the activity and its adapter adopt the service's playlist instead. In
 * both of those cases the service is refreshed and given the current cache setting. The activity
 * then announces media state and restarts the play indicator when a sync is pending. The options
 * menu is rebuilt whether or not a playlist exists.
 */
package com.mivorio.dev86290.app218177;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

final class PlayerServiceConnection implements ServiceConnection
{
    final Podcast2811 activity;

    PlayerServiceConnection(Podcast2811 activity)
    {
        this.activity = activity;
    }
    
    @Override
    public final void onServiceConnected(ComponentName name, IBinder service)
    {
        AudioService audioService = (AudioService)((ServiceBinder)service).getService();
        activity.audioService = audioService;
        activity.serviceBound = true;
        Podcast2811.isDebugEnabled();
        if (activity.playlist != null && audioService != null)
        {
            Playlist remotePlaylist = audioService.getPlaylist();
            PlaylistAdapter adapter;
            if (remotePlaylist == null || remotePlaylist.size() == 0)
            {
                audioService.setPlaylist(activity.playlist);
                audioService.refresh();
                audioService.setCacheEnabled(Podcast2811.isCacheEnabled());
            }
            else
            {
                if (activity.playlist.isUpdatedBy(remotePlaylist))
                {
                    activity.playlist = remotePlaylist;
                    audioService.refresh();
                    audioService.setCacheEnabled(Podcast2811.isCacheEnabled());
                    Podcast2811.isCacheEnabled();
                    adapter = (PlaylistAdapter)activity.getListAdapter();
                    if (adapter != null)
                        adapter.setPlaylist(remotePlaylist);
                }
            }
            Podcast2811.isCacheEnabled();
            activity.notifyMediaState();
            if (activity.needsPlaybackSync)
            {
                activity.stopPlayIndicator();
                activity.startPlayIndicator();
            }
        }
        activity.invalidateOptionsMenu();
    }

    @Override
    public final void onServiceDisconnected(ComponentName name)
    {
        // Only the flag is cleared; the activity keeps its audioService reference.
        activity.serviceBound = false;
    }
}
