/*
 * Each run shows or hides the activity's current-time view, so posting it repeatedly makes the
 * time blink.
 */
package com.mivorio.dev86290.app218177;

import android.view.View;

final class BlinkRunnable implements Runnable
{
    final Podcast2811 activity;

    BlinkRunnable(Podcast2811 activity)
    {
        this.activity = activity;
    }
    
    @Override
    public final void run()
    {
        if (activity.currentTimeView != null)
        {
            activity.currentTimeView.setVisibility(
                    activity.showTimeOnBlink ? View.VISIBLE : View.INVISIBLE);
            // Flips the flag so the next run applies the opposite visibility.
            activity.showTimeOnBlink = !activity.showTimeOnBlink;
        }
    }
}
