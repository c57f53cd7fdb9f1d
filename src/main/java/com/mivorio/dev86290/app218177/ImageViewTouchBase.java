/*
 * Shows a bitmap through two matrices: baseMatrix fits and centres it in the view and is rebuilt
 * on every layout and every new bitmap, while suppMatrix carries the user's zoom and pan. Every
 * change recomputes displayMatrix as base followed by supp and sets it on the view, and zooms and
 * pans end by re-centring through getCenter. The animated variants post CenterAnimation or
 * ScaleAnimation to the shared handler.
 */
package com.mivorio.dev86290.app218177;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.graphics.RectF;
import android.os.Handler;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * An image view that shows its bitmap fitted and centred (the base matrix) and zoomed and moved
 * by a second matrix on top of it. getScale() is the zoom over the fitted size, 1 when not zoomed.
 */
public class ImageViewTouchBase extends ImageView {
	// Runs the zoom and scroll animations, which repost themselves on it each frame.
	final Handler handler = new Handler();
	private final Matrix baseMatrix = new Matrix();
	private final Matrix suppMatrix = new Matrix();
	private final Matrix displayMatrix = new Matrix();
	private final float[] matrixValues = new float[9];
	private Bitmap bitmap;
	/**
	 * -1 until the first layout; until the size is known, fitBitmap leaves the base matrix as
	 * identity.
	 */
	private int thisWidth = -1;
	private int thisHeight = -1;
	private float maxZoom = 1f;

	public ImageViewTouchBase(Context context, AttributeSet attrs) {
		super(context, attrs);
		setScaleType(ImageView.ScaleType.MATRIX);
	}

	@Override
	protected void onLayout(boolean changed, int left, int top, int right,
			int bottom) {
		super.onLayout(changed, left, top, right, bottom);
		thisWidth = right - left;
		thisHeight = bottom - top;
		fitBitmap();
	}

	/**
	 * Shows the bitmap fitted, not zoomed.
	 */
	@Override
	public void setImageBitmap(Bitmap bm) {
		super.setImageBitmap(bm);
		bitmap = bm;
		// Drops any zoom and pan of the previous bitmap before fitting the new one.
		suppMatrix.reset();
		fitBitmap();
	}

	// Fits the bitmap into the view. The maximum zoom lets a bitmap pixel grow to 4 screen
	// pixels, and is at least 1.
	private void fitBitmap() {
		baseMatrix.reset();
		if (bitmap != null && thisWidth > 0 && thisHeight > 0) {
			float w = bitmap.getWidth();
			float h = bitmap.getHeight();
			// Example: a 2000x1000 bitmap in a 1000x1000 view gets scale min(0.5, 1) = 0.5, shows
			// at 1000x500, moves down by 250, and gets maxZoom max(1, 2 × 4) = 8.
			float scale = Math.min(thisWidth / w, thisHeight / h);
			baseMatrix.postScale(scale, scale);
			baseMatrix.postTranslate((thisWidth - w * scale) / 2f,
					(thisHeight - h * scale) / 2f);
			maxZoom = Math.max(1f, Math.max(w / thisWidth, h / thisHeight) * 4f);
		}
		setImageMatrix(getImageViewMatrix());
	}

	Matrix getImageViewMatrix() {
		displayMatrix.set(baseMatrix);
		displayMatrix.postConcat(suppMatrix);
		return displayMatrix;
	}

	float getScale() {
		suppMatrix.getValues(matrixValues);
		// Reads only the x scale of suppMatrix; zoomTo scales x and y by the same factor, so the x
		// scale stands for the zoom.
		return matrixValues[Matrix.MSCALE_X];
	}

	float getMaxZoom() {
		return maxZoom;
	}

	/**
	 * The bitmap's place on the screen.
	 */
	RectF getBitmapRect() {
		// Needs a bitmap; getCenter checks that there is one before calling.
		RectF rect = new RectF(0, 0, bitmap.getWidth(), bitmap.getHeight());
		getImageViewMatrix().mapRect(rect);
		return rect;
	}

	/**
	 * The move (in left and top) that centres an image smaller than the view, or closes a gap
	 * between a larger image's edge and the view's.
	 */
	RectF getCenter() {
		float deltaX = 0f;
		float deltaY = 0f;
		if (bitmap != null) {
			RectF rect = getBitmapRect();
			// Example: in a view 1000 high, an image 500 high with its top at 100 gets deltaY =
			// 250 - 100 = 150, which centres it. A taller image is only pulled back so that no gap
			// shows at the top or bottom.
			if (rect.height() < thisHeight) {
				deltaY = (thisHeight - rect.height()) / 2f - rect.top;
			} else if (rect.top > 0) {
				deltaY = -rect.top;
			} else if (rect.bottom < thisHeight) {
				deltaY = thisHeight - rect.bottom;
			}
			if (rect.width() < thisWidth) {
				deltaX = (thisWidth - rect.width()) / 2f - rect.left;
			} else if (rect.left > 0) {
				deltaX = -rect.left;
			} else if (rect.right < thisWidth) {
				deltaX = thisWidth - rect.right;
			}
		}
		return new RectF(deltaX, deltaY, 0f, 0f);
	}

	void center() {
		RectF centerRect = getCenter();
		if (centerRect.left != 0f || centerRect.top != 0f) {
			translateBy(centerRect.left, centerRect.top);
		}
	}

	/**
	 * Moves the image as it is, also out of the view's bounds.
	 */
	void translateBy(float dx, float dy) {
		suppMatrix.postTranslate(dx, dy);
		setImageMatrix(getImageViewMatrix());
	}

	/**
	 * Moves the image, then centres it.
	 */
	void panBy(float dx, float dy) {
		translateBy(dx, dy);
		center();
	}

	/**
	 * Moves the image by dx and dy over 500 ms, easing out, then centres it.
	 */
	void smoothScrollBy(float dx, float dy) {
		handler.post(new CenterAnimation(this, System.currentTimeMillis(), dx,
				dy));
	}

	/**
	 * Zooms to scale about centerX and centerY, then centres the image.
	 */
	void zoomTo(float scale, float centerX, float centerY) {
		// suppMatrix is scaled relative to its current zoom, so the factor is a ratio: going from
		// 2 to 3 posts 1.5.
		float deltaScale = scale / getScale();
		suppMatrix.postScale(deltaScale, deltaScale, centerX, centerY);
		setImageMatrix(getImageViewMatrix());
		center();
	}

	/**
	 * Zooms to scale about centerX and centerY at an even pace over durationMs.
	 */
	void zoomTo(float scale, float centerX, float centerY, float durationMs) {
		float oldScale = getScale();
		// Example: going from 1 to 3 over 300 ms gives about 0.0067 per ms for ScaleAnimation to
		// apply.
		float incrementPerMs = (scale - oldScale) / durationMs;
		handler.post(new ScaleAnimation(this, durationMs,
				System.currentTimeMillis(), oldScale, incrementPerMs, centerX,
				centerY));
	}
}
