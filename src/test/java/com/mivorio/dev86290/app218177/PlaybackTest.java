/*
 * Robolectric tests that drive AudioService, AudioCacheService and SoundboardService, both through
 * the podcast list and episode screens and directly. setUp registers fake media with
 * ShadowMediaPlayer and creates the two services. It binds them by action, so the screens' bind
 * calls receive these very instances. It then builds the playlist from its asset path and records
 * every ERROR broadcast. command() calls the service at once. Both run() and command() then
 * advance the main looper clock, so preparation, completion, seeking and blinking timers happen
 * only as idle moves time forward.
 */
package com.mivorio.dev86290.app218177;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.app.Notification;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.media.AudioManager;
import android.net.Uri;
import android.os.IBinder;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.actionbarsherlock.internal.view.menu.ActionMenuItem;
import com.actionbarsherlock.internal.view.menu.MenuBuilder;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowMediaPlayer.MediaInfo;
import org.robolectric.shadows.util.DataSource;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Playback as the screens and the services join it. The episodes last 1, 2 and 3 s and take
 * 100 ms to prepare; service intents the screens start are handed to the service by run().
 */
@RunWith(RobolectricTestRunner.class)
public class PlaybackTest {
	/**
	 * The episode URLs are EP followed by 1 to 3 and ".wav". They must equal the data sources
	 * registered in setUp, or the shadow player has no media info for them.
	 */
	private static final String EP = "http://127.0.0.1:18290/podcast/episode";
	/**
	 * The prefix ends in a dot. Action, extra, broadcast and preference names are built by
	 * appending to it.
	 */
	private static final String PKG = "com.mivorio.dev86290.app218177.";
	private final Application app = RuntimeEnvironment.getApplication();
	/**
	 * Collects the ERROR broadcasts that the receiver registered in setUp hears, in the order they
	 * arrive.
	 */
	private final List<Intent> errors = new ArrayList<Intent>();
	private AudioService service;
	private AudioCacheService cache;
	private Playlist playlist;

