/*
 * A list screen backed by DashboardListAdapter: tapping a row reads a title and a class name at
 * the same position from two string-array resources and launches that class. onCreate sets up the
 * action bar in one of two title modes, settles the maximum texture size and decodes a subsampled
 * background bitmap, then attaches the adapter. onResume registers the adapter and onDestroy
 * releases it and clears the background image. Back, pause, resume, start, stop and destroy are
 * each forwarded to ActivityLifecycleTracker, and onStart and onStop open and close an Analytics
 * session.
 */
package com.mivorio.dev86290.app218177;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.actionbarsherlock.app.ActionBar;
import com.actionbarsherlock.app.SherlockListActivity;
import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuInflater;
import com.actionbarsherlock.view.MenuItem;
import com.actionbarsherlock.widget.ShareActionProvider;

public class Dashboard_000 extends SherlockListActivity implements ClassNamesProvider {
    /**
     * -1 marks the index as not yet looked up; it is only resolved when titleOnlyMode is false,
     * and onStart reuses the stored value.
     */
    int activityIndex = -1;
    /**
     * With titleOnlyMode true, the action bar shows only the app name and the per-activity title
     * code in onCreate and onStart does not run.
     */
    private boolean titleOnlyMode = true;
    private boolean rootViewEnabled = true;
    private boolean optionsMenuEnabled = true;

    private ImageView backgroundImageView;
    private DashboardListAdapter listAdapter = null;
    /**
     * Static, so one helper is shared by every instance of this activity.
     */
    private static HomeUpHelper homeUpHelper = new HomeUpHelper();

    /**
     * FLAG_ACTIVITY_CLEAR_TOP makes a launch reuse an instance already in the task, finishing the
     * activities above it instead of stacking a second dashboard.
     */
    public static Intent createIntent(Context context) {
        Intent intent = new Intent(context, Dashboard_000.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        return intent;
    }

    @Override
    public String[] getClassNamesArray(Context context) {
        // Same array that onListItemClick indexes by row position.
        return context.getResources().getStringArray(R.array.activity_000_classes);
    }

    public int getClassNamesArrayResId() {
        return R.array.activity_000_classes;
    }

    @Override
    public void onBackPressed() {
        // The tracker is told before super, whose default behaviour finishes the activity.
        ActivityLifecycleTracker.onBackPressed(this);
        super.onBackPressed();
    }

    /** Called when the activity is first created. */
    @Override public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dashboard_000_layout);
        Analytics.init(this);

