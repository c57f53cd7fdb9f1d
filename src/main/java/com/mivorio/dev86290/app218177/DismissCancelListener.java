/*
 * Cancelling the dialog, for example with the back key, clears showingTrackInfo just as a button
 * press does.
 */
package com.mivorio.dev86290.app218177;

import android.content.DialogInterface;

final class DismissCancelListener implements DialogInterface.OnCancelListener
{
    final Podcast2811 activity;

    DismissCancelListener(Podcast2811 activity)
    {
        this.activity = activity;
    }
    
    @Override
    public final void onCancel(DialogInterface dialog)
    {
        activity.showingTrackInfo = false;
    }
}
