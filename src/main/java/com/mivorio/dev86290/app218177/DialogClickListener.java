/*
 * Any button press on the dialog it is attached to clears showingTrackInfo, so the activity no
 * longer treats track info as on screen.
 */
package com.mivorio.dev86290.app218177;

import android.content.DialogInterface;

final class DialogClickListener implements DialogInterface.OnClickListener
{
    final Podcast2811 activity;

    DialogClickListener(Podcast2811 activity)
    {
        this.activity = activity;
    }
    
    @Override
    public final void onClick(DialogInterface dialog, int which)
    {
        activity.showingTrackInfo = false;
    }
}
