/*
 * Static hooks that the screens call from their own lifecycle methods. Only resume, pause and
 * destroy do any work, each passing the activity to a static dispatch method of AdFallbackChain.
 * setupBanner starts a new AdFallbackChain on a layout.
 */
package com.mivorio.dev86290.app218177;

import android.app.Activity;
import android.widget.LinearLayout;

/**
 * The one place every screen reports its lifecycle events to. Pause, resume and destroy are
 * handed to the ad networks of AdFallbackChain; the other events have no work in this app. Screens
 * start activities through execute, on the UI thread.
 */
public final class ActivityLifecycleTracker {
    /**
     * Created eagerly when the class loads, so getInstance never returns null; every method is
     * static, so the instance holds no state.
     */
    private static final ActivityLifecycleTracker instance = new ActivityLifecycleTracker();

    private ActivityLifecycleTracker() {
    }

    public static ActivityLifecycleTracker getInstance() {
        return instance;
    }

    /**
     * Runs the task on the activity's UI thread; on that thread it runs at once.
     */
    public static void execute(Activity activity, Runnable task) {
        // Off the UI thread, runOnUiThread posts the task to the UI thread's queue and returns
        // before the task runs.
        activity.runOnUiThread(task);
    }

    /**
     * Sets up the ad banner in the layout with the default position.
     */
    public static void setupBanner(Activity activity, LinearLayout layout) {
        setupBanner(activity, layout, AdPosition.NONE, false);
    }

    /**
     * Starts the ad fallback chain from its first position in the layout. Its networks are
     * disabled by AdFallbackChain's flags, so no banner is added and the position and option,
     * which would place it, are not read.
     */
    public static void setupBanner(Activity activity, LinearLayout layout, AdPosition position, boolean option) {
        // A new chain is built on each call, so no fallback index carries over from another
        // screen, and resetFallbackIndex makes it begin at its first network.
        AdFallbackChain chain = new AdFallbackChain();
        chain.resetFallbackIndex();
        chain.showNextFallbackNetwork(activity, layout);
    }

    public static void onCreate(Activity activity) {
    }

    public static void onStart(Activity activity) {
    }

    public static void onRestart() {
    }

    public static void onResume(Activity activity) {
        AdFallbackChain.dispatchResume(activity);
    }

    public static void onPause(Activity activity) {
        AdFallbackChain.dispatchPause(activity);
    }

    public static void onStop(Activity activity) {
    }

    public static void onDestroy(Activity activity) {
        AdFallbackChain.dispatchDestroy(activity);
    }

    public static void onBackPressed(Activity activity) {
    }
}
