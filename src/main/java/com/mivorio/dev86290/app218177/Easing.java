/*
 * Eases animation progress along a cubic curve.
 */
package com.mivorio.dev86290.app218177;

/**
 * The easing of the image view's animations.
 */
final class Easing {
	private Easing() {
	}

	/**
	 * A cubic ease-out: the part of change reached after time of duration. It starts fast, slows
	 * down and gives exactly change when time equals duration.
	 */
	static float interpolate(float time, float change, float duration) {
		// t runs from -1 at the start to 0 at the end; halfway, t = -0.5 gives change * 0.875.
		float t = time / duration - 1f;
		return change * (t * t * t + 1f);
	}
}
