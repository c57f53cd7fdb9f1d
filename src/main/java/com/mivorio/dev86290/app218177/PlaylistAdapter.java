/*
 * Feeds the podcast list view from a Playlist and an optional CacheStore. getCount and getItem
 * read the playlist, and getView inflates or reuses a row and fills its title and status label.
 * setPlaylist and setCacheStore each swap one source and call notifyDataSetChanged, so the list
 * redraws from the new one.
 */
package com.mivorio.dev86290.app218177;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

/**
 * The rows of the podcast list, one per track of the playlist in its order: the episode's title
 * and its status, the audio cache's state of it (downloading, downloaded, playing ...) or, without
 * one, whether it is the playlist's current track playing or paused. No playlist gives no rows.
 */
final class PlaylistAdapter extends BaseAdapter
{
    /**
     * Used only to inflate rows and to turn a status into its label.
     */
    private final Context context;
    private Playlist playlist;
    private CacheStore cacheStore;

    PlaylistAdapter(Context context, Playlist playlist, CacheStore cacheStore)
    {
        this.context = context;
        this.playlist = playlist;
        this.cacheStore = cacheStore;
    }

    void setPlaylist(Playlist playlist)
    {
        this.playlist = playlist;
        notifyDataSetChanged();
    }

    /**
     * Null when the cache service is gone.
     */
    void setCacheStore(CacheStore cacheStore)
    {
        this.cacheStore = cacheStore;
        notifyDataSetChanged();
    }

    @Override
    public int getCount()
    {
        return playlist != null ? playlist.size() : 0;
    }

    @Override
    public Object getItem(int position)
    {
        return playlist != null ? playlist.getItem(position) : null;
    }

    @Override
    public long getItemId(int position)
    {
        // The position is the id, so after a reorder the same id stands for a different track.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent)
    {
        // Only a new row is inflated; a recycled row already has the layout. attachToRoot false
        // leaves adding the row to the ListView.
        View row = convertView;
        if (row == null)
            row = LayoutInflater.from(context).inflate(R.layout.podcast_list_row, parent, false);
        AudioItem item = playlist.getItem(position);
        ((TextView)row.findViewById(R.id.podcast_row_title)).setText(item.getTitle());
        ((TextView)row.findViewById(R.id.podcast_row_status)).setText(getStatus(position, item).getLabel(context));
        return row;
    }

    private CacheStatus getStatus(int position, AudioItem item)
    {
        // Starting at NONE lets a missing cache service fall through to the playback check below.
        CacheStatus status = CacheStatus.NONE;
        if (cacheStore != null)
            status = cacheStore.getState(item.getPath());
        // The cache's state wins. Example: a track the cache reports as NONE, at the current
        // index, while the playlist is Paused shows PAUSED. A stopped current track and every
        // other row stay NONE.
        if (status == CacheStatus.NONE && playlist.isCurrentIndex(position))
        {
            if (playlist.getPlaybackState() == PlaybackState.Playing)
                status = CacheStatus.PLAYING;
            else if (playlist.getPlaybackState() == PlaybackState.Paused)
                status = CacheStatus.PAUSED;
        }
        return status;
    }
}
