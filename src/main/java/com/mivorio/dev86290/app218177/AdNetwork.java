/*
 * Base type of the networks AdFallbackChain walks through. Its methods are not final, so a
 * subclass may override the checks and the show calls. Until one does, the chain sees every
 * network as disabled and unavailable, with priority and type 0, and the lifecycle hooks do
 * nothing.
 */
package com.mivorio.dev86290.app218177;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;

/**
 * Stand-in for an ad service's network: it shows nothing and only lets the code run. Every
 * network is disabled and unavailable, every show call returns false, and the lifecycle calls do
 * nothing.
 */
public abstract class AdNetwork {
    /** Set by AdFallbackChain when it picks this network as a fallback. */
    FallbackHandler fallbackHandler;
    boolean isFallback;

    protected boolean isEnabled() {
        return false;
    }

    public boolean isAvailable(Activity activity) {
        return false;
    }

    protected boolean showAd(Activity activity, View adView) {
        return false;
    }

    public boolean showAdInGroup(Activity activity, ViewGroup container, AdPosition adPosition) {
        return false;
    }

    protected int getPriority() {
        return 0;
    }

    protected int getType() {
        return 0;
    }

    public void onPause(Activity activity) {
    }

    public void onResume(Activity activity) {
    }

    public void onDestroy(Activity activity) {
    }
}
