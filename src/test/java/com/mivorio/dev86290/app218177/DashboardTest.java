/*
 * Robolectric tests that build the dashboard activity fresh for each test and check its list rows,
 * the intents its row taps and home item start, the share intent its menu sets up, and
 * BitmapSampler's sample size arithmetic. start() sets up the activity and drains the main looper
 * before any test runs. end() tears the activity down and zeroes the static texture sizes, so
 * values one test records or sets never reach the next.
 */
package com.mivorio.dev86290.app218177;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.lang.reflect.Method;

@RunWith(RobolectricTestRunner.class)
public class DashboardTest {
    private ActivityController<Dashboard_000> controller;
    private Dashboard_000 dashboard;

    @Before
    public void start() {
        // setup() drives the activity through create, start, resume and visible. The idle after it
        // runs the work those steps posted, such as the list layout, before any test reads the
        // views.
        controller = Robolectric.buildActivity(Dashboard_000.class).setup();
        dashboard = controller.get();
        shadowOf(Looper.getMainLooper()).idle();
    }

    @After
    public void end() {
        // The texture sizes are static fields, and the sample size test sets them to 512.
        // Resetting them to 0 keeps later tests from starting with those values.
        controller.pause().stop().destroy();
        BitmapSampler.maxTextureWidth = 0;
        BitmapSampler.maxTextureHeight = 0;
    }

    @Test
    public void rowsShowTheirTitlesIconsAndTheBackground() throws Exception {
        String[] titles = dashboard.getResources().getStringArray(R.array.activity_000_titles);
        ListView list = dashboard.getListView();
        // One child per title shows that the list laid out every row at once, so getChildAt can
        // reach each of them below.
        assertEquals(titles.length, list.getChildCount());
        // The icons arrive from IconLoader's thread through the main looper.
        ((DashboardListAdapter) list.getAdapter()).iconLoader.loaderThread.join(10000);
        shadowOf(Looper.getMainLooper()).idle();
        for (int i = 0; i < titles.length; i++) {
            View row = list.getChildAt(i);
            assertEquals(titles[i], ((TextView) row.findViewById(R.id.dashboard_row_title)).getText().toString());
            assertNotNull(((ImageView) row.findViewById(R.id.dashboard_row_icon)).getDrawable());
        }
        assertNotNull(((ImageView) dashboard.findViewById(R.id.background_image)).getDrawable());
    }

    @Test
    public void tappingARowOpensTheScreenItNames() {
        String[] classes = dashboard.getResources().getStringArray(R.array.activity_000_classes);
        ListView list = dashboard.getListView();
        for (int i = 0; i < classes.length; i++) {
            // The position is passed as both position and id. getNextStartedActivity removes the
            // intent it returns, so each pass reads only the intent its own click started.
            list.performItemClick(list.getChildAt(i), i, i);
            Intent started = shadowOf(dashboard).getNextStartedActivity();
            // The class array holds names relative to the package, so the expected component is
            // the package name, a dot and the array entry.
            assertEquals(dashboard.getPackageName() + "." + classes[i], started.getComponent().getClassName());
            assertTrue((started.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP) != 0);
        }
    }

    @Test
    public void shareItemSharesTheAppText() throws Exception {
        // Invalidating the menu and idling makes the options menu get built, and building it is
        // what sets the share intent read below.
        dashboard.invalidateOptionsMenu();
        shadowOf(Looper.getMainLooper()).idle();
        // ShareActionProvider keeps its intent in ActivityChooserModel, kept per history file.
        Class<?> model = Class.forName("com.actionbarsherlock.widget.ActivityChooserModel");
        Method get = model.getDeclaredMethod("get", Context.class, String.class);
        get.setAccessible(true);
        Method getIntent = model.getDeclaredMethod("getIntent");
        getIntent.setAccessible(true);
        // get is static, so it is invoked with a null receiver. The model is looked up by its
        // history file name, so this name must match the one the share provider uses.
        Intent share = (Intent) getIntent.invoke(get.invoke(null, dashboard, "share_history.xml"));
        assertEquals(Intent.ACTION_SEND, share.getAction());
        assertEquals(dashboard.getString(R.string.dashboard_share_text, dashboard.getString(R.string.app_name)),
                share.getStringExtra(Intent.EXTRA_TEXT));
    }

    @Test
    public void homeGoesUpToTheDashboard() {
        // clickMenuItem returns true only when the activity handled the item.
        assertTrue(shadowOf(dashboard).clickMenuItem(android.R.id.home));
        Intent started = shadowOf(dashboard).getNextStartedActivity();
        assertEquals(Dashboard_000.class.getName(), started.getComponent().getClassName());
        assertTrue((started.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP) != 0);
    }

    @Test
    public void sampleSizeKeepsTheImageWithinTheRecordedTextureSize() {
        Canvas canvas = new Canvas(Bitmap.createBitmap(10, 10, Bitmap.Config.ARGB_8888));
        // Drawing the view on a real canvas is what records that canvas's maximum bitmap size into
        // BitmapSampler's static fields.
        new MaxTextureSizeView(dashboard).draw(canvas);
        assertEquals(canvas.getMaximumBitmapWidth(), BitmapSampler.maxTextureWidth);
        assertEquals(canvas.getMaximumBitmapHeight(), BitmapSampler.maxTextureHeight);

        BitmapFactory.Options options = new BitmapFactory.Options();
        options.outWidth = 3000;
        options.outHeight = 2000;
        // A texture size above 1024 leaves the requested 1024 x 1024: 750 x 500.
        assertEquals(4, BitmapSampler.calculateSampleSize(options, 1024, 1024));
        // With the recorded texture capped at 512 x 512, sample 4 still leaves 750 wide. Sample 8
        // gives 375 x 250, which fits.
        BitmapSampler.maxTextureWidth = 512;
        BitmapSampler.maxTextureHeight = 512;
        assertEquals(8, BitmapSampler.calculateSampleSize(options, 1024, 1024));
    }

    @Test
    public void unknownClassNameLaunchesNothing() {
        // An unknown class name must not throw, and no intent may be queued, so the next started
        // activity is null.
        ActivityLauncher.launchActivityByName(dashboard, "NoSuchScreen", "Nothing");
        assertNull(shadowOf(dashboard).getNextStartedActivity());
    }
}
