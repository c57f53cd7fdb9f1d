package com.mivorio.dev86290.app218177;

import android.graphics.drawable.Drawable;
import android.widget.ImageView;

import java.lang.ref.SoftReference;

/**
 * Holds the view softly, so a pending load does not keep it alive.
 */
public final class ViewDrawableCallback implements ImageLoaderCallback {
	private final SoftReference viewRef;
	private final String tag;

	public ViewDrawableCallback(ImageView img, String s) {
		this.viewRef = new SoftReference(img);
		this.tag = s;
	}

	@Override
	public final void onDrawableLoaded(Drawable d) {
		ImageView v = (ImageView) this.viewRef.get();
		if (null == v) {
			return;
		}
		String tag = (String) v.getTag();
		// The tag keeps a reused view from showing another url's image. The tag is cleared after
		// use, and a null tag accepts no image, so a late load can't replace the one shown.
		if ( null != tag && tag.equalsIgnoreCase( this.tag )) {
			v.setImageDrawable(d);
			v.setTag( null );
		}
	}
}
