/*
 * Sets up every screen's ActionBarSherlock bar and titles it from two parallel string arrays. A
 * screen first finds its index by matching its own class name against the class array. It then
 * passes that index to applyActivityTitle or updateActivityTitle, which read the title at the same
 * position in the title array. Menu items go through handleMenuItem, whose home item starts the
 * dashboard through ActivityLauncher, and findParent reads a screen's parent from the manifest.
 */
package com.mivorio.dev86290.app218177;

import android.app.Activity;
import android.content.Context;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;

import com.actionbarsherlock.app.ActionBar;
import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuInflater;
import com.actionbarsherlock.view.MenuItem;

/**
 * Action bar set-up shared by the screens. A screen's index is its position in
 * activity_000_classes, which is also the position of its title in activity_000_titles; -1 means
 * the screen is not on the dashboard and the app name is used.
 */
public final class ActionBarHelper {
    private ActionBarHelper() {
    }

    /**
     * In title-only mode the home icon is hidden and only the title shows. homeAsUp shows the up
     * indicator on the home item, which handleMenuItem answers.
     */
    public static void configureActionBar(ActionBar bar, boolean titleOnly, boolean homeAsUp) {
        // The title always shows; only the home icon depends on titleOnly.
        bar.setDisplayShowTitleEnabled(true);
        bar.setDisplayShowHomeEnabled(!titleOnly);
        bar.setDisplayHomeAsUpEnabled(homeAsUp);
    }

    public static void setTitle(ActionBar bar, String title) {
        bar.setTitle(title);
    }

    /**
     * The index of the activity's own class in activity_000_classes.
     */
    public static int resolveActivityIndex(Activity activity) {
        // getName gives the fully qualified name, the form getActivityIndex compares against.
        return getActivityIndex(activity, activity.getClass().getName());
    }

    /**
     * Titles the bar with the screen's dashboard title, or the app name when the index is -1.
     */
    public static void applyActivityTitle(Activity activity, ActionBar bar, int index) {
        setTitle(bar, getAppName(activity, index));
    }

    /**
     * Applies the title of applyActivityTitle again, as screens do on every start.
     */
    public static void updateActivityTitle(ActionBar bar, int index) {
        if (bar != null) {
            // With no Activity at hand, the bar's themed context supplies the resources; a null
            // bar is skipped without error.
            setTitle(bar, getAppName(bar.getThemedContext(), index));
        }
    }

    /**
     * The screens share no menu items; each inflates its own menu before calling this.
     */
    public static void inflateCommonMenu(MenuInflater inflater, Menu menu) {
    }

    /**
     * The home item goes up to the dashboard, finishing the screens above it. Other items are left
     * to the screen.
     */
    public static boolean handleMenuItem(Activity activity, MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            ActivityLauncher.startIntent(activity, Dashboard_000.createIntent(activity));
            return true;
        }
        return false;
    }

    public static String getActivityTitle(Context context, int index) {
        // There is no bounds check: an index past the end of the title array, or -1, throws
        // ArrayIndexOutOfBoundsException, so -1 has to go through getAppName.
        return context.getResources().getStringArray(R.array.activity_000_titles)[index];
    }

    /**
     * The name the app has on this screen: its dashboard title, or the app name for index -1.
     */
    public static String getAppName(Context context, int index) {
        // Example: index 2 gives the third entry of the title array, while -1 or any other
        // negative index gives app_name.
        if (index >= 0) {
            return getActivityTitle(context, index);
        }
        return context.getString(R.string.app_name);
    }

    /**
     * Position of the fully qualified class name in activity_000_classes, whose entries are named
     * relative to the app package as ActivityLauncher resolves them; -1 if it is not there.
     */
    public static int getActivityIndex(Context context, String className) {
        // The array is loaded from resources on each call and scanned in order, so when an entry
        // repeats, the first matching position wins.
        String[] classNames = context.getResources().getStringArray(R.array.activity_000_classes);
        for (int i = 0; i < classNames.length; i++) {
            // Entries carry no package: an entry Dashboard_000 matches the class name
            // com.mivorio.dev86290.app218177.Dashboard_000 at that position, while an entry that
            // already holds the package never matches.
            if (className.equals(context.getPackageName() + "." + classNames[i])) {
                return i;
            }
        }
        return -1;
    }

    /**
     * The parent activity the manifest declares for this activity, or null if it has none.
     */
    public static String findParent(Activity activity) {
        try {
            // Flags 0 asks for no extra metadata; parentActivityName is null when the manifest
            // entry declares no parent.
            ActivityInfo info = activity.getPackageManager().getActivityInfo(activity.getComponentName(), 0);
            return info.parentActivityName;
        } catch (PackageManager.NameNotFoundException e) {
            // The checked exception has to be caught, and it is answered the same way as a missing
            // parent.
            return null;
        }
    }
}
