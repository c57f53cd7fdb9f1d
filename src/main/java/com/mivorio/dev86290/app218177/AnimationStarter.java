/*
 * Runnable that starts an animation on a view when it runs, holding the view only weakly so that a
 * queued task does not keep it alive. A collected view, a null animation or a GONE view makes it
 * do nothing.
 */
package com.mivorio.dev86290.app218177;

import android.view.View;
import android.view.animation.Animation;

import java.lang.ref.WeakReference;

final class AnimationStarter implements Runnable {
	private final WeakReference viewRef;
	private final Animation animation;

	public AnimationStarter(View view, Animation animation) {
		viewRef = new WeakReference<View>(view);
		this.animation = animation;
	}

	public final void run() {
		View view = (View) viewRef.get();
		Animation anim = this.animation;
		if ((view == null) || (anim == null)) {
			return;
		}
		// Views that are merely INVISIBLE still get the animation.
		if (view.getVisibility() != View.GONE) {
			view.startAnimation(anim);
		}
	}
}
