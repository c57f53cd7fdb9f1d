/*
 * When the loading dialog is cancelled, this stops the running track info loader. It then removes
 * the track info dialog, its menu and the loading dialog.
 */
package com.mivorio.dev86290.app218177;

import android.content.DialogInterface;

final class CancelTaskListener implements DialogInterface.OnCancelListener
{
    final Podcast2811 activity;

    CancelTaskListener(Podcast2811 activity)
    {
        this.activity = activity;
    }
    
    @Override
    public final void onCancel(DialogInterface dialog)
    {
        // If no loader was started, nothing happens.
        if (activity.trackInfoLoader != null)
        {
            activity.trackInfoLoader.cancel(true);
            activity.dismissTrackInfoDialog();
            activity.unregisterTrackInfoMenu();
            activity.removeDialog(Podcast2811.DIALOG_TRACK_INFO_LOADING);
        }
    }
}
