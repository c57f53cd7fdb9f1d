/*
 * Checks the track-info dialog of Podcast2811 for live streams, files, assets and failures, and
 * SetRingtoneService copying an episode into the media store. setUp routes every AsyncTask into
 * the background list, so tasks only run when runBackground drains it. It also binds
 * AudioCacheService and AudioService to binders of created services, then builds the activity and
 * drops the tasks its startup queued. showInfo sets pendingTrackInfoItem, opens
 * DIALOG_TRACK_INFO_LOADING and drains the tasks, after which the latest dialog is the info
 * dialog. setSound runs SetRingtoneService on the test thread and returns the action of its last
 * broadcast.
 */
package com.mivorio.dev86290.app218177;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.Intent;
import android.content.res.AssetFileDescriptor;
import android.database.Cursor;
import android.media.MediaMetadataRetriever;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Looper;
import android.os.ParcelFileDescriptor;
import android.provider.MediaStore;
import android.view.View;
import android.widget.TextView;

import com.mivorio.dev86290.app218177.stubs.LiveStream;
import com.mivorio.dev86290.app218177.stubs.PodcastHost;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

/** The track info dialogs of Podcast2811 and SetRingtoneService. */
@RunWith(RobolectricTestRunner.class)
public class TrackInfoTest {
    /**
     * The dialog joins its lines with the platform separator, so splits and expected strings use
     * the same one.
     */
    private static final String NL = System.getProperty("line.separator");
    /**
     * The live stream's address on PodcastHost. It is both the item path and the URL a listener
     * opens.
     */
    private static final String LIVE = PodcastHost.BASE_URL + LiveStream.PATH;
    /**
     * Executor queue: tasks are kept in submission order and run by runBackground.
     */
    private final List<Runnable> background = new ArrayList<>();
    private Podcast2811 activity;

