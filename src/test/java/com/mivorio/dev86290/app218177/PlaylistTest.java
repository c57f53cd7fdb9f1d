/*
 * Drives Podcast2811_PlaylistManager by hand. The activities start requests for it, and runManager
 * handles them one by one on the test thread, then idles the main looper so their broadcasts reach
 * the screens. setUp clears the manager's static loaded playlist and keeps AudioService and
 * AudioCacheService from binding. It also gives episode i a duration of i thousand milliseconds,
 * so later checks can count on 1, 2 and 3 seconds. The tests check which actions ran and in what
 * order, what the list rows show and what a saved file keeps. They also check how the episode
 * screen and the share text present an episode.
 */
package com.mivorio.dev86290.app218177;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.media.MediaMetadataRetriever;
import android.os.Looper;
import android.widget.ListView;
import android.widget.TextView;

import com.actionbarsherlock.internal.view.menu.ActionMenuItem;
import com.actionbarsherlock.internal.view.menu.MenuBuilder;
import com.actionbarsherlock.view.MenuItem;
import com.mivorio.dev86290.app218177.stubs.PodcastHost;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;

import java.io.DataOutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** The podcast's episodes: the playlist manager, the list and the episode screen. */
@RunWith(RobolectricTestRunner.class)
public class PlaylistTest {
    /**
     * Name of the file the manager reads and writes in the app's files directory. Tests pass it as
     * FILENAME_EXTRA and write() creates it directly.
     */
    static final String FILE = "Podcast2811_playlist.json";
    /**
     * Prefix for both kinds of manager intent: "action.X" is appended for requests and
     * "broadcast.X" for its answers.
     */
    static final String M = "com.mivorio.dev86290.app218177.Podcast2811.PlaylistManager.";
    static final String[] TITLES = {"Episode 1: Low tones", "Episode 2: Middle tones", "Episode 3: High tones"};
    /**
     * One hour in milliseconds, used to date a written file 23 or 25 hours back or one hour ahead.
     */
    static final long HOUR = 60 * 60 * 1000L;
    Application app;
    /** The manager's actions, in the order it handled them. */
    final List<String> handled = new ArrayList<>();

    /**
     * The loaded playlist is reached through static calls, so it is cleared here to keep one
     * test's playlist from leaking into the next.
     */
    @Before
    public void setUp() throws Exception {
        PodcastHost.start();
        app = RuntimeEnvironment.getApplication();
        Podcast2811_PlaylistManager.setLoadedPlaylist(null);
        // the playback and cache services are other tests' business
        shadowOf(app).declareComponentUnbindable(new ComponentName(app, AudioService.class));
        shadowOf(app).declareComponentUnbindable(new ComponentName(app, AudioCacheService.class));
        // Keys are the exact URL strings from url(), so retriever lookups for episodes 1 to 3
        // answer 1000, 2000 and 3000 ms.
        for (int i = 1; i <= 3; i++)
            ShadowMediaMetadataRetriever.addMetadata(url(i), MediaMetadataRetriever.METADATA_KEY_DURATION, i * 1000 + "");
    }

    /**
     * Every episode is served by PodcastHost at the same local address; only the number changes.
     */
    static String url(int i) {
        return "http://127.0.0.1:18290/podcast/episode" + i + ".wav";
    }

    /** Runs each request started for the manager, as its worker thread would, and delivers its broadcasts. */
    void runManager() {
        // Idling first lets work the activity posted to the main looper start its services before
        // the queue is read.
        idle();
        // The queue is read again after each handled intent, so requests that a handled one starts
        // (EXPAND after a refused LOAD) run in the same call. Intents for other services are
        // popped and dropped.
        for (Intent i; (i = shadowOf(app).getNextStartedService()) != null; ) {
            if (i.getComponent().getClassName().equals(Podcast2811_PlaylistManager.class.getName())) {
                // Keeps only the text after the last dot, so ".PlaylistManager.action.LOAD" is
                // recorded as "LOAD".
                handled.add(i.getAction().substring(i.getAction().lastIndexOf('.') + 1));
                manager(i);
                idle();
            }
        }
    }

