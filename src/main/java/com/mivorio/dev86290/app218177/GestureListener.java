/*
 * Turns gesture detector callbacks into view changes. A one-finger scroll pans, a fling starts a
 * smooth scroll, a double tap zooms to a computed scale, a single tap clicks and a long press
 * long-clicks. Scroll and fling are ignored while a pinch is in progress or when either event has
 * more than one pointer.
 */
package com.mivorio.dev86290.app218177;

import android.view.GestureDetector;
import android.view.MotionEvent;

final class GestureListener extends
		GestureDetector.SimpleOnGestureListener {
	final ImageViewTouch view;

	GestureListener(ImageViewTouch view) {
		this.view = view;
	}

	@Override
	public final boolean onScroll(MotionEvent e1, MotionEvent e2,
			float distanceX, float distanceY) {
		boolean retVal = false;

		if (e1 != null && e2 != null && e1.getPointerCount() <= 1
				&& e2.getPointerCount() <= 1 && !view.scaleDetector.isInProgress()) {
			// Panning happens only when the scale is not exactly 1, so an unzoomed image does not
			// move.
			if (view.getScale() != 1f) {
				view.panBy(-distanceX, -distanceY);
				view.invalidate();
				retVal = super.onScroll(e1, e2, distanceX, distanceY);
			}
		}

		return retVal;
	}

	@Override
	public final boolean onFling(MotionEvent e1, MotionEvent e2,
			float velocityX, float velocityY) {
		boolean retVal = false;

		if (e1 != null && e2 != null && e1.getPointerCount() <= 1 && e2.getPointerCount() <= 1
				&& !view.scaleDetector.isInProgress()) {
			// The fling velocity is divided by 3 to give the scroll distance. For example, a
			// velocity of 1500 passes 500.
			view.smoothScrollBy(velocityX / 3f, velocityY / 3f);
			view.invalidate();
			retVal = super.onFling(e1, e2, velocityX, velocityY);
		}

		return retVal;
	}

	@Override
	public final boolean onSingleTapConfirmed(MotionEvent e) {
		boolean retVal = true;

		if (view.performClick()) {
			return true;
		} else {
			retVal = super.onSingleTapConfirmed(e);
		}

		return retVal;
	}

	@Override
	public final boolean onDoubleTap(MotionEvent e) {
		float scale = view.getScale();
		float targetScale = scale;
		targetScale = view.computeDoubleTapScale(scale, view.getMaxZoom());
		// The computed scale is clamped between 0.9 and the maximum zoom. With a maximum of 3, a
		// computed 4 becomes 3 and 0.5 becomes 0.9.
		targetScale = Math.min(view.getMaxZoom(), Math.max(targetScale, 0.9f));
		view.currentScaleFactor = targetScale;

		view.zoomTo(view.currentScaleFactor, e.getX(), e.getY(), 200);
		view.invalidate();
		return super.onDoubleTap(e);
	}

	@Override
	public final void onLongPress(MotionEvent e) {
		super.onLongPress(e);
		// Skipped once the scale listener has set scaled.
		if (!view.scaled) {
			view.performLongClick();
			ImageViewTouch.notifyLongPress();
		}
	}
}
