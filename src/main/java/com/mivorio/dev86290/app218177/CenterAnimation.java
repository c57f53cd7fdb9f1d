/*
 * Pans the view toward a target offset over 500 ms. Each step reposts itself on the view's
 * handler, and the last step pans away whatever offset the view's getCenter still reports.
 */
package com.mivorio.dev86290.app218177;

import android.graphics.RectF;

final class CenterAnimation implements Runnable {
	final ImageViewTouchBase view;
	final float duration;
	final long startTime;
	final float targetX;
	final float targetY;
	/**
	 * The eased offset already applied. Each step translates only by the difference from it.
	 */
	float lastX;
	float lastY;

	CenterAnimation(ImageViewTouchBase view, long startTime,
			float targetX, float targetY) {
		this.view = view;
		this.duration = 500f;
		this.startTime = startTime;
		this.targetX = targetX;
		this.targetY = targetY;
		this.lastX = 0f;
		this.lastY = 0f;
	}

	@Override
	public final void run() {
		long now = System.currentTimeMillis();
		// Clamping to the duration makes the final step land exactly on the end value and stop the
		// reposting.
		float currentMs = Math.min(this.duration, now - this.startTime);

		float x = Easing.interpolate(currentMs, this.targetX, this.duration);
		float y = Easing.interpolate(currentMs, this.targetY, this.duration);

		this.view.translateBy(x - this.lastX, y - this.lastY);
		this.lastX = x;
		this.lastY = y;

		if (currentMs < this.duration) {
			this.view.handler.post(this);
		} else {
			RectF centerRect = this.view.getCenter();
			if (centerRect.left != 0f || centerRect.top != 0f) {
				// A final correction is applied only when getCenter reports a nonzero left or top.
				this.view.panBy( centerRect.left , centerRect.top );
			}
		}
	}
}
