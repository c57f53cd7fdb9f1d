/*
 * Robolectric tests for separate parts: ImageViewTouch gestures, SlidingPanel's attributes and
 * saved state, StreamMetadataTask against a local host, and ContentTypeChecker. touch() builds
 * multi-pointer MotionEvents and dispatches them to the view. pinch() and longPress() put such
 * events together into whole gestures. Time moves only when idle() advances the main looper clock,
 * so zoom animations, flings and the long press timeout run exactly when a test asks. The long
 * click listener that imageView() installs counts into longClicks, and the tests check that count.
 */
package com.mivorio.dev86290.app218177;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.RectF;
import android.os.Looper;
import android.os.Parcel;
import android.os.SystemClock;
import android.view.InputDevice;
import android.view.MotionEvent;
import android.view.AbsSavedState;
import android.view.View;
import android.view.ViewConfiguration;

import com.mivorio.dev86290.app218177.stubs.LiveStream;
import com.mivorio.dev86290.app218177.stubs.PodcastHost;

import java.net.URL;
import java.net.URLConnection;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class PartsTest {
	private final Context context = RuntimeEnvironment.getApplication();
	/**
	 * JUnit makes a new instance for each test, so this count starts at 0 in every test.
	 */
	private int longClicks;

	/** An 800x600 bitmap fitted into a 400x300 view: scale 1 fills it, the maximum zoom is 8. */
	private ImageViewTouch imageView() {
		ImageViewTouch view = new ImageViewTouch(context, null);
		view.setImageBitmap(Bitmap.createBitmap(800, 600, Bitmap.Config.ARGB_8888));
		view.layout(0, 0, 400, 300);
		// Pre-incrementing means the listener always returns true, so it consumes every long click
		// it gets.
		view.setOnLongClickListener(v -> ++longClicks > 0);
		return view;
	}

	@Test
	public void imageViewZoomsOnDoubleTapPansFlingsAndReportsLongPress() {
		ImageViewTouch view = imageView();
		long t = SystemClock.uptimeMillis();
		// Two taps 100 ms apart at the same point form a double tap. idle(400) then lets the zoom
		// animation finish.
		touch(view, t, t, MotionEvent.ACTION_DOWN, 100, 100);
		touch(view, t, t + 10, MotionEvent.ACTION_UP, 100, 100);
		touch(view, t + 100, t + 100, MotionEvent.ACTION_DOWN, 100, 100);
		touch(view, t + 100, t + 110, MotionEvent.ACTION_UP, 100, 100);
		idle(400);
		// A step of a third of the maximum zoom, about the tapped point
		assertEquals(1f + 8f / 3f, view.getScale(), 1e-3f);
		// A zoom about (100, 100) keeps that point fixed. At scale 1 + 8/3 ≈ 3.667 the left edge
		// moves to 100 - 366.7 ≈ -266.7.
		assertEquals(100f - 100f * view.getScale(), view.getBitmapRect().left, 0.1f);

		// A drag pans by its distance; the fling that ends it scrolls on to the image's edge
		float left = view.getBitmapRect().left;
		t = SystemClock.uptimeMillis();
		touch(view, t, t, MotionEvent.ACTION_DOWN, 300, 150);
		touch(view, t, t + 20, MotionEvent.ACTION_MOVE, 250, 150);
		touch(view, t, t + 40, MotionEvent.ACTION_MOVE, 200, 150);
		// Two moves of 50 px each pan the bitmap 100 px to the left.
		assertEquals(left - 100f, view.getBitmapRect().left, 0.1f);
		// The last move covers 100 px in 10 ms. That speed makes the up that follows a fling.
		touch(view, t, t + 50, MotionEvent.ACTION_MOVE, 100, 150);
		touch(view, t, t + 60, MotionEvent.ACTION_UP, 100, 150);
		idle(600);
		RectF rect = view.getBitmapRect();
		// At scale 3.667 the bitmap is about 1466.7 px wide, and the fling stops with its right
		// edge on the view's right edge at 400. The drag was horizontal, so top keeps the -266.7
		// from the zoom.
		assertEquals(400f, rect.right, 0.1f);
		assertEquals(-266.7f, rect.top, 0.1f);

		longPress(view);
		assertEquals(1, longClicks);

		// A fling may come without its down event
		t = SystemClock.uptimeMillis();
		// With a null down event, onFling must return false rather than throw.
		assertFalse(new GestureListener(view).onFling(null,
				MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, 100, 150, 0), 900, 0));
	}

	@Test
	public void pinchZoomsAboutTheFingersWithinBoundsAndBarsLongPress() {
		ImageViewTouch view = imageView();
		// Spreading the fingers from 300 to 600 doubles the scale. A zoom about (100, 100) puts
		// the left and top edges at 100 - 100 × 2 = -100.
		pinch(view, 100, 100, 200, 300, 600);
		assertEquals(2f, view.getScale(), 1e-3f);
		RectF rect = view.getBitmapRect();
		assertEquals(-100f, rect.left, 0.1f);
		assertEquals(-100f, rect.top, 0.1f);

		// Going from a span of 300 to 6000 asks for a factor of 20 on top of the scale of 2. The
		// view stops at its maximum zoom instead.
		pinch(view, 200, 150, 200, 300, 6000);
		assertEquals(view.getMaxZoom(), view.getScale(), 1e-3f);
		// Shrinking the span from 4000 to 300 would take 8 well below 1, and the scale stops at
		// 0.9.
		pinch(view, 200, 150, 4000, 3600, 300);
		assertEquals(0.9f, view.getScale(), 1e-3f);

		longPress(view);
		// A long press right after a pinch is not reported, so the count stays 0.
		assertEquals(0, longClicks);
	}

	@Test
	public void slidingPanelReadsItsDurationHidesAfterItsAnimationAndRestoresItsState() {
		// The attribute set carries a duration of 500. Without the attribute, the panel falls back
		// to 300, as the second panel shows.
		SlidingPanel panel = new SlidingPanel(context,
				Robolectric.buildAttributeSet().addAttribute(R.attr.duration, "500").build());
		assertEquals(500, (int) ReflectionHelpers.<Integer>getField(panel, "duration"));
		SlidingPanel unset = new SlidingPanel(context, Robolectric.buildAttributeSet().build());
		assertEquals(300, (int) ReflectionHelpers.<Integer>getField(unset, "duration"));

		// Ending the hide animation through the panel's own listener sets the panel to GONE.
		panel.animationListener.onAnimationEnd(null);
		assertEquals(View.GONE, panel.getVisibility());

		Parcel in = Parcel.obtain();
		// The parcel is laid out as the state class reads it: the superclass state first, then the
		// open flag as an int. It is rewound to 0 before reading.
		new View.BaseSavedState(AbsSavedState.EMPTY_STATE).writeToParcel(in, 0);
		in.writeInt(1);
		in.setDataPosition(0);
		SlidingPanel.SavedState state = (SlidingPanel.SavedState) SlidingPanel.SavedState.CREATOR
				.createFromParcel(in);
		Parcel out = Parcel.obtain();
		// Writing the state out and reading it back must give isOpen 1 again, which shows the
		// round trip.
		state.writeToParcel(out, 0);
		out.setDataPosition(0);
		assertEquals(1, ((SlidingPanel.SavedState) SlidingPanel.SavedState.CREATOR
				.createFromParcel(out)).isOpen);
	}

	@Test
	public void streamMetadataTaskReadsTheLiveStreamsNameAndTitle() throws Exception {
		// PodcastHost serves LiveStream on a local port. The finally resets the static title so
		// later tests see an empty one.
		PodcastHost.start();
		try {
			// "StreamTitle=' Evening news 7pm';" fills its 32 byte block; the title is trimmed
			assertArrayEquals(new String[] {"Evening news 7pm", LiveStream.NAME},
					readStream(" Evening news 7pm"));
			// A value holding ';' is cut in two and dropped
			assertArrayEquals(new String[] {"", LiveStream.NAME}, readStream("Rock; Roll"));
		} finally {
			// Clearing the title here keeps this test's titles from reaching other tests, even
			// when an assertion above fails.
			LiveStream.setTitle("");
		}
	}

	@Test
	public void playlistContentTypesAreRefused() throws Exception {
		List<String> types = new ArrayList<String>(PlsParser.CONTENT_TYPES);
		types.addAll(M3uParser.CONTENT_TYPES);
		types.addAll(AsxParser.CONTENT_TYPES);
		types.addAll(XspfParser.CONTENT_TYPES);
		for (String type : new String[] {"Audio/X-SCPLS; charset=UTF-8", "audio/x-mpegurl",
				"video/x-ms-asf", "application/xspf+xml"}) {
			// The first type differs in case and carries a charset parameter, yet it still matches
			// the lowercase list.
			assertTrue(type, ContentTypeChecker.matches(connection(type), types));
		}
		assertFalse(ContentTypeChecker.matches(connection("audio/mpeg"), types));
		// A connection that reports no content type must not match.
		assertFalse(ContentTypeChecker.matches(connection(null), types));
	}

	private String[] readStream(String title) throws Exception {
		LiveStream.setTitle(title);
		final String[] got = new String[2];
		// The callback gets the title, then the stream's name, and stores them in got[0] and
		// got[1].
		StreamMetadataTask task = new StreamMetadataTask((t, n) -> {
			got[0] = t;
			got[1] = n;
		}, 5000);
		// The cast passes the String array as the varargs array itself, not as one element.
		task.execute((Object[]) new String[] {PodcastHost.BASE_URL + LiveStream.PATH});
		// get blocks for up to 15 s for the background work. The idle then runs the result
		// callback posted to the main looper, which fills got.
		task.get(15, TimeUnit.SECONDS);
		shadowOf(Looper.getMainLooper()).idle();
		return got;
	}

	private static URLConnection connection(String type) throws Exception {
		// The connection never opens anything. It only reports the given type, which lets the
		// checker be tested with no server.
		return new URLConnection(new URL("http://127.0.0.1/")) {
			@Override
			public void connect() {
			}

			@Override
			public String getContentType() {
				return type;
			}
		};
	}

	private void longPress(ImageViewTouch view) {
		long t = SystemClock.uptimeMillis();
		touch(view, t, t, MotionEvent.ACTION_DOWN, 200, 150);
		// Holding 100 ms past the long press timeout lets the detector's delayed message fire
		// before the up arrives.
		idle(ViewConfiguration.getLongPressTimeout() + 100);
		touch(view, t, SystemClock.uptimeMillis(), MotionEvent.ACTION_UP, 200, 150);
	}

	/** Two fingers about cx, cy, spans[0] apart, then moving to each further span, then lifted. */
	private static void pinch(ImageViewTouch view, float cx, float cy, float... spans) {
		long t = SystemClock.uptimeMillis();
		float s = spans[0] / 2;
		touch(view, t, t, MotionEvent.ACTION_DOWN, cx - s, cy);
		// Shifting pointer index 1 into the action marks the second finger as the one going down
		// or up.
		touch(view, t, t + 10, MotionEvent.ACTION_POINTER_DOWN
				| (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT), cx - s, cy, cx + s, cy);
		for (int i = 1; i < spans.length; i++) {
			s = spans[i] / 2;
			// Each step moves both fingers by the same amount about cx, so the focus stays at (cx,
			// cy) and only the span changes.
			touch(view, t, t + 10 + 20 * i, MotionEvent.ACTION_MOVE, cx - s, cy, cx + s, cy);
		}
		touch(view, t, t + 100, MotionEvent.ACTION_POINTER_UP
				| (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT), cx - s, cy, cx + s, cy);
		touch(view, t, t + 110, MotionEvent.ACTION_UP, cx - s, cy);
	}

	private static void touch(View view, long down, long at, int action, float... xy) {
		// xy holds one x, y pair per pointer, and each pointer's id equals its index.
		int n = xy.length / 2;
		MotionEvent.PointerProperties[] props = new MotionEvent.PointerProperties[n];
		MotionEvent.PointerCoords[] coords = new MotionEvent.PointerCoords[n];
		for (int i = 0; i < n; i++) {
			props[i] = new MotionEvent.PointerProperties();
			props[i].id = i;
			props[i].toolType = MotionEvent.TOOL_TYPE_FINGER;
			coords[i] = new MotionEvent.PointerCoords();
			coords[i].x = xy[2 * i];
			coords[i].y = xy[2 * i + 1];
			coords[i].pressure = 1;
			coords[i].size = 1;
		}
		// The event has no meta or button state, a precision of 1 and the touchscreen source.
		view.dispatchTouchEvent(MotionEvent.obtain(down, at, action, n, props, coords, 0, 0, 1, 1,
				0, 0, InputDevice.SOURCE_TOUCHSCREEN, 0));
	}

	private static void idle(long ms) {
		// idleFor moves the looper clock forward by ms and runs every message due by then.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
	}
}
