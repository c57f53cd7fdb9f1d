package com.mivorio.dev86290.app218177;

import android.graphics.drawable.Drawable;

/**
 * When used through IconLoader, this is called from a post to IconLoader's Handler, not on the
 * loader thread.
 */
public interface DrawableCallback {
	/**
	 * This method is called when the drawable requested is loaded.
	 * @param drawable Drawable for the client to use
	 */
	void onDrawableLoaded(Drawable drawable);
}
