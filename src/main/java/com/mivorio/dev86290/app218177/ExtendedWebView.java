/*
 * A WebView that adds one query: whether its content can still scroll horizontally toward negative
 * or positive offsets.
 */
package com.mivorio.dev86290.app218177;

import android.content.Context;
import android.util.AttributeSet;
import android.webkit.WebView;

public class ExtendedWebView extends WebView {
    public ExtendedWebView(Context context) {
        super(context);
    }

    public ExtendedWebView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Range is the content width minus the visible width, and 0 means no horizontal scrolling. The
     * positive side stops one short: with a range of 500, offset 499 gives false.
     */
    public final boolean canScrollInDirection(int direction) {
        int offset = computeHorizontalScrollOffset();
        int range = computeHorizontalScrollRange() - computeHorizontalScrollExtent();
        if (range == 0) return false;
        if (direction < 0) {
            return offset > 0;
        } else {
            return offset < range - 1;
        }
    }
}
