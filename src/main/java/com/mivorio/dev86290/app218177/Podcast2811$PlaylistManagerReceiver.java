/*
 * Applies Podcast2811_PlaylistManager results to the list screen. LOADED and EXPANDED both take
 * the playlist the manager left in its static slot. Each resets repeat to OFF, keeps the screen's
 * shuffle mode and reconciles the playlist with the audio service through applyPlaylist. Each then
 * refreshes the list and menu, and pushes the playlist into the service if the service held the
 * old one. NOT_LOADED falls back to expanding from resources, and an ERROR with status
 * ERROR_EXPANDING hides the refresh progress.
 */
package com.mivorio.dev86290.app218177;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class Podcast2811$PlaylistManagerReceiver extends BroadcastReceiver
{
    final Podcast2811 activity;

    /**
     * {@inheritDoc}
     */
    @Override
    public void onReceive(Context context, Intent intent)
    {
        String action = intent.getAction();
        if ("com.mivorio.dev86290.app218177.Podcast2811.PlaylistManager.broadcast.PLAYLIST_LOADED".equals(action))
        {
            // Computed before activity.playlist is replaced, so the service is compared with the
            // old playlist; a service that holds no playlist at all also counts as current.
            boolean isCurrentPlaylist = activity.audioService != null && (activity.audioService.getPlaylist() == null || activity.audioService.getPlaylist().isSamePlaylist(activity.playlist));
            RepeatMode repeat = RepeatMode.OFF;
            // Read before the swap, from the old playlist, then the service, then SEQUENTIAL, so
            // the user's shuffle choice survives a reload.
            ShuffleMode shuffle = activity.getShuffleMode();
            Playlist newPlaylist = Podcast2811_PlaylistManager.getLoadedPlaylist();
            if (newPlaylist != null)
            {
                activity.playlist = newPlaylist;
                activity.playlist.setRepeatMode(repeat);
                activity.playlist.setShuffleMode(shuffle);
                activity.applyPlaylist(activity.playlist);
                activity.updateListView(activity.getListView());
                // Only this branch saves; expansions are requested with SAVE_AFTER_EXPANDING, so
                // the manager saves those itself.
                activity.savePlaylist();

                if (isCurrentPlaylist)
                {
                    activity.audioService.setPlaylist(activity.playlist);
                    activity.audioService.refresh();
                }

                activity.invalidateOptionsMenu();
            }
        }
        else if ("com.mivorio.dev86290.app218177.Podcast2811.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED".equals(action))
        {
            // No usable saved playlist exists, so one is built from resources; the result arrives
            // later as PLAYLIST_EXPANDED.
            activity.expandPlaylist();
        }
        else if ("com.mivorio.dev86290.app218177.Podcast2811.PlaylistManager.broadcast.PLAYLIST_EXPANDED".equals(action))
        {
            boolean isCurrentPlaylist = activity.audioService != null && (activity.audioService.getPlaylist() == null || activity.audioService.getPlaylist().isSamePlaylist(activity.playlist));
            RepeatMode repeat = RepeatMode.OFF;
            ShuffleMode shuffle = activity.getShuffleMode();
            Playlist newPlaylist = Podcast2811_PlaylistManager.getLoadedPlaylist();
            if (newPlaylist != null)
            {
                activity.playlist = newPlaylist;
                activity.playlist.setRepeatMode(repeat);
                activity.playlist.setShuffleMode(shuffle);
                activity.applyPlaylist(activity.playlist);
                activity.updateListView(activity.getListView());

                if (isCurrentPlaylist)
                {
                    activity.audioService.setPlaylist(activity.playlist);
                    activity.audioService.refresh();
                }

                activity.invalidateOptionsMenu();
            }
            // Runs even when no playlist was handed back, so the spinner never stays up after an
            // expansion ends.
            activity.hideRefreshProgress();
        }
        else if ("com.mivorio.dev86290.app218177.Podcast2811.PlaylistManager.broadcast.PLAYLIST_SAVED".equals(action))
        {
        }
        else if ("com.mivorio.dev86290.app218177.Podcast2811.PlaylistManager.broadcast.ERROR".equals(action))
        {
            String statusString = intent.getStringExtra("com.mivorio.dev86290.app218177.PlaylistManager.extra.STATUS");
            if (statusString != null)
            {
                // valueOf throws IllegalArgumentException for a name CacheState lacks; any known
                // status other than ERROR_EXPANDING is ignored.
                CacheState status = CacheState.valueOf(statusString);
                switch (status)
                {
                    case ERROR_EXPANDING:
                        activity.hideRefreshProgress();
                        break;
                }
            }
        }
    }

    /** Constructor, sets access to instance-specific members */
    public Podcast2811$PlaylistManagerReceiver(Podcast2811 activity)
    {
        super();
        this.activity = activity;
    }
}
