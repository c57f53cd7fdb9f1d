/*
 * Wraps one startActivity call in a Runnable so it can be queued and run later; the activity and
 * intent are fixed at construction.
 */
package com.mivorio.dev86290.app218177;

import android.app.Activity;
import android.content.Intent;

/**
 * Starts one intent from the activity when run; ActivityLauncher hands it to
 * ActivityLifecycleTracker.execute.
 */
final class IntentStarter implements Runnable {
    private final Activity activity;
    private final Intent intent;

    IntentStarter(Activity activity, Intent intent) {
        this.activity = activity;
        this.intent = intent;
    }

    @Override
    public final void run() {
        activity.startActivity(intent);
    }
}
