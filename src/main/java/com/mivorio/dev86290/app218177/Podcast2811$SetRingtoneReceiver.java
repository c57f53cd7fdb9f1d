/*
 * Receives the ringtone service's RINGTONE_SET and ERROR broadcasts while the list screen is
 * started; both actions are matched but nothing is done for either, and the stored activity is
 * never read.
 */
package com.mivorio.dev86290.app218177;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class Podcast2811$SetRingtoneReceiver extends BroadcastReceiver
{
    final Podcast2811 activity;

    /** {@inheritDoc} */
    @Override
    public void onReceive(Context context, Intent intent)
    {
        String action = intent.getAction();
        if ("com.mivorio.dev86290.app218177.SetRingtoneService.RINGTONE_SET".equals(action))
        {
        }
        else if ("com.mivorio.dev86290.app218177.SetRingtoneService.ERROR".equals(action))
        {
        }
    }

    /** Constructor, sets access to instance-specific members */
    public Podcast2811$SetRingtoneReceiver(Podcast2811 activity)
    {
        super();
        this.activity = activity;
    }
}
