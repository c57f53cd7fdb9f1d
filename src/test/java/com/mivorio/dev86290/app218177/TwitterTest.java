/*
 * Checks the Twitter12893 tweet list against TwitterApi, which takes its timeline from the file
 * named by the "twitter.timeline" system property. publishAllBut writes the full data minus its
 * newest entries to that file, and a later call with a smaller count makes newer tweets appear.
 * The activity loads off the main thread, so every check first goes through waitFor. waitFor idles
 * the main looper in 20 ms steps until a condition holds or 2000 rounds pass. Tests cover the
 * first page and older pages, pull and menu refresh, tap and long-press intents, rate-limit
 * toasts, the kept scroll position and merging newer tweets.
 */
package com.mivorio.dev86290.app218177;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.actionbarsherlock.internal.view.menu.MenuItemWrapper;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.mivorio.dev86290.app218177.stubs.TwitterApi;

import java.io.File;
import java.lang.reflect.Field;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.function.BooleanSupplier;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPackageManager;
import org.robolectric.shadows.ShadowToast;

import twitter4j.JSONArray;
import twitter4j.Paging;

@RunWith(RobolectricTestRunner.class)
public class TwitterTest {
    /**
     * All tweets from stubs/twitter-timeline.json, newest first: index 0 is the tweet shown on
     * top.
     */
    private JSONArray data;
    private File timeline;

    @Before
    public void startApi() throws Exception {
        TwitterApi.start();
        TwitterApi.useSettings();
        // The request limit is reset for every test because one test lowers it.
        TwitterApi.limit(TwitterApi.LIMIT);
        data = new JSONArray(new String(Files.readAllBytes(new File("stubs/twitter-timeline.json").toPath()),
                StandardCharsets.UTF_8));
        // A fresh temporary file per test. The property is set after it exists, so TwitterApi
        // reads this test's timeline.
        timeline = File.createTempFile("timeline", ".json");
        timeline.deleteOnExit();
        System.setProperty("twitter.timeline", timeline.getPath());
    }

    /** The stand-in's timeline without its newest tweets. */
    private void publishAllBut(int newest) throws Exception {
        JSONArray tweets = new JSONArray();
        // Skips the first entries, so publishAllBut(4) publishes data from index 4 onwards.
        for (int i = newest; i < data.length(); i++) tweets.put(data.get(i));
        Files.write(timeline.toPath(), tweets.toString().getBytes(StandardCharsets.UTF_8));
    }

    private List<Long> dataIds(int from, int to) throws Exception {
        List<Long> ids = new ArrayList<>();
        for (int i = from; i < to; i++) ids.add(data.getJSONObject(i).getLong("id"));
        return ids;
    }

    /**
     * Ids in adapter order, top row first, for comparison with dataIds.
     */
    private static List<Long> shownIds(Twitter12893 activity) {
        List<Long> ids = new ArrayList<>();
        TweetAdapter adapter = (TweetAdapter) activity.getListAdapter();
        for (int i = 0; i < adapter.getCount(); i++) ids.add(adapter.getItem(i).getId());
        return ids;
    }

