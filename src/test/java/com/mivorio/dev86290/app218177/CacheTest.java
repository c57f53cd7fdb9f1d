/*
 * Each test gets a fresh cache service built and bound in setUp, and one AudioService bound for
 * every other bind. Media info is registered so the shadow player can open the cached paths. The
 * tests then drive the screens and menus and wait through pump, which polls: it drains the intents
 * the app started, routes each to the cache service, to AudioService or to a lazily built worker,
 * idles the main looper, and repeats until its condition holds or 10 seconds pass. Covered:
 * progress and completion, download-and-play, cancel, delete, errors, saving and reloading the
 * cache file, preferences, and the cache service's request order.
 */
package com.mivorio.dev86290.app218177;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Service;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Environment;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.text.format.Formatter;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.actionbarsherlock.internal.view.menu.ActionMenuItem;
import com.actionbarsherlock.internal.view.menu.MenuBuilder;
import com.mivorio.dev86290.app218177.stubs.PodcastHost;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.FileWriter;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.function.BooleanSupplier;

/**
 * Downloads and the audio cache through the episode and list screens and the services
 * as the app joins them, against the podcast host stand-in. Robolectric runs no service by itself,
 * so pump() hands the intents the app starts to the services, as the system would.
 */
@RunWith(RobolectricTestRunner.class)
public class CacheTest {
    static {
        // a port of its own, unless the host already runs in this JVM (BASE_URL says which)
        if (System.getProperty("podcast.host.port") == null) System.setProperty("podcast.host.port", "18294");
    }
    /**
     * Every episode URL sits under /podcast/ of PodcastHost.BASE_URL.
     */
    static final String HOST = PodcastHost.BASE_URL + "/podcast/";
    /**
     * SLOW, under slow/, is used by the tests that must act while a download is still running,
     * such as reading progress or cancelling.
     */
    static final String EP1 = HOST + "episode1.wav", SLOW = HOST + "slow/episode3.wav";
    /**
     * The name of the cache file: episode() waits for pendingSave to equal it, and the save test
     * looks for it in getFilesDir.
     */
    static final String FILE = "Podcast2811_cache.dat";
    Application app;
    AudioCacheService cache;
    AudioService audio;
    /**
     * One instance per class name, built on its first intent and reused afterwards, so a worker
     * keeps its state across intents as a running service would.
     */
    final Map<String, Service> workers = new HashMap<>();
    /**
     * Every intent pump has handed on, in order, kept for the whole test; plays() counts from it,
     * and the request-order test reads the loader and saver intents from it.
     */
    final List<Intent> started = new ArrayList<>();

