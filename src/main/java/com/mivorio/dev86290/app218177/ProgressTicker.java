/*
 * A repeating timer on a Handler: tick runs the callback and then posts itself again after
 * interval while running is true. Clearing running alone stops it after the next run; removing
 * tick from the handler also drops a run that is already posted.
 */
package com.mivorio.dev86290.app218177;

import android.os.Handler;

/**
 * Runs a callback every interval ms on the thread that built it. The owner starts it by posting
 * tick and setting running, and stops it by removing tick and clearing running; tick posts
 * itself again only while running is set.
 */
final class ProgressTicker
{
    /**
     * new Handler() binds to the calling thread's Looper, so the ticker must be built on a thread
     * that has one, such as the main thread.
     */
    final Handler handler = new Handler();
    final long interval = 500L;
    boolean running;
    final Runnable tick;

    ProgressTicker(final Runnable callback)
    {
        tick = new Runnable()
        {
            @Override
            public void run()
            {
                callback.run();
                if (running)
                    handler.postDelayed(this, interval);
            }
        };
    }
}
