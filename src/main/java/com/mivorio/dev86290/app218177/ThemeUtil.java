/*
 * A no-op hook: apply ignores its argument, so any Activity, null included, passes through it
 * unchanged.
 */
package com.mivorio.dev86290.app218177;

import android.app.Activity;

/**
 * The call every screen makes at the end of onCreate. The theme itself comes from the manifest,
 * and the action bar is set up by ActionBarHelper before this call, so nothing is left to do.
 */
public final class ThemeUtil {
    private ThemeUtil() {
    }

    public static void apply(Activity activity) {
    }
}