    @Before
    public void setUp() throws IOException {
        PodcastHost.start();
        // AsyncTasks wait here until runBackground, so a test decides when they run
        ShadowPausedAsyncTask.overrideExecutor(background::add);
        Application app = RuntimeEnvironment.getApplication();
        // Bind requests matching this intent get the binder of a created AudioCacheService.
        // AudioService below is matched by component alone.
        Intent bindCache = new Intent("com.mivorio.dev86290.app218177.AudioCache.action.START", null, app, AudioCacheService.class);
        shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(bindCache, bindCache.getComponent(),
                Robolectric.buildService(AudioCacheService.class).create().get().onBind(bindCache));
        shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, AudioService.class),
                Robolectric.buildService(AudioService.class).create().get().onBind(new Intent()));
        activity = Robolectric.buildActivity(Podcast2811.class).setup().get();
        // Tasks queued while the activity started are dropped, so each test runs only the ones it
        // triggers.
        background.clear();
    }

    @Test
    public void liveStreamInfoShowsTheServersStatus() throws IOException {
        LiveStream.setTitle("Rock & Roll, Part 2");
        // Opening the stream and reading one byte keeps a listener connected while the dialog
        // loads, and the listener line of the status reflects it.
        try (InputStream listener = new URL(LIVE).openStream()) {
            listener.read();
            Dialog dialog = showInfo(item(LIVE, StorageLocation.URI, StreamType.LIVE_STREAM));

            // The item title, a blank line, then the stream's current title as set with
            // LiveStream.setTitle.
            assertEquals("Morning show" + NL + NL + "Rock & Roll, Part 2", text(dialog, R.id.title_text));
            String[] status = text(dialog, R.id.shoutcast_text).split(NL);
            assertEquals(activity.getString(R.string.metadata_status_online), status[0]);
            assertEquals(activity.getString(R.string.metadata_current_listeners, 1, 1), status[1]);
            assertEquals(activity.getString(R.string.metadata_max_listeners, 32), status[3]);
            assertEquals(activity.getString(R.string.metadata_bitrate, 64), status[4]);
            assertEquals("About the show", text(dialog, R.id.description_text));
            // Live streams have no tags, so the artist row is hidden.
            assertEquals(View.GONE, dialog.findViewById(R.id.artist_text).getVisibility());
        }
    }

    @Test
    public void fileInfoShowsItsTags() {
        String path = "/sdcard/Podcasts/episode1.mp3";
        // Tags are keyed by the file path, which is how a FILE item is read.
        ShadowMediaMetadataRetriever.addMetadata(path, MediaMetadataRetriever.METADATA_KEY_ALBUMARTIST, "The Hosts");
        ShadowMediaMetadataRetriever.addMetadata(path, MediaMetadataRetriever.METADATA_KEY_ALBUM, "Season 1");
        ShadowMediaMetadataRetriever.addMetadata(path, MediaMetadataRetriever.METADATA_KEY_YEAR, "2013");

        Dialog dialog = showInfo(item(path, StorageLocation.FILE, StreamType.ON_DEMAND));

        assertEquals("Morning show", text(dialog, R.id.title_text));
        assertEquals("The Hosts", text(dialog, R.id.artist_text));
        assertEquals("Season 1", text(dialog, R.id.album_text));
        assertEquals("2013", text(dialog, R.id.year_text));
        assertEquals("About the show", text(dialog, R.id.description_text));
        // Only live streams show a server status; for files that row is hidden.
        assertEquals(View.GONE, dialog.findViewById(R.id.shoutcast_text).getVisibility());
    }

    @Test
    public void assetInfoShowsItsTags() throws IOException {
        File file = new File(activity.getCacheDir(), "episode1.mp3");
        file.createNewFile();
        // An empty cache file opened read-only with offset 0 and length 0. The tag is registered
        // under the data source of that same descriptor, offset and length, so the retriever's
        // lookup finds it.
        AssetFileDescriptor afd = new AssetFileDescriptor(ParcelFileDescriptor.open(file, ParcelFileDescriptor.MODE_READ_ONLY), 0, 0);
        ShadowMediaMetadataRetriever.addMetadata(DataSource.toDataSource(afd.getFileDescriptor(), 0, 0),
                MediaMetadataRetriever.METADATA_KEY_ARTIST, "The Hosts");
        // as Podcast2811 runs it on the opened asset
        new MediaMetadataTask(new MetadataCallback(activity, item("episode1.mp3", StorageLocation.ASSET, StreamType.ON_DEMAND))).execute(afd);
        // The task's result reaches the dialog only after runBackground runs it and idles the main
        // looper.
        runBackground();

        assertEquals("The Hosts", text(ShadowDialog.getLatestDialog(), R.id.artist_text));
    }

    @Test
    public void failedTasksShowTitleAndDescriptionOnly() {
        String unreadable = "/sdcard/Podcasts/broken.mp3";
        // Reading this path throws, so the file task fails.
        ShadowMediaMetadataRetriever.addException(DataSource.toDataSource(unreadable), new IllegalArgumentException());
        AudioItem[] items = {
                // Nothing listens on port 1, so the status page can't be read
                item("http://127.0.0.1:1/live", StorageLocation.URI, StreamType.LIVE_STREAM),
                item(unreadable, StorageLocation.FILE, StreamType.ON_DEMAND),
                item("missing.mp3", StorageLocation.ASSET, StreamType.ON_DEMAND) };
        activity.playlist = new PlaylistBuilder(activity).setPath("Podcast2811/podcast_playlist_218177_86290_2811")
                .setContext(activity).build();
        for (AudioItem item : items) {
            // Both fields are preset so the GONE checks prove each request clears what an earlier
            // one left behind.
            activity.trackInfoArtist = activity.trackInfoShoutcast = "left over";
            Dialog dialog = showInfo(item);

            // The path is the failure message, naming the item that broke.
            assertEquals(item.getPath(), "Morning show", text(dialog, R.id.title_text));
            assertEquals(item.getPath(), "About the show", text(dialog, R.id.description_text));
            assertEquals(item.getPath(), View.GONE, dialog.findViewById(R.id.artist_text).getVisibility());
            assertEquals(item.getPath(), View.GONE, dialog.findViewById(R.id.shoutcast_text).getVisibility());
            // Dismissed so the next getLatestDialog returns the next item's dialog.
            dialog.dismiss();
        }

        // Without an item there is nothing to describe: a toast instead
        activity.pendingTrackInfoItem = null;
        activity.showDialog(Podcast2811.DIALOG_TRACK_INFO_LOADING);
        // The toast is shown from posted work, so the looper is idled first.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(activity.getString(R.string.unable_to_get_track_info), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void cancellingTheLoadingDialogCancelsTheTask() {
        activity.pendingTrackInfoItem = item(LIVE, StorageLocation.URI, StreamType.LIVE_STREAM);
        activity.showDialog(Podcast2811.DIALOG_TRACK_INFO_LOADING);
        // Taken before cancelling because the activity clears trackInfoLoader once the dialog is
        // cancelled.
        AsyncTask task = (AsyncTask) activity.trackInfoLoader;

        ShadowDialog.getLatestDialog().cancel();
        // The task stays queued during the cancel and only gets its turn afterwards.
        runBackground();

        assertTrue(task.isCancelled());
        assertNull(activity.trackInfoLoader);
        assertNull(activity.pendingTrackInfoItem);
        assertFalse(activity.showingTrackInfo);
        // The loading dialog is closed and no info dialog replaces it.
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
    }

    @Test
    public void setsAnEpisodeAsNotificationSound() throws IOException {
        Application app = RuntimeEnvironment.getApplication();
        String url = PodcastHost.BASE_URL + "/podcast/episode1.wav";

        // RINGTONE_SET is the answer when the copy was stored and set as default.
        assertEquals(SetRingtoneService.RINGTONE_SET, setSound(app, url));

        // The new notification sound is the media store's entry of a copy of the episode
        Uri uri = RingtoneManager.getActualDefaultRingtoneUri(app, RingtoneManager.TYPE_NOTIFICATION);
        try (Cursor entry = app.getContentResolver().query(uri, null, null, null, null)) {
            assertTrue(entry.moveToFirst());
            assertEquals(1, entry.getInt(entry.getColumnIndexOrThrow(MediaStore.Audio.AudioColumns.IS_NOTIFICATION)));
            assertEquals(0, entry.getInt(entry.getColumnIndexOrThrow(MediaStore.Audio.AudioColumns.IS_RINGTONE)));
            assertEquals("Morning show", entry.getString(entry.getColumnIndexOrThrow(MediaStore.MediaColumns.TITLE)));
            assertEquals("episode1.wav", entry.getString(entry.getColumnIndexOrThrow(MediaStore.MediaColumns.DISPLAY_NAME)));
        }
        // The copy read through the content resolver has the same bytes as the file PodcastHost
        // serves.
        try (InputStream in = new URL(url).openStream(); InputStream copy = app.getContentResolver().openInputStream(uri)) {
            assertArrayEquals(readAll(in), readAll(copy));
        }
    }

    @Test
    public void missingAudioAnswersError() {
        Application app = RuntimeEnvironment.getApplication();

        assertEquals(SetRingtoneService.ERROR, setSound(app, PodcastHost.BASE_URL + "/podcast/missing.wav"));
        // On failure the default notification sound is left unset.
        assertNull(RingtoneManager.getActualDefaultRingtoneUri(app, RingtoneManager.TYPE_NOTIFICATION));
    }

    /** Asks for the item's track info as the MENU_TRACK_INFO entry does and lets the task run. */
    private Dialog showInfo(AudioItem item) {
        activity.pendingTrackInfoItem = item;
        activity.showDialog(Podcast2811.DIALOG_TRACK_INFO_LOADING);
        // Draining makes the task finish and its result replace the loading dialog.
        runBackground();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        return dialog;
    }

    /**
     * The looper is idled first so tasks queued from posted work are in the list. Tasks run in
     * order, and ones they add are picked up by the same loop. A last idle delivers their results
     * to the main thread.
     */
    private void runBackground() {
        shadowOf(Looper.getMainLooper()).idle();
        while (!background.isEmpty()) {
            background.remove(0).run();
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Starts SetRingtoneService as Podcast2811.setRingtoneOrSound does; returns its answer. */
    private static String setSound(Application app, String path) {
        // Item, folder and ringtone type are the extras the service reads. The item is always a
        // URI item here, so it is fetched from the given address.
        Intent intent = new Intent(app, SetRingtoneService.class)
                .putExtra(SetRingtoneService.AUDIO_ITEM, item(path, StorageLocation.URI, StreamType.ON_DEMAND))
                .putExtra(SetRingtoneService.AUDIO_FOLDER, "Podcast2811")
                .putExtra(SetRingtoneService.RINGTONE_TYPE, RingtoneManager.TYPE_NOTIFICATION);
        Robolectric.buildService(SetRingtoneService.class, intent).create().get().onHandleIntent(intent);
        List<Intent> answers = shadowOf(app).getBroadcastIntents();
        // Only the last broadcast counts; earlier ones from the same application are ignored.
        return answers.get(answers.size() - 1).getAction();
    }

    /**
     * Every item has the same title and description, so dialogs can be checked against fixed
     * strings. The path doubles as the uri.
     */
    private static AudioItem item(String path, StorageLocation location, StreamType streamType) {
        AudioItemBuilder builder = new AudioItemBuilder();
        builder.uri = builder.path = path;
        builder.title = "Morning show";
        builder.description = "About the show";
        builder.type = location;
        builder.streamType = streamType;
        return builder.build();
    }

    private static String text(Dialog dialog, int id) {
        return ((TextView) dialog.findViewById(id)).getText().toString();
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[4096];
        // Copies 4096-byte chunks until read returns -1, so a stream of any length ends up whole
        // in the array.
        for (int n; (n = in.read(buffer)) != -1; ) out.write(buffer, 0, n);
        return out.toByteArray();
    }
}