    private static void waitFor(BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 2000 && !done.getAsBoolean(); i++) { // up to 20 s on a busy machine
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            Thread.sleep(10);
        }
        // Checked again after the loop, so a condition still false after the last round fails the
        // test.
        assertTrue(done.getAsBoolean());
    }

    /**
     * Publishes all but the newest "unpublished" tweets, starts the activity and waits until the
     * adapter holds "shown" tweets.
     */
    private Twitter12893 open(int unpublished, int shown) throws Exception {
        publishAllBut(unpublished);
        Twitter12893 activity = Robolectric.buildActivity(Twitter12893.class).setup().get();
        waitFor(() -> activity.getListAdapter().getCount() == shown);
        return activity;
    }

    private static void refreshItem(Twitter12893 activity) {
        // The activity takes ActionBarSherlock menu items, so the refresh id is wrapped.
        activity.onOptionsItemSelected(new MenuItemWrapper(new RoboMenuItem(R.id.refresh)));
    }

    private static PullToRefreshListView pullList(Twitter12893 activity) {
        return (PullToRefreshListView) activity.findViewById(R.id.pull_refresh_list);
    }

    @Test
    public void opensWithNewestTweetsAndOlderOnesAsYouScroll() throws Exception {
        // With everything published the first page is the 20 newest tweets.
        Twitter12893 activity = open(0, 20);
        assertEquals(dataIds(0, 20), shownIds(activity));

        ListView list = activity.getListView();
        View row = list.getChildAt(1); // child 0 is the pull-to-refresh header
        assertEquals("Podcast App", ((TextView) row.findViewById(R.id.tweet_row_name)).getText().toString());
        assertEquals(data.getJSONObject(0).getString("text"),
                ((TextView) row.findViewById(R.id.tweet_row_text)).getText().toString());
        ImageView picture = (ImageView) row.findViewById(R.id.tweet_row_image);
        // Pictures load asynchronously, so the row first shows none.
        waitFor(() -> picture.getDrawable() != null);
        // a recycled row's picture: the newer one comes first, the older one late is refused
        ImageView image = new ImageView(activity);
        // The image's tag names the URL it currently wants. Setting it to b makes a's callback,
        // which arrives last, out of date, and the image keeps the blue drawable.
        ViewDrawableCallback older = new ViewDrawableCallback(image, "http://127.0.0.1/a.png");
        image.setTag("http://127.0.0.1/b.png");
        Drawable newer = new ColorDrawable(Color.BLUE);
        new ViewDrawableCallback(image, "http://127.0.0.1/b.png").onDrawableLoaded(newer);
        older.onDrawableLoaded(new ColorDrawable(Color.RED));
        assertSame(newer, image.getDrawable());

        list.setSelection(list.getCount() - 2); // the last tweet; the footer row can't be selected
        // Reaching the last tweet loads older ones, and the list grows to 24 in the same order as
        // the data.
        waitFor(() -> activity.getListAdapter().getCount() == 24);
        assertEquals(dataIds(0, 24), shownIds(activity));
    }

    @Test
    @SuppressWarnings("unchecked")
    public void pullAndRefreshItemAddNewerTweetsOnTop() throws Exception {
        // The newest four are held back, so the list starts with data 4 to 23.
        Twitter12893 activity = open(4, 20);
        PullToRefreshListView ptr = pullList(activity);

        publishAllBut(2);
        // The pull listener is private to PullToRefreshBase, so it is read by reflection and
        // called as a pull would.
        Field listener = PullToRefreshBase.class.getDeclaredField("mOnRefreshListener");
        listener.setAccessible(true);
        ((PullToRefreshBase.OnRefreshListener<ListView>) listener.get(ptr)).onRefresh(ptr);
        waitFor(() -> activity.getListAdapter().getCount() == 22);
        // Two more were published, so the list grows to 22, indexes 2 to 23, newest on top.
        assertEquals(dataIds(2, 24), shownIds(activity));

        publishAllBut(0);
        refreshItem(activity);
        // The refresh item puts the pull view into refreshing state; it leaves that state when the
        // load finishes.
        assertTrue(ptr.isRefreshing());
        waitFor(() -> activity.getListAdapter().getCount() == 24 && !ptr.isRefreshing());
        assertEquals(dataIds(0, 24), shownIds(activity));
    }

    @Test
    public void tapOpensTheTweetAndContextMenuSharesOrFollows() throws Exception {
        Twitter12893 activity = open(0, 20);
        long id = data.getJSONObject(0).getLong("id");
        ListView list = activity.getListView();

        // A long press opens a list dialog: item 0 shares, item 1 follows the author.
        list.getChildAt(1).performLongClick();
        AlertDialog menu = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals("Follow @podcast_app", menu.getListView().getAdapter().getItem(1).toString());
        shadowOf(menu).clickOnItem(0);
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        // The share intent is wrapped in a chooser and carries the tweet text.
        Intent share = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(data.getJSONObject(0).getString("text"), share.getStringExtra(Intent.EXTRA_TEXT));

        list.getChildAt(1).performLongClick();
        shadowOf((AlertDialog) ShadowDialog.getLatestDialog()).clickOnItem(1);
        Intent follow = shadowOf(activity).getNextStartedActivity();
        assertEquals("twitter://user?screen_name=podcast_app", follow.getDataString());
        assertEquals("com.twitter.android", follow.getPackage());

        // Only the apps the package manager knows are there: the Twitter app, then a browser.
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
        ShadowPackageManager packages = shadowOf(activity.getPackageManager());
        Intent twitterApp = new Intent(Intent.ACTION_VIEW, Uri.parse("twitter://status?status_id=" + id))
                .addCategory(Intent.CATEGORY_BROWSABLE).setPackage("com.twitter.android");
        packages.addResolveInfoForIntent(twitterApp, app("com.twitter.android"));
        String web = "https://twitter.com/podcast_app/status/" + id;
        packages.addResolveInfoForIntent(new Intent(Intent.ACTION_VIEW, Uri.parse(web))
                .addCategory(Intent.CATEGORY_BROWSABLE), app("com.example.browser"));

        // A tap opens the tweet in the Twitter app when it resolves.
        list.performItemClick(list.getChildAt(1), 1, list.getItemIdAtPosition(1));
        assertEquals(twitterApp.getData(), shadowOf(activity).getNextStartedActivity().getData());

        packages.removeResolveInfosForIntent(twitterApp, "com.twitter.android");
        list.performItemClick(list.getChildAt(1), 1, list.getItemIdAtPosition(1));
        // With the app gone, the same tap opens the web address of the tweet instead.
        assertEquals(web, shadowOf(activity).getNextStartedActivity().getDataString());
    }

    /**
     * Minimal resolve entry: just a package and an activity name within it.
     */
    private static ResolveInfo app(String packageName) {
        ResolveInfo info = new ResolveInfo();
        info.activityInfo = new ActivityInfo();
        info.activityInfo.packageName = packageName;
        info.activityInfo.name = packageName + ".Main";
        return info;
    }

    @Test
    public void spentRateLimitToastsTheMinutesLeftAndStopsLoading() throws Exception {
        // One allowed request: open() spends it, so the refresh below is refused.
        TwitterApi.limit(1);
        Twitter12893 activity = open(2, 20);
        publishAllBut(0);

        refreshItem(activity);
        waitFor(() -> ShadowToast.shownToastCount() == 1);
        // The stand-in's window is 15 minutes from the test's start: the reset it sent is stored.
        long minutes = (Long.parseLong(activity.getRetryTime()) - System.currentTimeMillis()) / 60000;
        // The remaining time floors to 13 or 14 minutes, depending on how long the test took.
        assertTrue(minutes >= 13 && minutes <= 14);
        assertEquals(activity.getString(R.string.twitter_rate_limit_exceeded_minutes, minutes),
                ShadowToast.getTextOfLatestToast());
        // Refreshing stops when the limit is hit.
        assertFalse(pullList(activity).isRefreshing());

        TwitterApi.limit(5); // the stand-in would answer, but the app waits for the reset time
        refreshItem(activity);
        waitFor(() -> ShadowToast.shownToastCount() == 2);
        // No request was made, so the list still shows data 2 to 21 and the newest two stay out.
        assertEquals(dataIds(2, 22), shownIds(activity));
    }

    @Test
    public void scrollPositionIsKeptAcrossPauseAndResume() throws Exception {
        publishAllBut(0);
        ActivityController<Twitter12893> controller = Robolectric.buildActivity(Twitter12893.class).setup();
        Twitter12893 activity = controller.get();
        waitFor(() -> activity.getListAdapter().getCount() == 20);
        ListView list = activity.getListView();
        // Row 7 is selected so pause has a position other than 0 to store.
        list.setSelection(7);
        shadowOf(Looper.getMainLooper()).idle();

        controller.pause().resume();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(7, list.getFirstVisiblePosition());
        // Pause stores the first visible row under "listIndex", and resume scrolls back to it.
        assertEquals(7, activity.getPreferences(0).getInt("listIndex", -1));
    }

    @Test
    public void rateLimitMinutesAreFlooredAndAtLeastOne() throws Exception {
        Twitter12893 activity = open(0, 20);
        // 150000 ms is 2.5 minutes, floored to 2. A reset time already past still reports 1
        // minute.
        activity.onRateLimited(new Date(System.currentTimeMillis() + 150000));
        assertEquals(activity.getString(R.string.twitter_rate_limit_exceeded_minutes, 2),
                ShadowToast.getTextOfLatestToast());
        activity.onRateLimited(new Date(System.currentTimeMillis() - 5000));
        assertEquals(activity.getString(R.string.twitter_rate_limit_exceeded_minutes, 1),
                ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void newerTweetsSkipTheSinceIdAndNeedAPaging() throws Exception {
        Twitter12893 activity = open(0, 20);
        long top = data.getJSONObject(0).getLong("id");
        List<TweetItem> newer = new ArrayList<>();
        newer.add(new TweetItem(top + 2, "Podcast App", "podcast_app", null, "two"));
        newer.add(new TweetItem(top + 1, "Podcast App", "podcast_app", null, "one"));
        newer.add(new TweetItem(top, "Podcast App", "podcast_app", null, "already shown"));

        // Without a paging the newer tweets are dropped and the list stays at 20.
        activity.onTweetsLoaded(newer, new HashMap(), true, null);
        assertEquals(20, activity.getListAdapter().getCount());

        Paging paging = new Paging();
        paging.setSinceId(top);
        // With a since id, tweets newer than it go on top. The tweet equal to it is already shown,
        // so only two are added, 22 in all, and it follows them.
        activity.onTweetsLoaded(newer, new HashMap(), true, paging);
        List<Long> ids = shownIds(activity);
        assertEquals(22, ids.size());
        assertEquals(List.of(top + 2, top + 1, top), ids.subList(0, 3));
    }
}
