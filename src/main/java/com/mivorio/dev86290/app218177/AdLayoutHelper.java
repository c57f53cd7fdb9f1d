/*
 * Always answers null, whatever the parent view and priority, so a caller looking up a network's
 * ad view never gets one.
 */
package com.mivorio.dev86290.app218177;

import android.view.View;

/**
 * Stand-in for an ad service's layout lookup: no layout holds an ad view, so there is never a view
 * for a network's priority and nothing is shown.
 */
final class AdLayoutHelper {
    static View getAdView(View parent, int priority) {
        return null;
    }
}
