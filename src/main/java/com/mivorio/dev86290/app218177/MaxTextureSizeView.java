/*
 * Draws nothing itself; each draw overwrites BitmapSampler's static limits with the canvas's
 * maximum bitmap width and height.
 */
package com.mivorio.dev86290.app218177;

import android.content.Context;
import android.graphics.Canvas;
import android.view.View;

/**
 * An empty view whose first draw records the canvas's maximum bitmap size in BitmapSampler, which
 * then limits the sample size of decoded images.
 */
final class MaxTextureSizeView extends View {
    MaxTextureSizeView(Context context) {
        super(context);
    }

    @Override
    protected final void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // These limits are only known from a Canvas, so they are read during drawing.
        BitmapSampler.maxTextureWidth = canvas.getMaximumBitmapWidth();
        BitmapSampler.maxTextureHeight = canvas.getMaximumBitmapHeight();
    }
}
