/*
 * Updates the seek bar and the current-time text from the player position. It reposts
 * activity.updateRunnable after one second only while the player is playing, so updates stop once
 * playback stops.
 */
package com.mivorio.dev86290.app218177;

final class ProgressUpdater implements Runnable
{
    final Podcast2811 activity;

    ProgressUpdater(Podcast2811 activity)
    {
        this.activity = activity;
    }

    @Override
    public final void run()
    {
        if (activity.audioService != null)
        {
            if (activity.seekBar != null)
            {
                int position = activity.audioService.getPosition();
                // A position of -1 is passed to the seek bar unchanged, but the time is shown as
                // 0:00 instead of being formatted.
                if (position != -1)
                {
                    activity.seekBar.setProgress(position);
                    activity.setCurrentTimeText(FormatUtils.formatTime(position));
                }
                else
                {
                    activity.seekBar.setProgress(position);
                    activity.setCurrentTimeText("0:00");
                }
                if (activity.audioService.isPlaying())
                    activity.seekBar.postDelayed(activity.updateRunnable, 1000L);
            }
            else
                Podcast2811.isDebugEnabled();
        }
    }
}
