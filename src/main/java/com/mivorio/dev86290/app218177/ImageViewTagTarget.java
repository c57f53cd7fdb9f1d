/*
 * Callback that puts a loaded drawable into an ImageView only while the view is still reachable
 * and its tag still equals the Integer given at construction.
 */
package com.mivorio.dev86290.app218177;

import android.graphics.drawable.Drawable;
import android.widget.ImageView;

import java.lang.ref.SoftReference;

public final class ImageViewTagTarget implements DrawableCallback {
	private final SoftReference viewRef;
	private final int tagId;

	public ImageViewTagTarget(ImageView view, int tag) {
		viewRef = new SoftReference<ImageView>(view);
		tagId = tag;
	}

    @Override
	public final void onDrawableLoaded(Drawable drawable) {
        ImageView view = (ImageView) viewRef.get();
        if (view == null) return;
        Object tag = view.getTag();
        // A view reused for another icon carries a different tag, so a late result is ignored,
        // e.g. tag 7 against tagId 5.
        if (tag == null || !(tag instanceof Integer) || ((Integer) tag).intValue() != tagId) {
            return;
        }
        // Clearing the tag makes any later delivery for the same tag do nothing.
        view.setTag(null);
        view.setImageDrawable(drawable);
    }
}