    @Before
    public void setUp() throws Exception {
        PodcastHost.start();
        app = RuntimeEnvironment.getApplication();
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        // Built before AudioService, and again by the save test, which uses a second call to stand
        // for a restart of the service.
        startCacheService();
        audio = Robolectric.buildService(AudioService.class).create().get();
        // every other bind is one of AudioService
        shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, AudioService.class), audio.onBind(new Intent()));
        // Registers each cache path with a 1000 ms duration and no preparation delay; the shadow
        // player only knows how to play a data source that has been registered this way.
        for (String uri : new String[] {EP1, SLOW})
            ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(cache.getPathFor(uri)), new ShadowMediaPlayer.MediaInfo(1000, 0));
    }

    void startCacheService() {
        // Builds a new instance on every call, so an earlier instance's in-memory entries are gone
        // and only what it saved to disk can come back.
        cache = Robolectric.buildService(AudioCacheService.class).create().get();
        Intent bind = new Intent("com.mivorio.dev86290.app218177.AudioCache.action.START", null, app, AudioCacheService.class);
        // Registered for this exact intent, so only a bind with an equal intent receives the
        // cache's binder.
        shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(bind, bind.getComponent(), cache.onBind(bind));
    }

    /** Hands started intents to their services and runs the main looper until done holds. */
    void pump(BooleanSupplier done) throws Exception {
        // One deadline for the whole call, not for each pass.
        long end = System.currentTimeMillis() + 10000;
        do {
            // Checked at the top of every pass, so a condition that never comes true fails with
            // "timed out" instead of hanging the run.
            assertTrue("timed out", System.currentTimeMillis() < end);
            // The pause gives background threads, such as the downloads, time to move on between
            // passes.
            Thread.sleep(10);
            // Drains the queue of started services that the shadow application records, because
            // Robolectric does not deliver these itself.
            for (Intent i; (i = shadowOf(app).getNextStartedService()) != null; ) {
                started.add(i);
                // Routing is by the intent's component class: the cache service and AudioService
                // go to the instances from setUp, the playlist manager's intents are dropped, and
                // any other class is treated as a worker. A worker's start id is started.size(),
                // so each start gets a larger id than the one before.
                String c = i.getComponent().getClassName();
                if (c.equals(AudioCacheService.class.getName())) cache.onStartCommand(i, 0, 0);
                else if (c.equals(AudioService.class.getName())) audio.onStartCommand(i, 0, 0);
                else if (!c.endsWith("Podcast2811_PlaylistManager"))
                    workers.computeIfAbsent(c, k -> Robolectric.buildService(service(k)).create().get()).onStartCommand(i, 0, started.size());
            }
            // Runs the main-thread work that is now due, such as broadcasts and AsyncTask results.
            shadowOf(Looper.getMainLooper()).idle();
        } while (!done.getAsBoolean());
    }

    /**
     * A class name that can't be loaded fails the test with an AssertionError instead of a checked
     * exception.
     */
    static Class<? extends Service> service(String name) {
        try {
            return Class.forName(name).asSubclass(Service.class);
        } catch (ClassNotFoundException e) {
            throw new AssertionError(e);
        }
    }

    /** The episode screen on the first of files, once the cache file is loaded. */
    ActivityController<Podcast2811_Episode> episode(String... files) throws Exception {
        // The playlist has to be loaded before the activity is built, so the screen finds its
        // track at TRACK_INDEX 0 while it is being set up.
        Podcast2811_PlaylistManager.setLoadedPlaylist(new PlaylistExpander("p", "P").withTracks(files, files, new String[0], new String[0]).build());
        ActivityController<Podcast2811_Episode> c = Robolectric.buildActivity(Podcast2811_Episode.class,
                new Intent(app, Podcast2811_Episode.class).putExtra("TRACK_INDEX", 0)).setup();
        // Until pendingSave names FILE, the cache service has not taken in the cache file, and the
        // test could race with it.
        pump(() -> FILE.equals(cache.pendingSave));
        return c;
    }

    static void option(Podcast2811_Episode a, int id) {
        // Only the item id matters to the screens here; the group and order are left at 0.
        a.onOptionsItemSelected(new ActionMenuItem(a, 0, id, 0, 0, ""));
    }

    static String status(Activity a) {
        // The text the screen shows for the current episode's cache status.
        return ((TextView) a.findViewById(R.id.status_text)).getText().toString();
    }

    String label(CacheStatus s) {
        // The text the screens are expected to show for a given status.
        return s.getLabel(app);
    }

    int plays() {
        // Counts every PLAY intent since the test began, so the tests compare against a count
        // remembered earlier rather than against zero.
        return (int) started.stream().filter(i -> "com.mivorio.dev86290.app218177.audio.action.PLAY".equals(i.getAction())).count();
    }

    @Test
    public void downloadShowsProgressMarksTheEntryAndLaterPlaysTheFile() throws Exception {
        // SLOW keeps the download running long enough for the progress to be seen.
        Podcast2811_Episode ep = episode(SLOW).get();
        ProgressBar bar = (ProgressBar) ep.findViewById(R.id.download_progress);
        option(ep, R.id.download);
        // Waits for the bar to show real progress and for the status to read "<done> of <total>".
        pump(() -> bar.getVisibility() == View.VISIBLE && bar.getProgress() > 0 && status(ep).contains(" of "));
        // The total matches the size of the finished file, 24044 bytes, formatted the same way the
        // screen formats it.
        assertTrue(status(ep), status(ep).endsWith(" of " + Formatter.formatShortFileSize(ep, 24044)));
        // Both the cache service's state and the screen's label must reach DOWNLOADED before the
        // test moves on.
        pump(() -> cache.getState(SLOW) == CacheStatus.DOWNLOADED && status(ep).equals(label(CacheStatus.DOWNLOADED)));
        // The bar is hidden once the download is complete.
        assertEquals(View.GONE, bar.getVisibility());
        assertTrue(cache.isReady(SLOW));
        assertEquals(24044, new File(cache.getPath(SLOW)).length());
        // Play is pressed only after the download is complete, so the cached file exists by then.
        ep.findViewById(R.id.play).performClick();
        // the player is given the file: the cache marks it PLAYING, not STREAMING
        pump(() -> cache.getState(SLOW) == CacheStatus.PLAYING);
    }

    @Test
    public void downloadAndPlayPlaysWhenDownloadedOrAtOnceWhenCached() throws Exception {
        Podcast2811_Episode ep = episode(EP1).get();
        // The list screen is given the episode screen's playlist, so it works on the same tracks.
        Podcast2811 list = Robolectric.buildActivity(Podcast2811.class).setup().get();
        list.playlist = ep.playlist;
        // The menu action needs the list's audioCacheService, which is set only once the bind
        // completes.
        pump(() -> list.audioCacheService != null);
        RoboMenuItem row = new RoboMenuItem(0);
        // The group picks download-and-play; id 0 is the item passed along with it.
        row.setGroupId(Podcast2811.MENU_DOWNLOAD_AND_PLAY);
        list.onContextItemSelected(row);
        // A PLAY intent shows that the download finished and playback began.
        pump(() -> plays() > 0);
        assertTrue(cache.isReady(EP1));
        assertEquals(label(CacheStatus.PLAYING), status(ep));
        // Remembers the plays so far, so the second request can be told apart from the first.
        int n = plays();
        // A second request, from the episode screen's context menu, made while the file is already
        // cached.
        ep.onContextItemSelected(new RoboMenuItem(11));
        // It plays again, and the broadcast asserted below shows the cache answered
        // ALREADY_IN_CACHE for it.
        pump(() -> plays() > n);
        assertTrue(shadowOf(app).getBroadcastIntents().stream().anyMatch(i -> i.getAction().endsWith("ALREADY_IN_CACHE")));
    }

    @Test
    public void cancelStopsTheDownload() throws Exception {
        // SLOW gives time to cancel before the download ends.
        Podcast2811_Episode ep = episode(SLOW).get();
        ProgressBar bar = (ProgressBar) ep.findViewById(R.id.download_progress);
        option(ep, R.id.download);
        // Cancelling only after the bar is visible makes sure there is a download running to stop.
        pump(() -> bar.getVisibility() == View.VISIBLE);
        option(ep, R.id.cancel_download);
        // Both the CANCELLED state and the removal of the partial file are needed before the
        // checks below.
        pump(() -> cache.getState(SLOW) == CacheStatus.CANCELLED && !new File(cache.getPath(SLOW)).exists());
        assertEquals(label(CacheStatus.CANCELLED), status(ep));
        assertFalse(cache.isReady(SLOW));
    }

    @Test
    public void deleteRemovesTheFileAndTellsTheUser() throws Exception {
        // EP1 is downloaded in full first, so there is a file to delete.
        Podcast2811_Episode ep = episode(EP1).get();
        option(ep, R.id.download);
        pump(() -> cache.isReady(EP1) && status(ep).equals(label(CacheStatus.DOWNLOADED)));
        // the downloaded episode offers Delete, both as the download ends and when the menu opens
        com.actionbarsherlock.view.MenuItem delete = ReflectionHelpers.getField(ep, "deleteItem");
        assertTrue(delete.isVisible());
        // Hiding the item and preparing the menu again shows that onPrepareOptionsMenu sets its
        // visibility from the cache on its own.
        delete.setVisible(false);
        ep.onPrepareOptionsMenu(new MenuBuilder(ep));
        assertTrue(delete.isVisible());
        File file = new File(cache.getPath(EP1));
        option(ep, R.id.delete);
        // The toast marks the end of the deletion, and the checks below run only after it.
        pump(() -> app.getString(R.string.downloaded_file_deleted).equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(file.exists());
        assertFalse(cache.isReady(EP1));
        // After a delete the entry goes back to READY rather than DOWNLOADED.
        assertEquals(CacheStatus.READY, cache.getState(EP1));
        assertEquals(app.getString(R.string.status_deleted), status(ep));
    }

    @Test
    public void errorsReachTheUser() throws Exception {
        // a file the host doesn't have, and a page (text/html) instead of audio
        ActivityController<Podcast2811_Episode> c = episode(HOST + "gone.wav", HOST + "moved.html");
        Podcast2811_Episode ep = c.get();
        for (int track = 0; track < 2; track++) {
            ep.showTrack(track);
            // The URI is read after showTrack, so each pass waits on the state of its own track.
            String uri = ep.getCurrentUri();
            option(ep, R.id.download);
            // startsWith compares only against the fixed text of the error message, whatever
            // detail comes after it.
            pump(() -> cache.getState(uri) == CacheStatus.ERROR && status(ep).startsWith(app.getString(R.string.error_message, "")));
            // A failed download leaves no partial file behind.
            assertFalse(new File(cache.getPath(uri)).exists());
        }
        // The first screen is stopped before a second one is built for EP1.
        c.stop();
        // no network: Play in download-first mode can't start the download
        PreferenceManager.getDefaultSharedPreferences(app).edit().putString("podcast_play_mode", "download").commit();
        // With no active network, the download can't be started.
        shadowOf(app.getSystemService(android.net.ConnectivityManager.class)).setActiveNetworkInfo(null);
        episode(EP1).get().findViewById(R.id.play).performClick();
        // Checked without pump, so the toast has to be shown by the time the click returns.
        assertEquals(app.getString(R.string.error_unable_to_start_download), ShadowToast.getTextOfLatestToast());
        // The failed start queued nothing.
        assertNotEquals(CacheStatus.QUEUED, cache.getState(EP1));
    }

    @Test
    public void cacheIsSavedOnStopAndLoadedOnNextStart() throws Exception {
        ActivityController<Podcast2811_Episode> c = episode(EP1);
        option(c.get(), R.id.download);
        pump(() -> cache.isReady(EP1));
        // Stores a value that can only come back through the saved file, not through a new
        // download.
        cache.putInt(EP1, 1234);
        String path = cache.getPath(EP1);
        // Stopping the screen is what leads to the save.
        c.stop();
        // Waits until the cache file is written to getFilesDir and savingFile shows the save has
        // ended.
        pump(() -> new File(app.getFilesDir(), FILE).exists() && "".equals(cache.savingFile));
        // Deletes the audio file behind the cache's back, so the reloaded entry points at a file
        // that no longer exists.
        new File(path).delete();
        // next start: a new cache service, and the list screen loads the file; the AsyncTasks
        // wait until the loaded entry is read
        List<Runnable> background = new ArrayList<>();
        // AsyncTasks are queued into the list instead of being run, and are run later by hand
        // through forEach.
        ShadowPausedAsyncTask.overrideExecutor(background::add);
        // A new service instance, so EP1 can only come back by loading the file.
        startCacheService();
        Podcast2811 list = Robolectric.buildActivity(Podcast2811.class).setup().get();
        // Sent by hand; pump then routes the load intents this broadcast leads to.
        app.sendBroadcast(new Intent("com.mivorio.dev86290.app218177.Podcast2811.PlaylistManager.broadcast.PLAYLIST_LOADED"));
        // The load is done once pendingSave names FILE, and at least one task must be queued for
        // the step after.
        pump(() -> FILE.equals(cache.pendingSave) && !background.isEmpty());
        // All three values come from the saved file, checked before any queued task has run.
        assertEquals(1234, cache.getInt(EP1));
        assertEquals(path, cache.getPath(EP1));
        assertEquals(CacheStatus.DOWNLOADED, cache.getState(EP1));
        // CacheRefreshTask, started by LOADED, clears the entry whose file is gone
        background.forEach(Runnable::run);
        pump(() -> !cache.isReady(EP1));
        // and its row offers Download and Stream again
        assertEquals(Arrays.asList(label(CacheStatus.READY), "Download and play", "Download", "Stream", "Rewind", "Share"),
                PlaybackTest.statusAndMenu(list, 0));
    }

    @Test
    public void preferencesOpenFromBothScreensAndDownloadFirstPlaysAfterDownload() throws Exception {
        Podcast2811 list = Robolectric.buildActivity(Podcast2811.class).setup().get();
        // The preferences option from the list screen's menu.
        list.onOptionsItemSelected(new ActionMenuItem(list, 0, R.id.preferences, 0, 0, ""));
        // The started activity is only recorded, not built.
        assertEquals(PodcastPreferences.class.getName(), shadowOf(list).getNextStartedActivity().getComponent().getClassName());
        Podcast2811_Episode ep = episode(EP1).get();
        option(ep, R.id.preferences);
        assertEquals(PodcastPreferences.class.getName(), shadowOf(ep).getNextStartedActivity().getComponent().getClassName());
        // Built directly so that setting the value goes through the real ListPreference.
        PodcastPreferences prefs = Robolectric.buildActivity(PodcastPreferences.class).setup().get();
        ((android.preference.ListPreference) prefs.findPreference("podcast_play_mode")).setValue("download");
        // getPlayMode reads the value the ListPreference has just stored.
        assertEquals(PlayMode.DOWNLOAD, PodcastPreferences.getPlayMode(app));
        // A new episode screen, so Play reads the mode that was just set.
        ep = episode(EP1).get();
        ep.findViewById(R.id.play).performClick();
        // With download-first, the PLAY intent comes only after the download has finished.
        pump(() -> plays() > 0);
        assertTrue(cache.isReady(EP1));
    }

    @Test
    public void requestLoadSavesFirstCancelMustNameTheUriAndOverwriteKeepsTheFile() throws Exception {
        // pendingSave names the last file requested, and the second wait only passes once b.dat
        // has taken a.dat's place.
        cache.requestLoad("a.dat");
        pump(() -> "a.dat".equals(cache.pendingSave));
        cache.requestLoad("b.dat");
        pump(() -> "b.dat".equals(cache.pendingSave));
        List<String> order = new ArrayList<>();
        // Only the loader and saver intents are kept, each as its short class name plus its
        // FILENAME extra.
        for (Intent i : started)
            if (i.getComponent().getClassName().matches(".*\\.AudioCache(Loader|Saver)"))
                order.add(i.getComponent().getClassName().replaceAll(".*\\.", "") + " " + i.getStringExtra("com.mivorio.dev86290.app218177.extra.FILENAME"));
        // The cache is saved to a.dat before b.dat is loaded, and b.dat is not saved yet.
        assertEquals("[AudioCacheLoader a.dat, AudioCacheSaver a.dat, AudioCacheLoader b.dat]", order.toString());

        // startDownload returns true when it starts a download.
        assertTrue(cache.startDownload(SLOW, false, false));
        pump(() -> cache.getState(SLOW) == CacheStatus.DOWNLOADING);
        // A cancel that names EP1 while SLOW is downloading.
        app.startService(new Intent("com.mivorio.dev86290.app218177.FileDownloader.action.CANCEL", null, app, FileDownloader.class)
                .putExtra("com.mivorio.dev86290.app218177.extra.FROM_URI", EP1));
        // SLOW still finishes, so a cancel affects only the URI it names.
        pump(() -> cache.isReady(SLOW));
        // the file is named after the URL, in the cache folder
        assertEquals(new File(cache.getName(), "episode3.wav").getAbsolutePath(), cache.getPath(SLOW));

        // Replaces the cached file with the three bytes of "old".
        try (FileWriter w = new FileWriter(cache.getPath(SLOW))) {
            w.write("old");
        }
        // Remembers the intent count, so the next two requests can be told apart by it.
        int count = started.size();
        cache.startDownload(SLOW, false, false); // in the cache already: ALREADY_IN_CACHE, no download
        pump(() -> cache.getState(SLOW) == CacheStatus.READY);
        // No new intent was started for the request that found the file in the cache.
        assertEquals(count, started.size());
        cache.startDownload(SLOW, true, false); // overwrite skips that check, but the downloader keeps the file
        pump(() -> cache.getState(SLOW) == CacheStatus.DOWNLOADED);
        // Overwrite starts exactly one new intent.
        assertEquals(count + 1, started.size());
        // 3 is the length of "old", so the file written before the overwrite is still there.
        assertEquals(3, new File(cache.getPath(SLOW)).length());
    }
}