    void manager(Intent intent) {
        // A fresh service is created for every intent and onHandleIntent is called directly, so
        // the work finishes before this returns and no worker thread is involved.
        Robolectric.buildService(Podcast2811_PlaylistManager.class, intent).create().get().onHandleIntent(intent);
    }

    static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    Podcast2811 start() {
        return startList().get();
    }

    ActivityController<Podcast2811> startList() {
        // setup() runs create, start and resume, during which the activity queues its manager
        // requests. runManager then handles them before the activity is handed back.
        ActivityController<Podcast2811> list = Robolectric.buildActivity(Podcast2811.class).setup();
        runManager();
        return list;
    }

    static List<String> rows(Podcast2811 list, int textId) {
        // Children exist only after measure and layout. A 2000 px tall view is enough to lay out
        // all three rows, so getChildCount matches the playlist.
        ListView view = list.getListView();
        view.measure(0, 0);
        view.layout(0, 0, 480, 2000);
        List<String> texts = new ArrayList<>();
        for (int i = 0; i < view.getChildCount(); i++)
            texts.add(((TextView) view.getChildAt(i).findViewById(textId)).getText().toString());
        return texts;
    }

    Intent lastBroadcast() {
        // The newest broadcast is the manager's latest answer; with none sent, get(-1) throws.
        List<Intent> sent = shadowOf(app).getBroadcastIntents();
        return sent.get(sent.size() - 1);
    }

    @Test
    public void firstStartExpandsTheArraysAndWritesTheFile() {
        Podcast2811 list = start();
        // With no file yet, LOAD gives no playlist and EXPAND builds it, after which the file
        // exists and the status reads SAVED.
        assertEquals(Arrays.asList("LOAD", "EXPAND"), handled);
        assertEquals(Arrays.asList(TITLES), rows(list, R.id.podcast_row_title));
        assertTrue(app.getFileStreamPath(FILE).exists());
        assertEquals(CacheState.SAVED, Podcast2811_PlaylistManager.readStatus(list));
    }

    @Test
    public void aLaterStartLoadsTheFileWithoutExpanding() {
        // The first activity's whole lifecycle runs and its remaining requests are handled, so the
        // file is on disk. handled is then cleared so only the second start's actions are
        // compared.
        startList().pause().stop().destroy();
        runManager();
        handled.clear();
        Podcast2811 list = start();
        // a loaded playlist is saved back
        assertEquals(Arrays.asList("LOAD", "SAVE"), handled);
        assertEquals(Arrays.asList(TITLES), rows(list, R.id.podcast_row_title));
        assertEquals(CacheState.SAVED, Podcast2811_PlaylistManager.readStatus(list));
    }

    @Test
    public void refreshExpandsAgainWithTheSpinner() {
        Podcast2811 list = start();
        handled.clear();
        // the action bar's menu, as ActionBarSherlock makes it
        MenuBuilder menu = new MenuBuilder(list);
        list.onCreateOptionsMenu(menu);
        MenuItem refresh = menu.findItem(R.id.refresh);
        // No action view before the tap. Selecting refresh sets a spinner as the action view, and
        // the EXPAND answer delivered by runManager removes it again.
        assertNull(refresh.getActionView());
        // onOptionsItemSelected dispatches on the item id, so an item carrying only R.id.refresh
        // is enough.
        list.onOptionsItemSelected(new ActionMenuItem(list, 0, R.id.refresh, 0, 0, ""));
        assertNotNull(refresh.getActionView());
        runManager();
        assertEquals(Arrays.asList("EXPAND"), handled);
        assertNull(refresh.getActionView());
        assertEquals(Arrays.asList(TITLES), rows(list, R.id.podcast_row_title));
    }