	@Before
	public void setUp() {
		for (int i = 1; i <= 3; i++)
			ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(EP + i + ".wav"), new MediaInfo(1000 * i, 100));
		cache = Robolectric.buildService(AudioCacheService.class).create().get();
		// Both services are bound before any screen is built. That is why the screens'
		// audioService and audioCache fields are the same instances the tests assert.
		bind(AudioCacheService.class, PKG + "AudioCache.action.START", cache);
		service = Robolectric.buildService(AudioService.class).create().get();
		bind(AudioService.class, PKG + "audio.action.START", service);
		playlist = new PlaylistBuilder(app).setPath("Podcast2811/podcast_playlist_218177_86290_2811").setContext(app).build();
		app.registerReceiver(new BroadcastReceiver() {
			@Override
			public void onReceive(Context context, Intent intent) {
				errors.add(intent);
			}
		}, new IntentFilter(PKG + "broadcast.ERROR"));
	}

	private void bind(Class<?> cls, String action, android.app.Service s) {
		IBinder binder = new ServiceBinder(s);
		// The intent must match the one the app binds with, by action and class, for Robolectric
		// to hand back this binder.
		shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(new Intent(action, null, app, cls), new ComponentName(app, cls), binder);
	}

	private void idle(long ms) {
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
	}

	/** Hands the started AudioService intents to the service, then lets 300 ms pass. */
	private void run() {
		idle(0);
		Intent intent;
		// getNextStartedService removes each intent it returns. Intents for other services, such
		// as the cache, are read and dropped.
		while ((intent = shadowOf(app).getNextStartedService()) != null)
			if (intent.getComponent().getClassName().equals(AudioService.class.getName()))
				service.onStartCommand(intent, 0, 1);
		idle(300);
	}

	private void command(String action, int track) {
		// The track index is sent with every action, but it only matters to the actions that use
		// it.
		service.onStartCommand(new Intent(PKG + "audio.action." + action).putExtra(PKG + "extra.TRACK_INDEX", track), 0, 1);
		idle(300);
	}

	private void play(RepeatMode mode, int track) {
		playlist.setRepeatMode(mode);
		service.setPlaylist(playlist);
		command("PLAY", track);
		// The check fails if the 300 ms idle after PLAY did not bring the track through its 100 ms
		// preparation to Playing.
		assertEquals(PlaybackState.Playing, service.getPlaybackState());
	}

	@Test
	public void listControls() {
		Podcast2811 list = list();
		assertSame(service, list.audioService);

		list.onClick(list.findViewById(R.id.play));
		run();
		assertEquals(PlaybackState.Playing, playlist.getPlaybackState());
		assertEquals(0, playlist.getCurrentIndex());
		Notification n = shadowOf(service).getLastForegroundNotification();
		assertEquals("Episode 1: Low tones", n.extras.getString(Notification.EXTRA_TITLE));
		list.onClick(list.findViewById(R.id.next));
		run();
		assertEquals(1, service.getCurrentIndex());
		list.onClick(list.findViewById(R.id.pause));
		run();
		assertEquals(PlaybackState.Paused, playlist.getPlaybackState());
		list.onClick(list.findViewById(R.id.prev));
		run();
		assertEquals(0, service.getCurrentIndex());
		list.onClick(list.findViewById(R.id.stop));
		run();
		assertEquals(PlaybackState.Stopped, playlist.getPlaybackState());

		// A row's Play starts the episode at its saved position
		cache.putInt(EP + "3.wav", 1500);
		// The list reads the item id as the row index and the group id as the action, so item 2 is
		// episode 3.
		RoboMenuItem row = new RoboMenuItem(2);
		row.setGroupId(Podcast2811.MENU_PLAY);
		list.onContextItemSelected(row);
		run();
		assertEquals(2, service.getCurrentIndex());
		// The check uses at least 1500, because run() lets time pass after the seek.
		assertTrue(service.getPosition() >= 1500);
		row.setGroupId(Podcast2811.MENU_REWIND);
		list.onContextItemSelected(row);
		idle(0);
		// Rewind jumps back to the start. Under 100 ms leaves room for the instant that passes in
		// the zero-length idle.
		assertTrue(service.getPosition() < 100);

		list.onOptionsItemSelected(new ActionMenuItem(list, 0, R.id.repeat_mode_all, 0, 0, ""));
		assertEquals(RepeatMode.ALL_TRACKS, playlist.getRepeatMode());
		// The list stores the chosen repeat mode by its enum name under REPEAT_MODE.
		assertEquals("ALL_TRACKS", app.getSharedPreferences(PKG + "SoundBoardActivity", 0).getString("REPEAT_MODE", null));
		// The repeat box goes on from the mode the list holds
		for (RepeatMode next : new RepeatMode[] { RepeatMode.OFF, RepeatMode.ONE_TRACK, RepeatMode.ALL_TRACKS }) {
			list.onClick(list.findViewById(R.id.indicator_repeat_box));
			assertEquals(next, playlist.getRepeatMode());
		}

		list.onOptionsItemSelected(new ActionMenuItem(list, 0, R.id.goto_current_track, 0, 0, ""));
		Intent episode = shadowOf(list).getNextStartedActivity();
		assertEquals(Podcast2811_Episode.class.getName(), episode.getComponent().getClassName());
		// The current track is still episode 3 from the row's Play, so the intent carries index 2.
		assertEquals(2, episode.getIntExtra("TRACK_INDEX", -1));

		// A player error reaches the status line
		shadowOf(service.controller.player).invokeErrorListener(1, -1004);
		idle(0);
		assertEquals(PlaybackState.Stopped, playlist.getPlaybackState());
		assertEquals("Unable to play Episode 3: High tones (error 1)",
				((TextView) list.findViewById(R.id.track_title)).getText().toString());

		// The shuffle box turns shuffle on and off and says so, as the menu does
		list.onClick(list.findViewById(R.id.indicator_shuffle_box));
		assertEquals(ShuffleMode.SHUFFLE, playlist.getShuffleMode());
		assertEquals(app.getString(R.string.audio_shuffle_is_on), ShadowToast.getTextOfLatestToast());
		list.onClick(list.findViewById(R.id.indicator_shuffle_box));
		assertEquals(ShuffleMode.SEQUENTIAL, playlist.getShuffleMode());
		list.onOptionsItemSelected(new ActionMenuItem(list, 0, R.id.shuffle_mode_on, 0, 0, ""));
		assertEquals(ShuffleMode.SHUFFLE, playlist.getShuffleMode());
		// and a playlist loaded again keeps it
		Playlist reloaded = new PlaylistBuilder(app).setPath("Podcast2811/podcast_playlist_218177_86290_2811").setContext(app).build();
		Podcast2811_PlaylistManager.setLoadedPlaylist(reloaded);
		app.sendBroadcast(new Intent(PKG + "Podcast2811.PlaylistManager.broadcast.PLAYLIST_LOADED"));
		idle(0);
		assertSame(reloaded, list.playlist);
		assertEquals(ShuffleMode.SHUFFLE, reloaded.getShuffleMode());
	}

	/** The list with the test's playlist loaded, bound to the service. */
	private Podcast2811 list() {
		Podcast2811 list = Robolectric.buildActivity(Podcast2811.class).setup().get();
		// The loaded playlist is set before the broadcast, so the list finds it when
		// PLAYLIST_LOADED arrives.
		Podcast2811_PlaylistManager.setLoadedPlaylist(playlist);
		app.sendBroadcast(new Intent(PKG + "Podcast2811.PlaylistManager.broadcast.PLAYLIST_LOADED"));
		idle(0);
		return list;
	}

	/** Chooses the row's context menu entry of the group. */
	private void row(Podcast2811 list, int group, int track) {
		RoboMenuItem row = new RoboMenuItem(track);
		row.setGroupId(group);
		list.onContextItemSelected(row);
		run();
	}

	/** The status line of each row, then the entries of the row's context menu. */
	static List<String> statusAndMenu(Podcast2811 list, int menuRow) {
		List<String> shown = PlaylistTest.rows(list, R.id.podcast_row_status);
		// A long click opens the row's context menu as an AlertDialog. Its adapter items are the
		// entry titles added below.
		list.getListView().getChildAt(menuRow).performLongClick();
		ListView menu = ((AlertDialog) ShadowDialog.getLatestDialog()).getListView();
		for (int i = 0; i < menu.getAdapter().getCount(); i++)
			shown.add(menu.getAdapter().getItem(i).toString());
		return shown;
	}

	@Test
	public void aTrackLeftForAnotherShowsAsStoppedAgain() {
		Podcast2811 list = list();
		// Streaming row 0, pausing, streaming row 1, then Next leaves track 2 streaming. Rows 0
		// and 1 must then read stopped again, and row 1's menu offers the full set of entries.
		row(list, Podcast2811.MENU_STREAM, 0);
		list.onClick(list.findViewById(R.id.pause));
		run();
		row(list, Podcast2811.MENU_STREAM, 1);
		list.onClick(list.findViewById(R.id.next));
		run();
		assertEquals(2, service.getCurrentIndex());
		String stopped = CacheStatus.STOPPED.getLabel(app), streaming = CacheStatus.STREAMING.getLabel(app);
		assertEquals(Arrays.asList(stopped, stopped, streaming, "Download and play", "Download", "Stream", "Share"), statusAndMenu(list, 1));
	}

	@Test
	public void aCompletedTrackKeepsNoEndPosition() {
		Podcast2811 list = list();
		// Chooses repeat of a single track, so the completion below restarts episode 3.
		list.onOptionsItemSelected(new ActionMenuItem(list, 0, R.id.repeat_mode_single, 0, 0, ""));
		row(list, Podcast2811.MENU_PLAY, 2);
		// Episode 3 ends after 3 s and starts again
		idle(2950);
		assertTrue(service.isPlaying());
		// The completion resets the saved position to 0, so a restart is not left at the end time.
		assertEquals(0, cache.getInt(EP + "3.wav"));
	}

	@Test
	public void episodeScreenPlayer() {
		Podcast2811_PlaylistManager.setLoadedPlaylist(playlist);
		// TRACK_INDEX 1 is episode 2, which lasts 2 s, so the seek bar's maximum is 2000.
		Podcast2811_Episode screen = Robolectric.buildActivity(Podcast2811_Episode.class,
				new Intent(app, Podcast2811_Episode.class).putExtra("TRACK_INDEX", 1)).setup().get();
		idle(0);
		assertSame(service, screen.audioService);
		assertSame(cache, screen.audioCache);

		screen.findViewById(R.id.play).performClick();
		run();
		assertTrue(service.isPlaying());
		assertEquals(1, service.getCurrentIndex());
		assertEquals(View.VISIBLE, screen.findViewById(R.id.pause).getVisibility());
		SeekBar bar = (SeekBar) screen.findViewById(R.id.seekbar);
		assertEquals(2000, bar.getMax());
		int start = bar.getProgress();
		idle(1000);
		// After 1 s of clock the bar advances at least 900, allowing for update intervals.
		assertTrue(bar.getProgress() >= start + 900);

		screen.findViewById(R.id.pause).performClick();
		run();
		assertTrue(service.isPaused());
		assertEquals(View.VISIBLE, screen.findViewById(R.id.play).getVisibility());
		TextView time = (TextView) screen.findViewById(R.id.time_current);
		// While paused, the current time blinks. Its visibility flips after 500 ms and flips back
		// after another 500.
		int shown = time.getVisibility();
		idle(500);
		assertNotEquals(shown, time.getVisibility());
		idle(500);
		assertEquals(shown, time.getVisibility());

		// A seek made by the user moves the player and also stores the position in the cache under
		// episode 2's URL.
		shadowOf(bar).getOnSeekBarChangeListener().onProgressChanged(bar, 500, true);
		idle(0);
		assertEquals(500, service.getPosition());
		assertEquals(500, cache.getInt(EP + "2.wav"));
		assertEquals(FormatUtils.formatTime(500), time.getText().toString());
		screen.onOptionsItemSelected(new ActionMenuItem(screen, 0, R.id.rewind, 0, 0, ""));
		idle(0);
		assertEquals(0, service.getPosition());
		assertEquals(0, cache.getInt(EP + "2.wav"));

		screen.onOptionsItemSelected(new ActionMenuItem(screen, 0, R.id.stop, 0, 0, ""));
		run();
		assertTrue(service.isStopped());
		assertEquals(0, bar.getProgress());
	}

	@Test
	public void episodeScreenWithoutATrackShowsItsMenu() {
		Podcast2811_PlaylistManager.setLoadedPlaylist(playlist);
		// With no TRACK_INDEX extra, the screen has no track, and its download item is hidden.
		Podcast2811_Episode screen = Robolectric.buildActivity(Podcast2811_Episode.class).setup().get();
		idle(0);
		assertSame(cache, screen.audioCache);
		MenuBuilder menu = new MenuBuilder(screen);
		screen.onCreateOptionsMenu(menu);
		screen.onPrepareOptionsMenu(menu);
		assertFalse(menu.findItem(R.id.download).isVisible());
	}

	@Test
	public void soundboardActions() {
		// The soundboard service is created directly and driven only through onStartCommand. It is
		// never bound.
		SoundboardService board = Robolectric.buildService(SoundboardService.class).create().get();
		board.setPlaylist(playlist);
		String a = PKG + "soundboard.action.";
		board.onStartCommand(new Intent(a + "PLAY").putExtra(PKG + "extra.TRACK_INDEX", 2), 0, 1);
		// 1300 ms takes the 100 ms preparation well past the start.
		idle(1300);
		assertTrue(board.isPlaying());
		// The foreground notification id is 2, and its text names the track together with its
		// state.
		assertEquals(2, shadowOf(board).getLastForegroundNotificationId());
		assertEquals("Episode 3: High tones (playing)", shadowOf(board).getLastForegroundNotification().extras.getString(Notification.EXTRA_TEXT));
		// Playing the track that is already playing restarts it from the beginning.
		board.onStartCommand(new Intent(a + "PLAY").putExtra(PKG + "extra.TRACK_INDEX", 2), 0, 1);
		idle(0);
		assertTrue(board.getPosition() < 100);
		// PAUSE toggles between paused and playing. PAUSE_IF_PLAYING only pauses, so its second
		// call changes nothing. PLAY_IF_PAUSED resumes.
		String[] steps = { "PAUSE", "PAUSE", "PAUSE_IF_PLAYING", "PAUSE_IF_PLAYING", "PLAY_IF_PAUSED" };
		PlaybackState[] states = { PlaybackState.Paused, PlaybackState.Playing, PlaybackState.Paused, PlaybackState.Paused, PlaybackState.Playing };
		for (int i = 0; i < steps.length; i++) {
			board.onStartCommand(new Intent(a + steps[i]), 0, 1);
			assertEquals(steps[i], states[i], board.getPlaybackState());
		}
		idle(500);
		board.onStartCommand(new Intent(a + "REWIND"), 0, 1);
		idle(0);
		assertTrue(board.getPosition() < 100);
		playlist.setRepeatMode(RepeatMode.ALL_TRACKS);
		// Under ALL_TRACKS, a skip from the last track wraps to track 0 and keeps playing.
		board.onStartCommand(new Intent(a + "SKIP"), 0, 1);
		idle(300);
		assertEquals(0, board.getCurrentIndex());
		assertTrue(board.isPlaying());
		// The URL action takes its data URI as the player's source.
		board.onStartCommand(new Intent(a + "URL", Uri.parse(EP + "2.wav")), 0, 1);
		idle(300);
		assertEquals(EP + "2.wav", board.source);
		assertTrue(board.isPlaying());
		board.onStartCommand(new Intent(a + "STOP"), 0, 1);
		idle(0);
		assertTrue(board.isStopped());
	}

	@Test
	public void repeatModesAtTheLastTrack() {
		RepeatMode[] modes = { RepeatMode.OFF, RepeatMode.ONE_TRACK, RepeatMode.ALL_TRACKS };
		PlaybackState[] after = { PlaybackState.Stopped, PlaybackState.Playing, PlaybackState.Playing };
		// After the 3 s of episode 3 ends, OFF stops on track 2, ONE_TRACK replays track 2, and
		// ALL_TRACKS wraps to track 0.
		int[] track = { 2, 2, 0 };
		for (int i = 0; i < modes.length; i++) {
			play(modes[i], 2);
			idle(3000);
			assertEquals(modes[i].name(), after[i], service.getPlaybackState());
			assertEquals(modes[i].name(), track[i], service.getCurrentIndex());
			// Stopping between modes lets the next play() start from a stopped service.
			command("STOP", 0);
		}
	}

	@Test
	public void previousAndNextAtTheEnds() {
		play(RepeatMode.OFF, 0);
		// At the first track PREVIOUS stays at 0. Under OFF, NEXT at the last track stays at 2 and
		// keeps playing.
		command("PREVIOUS", 0);
		assertEquals(0, service.getCurrentIndex());
		play(RepeatMode.OFF, 2);
		command("NEXT", 0);
		assertEquals(2, service.getCurrentIndex());
		assertTrue(service.isPlaying());
		play(RepeatMode.ALL_TRACKS, 2);
		// Under ALL_TRACKS both directions wrap: NEXT goes from 2 to 0, and PREVIOUS goes back to
		// 2.
		command("NEXT", 0);
		assertEquals(0, service.getCurrentIndex());
		command("PREVIOUS", 0);
		assertEquals(2, service.getCurrentIndex());
		assertTrue(service.isPlaying());
	}

	@Test
	public void focusLossAndGain() {
		play(RepeatMode.OFF, 1);
		// Robolectric keeps the last audio focus request, and its listener is the one the service
		// registered.
		AudioManager.OnAudioFocusChangeListener focus = shadowOf((AudioManager) app.getSystemService(Context.AUDIO_SERVICE))
				.getLastAudioFocusRequest().listener;
		// A transient loss that allows ducking keeps playing at volume 0.1, and the gain restores
		// 1.0. A plain transient loss pauses instead.
		focus.onAudioFocusChange(AudioManager.AUDIOFOCUS_LOSS_TRANSIENT_CAN_DUCK);
		assertTrue(service.isPlaying());
		assertEquals(0.1f, shadowOf(service.controller.player).getLeftVolume(), 0.001f);
		focus.onAudioFocusChange(AudioManager.AUDIOFOCUS_GAIN);
		assertEquals(1.0f, shadowOf(service.controller.player).getLeftVolume(), 0.001f);
		focus.onAudioFocusChange(AudioManager.AUDIOFOCUS_LOSS_TRANSIENT);
		assertTrue(service.isPaused());
		focus.onAudioFocusChange(AudioManager.AUDIOFOCUS_GAIN);
		assertTrue(service.isPlaying());
		// A pause of the user's own is not undone by the focus coming back
		command("PAUSE", 1);
		focus.onAudioFocusChange(AudioManager.AUDIOFOCUS_LOSS);
		focus.onAudioFocusChange(AudioManager.AUDIOFOCUS_GAIN);
		assertTrue(service.isPaused());
	}

	@Test
	public void cachedFileOnlyWhenCachingIsOn() {
		// The local file is registered with the shadow player too, so it can be prepared like the
		// episodes.
		String file = "/sdcard/episode1.wav";
		ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(file), new MediaInfo(1000, 100));
		// The cache records the file for the episode URL and a true flag under the same key.
		cache.putString(EP + "1.wav", file);
		cache.putBoolean(EP + "1.wav", true);
		// With caching off, the stream URL plays even though a file is recorded for it.
		service.setCacheEnabled(false);
		play(RepeatMode.OFF, 0);
		assertEquals(EP + "1.wav", service.source);
		assertTrue(service.isStreaming());
		command("STOP", 0);
		service.setCacheEnabled(true);
		// The idle lets the change of setting settle before the track is played again.
		idle(0);
		play(RepeatMode.OFF, 0);
		assertEquals(file, service.source);
		assertTrue(service.isPlayingLocal());
	}

	@Test
	public void playerErrorStopsAndIsBroadcast() {
		play(RepeatMode.ALL_TRACKS, 0);
		// An error must stop playback and send exactly one ERROR broadcast, whose message extra
		// names the episode and the error's what code.
		shadowOf(service.controller.player).invokeErrorListener(1, -1004);
		idle(0);
		assertTrue(service.isStopped());
		assertEquals(1, errors.size());
		assertEquals("Unable to play Episode 1: Low tones (error 1)", errors.get(0).getStringExtra(PKG + "extra.ERROR_MESSAGE"));
		// No other track follows a failed one, even under ALL_TRACKS
		idle(2000);
		assertTrue(service.isStopped());
		assertEquals(0, service.getCurrentIndex());
	}
}
