/*
 * Applies pinch factors to the view's accumulated zoom, clamped between 0.9 and the maximum zoom.
 */
package com.mivorio.dev86290.app218177;

final class ScaleListener implements ScaleCallback {
	final ImageViewTouch view;

	ScaleListener(ImageViewTouch view) {
		this.view = view;
	}

	@Override
	public final boolean onScale(float scale, float centerX, float centerY) {
		// Setting scaled makes the gesture listener skip its long-click.
		view.scaled = true;
		// Factors multiply: 2.0 and then 0.75, starting from 1.0, give 1.5 if the maximum zoom
		// allows it.
		float targetScale = view.currentScaleFactor * scale;
		targetScale = Math.min(view.getMaxZoom(), Math.max(targetScale, 0.9f));
		view.zoomTo(targetScale, centerX, centerY);
		view.currentScaleFactor = Math.min(view.getMaxZoom(), Math.max(targetScale, 0.9f));
		view.doubleTapDirection = 1;
		view.invalidate();
		return true;
	}
}
