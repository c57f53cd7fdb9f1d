/*
 * Callback a failing ad network uses to move along a chain of networks, with a reset to start the
 * chain over.
 */
package com.mivorio.dev86290.app218177;

import android.app.Activity;
import android.view.View;

/**
 * Stand-in for an ad service's fallback callback (AdFallbackChain implements it): a network that
 * fails asks it for the next network.
 */
public interface FallbackHandler {
    void resetFallbackIndex();

    void showNextFallbackNetwork(Activity activity, View parent);
}
