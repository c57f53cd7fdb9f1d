/*
 * Listens to a SlidingPanel's animation and acts only when it ends.
 */
package com.mivorio.dev86290.app218177;

import android.view.View;
import android.view.animation.Animation;

/**
 * Hides the panel when its closing animation ends.
 */
final class PanelAnimationListener implements Animation.AnimationListener {
	final SlidingPanel panel;

	PanelAnimationListener(SlidingPanel panel) {
		this.panel = panel;
	}

	@Override
	public final void onAnimationEnd(Animation animation) {
		// GONE rather than INVISIBLE, so the hidden panel takes no layout space and receives no
		// touches.
		panel.setVisibility(View.GONE);
	}

	@Override
	public final void onAnimationRepeat(Animation animation) {
	}

	@Override
	public final void onAnimationStart(Animation animation) {
	}
}
