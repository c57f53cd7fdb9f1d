/*
 * A single JUnit test. It starts PodcastHost and TwitterApi and applies TwitterApi's settings. It
 * then resolves the one MAIN/LAUNCHER activity of the app's package, builds it all the way to
 * resumed, waits for the dashboard's icon loader thread, prints the action bar title and every
 * row, and renders the decor view into a PNG. The native graphics mode is what lets decor.draw
 * produce real pixels in the bitmap.
 */
package com.mivorio.dev86290.app218177;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.actionbarsherlock.app.SherlockListActivity;
import com.mivorio.dev86290.app218177.stubs.PodcastHost;
import com.mivorio.dev86290.app218177.stubs.TwitterApi;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;
import java.util.List;

/**
 * Starts the app as Android would, with Robolectric as the host: the stand-ins of stubs/ first,
 * then the activity the launcher intent resolves to. Prints what the screen shows and saves it as
 * target/screenshots/dashboard.png. The README's start command runs this alone.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppStart {
    @Test
    public void startsFromTheLauncher() throws Exception {
        // Both servers have to be running before the activity is built, because the activity may
        // reach them while it starts.
        PodcastHost.start();
        TwitterApi.start();
        // Applied after TwitterApi.start and before the activity exists, so the app's Twitter
        // requests reach TwitterApi.
        TwitterApi.useSettings();
        try {
            // Both servers are stopped in the finally block, so a failing assertion inside still
            // shuts them down.
            showDashboard();
        } finally {
            // Other tests of the same run start the stand-ins with their own state.
            TwitterApi.stop();
            PodcastHost.stop();
        }
    }

    private void showDashboard() throws Exception {

        // setPackage limits the query to this app, so activities of other installed packages can't
        // match.
        Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setPackage(RuntimeEnvironment.getApplication().getPackageName());
        List<ResolveInfo> found = RuntimeEnvironment.getApplication().getPackageManager().queryIntentActivities(launcher, 0);
        // Exactly one activity must answer the launcher intent; none, or more than one, fails here
        // before any activity is built.
        assertEquals(1, found.size());
        // Loads the class named in the manifest entry, and asSubclass fails at once if it is not
        // an Activity.
        Class<? extends Activity> launcherClass = Class.forName(found.get(0).activityInfo.name).asSubclass(Activity.class);
        // Makes the intent explicit, the same way the launcher's intent is once it has been
        // resolved.
        launcher.setClassName(found.get(0).activityInfo.packageName, found.get(0).activityInfo.name);

        // setup() takes the activity through create, start, postCreate, resume and visible.
        Activity activity = Robolectric.buildActivity(launcherClass, launcher).setup().get();
        // Runs the main-looper work that was posted during startup.
        shadowOf(Looper.getMainLooper()).idle();
        ListView list = ((SherlockListActivity) activity).getListView();
        ((DashboardListAdapter) list.getAdapter()).iconLoader.loaderThread.join(10000);
        // Runs the results the icon thread posted once join has returned, so the rows hold their
        // icons before they are read.
        shadowOf(Looper.getMainLooper()).idle();

        System.out.println("Started " + launcherClass.getSimpleName() + " (MAIN/LAUNCHER)");
        System.out.println("Action bar: " + ((SherlockListActivity) activity).getSupportActionBar().getTitle());
        // At least one dashboard row has to be laid out, or there is nothing to print.
        assertTrue(list.getChildCount() > 0);
        for (int i = 0; i < list.getChildCount(); i++) {
            View row = list.getChildAt(i);
            // A row counts as having an icon when its ImageView holds any drawable at all.
            boolean icon = ((android.widget.ImageView) row.findViewById(R.id.dashboard_row_icon)).getDrawable() != null;
            System.out.println("Row " + i + ": " + ((TextView) row.findViewById(R.id.dashboard_row_title)).getText()
                    + (icon ? " [icon]" : " [no icon]"));
        }

        View decor = activity.getWindow().getDecorView();
        // Relies on the decor view being laid out by setup(); a zero width or height would make
        // createBitmap throw.
        Bitmap bitmap = Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), Bitmap.Config.ARGB_8888);
        decor.draw(new Canvas(bitmap));
        File file = new File("target/screenshots/dashboard.png");
        // Creates target/screenshots, relative to the working directory, when it is missing.
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            // PNG is lossless, so the quality argument of 100 has no effect.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Screenshot: " + file.getAbsolutePath() + " (" + decor.getWidth() + " x " + decor.getHeight() + ")");
    }
}
