/*
 * Restores the track info scroll position by scrolling the given view to the activity's saved
 * vertical offset, with x kept at 0.
 */
package com.mivorio.dev86290.app218177;

import android.widget.ScrollView;

final class ScrollToRunnable implements Runnable
{
    final Podcast2811 activity;
    final ScrollView view;

    ScrollToRunnable(Podcast2811 activity, ScrollView view)
    {
        this.activity = activity;
        this.view = view;
    }
    
    @Override
    public final void run()
    {
        view.scrollTo(0, activity.trackInfoScrollY);
    }
}