    @Test
    public void staleAndFutureFilesAreExpandedAgain() throws Exception {
        long now = System.currentTimeMillis();
        // Three file ages: 23 hours old still loads, while 25 hours old and one hour in the future
        // are both refused. So the cut-off lies between 23 and 25 hours, and a timestamp later
        // than now is never accepted.
        long[] times = {now - 23 * HOUR, now - 25 * HOUR, now + HOUR};
        String[] answers = {"PLAYLIST_LOADED", "PLAYLIST_NOT_LOADED", "PLAYLIST_NOT_LOADED"};
        for (int i = 0; i < times.length; i++) {
            write(new PlaylistBuilder(app).setPath("Podcast2811/p").build(), times[i]);
            manager(new Intent(M + "action.LOAD").putExtra(Podcast2811_PlaylistManager.FILENAME_EXTRA, FILE));
            assertEquals(M + "broadcast." + answers[i], lastBroadcast().getAction());
            // Only the refused loads carry the STALE status.
            if (i > 0)
                assertEquals("STALE", lastBroadcast().getStringExtra(Podcast2811_PlaylistManager.STATUS_EXTRA));
        }
        // the list expands a stale playlist
        write(new PlaylistBuilder(app).setPath("Podcast2811/p").build(), now - 25 * HOUR);
        // handled still holds only this start's actions, because the loop above called manager()
        // directly, which records nothing. The stale file makes LOAD fail, so EXPAND follows.
        assertEquals(Arrays.asList(TITLES), rows(start(), R.id.podcast_row_title));
        assertEquals(Arrays.asList("LOAD", "EXPAND"), handled);
    }

    /**
     * Wraps the playlist in a PlaylistStore and overrides its timestamp before writing, so file
     * age can be set freely. Mode 0 opens FILE private and replaces any earlier content.
     */
    void write(Playlist playlist, long timestamp) throws Exception {
        PlaylistStore store = new PlaylistStore(playlist);
        store.timestamp = timestamp;
        try (DataOutputStream out = new DataOutputStream(app.openFileOutput(FILE, 0))) {
            store.write(out);
        }
    }

    @Test
    public void aLoadWithoutAFileNameAnswersError() {
        // A LOAD with no FILENAME_EXTRA is answered with an ERROR broadcast and status
        // ERROR_LOADING.
        manager(new Intent(M + "action.LOAD"));
        assertEquals(M + "broadcast.ERROR", lastBroadcast().getAction());
        assertEquals("ERROR_LOADING", lastBroadcast().getStringExtra(Podcast2811_PlaylistManager.STATUS_EXTRA));

        // an expand handled after a cancel is reported cancelled, once
        Podcast2811_PlaylistManager.setLoadedPlaylist(new PlaylistBuilder(app).setPath("Podcast2811/p").build());
        // The cancel goes through onStartCommand, not onHandleIntent. The manager notes it when
        // the request arrives, and the EXPAND handled afterwards sees it.
        Podcast2811_PlaylistManager service = Robolectric.buildService(Podcast2811_PlaylistManager.class).create().get();
        service.onStartCommand(new Intent(M + "action.CANCEL"), 0, 1);
        // Counting first lets the next assertion prove that exactly one broadcast, the cancelled
        // one, was sent.
        int sent = shadowOf(app).getBroadcastIntents().size();
        service.onHandleIntent(new Intent(M + "action.EXPAND"));
        assertEquals(sent + 1, shadowOf(app).getBroadcastIntents().size());
        assertEquals("CANCELLED_EXPANDING", lastBroadcast().getStringExtra(Podcast2811_PlaylistManager.STATUS_EXTRA));
    }