        //activate custom animation for android version 2.3.3 and lower
        if (Build.VERSION.SDK_INT<=Build.VERSION_CODES.GINGERBREAD_MR1){
            this.overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_right);
        }

        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            if (titleOnlyMode) {
                // Title-only mode: the app name is the title and the home button is disabled, so
                // it cannot act as up navigation.
                ActionBarHelper.configureActionBar(actionBar, true, false);
                ActionBarHelper.setTitle(actionBar, getString(R.string.app_name));
                actionBar.setHomeButtonEnabled(false);
            }
            else {
                // -1 means the index has not been looked up yet. It is resolved once here, and
                // onStart reapplies the title.
                if (activityIndex == -1) {
                    activityIndex = ActionBarHelper.resolveActivityIndex(this);
                }
                // Whether home acts as up is decided by the shared helper for the "list" key.
                ActionBarHelper.configureActionBar(actionBar, false, homeUpHelper.shouldUseHomeAsUp(this, "list"));
                ActionBarHelper.applyActivityTitle(this, actionBar, activityIndex);
            }
        }

        backgroundImageView = (ImageView) findViewById(R.id.background_image);
        if (backgroundImageView != null) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
                // Until both static sizes are positive, a MaxTextureSizeView is added to the
                // content root; once they are set, later creations skip adding it.
                if (!(BitmapSampler.maxTextureWidth > 0 && BitmapSampler.maxTextureHeight > 0)) {
                    ViewGroup contentView = (ViewGroup) findViewById(android.R.id.content);
                    if (contentView != null) {
                        contentView.addView(new MaxTextureSizeView(this));
                    }
                }
                else {
                    String message = "Max texture size previously determined: "+BitmapSampler.maxTextureWidth+" x "+BitmapSampler.maxTextureHeight;
                }
            }
            else {
                String message = "No access to canvas.getMaximumBitmapWidth on API "+Build.VERSION.SDK_INT+", using 1024 x 1024";
                // Below API 14 the sizes are fixed at 1024 x 1024 with no probe.
                BitmapSampler.maxTextureWidth = 1024;
                BitmapSampler.maxTextureHeight = 1024;
            }
            ImageView imageView = backgroundImageView;
            Resources resources = getResources();
            if (imageView != null) {
                // read the image size first, then decode it subsampled
                BitmapFactory.Options options = new BitmapFactory.Options();
                // The first decode with inJustDecodeBounds only fills in the image's width and
                // height without allocating pixels.
                options.inJustDecodeBounds = true;
                BitmapFactory.decodeResource(resources, R.drawable.dashboard_000_background_image, options);
                // The target is the literal 1024 x 1024, not the stored texture size. With a
                // sample size of 4, a 4000 x 3000 image decodes to 1000 x 750.
                options.inSampleSize = BitmapSampler.calculateSampleSize(options, 1024, 1024);
                String sampleMessage = "Using sample size: " + options.inSampleSize;
                // Must be reset, or the second decode would again return no bitmap.
                options.inJustDecodeBounds = false;
                Bitmap bitmap = BitmapFactory.decodeResource(resources, R.drawable.dashboard_000_background_image, options);
                // A failed decode returns null and the image view keeps whatever it had.
                if (bitmap != null) {
                    String bitmapMessage = "Loaded bitmap: " + bitmap;
                    imageView.setImageBitmap(bitmap);
                }
            }
        }

        // Created here because onResume and onDestroy call the adapter without a null check.
        listAdapter = new DashboardListAdapter(this);
        setListAdapter(listAdapter);

        if (rootViewEnabled) {
            // The banner goes into the view with id RootView, which must be a LinearLayout or the
            // cast fails.
            ActivityLifecycleTracker.setupBanner(this, (LinearLayout)findViewById(R.id.RootView));
        }
        ThemeUtil.apply(this);
    }

    /**
     * Dialog id 0 is built by DialogHelper; any other id gets the default result.
     */
    @Override protected Dialog onCreateDialog(int id) {
        Dialog dialog;
        switch (id) {
            case 0:
                dialog = DialogHelper.createDialog(this);
                break;
            default:
                dialog = super.onCreateDialog(id);
                break;
        }
        return dialog;
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        MenuInflater inflater = getSupportMenuInflater();
        if (optionsMenuEnabled) {
            // The share provider is only set up when optionsMenuEnabled is true.
            // ActionBarHelper.inflateCommonMenu below runs either way.
            inflater.inflate(R.menu.dashboard_options_menu, menu);

            // The share provider keeps its history in the default file and shares the intent from
            // BrowserLauncher.
            MenuItem shareItem = menu.findItem(R.id.share);
            if (shareItem != null) {
                ShareActionProvider shareActionProvider = (ShareActionProvider) shareItem.getActionProvider();
                if (shareActionProvider != null) {
                    shareActionProvider.setShareHistoryFileName(ShareActionProvider.DEFAULT_SHARE_HISTORY_FILE_NAME);
                    shareActionProvider.setShareIntent(BrowserLauncher.createShareIntent(this));
                }
            }
        }
        ActionBarHelper.inflateCommonMenu(inflater, menu);
        return super.onCreateOptionsMenu(menu);
    }

    @Override protected void onDestroy() {
        // The tracker is notified before super; the adapter is released after it. The image
        // drawables are then cleared and the reference dropped, so the view no longer holds the
        // bitmap.
        ActivityLifecycleTracker.onDestroy(this);
        super.onDestroy();
        listAdapter.release();

        if (backgroundImageView != null) {
            backgroundImageView.setImageDrawable(null);
            backgroundImageView.setBackgroundDrawable(null);
            backgroundImageView = null;
        }
    }

    @Override protected void onListItemClick(ListView listView, View view, int position, long id) {
        String message = "onListItemClick: " + position;

        // Both arrays are reread on each click.
        String[] titlesArray = getResources().getStringArray(R.array.activity_000_titles);
        String[] classNamesArray = getResources().getStringArray(R.array.activity_000_classes);

        // The title is read without a bounds check, so the titles array needs an entry for every
        // row. The class array may be shorter: with 5 titles and 4 classes, position 4 reads a
        // title but launches nothing.
        String title = titlesArray[position];
        if (position < classNamesArray.length) {
            ActivityLauncher.launchActivityByName(this, classNamesArray[position], title);
        }
        super.onListItemClick(listView, view, position, id);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Every id goes through the default branch; the helper returns true when it consumed the
        // item.
        switch (item.getItemId()) {
        default:
            if (ActionBarHelper.handleMenuItem(this, item)) {
                return true;
            }
        }
        return super.onOptionsItemSelected(item);
    }

    @Override protected void onPause() {
        ActivityLifecycleTracker.onPause(this);
        super.onPause();
    }

    @Override protected void onPrepareDialog(int id, Dialog dialog) {
        // super runs first, then DialogHelper refreshes dialog 0 each time it is shown.
        super.onPrepareDialog(id, dialog);
        switch (id) {
            case 0:
                DialogHelper.prepareDialog(dialog);
                break;
        }
    }

    @Override protected void onResume() {
        super.onResume();
        // The adapter is registered after super; onDestroy releases it.
        listAdapter.register(this);
        ActivityLifecycleTracker.onResume(this);
    }

    @Override
    protected void onStart() {
        super.onStart();
        if (!titleOnlyMode) {
            // The title is reapplied on every start unless the title-only mode is on.
            ActionBarHelper.updateActivityTitle(getSupportActionBar(), activityIndex);
        }
        ActivityLifecycleTracker.onStart(this);
        // Started here and ended in onStop, so each visible period is one session.
        Analytics.startSession(this, "Dashboard (List)");
    }

    @Override
    protected void onStop() {
        super.onStop();
        ActivityLifecycleTracker.onStop(this);
        Analytics.endSession(this);
    }
}
