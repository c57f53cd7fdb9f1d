package com.mivorio.dev86290.app218177;

/**
 * The attribute sets custom views read from their layouts (declare-styleable in res/values).
 */
final class StyleableAttrs {
	/**
	 * SlidingPanel's attributes; index 0 is its duration in milliseconds.
	 */
	static final int[] SlidingPanel = R.styleable.SlidingPanel;

	private StyleableAttrs() {
	}
}