    @Test
    public void whatSurvivesTheFile() {
        // The playlist the list shows after start() is the expanded one. Its index, repeat mode
        // and playback state are changed so the SAVE then LOAD round trip shows which of them
        // survive.
        Playlist expanded = start().playlist;
        expanded.setCurrentIndex(2);
        expanded.setRepeatMode(RepeatMode.ALL_TRACKS);
        expanded.setPlaybackState(PlaybackState.Playing);
        Podcast2811_PlaylistManager.setLoadedPlaylist(expanded);
        manager(new Intent(M + "action.SAVE").putExtra(Podcast2811_PlaylistManager.FILENAME_EXTRA, FILE));
        manager(new Intent(M + "action.LOAD").putExtra(Podcast2811_PlaylistManager.FILENAME_EXTRA, FILE));
        Playlist read = Podcast2811_PlaylistManager.getLoadedPlaylist();

        // LOAD builds a new object that still counts as the same playlist but not as an update of
        // it.
        assertTrue(read != expanded && read.isSamePlaylist(expanded) && !read.isUpdatedBy(expanded));
        assertEquals(expanded.getTitle(), read.getTitle());
        assertEquals("Podcast2811", read.getFolder());
        assertEquals(2, read.getCurrentIndex());
        assertEquals(RepeatMode.ALL_TRACKS, read.getRepeatMode());
        // Playback state is not kept: a Playing playlist reads back as Stopped.
        assertEquals(PlaybackState.Stopped, read.getPlaybackState());
        for (int i = 0; i < 3; i++) {
            AudioItem a = expanded.getItem(i), b = read.getItem(i);
            assertTrue(AudioItem.isSameTrack(a, b));
            assertEquals(a.getDescription(), b.getDescription());
            assertEquals(a.getPubDate(), b.getPubDate());
            // Durations come from the metadata set in setUp: 1, 2 and 3 seconds for items 0 to 2.
            assertEquals(i + 1, b.getDurationSeconds());
            assertTrue(b.isCacheable() && !b.getStreamType().isLiveStream());
        }
        // The third episode has no description, so the episode screen falls back to
        // R.string.no_description for it.
        assertNull(read.getItem(2).getDescription());
        assertNotNull(DateParser.parse(read.getItem(0).getPubDate()));
    }

    @Test
    public void aRowOpensItsEpisode() {
        Podcast2811 list = start();
        // rows() lays the list out so that performItemClick finds a child at position 1.
        rows(list, R.id.podcast_row_title);
        shadowOf(list.getListView()).performItemClick(1);
        Intent intent = shadowOf(list).getNextStartedActivity();
        assertEquals(Podcast2811_Episode.class.getName(), intent.getComponent().getClassName());
        // The same Playlist object, not a copy, becomes the manager's loaded playlist, and that is
        // where the episode screen finds its tracks.
        assertSame(list.playlist, Podcast2811_PlaylistManager.getLoadedPlaylist());

        ActivityController<Podcast2811_Episode> c = Robolectric.buildActivity(Podcast2811_Episode.class, intent).setup();
        Podcast2811_Episode episode = c.get();
        String pubDate = list.playlist.getItem(1).getPubDate();
        assertEquals(TITLES[1], text(episode, R.id.title_text));
        // The clicked position 1 is shown one-based against the item count.
        assertEquals("2 of 3", text(episode, R.id.track_text));
        // The screen formats the date: it is neither left empty nor shown as the raw pubDate.
        assertFalse(text(episode, R.id.date_text).isEmpty() || text(episode, R.id.date_text).equals(pubDate));
        assertEquals("A two-second tone at 440 Hz.", text(episode, R.id.description_text));
        // Episode 2's 2000 ms from setUp is shown as "0:02".
        assertEquals("0:02", text(episode, R.id.time_total));

        // A new intent with TRACK_INDEX 2 switches the open screen to another track without
        // recreating it.
        c.newIntent(new Intent(app, Podcast2811_Episode.class).putExtra("TRACK_INDEX", 2));
        assertEquals(TITLES[2], text(episode, R.id.title_text));
        assertEquals(episode.getString(R.string.no_description), text(episode, R.id.description_text));

        // TRACK_CHANGED carries the new index. idle() is needed before the receiver updates the
        // views.
        app.sendBroadcast(new Intent("com.mivorio.dev86290.app218177.broadcast.TRACK_CHANGED")
                .putExtra("com.mivorio.dev86290.app218177.extra.TRACK_INDEX", 0));
        idle();
        assertEquals(TITLES[0], text(episode, R.id.title_text));
        assertEquals("1 of 3", text(episode, R.id.track_text));
    }

