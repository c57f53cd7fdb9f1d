/*
 * Zooms the view linearly about a fixed point, reposting itself on the view's handler until the
 * duration has passed.
 */
package com.mivorio.dev86290.app218177;

final class ScaleAnimation implements Runnable {
	final float startScale;
	final ImageViewTouchBase view;
	final float duration;
	final long startTime;
	/**
	 * A rate per millisecond. With startScale 1, scaleDelta 0.004 and duration 250, the scale ends
	 * at 2.
	 */
	final float scaleDelta;
	final float centerX;
	final float centerY;

	ScaleAnimation(ImageViewTouchBase view, float duration,
			long startTime, float startScale, float scaleDelta,
			float centerX, float centerY) {
		this.view = view;
		this.duration = duration;
		this.startTime = startTime;
		this.startScale = startScale;
		this.scaleDelta = scaleDelta;
		this.centerX = centerX;
		this.centerY = centerY;
	}

	@Override
	public final void run() {
		long now = System.currentTimeMillis();
		// Clamping makes the last frame land exactly on startScale plus scaleDelta times duration,
		// and stops the reposting.
		float currentMs = Math.min(this.duration, now - this.startTime);
		float newScale = this.startScale + this.scaleDelta * currentMs;
		this.view.zoomTo(newScale, this.centerX, this.centerY);
		if (currentMs < this.duration) {
			this.view.handler.post(this);
		}
	}
}
