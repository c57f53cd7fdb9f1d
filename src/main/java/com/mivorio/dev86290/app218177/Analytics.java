/*
 * Every method is a static no-op that returns at once. Screens may therefore call init, the
 * session calls and the tracking calls in any order, any number of times, on any thread, with no
 * effect.
 */
package com.mivorio.dev86290.app218177;

import android.content.Context;

/**
 * Stand-in for the app's analytics service: it records nothing and sends nothing, it only lets
 * the screens make their calls.
 */
public final class Analytics {
    /**
     * Private, since the class is used only through its static methods.
     */
    private Analytics() {
    }

    public static void init(Context context) {
    }

    public static void startSession(Context context) {
    }

    public static void startSession(Context context, String screenName) {
    }

    public static void endSession(Context context) {
    }

    public static void stopSession(Context context) {
    }

    public static void trackScreen(Context context, String screenName) {
    }

    public static void trackPageView(Context context, String pageName) {
    }

    public static void trackActivity(String activityName) {
    }

    public static void trackEvent(String category, String action, String label) {
    }

    public static void logEvent(String category, String action, String label) {
    }
}
