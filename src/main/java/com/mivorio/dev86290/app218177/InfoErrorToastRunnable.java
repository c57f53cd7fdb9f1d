/*
 * Reports a failed track info request by showing the unable_to_get_track_info message as a long
 * toast. No other track info state in the activity is changed.
 */
package com.mivorio.dev86290.app218177;

import android.widget.Toast;

final class InfoErrorToastRunnable implements Runnable
{
    final Podcast2811 activity;

    InfoErrorToastRunnable(Podcast2811 activity)
    {
        this.activity = activity;
    }
    
    @Override
    public final void run()
    {
        // Removes the loading dialog before the failure toast appears.
        activity.removeDialog(Podcast2811.DIALOG_TRACK_INFO_LOADING);
        Toast.makeText(activity, R.string.unable_to_get_track_info, Toast.LENGTH_LONG).show();
    }
}
