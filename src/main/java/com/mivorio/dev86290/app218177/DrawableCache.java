package com.mivorio.dev86290.app218177;

import android.graphics.drawable.Drawable;

/**
 * Drawable cache keyed by the icon's index in activity_000_icons.
 */
public interface DrawableCache {
    Drawable getDrawable(int id);

    void putDrawable(int id, Drawable drawable);

    boolean hasDrawable(int id);
}
