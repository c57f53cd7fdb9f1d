/*
 * Keeps the list screen in step with the audio service's broadcasts, but only while the service
 * holds the same playlist as the screen. State changes redraw the rows, position changes move the
 * seek bar and the elapsed-time text, and error messages replace the status text; the other
 * actions are matched and left alone.
 */
package com.mivorio.dev86290.app218177;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.widget.BaseAdapter;

public class Podcast2811$AudioServiceReceiver extends BroadcastReceiver
{
    final Podcast2811 activity;

    /** {@inheritDoc} */
    @Override
    public void onReceive(Context context, Intent intent)
    {
        String action = intent.getAction();
        // isCurrentPlaylistPlaying compares playlists only, so playback of another screen's
        // playlist never moves this screen's seek bar or status.
        if (activity.isCurrentPlaylistPlaying())
        {
            if ("com.mivorio.dev86290.app218177.broadcast.STATE_CHANGED".equals(action))
            {
                String state = intent.getStringExtra("com.mivorio.dev86290.app218177.extra.STATE");
                int playerType = intent.getIntExtra("com.mivorio.dev86290.app218177.extra.PLAYER_TYPE", 0);
                BaseAdapter adapter = (BaseAdapter)activity.getListAdapter();
                if (adapter != null)
                    adapter.notifyDataSetChanged();
            }
            else if ("com.mivorio.dev86290.app218177.broadcast.POSITION_CHANGED".equals(action))
            {
                // seekBar is null after onStop, so positions that arrive while the screen is
                // stopped are dropped.
                if (activity.seekBar != null)
                {
                    int seekPosition = intent.getIntExtra("com.mivorio.dev86290.app218177.extra.SEEK_POSITION", 0);
                    activity.seekBar.setProgress(seekPosition);
                    // The same SEEK_POSITION value sets the bar and, through
                    // FormatUtils.formatTime, the time text, so the two always agree.
                    activity.setCurrentTimeText(FormatUtils.formatTime(seekPosition));
                }
            }
            else if ("com.mivorio.dev86290.app218177.broadcast.NOW_PLAYING_TEXT_CHANGED".equals(action))
            {
            }
            else if ("com.mivorio.dev86290.app218177.broadcast.TRACK_CHANGED".equals(action))
            {
            }
            else if ("com.mivorio.dev86290.app218177.broadcast.ERROR".equals(action))
            {
                String errorMessage = intent.getStringExtra("com.mivorio.dev86290.app218177.extra.ERROR_MESSAGE");
                // A null message leaves the previous status text in place.
                if (errorMessage != null)
                    activity.setStatusText(errorMessage);
            }
        }
    }

    /**
     * Constructor, sets access to instance-specific members
     */
    public Podcast2811$AudioServiceReceiver(Podcast2811 activity)
    {
        super();
        this.activity = activity;
    }
}
