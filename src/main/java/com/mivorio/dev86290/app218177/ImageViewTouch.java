/*
 * Routes touches to a pinch detector and a tap-and-drag detector, and keeps the zoom state that
 * those gestures share with ScaleListener and GestureListener. Showing a new bitmap resets that
 * state.
 */
package com.mivorio.dev86290.app218177;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.AttributeSet;
import android.util.Log;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;

/**
 * The zoomable image view: a pinch zooms about the fingers, a double tap zooms in steps, a drag
 * pans a zoomed image and a fling scrolls it (GestureListener and ScaleListener).
 */
public class ImageViewTouch extends ImageViewTouchBase {
	static final String LOG_TAG = "ImageViewTouch";
	final ScaleGestureDetector scaleDetector;
	private final GestureDetector gestureDetector;
	// The zoom the gestures last asked for; a pinch multiplies it.
	float currentScaleFactor = 1f;
	// 1 while double taps zoom in, -1 when the next one goes back to 1.
	int doubleTapDirection = 1;
	// Set by a pinch and kept until a new bitmap is shown. (A second finger already cancels the
	// long press of the touch it joins, so this bars long presses of later touches.)
	boolean scaled = false;

	public ImageViewTouch(Context context, AttributeSet attrs) {
		super(context, attrs);
		// onScale only unpacks the detector's factor and focus point and passes them on, so
		// ScaleListener works with plain numbers.
		final ScaleCallback scaleListener = new ScaleListener(this);
		scaleDetector = new ScaleGestureDetector(context,
				new ScaleGestureDetector.SimpleOnScaleGestureListener() {
					@Override
					public boolean onScale(ScaleGestureDetector detector) {
						return scaleListener.onScale(detector.getScaleFactor(),
								detector.getFocusX(), detector.getFocusY());
					}
				});
		gestureDetector = new GestureDetector(context, new GestureListener(this));
	}

	@Override
	public void setImageBitmap(Bitmap bm) {
		super.setImageBitmap(bm);
		// The base class has already reset the zoom matrix, so the gesture state goes back to
		// unzoomed to match it.
		currentScaleFactor = 1f;
		doubleTapDirection = 1;
		scaled = false;
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		scaleDetector.onTouchEvent(event);
		// While a pinch is in progress the other detector sees nothing, so two-finger moves are
		// not also read as drags or flings.
		if (!scaleDetector.isInProgress()) {
			gestureDetector.onTouchEvent(event);
		}
		// Returning true keeps the rest of every gesture coming to this view.
		return true;
	}

	/**
	 * The next zoom of a double tap: up by a third of the maximum zoom while that leaves room
	 * for another step, then the maximum, then back to 1.
	 */
	float computeDoubleTapScale(float scale, float maxZoom) {
		// Example with maxZoom 6, so a step of 2: from 1, 1+4 ≤ 6 gives 3; from 3, 3+4 > 6 gives 6
		// and turns the direction; the next tap gives 1.
		if (doubleTapDirection == 1) {
			float step = maxZoom / 3f;
			if (scale + step * 2f <= maxZoom) {
				return scale + step;
			}
			doubleTapDirection = -1;
			return maxZoom;
		}
		doubleTapDirection = 1;
		return 1f;
	}

	static void notifyLongPress() {
		Log.d(LOG_TAG, "long press");
	}
}
