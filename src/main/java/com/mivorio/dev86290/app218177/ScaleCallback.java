package com.mivorio.dev86290.app218177;

/**
 * Receives the steps of a pinch on the image view.
 */
interface ScaleCallback {
	/**
	 * scale is the change since the last step; centerX and centerY are the point between the
	 * fingers. Returns whether the step was used.
	 */
	boolean onScale(float scale, float centerX, float centerY);
}