    static String text(Podcast2811_Episode episode, int id) {
        return ((TextView) episode.findViewById(id)).getText().toString();
    }

    @Test
    public void sharingTellsWhatIsListenedTo() {
        Podcast2811 list = start();
        AudioItem item = list.playlist.getItem(1);
        // The share text is this prefix, then a closing parenthesis, a space and the item path.
        // aDateThatCantBeReadIsShownAsItIs shows that the episode date is what stands in the
        // parentheses.
        String told = "Listening to " + TITLES[1] + " (";

        // Item id 1 picks the second episode, as the expected title shows, and the MENU_SHARE
        // group routes it to sharing.
        RoboMenuItem row = new RoboMenuItem(1);
        row.setGroupId(Podcast2811.MENU_SHARE);
        list.onContextItemSelected(row);
        String text = shadowOf(list).getNextStartedActivity().getStringExtra(Intent.EXTRA_TEXT);
        // The text is passed as the failure message so a mismatch shows what was sent.
        assertTrue(text, text.startsWith(told) && text.endsWith(") " + item.getPath()));

        // The action bar share uses the current index, so setting it to 1 must give the same text
        // as the row's share.
        list.playlist.setCurrentIndex(1);
        list.onOptionsItemSelected(new ActionMenuItem(list, 0, R.id.share, 0, 0, ""));
        assertEquals(text, shadowOf(list).getNextStartedActivity().getStringExtra(Intent.EXTRA_TEXT));
    }

    @Test
    public void aDateThatCantBeReadIsShownAsItIs() {
        // Parsing fails on free text and on a valid date with trailing words. The last two strings
        // are the same instant, 15:10 GMT being 16:10 at +01:00, so RFC 1123 and ISO 8601 forms
        // both parse.
        assertNull(DateParser.parse("Sometime in spring"));
        assertNull(DateParser.parse("Tue, 15 Dec 2026 15:10:12 GMT and more"));
        assertEquals(1797347412000L, DateParser.parse("Tue, 15 Dec 2026 15:10:12 GMT").getTime());
        assertEquals(1797347412000L, DateParser.parse("2026-12-15T16:10:12+01:00").getTime());

        // A one-item playlist whose only episode has an unparseable date.
        AudioItemBuilder builder = new AudioItemBuilder();
        builder.uri = builder.path = url(1);
        builder.title = "Spring special";
        builder.pubDate = "Sometime in spring";
        Playlist playlist = new Playlist(new PlaylistInfo("Podcast2811/p", "P", "", "", "", ""),
                Arrays.asList(builder.build()), 0);
        Podcast2811_PlaylistManager.setLoadedPlaylist(playlist);
        Podcast2811_Episode episode = Robolectric.buildActivity(Podcast2811_Episode.class,
                new Intent(app, Podcast2811_Episode.class).putExtra("TRACK_INDEX", 0)).setup().get();
        // A date DateParser cannot read is shown as written.
        assertEquals("Sometime in spring", text(episode, R.id.date_text));

        Podcast2811 list = start();
        // The list's playlist field is replaced directly so the share below describes the one-item
        // playlist.
        list.playlist = playlist;
        RoboMenuItem row = new RoboMenuItem(0);
        row.setGroupId(Podcast2811.MENU_SHARE);
        list.onContextItemSelected(row);
        // The unreadable date goes into the share text unchanged.
        assertEquals("Listening to Spring special (Sometime in spring) " + url(1),
                shadowOf(list).getNextStartedActivity().getStringExtra(Intent.EXTRA_TEXT));
    }
}
