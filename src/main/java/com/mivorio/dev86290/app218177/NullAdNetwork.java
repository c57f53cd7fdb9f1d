/*
 * AdNetwork that never shows anything: it reports itself disabled and unavailable, every show call
 * returns false, and its priority and type are both 0. AdFallbackChain keeps one in its
 * nullNetwork slot.
 */
package com.mivorio.dev86290.app218177;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;

public final class NullAdNetwork extends AdNetwork {
    @Override
    protected final boolean isEnabled() {
        return false;
    }

    @Override
    public final boolean isAvailable(Activity activity) {
        return false;
    }
    
    @Override
    protected final boolean showAd(Activity activity, View adView) {
        return false;
    }
    
    @Override
    public final boolean showAdInGroup(Activity activity, ViewGroup container, AdPosition adPosition) {
        return false;
    }

    @Override
    protected final int getPriority() {
        return 0;
    }

    @Override
    protected final int getType() {
        return 0;
    }
}
