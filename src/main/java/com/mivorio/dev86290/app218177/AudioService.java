/*
 * Drives one MediaPlayer at a time for the current Playlist item or for a lone URL. A play request
 * picks the track and its source path (a cached file, an asset path or the URI), then posts a
 * start task. That task builds the player and its PlayerController, asks for audio focus and
 * prepares asynchronously; the prepared, completion, error and info callbacks then move the state
 * forward. Every state change goes through setState, which informs the playlist, keeps the
 * once-a-second position tick running only while playing, and broadcasts the change. When caching
 * is on, a bound AudioCacheService records each episode's state and last position, and focus
 * changes pause, duck or resume playback.
 */
package com.mivorio.dev86290.app218177;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.Service;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.res.AssetFileDescriptor;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.os.IBinder;
import android.os.PowerManager;

import java.io.IOException;

/**
 * Plays the tracks of a playlist (or one URL) with Android's MediaPlayer. It is started with the
 * actions its get...Action methods name, and bound (START) by the screens, which read its state
 * directly. Every change is broadcast to the app: STATE_CHANGED, POSITION_CHANGED once a second
 * while playing, TRACK_CHANGED, NOW_PLAYING_TEXT_CHANGED and ERROR. A track is started and
 * stopped by AudioServiceStartTask and AudioServiceStopTask posted on handler. SoundboardService
 * is the same player with its own actions and hooks.
 */
public class AudioService extends Service implements MediaPlayer.OnCompletionListener,
		MediaPlayer.OnErrorListener, MediaPlayer.OnInfoListener, AudioFocusCallback {
	/**
	 * Keys of the extras sent and received: STATE holds a PlaybackState name, SEEK_POSITION and
	 * SEEK_TO are in ms, and TRACK_INDEX is a playlist index.
	 */
	static final String EXTRA_STATE = "com.mivorio.dev86290.app218177.extra.STATE";
	static final String EXTRA_PLAYER_TYPE = "com.mivorio.dev86290.app218177.extra.PLAYER_TYPE";
	static final String EXTRA_CURRENT_ITEM = "com.mivorio.dev86290.app218177.extra.CURRENT_ITEM";
	static final String EXTRA_FILE = "com.mivorio.dev86290.app218177.extra.FILE";
	static final String EXTRA_SEEK_POSITION = "com.mivorio.dev86290.app218177.extra.SEEK_POSITION";
	static final String EXTRA_TRACK_INDEX = "com.mivorio.dev86290.app218177.extra.TRACK_INDEX";
	static final String EXTRA_SEEK_TO = "com.mivorio.dev86290.app218177.extra.SEEK_TO";
	static final String EXTRA_ERROR_MESSAGE = "com.mivorio.dev86290.app218177.extra.ERROR_MESSAGE";
	/**
	 * The channel for the playback notification on Android O and later, created each time a
	 * notification is built.
	 */
	private static final String CHANNEL_ID = "playback";

	PlaybackState state = PlaybackState.Stopped;
	/**
	 * The player of the current source; null while stopped.
	 */
	PlayerController controller;
	/**
	 * Starts without focus, so the first requestAudioFocus really asks the system for it.
	 */
	AudioFocusState focusState = AudioFocusState.NoFocusNoDuck;
	AudioFocusHelper audioFocusHelper;
	/**
	 * Created on the thread that builds the service, which is the main thread, so the start and
	 * stop tasks and the position tick run there one after another, in the order they were posted.
	 */
	final Handler handler = new Handler();
	Playlist playlist;
	/**
	 * False while a single URL plays (playUrl); a finished URL is not followed by the playlist.
	 */
	boolean usingPlaylist = true;
	/**
	 * cache stays null until the bind completes and again after a disconnect; every use checks for
	 * null, so until then playback skips the cache.
	 */
	boolean cacheEnabled;
	AudioCacheService cache;
	private ServiceConnection cacheConnection;
	/**
	 * Set by the screens when the user acted; a focus loss clears it. Focus coming back resumes a
	 * pause the loss caused only if the user has not acted since.
	 */
	boolean userInitiated;
	/**
	 * True only for a pause that onFocusLost made; any pause or resume the user asks for clears
	 * it.
	 */
	boolean pausedByFocusLoss;
	/**
	 * The player type of the last bind or PLAY intent, sent back with STATE_CHANGED.
	 */
	int playerType;
	/**
	 * What the player was given (a URL, a file or an asset), the item it stands for, and the
	 * item's uri, under which the cache and POSITION_CHANGED name it.
	 */
	String source;
	AudioItem playingItem;
	String playingUri;
	/**
	 * True for a cached file, for an item whose location reports local, or for a URL without a
	 * scheme; it picks PLAYING over STREAMING in the cache and drives isPlayingLocal.
	 */
	boolean playingLocal;
	private boolean playingAsset;
	/**
	 * Where the next source starts, in ms.
	 */
	private int startPosition;
	/**
	 * Null until updateNotification first runs, and refreshNotification shows nothing while it is
	 * null.
	 */
	private Notification notification;

	/**
	 * Broadcasts the position once a second while playing, and hands it to onSourceProgress.
	 */
	private final Runnable positionTick = new Runnable() {
		@Override
		public void run() {
			// Once playback is no longer Playing, the tick does not post itself again, so the loop
			// ends on its own.
			if (state == PlaybackState.Playing && controller != null) {
				int position = controller.getPosition();
				Intent intent = newBroadcast("POSITION_CHANGED");
				intent.putExtra(EXTRA_FILE, playingUri);
				intent.putExtra(EXTRA_SEEK_POSITION, position);
				sendBroadcast(intent);
				// Each tick also stores the position, in ms, in the cache entry of the uri.
				onSourceProgress(playingUri, position);
				handler.postDelayed(this, 1000L);
			}
		}
	};

	/**
	 * There are two ids: getNotificationId is for the plain notification shown while paused, and
	 * getForegroundId is for the one attached to the foreground service while playing.
	 */
	int getNotificationId() { return 3; }

	int getForegroundId() { return 4; }

	/**
	 * The action methods are public and not final, so a subclass can answer its own action strings
	 * through the same onStartCommand.
	 */
	public String getPlayAction() {
		return "com.mivorio.dev86290.app218177.audio.action.PLAY";
	}

	public String getPauseAction() {
		return "com.mivorio.dev86290.app218177.audio.action.PAUSE";
	}

	public String getStopAction() {
		return "com.mivorio.dev86290.app218177.audio.action.STOP";
	}

	public String getNextAction() {
		return "com.mivorio.dev86290.app218177.audio.action.NEXT";
	}

	public String getPreviousAction() {
		return "com.mivorio.dev86290.app218177.audio.action.PREVIOUS";
	}

	public String getSkipAction() {
		return "com.mivorio.dev86290.app218177.audio.action.SKIP";
	}

	public String getRewindAction() {
		return "com.mivorio.dev86290.app218177.audio.action.REWIND";
	}

	@Override
	public void onCreate() {
		super.onCreate();
		// The service is both the context and the callback on which onFocusLost and onFocusGained
		// arrive.
		audioFocusHelper = new AudioFocusHelper(this, this);
		// Playing from the cache follows the app's switch from the start, so a file downloaded
		// before any screen has matched its playlist to this service still plays from disk.
		setCacheEnabled(Podcast2811.isCacheEnabled());
	}

	@Override
	public IBinder onBind(final Intent intent) {
		// When the extra is absent, the last known player type is kept.
		playerType = intent.getIntExtra(EXTRA_PLAYER_TYPE, playerType);
		return new ServiceBinder(this);
	}

	@Override
	public int onStartCommand(final Intent intent, final int flags, final int startId) {
		if (intent != null) {
			final String action = intent.getAction();
			if (getPlayAction().equals(action)) {
				playFromStart(intent);
			} else if (getPauseAction().equals(action)) {
				pause(false);
			} else if (getStopAction().equals(action)) {
				stop();
			} else if (getNextAction().equals(action) || getSkipAction().equals(action)) {
				// NEXT and SKIP do the same thing, a manual advance.
				skip();
			} else if (getPreviousAction().equals(action)) {
				previous();
			} else if (getRewindAction().equals(action)) {
				rewind();
			}
		}
		// If the system kills the service, it is not recreated until the next start request.
		return START_NOT_STICKY;
	}

	@Override
	public void onDestroy() {
		// The tick is removed first so that no queued tick outlives the service; the cache is
		// unbound only if setCacheEnabled bound it.
		handler.removeCallbacks(positionTick);
		releasePlayer();
		giveUpAudioFocus();
		stopForeground(true);
		getNotificationManager().cancel(getNotificationId());
		if (cacheConnection != null) {
			unbindService(cacheConnection);
			cacheConnection = null;
			cache = null;
		}
		super.onDestroy();
	}

	/**
	 * Plays the intent's TRACK_INDEX (else the current track, else the first) from SEEK_TO ms (else
	 * 0). The track already playing or paused is not started again: it seeks to SEEK_TO, if given,
	 * and goes on.
	 */
	void playFromStart(final Intent intent) {
		playerType = intent.getIntExtra(EXTRA_PLAYER_TYPE, playerType);
		// With an empty or missing playlist the request is ignored, apart from taking the player
		// type.
		if (playlist == null || playlist.size() == 0) {
			return;
		}
		int index = intent.getIntExtra(EXTRA_TRACK_INDEX, playlist.getCurrentIndex());
		if (!playlist.isValidIndex(index)) {
			// Example: TRACK_INDEX 7 on a three-track playlist plays track 0.
			index = 0;
		}
		final int seekTo = intent.getIntExtra(EXTRA_SEEK_TO, -1);
		usingPlaylist = true;
		// Example: while paused on track 2, a request with TRACK_INDEX 2 and SEEK_TO 30000 seeks
		// to 30 s and resumes, instead of building a new MediaPlayer.
		if (state != PlaybackState.Stopped && controller != null && index == playlist.getCurrentIndex()
				&& AudioItem.isSameTrack(playingItem, playlist.getItem(index))) {
			if (seekTo >= 0) {
				seekTo(seekTo);
			}
			if (state == PlaybackState.Paused) {
				resume();
			}
			return;
		}
		playlist.setCurrentIndex(index);
		// An absent SEEK_TO (-1) and a SEEK_TO of 0 both start at 0 ms.
		playCurrent(seekTo > 0 ? seekTo : 0);
	}

	/**
	 * Starts the playlist's current item: its cached file when caching is on and the cache holds
	 * it, else its uri.
	 */
	private void playCurrent(final int position) {
		final AudioItem item = playlist.getCurrentItem();
		if (item == null) {
			return;
		}
		// The track left for this one shows as stopAudio leaves it.
		if (state != PlaybackState.Stopped && playingItem != null) {
			// This runs before playingUri is overwritten, because markStopped needs the old uri.
			markStopped(playingUri);
		}
		playingItem = item;
		playingUri = item.getUri();
		playingAsset = false;
		String path = playingUri;
		// The cached path is used only when caching is on, the cache is bound, the entry is marked
		// downloaded and it has a non-empty path; otherwise the item plays from its uri.
		if (cacheEnabled && cache != null && cache.isReady(playingUri) && cache.getPath(playingUri).length() > 0) {
			path = cache.getPath(playingUri);
			playingLocal = true;
		} else {
			playingLocal = item.getLocation().isLocal();
			playingAsset = item.isAsset();
			if (playingAsset && playlist.getFolder().length() > 0) {
				// Example: folder audio and uri ep1.mp3 give the asset path audio/ep1.mp3; with no
				// folder, the uri itself is the asset path.
				path = playlist.getFolder() + "/" + playingUri;
			}
		}
		// startAudio reads this value when the posted task runs, not now.
		startPosition = position;
		// Posted rather than run here, so it stays in order with any stop tasks already queued on
		// the handler.
		handler.post(new AudioServiceStartTask(this, path));
	}

	/**
	 * Run by AudioServiceStartTask: drops the player of the last source and prepares one for path.
	 * Playback starts when it is prepared (PlayerController).
	 */
	final void startAudio(final String path) {
		// The old player is released before source changes, so at most one MediaPlayer exists at a
		// time.
		releasePlayer();
		source = path;
		final MediaPlayer player = new MediaPlayer();
		player.setAudioStreamType(AudioManager.STREAM_MUSIC);
		// A partial wake lock held during playback keeps the CPU running while the screen is off.
		player.setWakeMode(getApplicationContext(), PowerManager.PARTIAL_WAKE_LOCK);
		player.setOnCompletionListener(this);
		player.setOnErrorListener(this);
		player.setOnInfoListener(this);
		try {
			if (playingAsset) {
				// Assets have no file path of their own, so each is opened as a descriptor range
				// inside the APK.
				final AssetFileDescriptor fd = getAssets().openFd(path);
				player.setDataSource(fd.getFileDescriptor(), fd.getStartOffset(), fd.getLength());
				fd.close();
			} else {
				player.setDataSource(path);
			}
		} catch (IOException e) {
			// On a bad source the fresh player is freed, the controller stays null, and ERROR is
			// broadcast with code 0.
			player.release();
			reportError(0);
			return;
		}
		// PlayerController receives startPosition, the ms at which the track should begin.
		controller = new PlayerController(this, player, startPosition);
		requestAudioFocus();
		setState(PlaybackState.Preparing);
		onSourceChanged(playingUri);
		// Returns at once, and the state stays Preparing until onPrepared runs.
		player.prepareAsync();
	}

	/**
	 * Run by AudioServiceStopTask: stops only if path is still the source, so a stop posted
	 * before a newer start does not end the newer track.
	 */
	final void stopAudio(final String path) {
		// Example: a stop is posted for a.mp3, then a start for b.mp3 runs first; when the stop
		// finally runs, source is b.mp3 and nothing happens.
		if (path != null && path.equals(source)) {
			markStopped(playingUri);
			releasePlayer();
			giveUpAudioFocus();
			setState(PlaybackState.Stopped);
			refreshNotification();
			// With playback over, the service stops itself, but a screen still bound to it keeps
			// it alive until that screen unbinds.
			stopSelf();
		}
	}

	/**
	 * An episode stopped, or left for another, shows as downloaded again, or as nothing.
	 */
	private void markStopped(final String uri) {
		// The choice rests on the cache's downloaded flag; with no cache bound, markInCache does
		// nothing anyway.
		markInCache(uri, cache != null && cache.isReady(uri) ? CacheStatus.DOWNLOADED : CacheStatus.STOPPED);
	}

	private void releasePlayer() {
		if (controller != null) {
			controller.release();
			controller = null;
		}
	}

	/**
	 * The player is playing (PlayerController started it).
	 */
	public void onPrepared(final MediaPlayer mp) {
		if (focusState == AudioFocusState.NoFocusCanDuck) {
			// Focus may already be in the duckable state when preparing ends, so the volume drop
			// is applied here as well.
			controller.setVolume(0.1f);
		}
		setState(PlaybackState.Playing);
		updateNotification(getTrackName() + " (" + getString(R.string.audio_notification_playing) + ")");
		refreshNotification();
	}

	/**
	 * A track has ended: the playlist says what follows under its repeat mode (the same track
	 * under ONE_TRACK, the first after the last under ALL_TRACKS); nothing follows the last under
	 * OFF, and the service stops. The finished track's saved position goes back to 0, and no
	 * pending tick writes its end over that.
	 */
	@Override
	public void onCompletion(final MediaPlayer mp) {
		handler.removeCallbacks(positionTick);
		onSourceProgress(playingUri, 0);
		// A lone URL (usingPlaylist false) never advances; it stops instead.
		if (usingPlaylist && playlist != null && playlist.advance(AdvanceReason.TRACK_COMPLETED)) {
			playCurrent(0);
		} else {
			// Called directly rather than posted, and it matches because source is still the
			// finished track.
			stopAudio(source);
		}
	}

	/**
	 * The player has failed: it is dropped and ERROR tells the screens.
	 */
	@Override
	public boolean onError(final MediaPlayer mp, final int what, final int extra) {
		reportError(what);
		// Returning true marks the error as handled, so MediaPlayer does not also call
		// onCompletion, which would advance the playlist.
		return true;
	}

	private void reportError(final int what) {
		markInCache(playingUri, CacheStatus.ERROR);
		releasePlayer();
		final Intent intent = newBroadcast("ERROR");
		// The message combines the track name with MediaPlayer's what code, where 0 comes from a
		// source that could not be set.
		intent.putExtra(EXTRA_ERROR_MESSAGE, getString(R.string.audio_error_playing, getTrackName(), what));
		sendBroadcast(intent);
		giveUpAudioFocus();
		setState(PlaybackState.Stopped);
		refreshNotification();
	}

	@Override
	public boolean onInfo(final MediaPlayer mp, final int what, final int extra) {
		if (what == MediaPlayer.MEDIA_INFO_BUFFERING_START) {
			onBufferingStart();
		} else if (what == MediaPlayer.MEDIA_INFO_BUFFERING_END) {
			onBufferingEnd();
		}
		// Returning false means the info is only observed, never consumed.
		return false;
	}

	/**
	 * A stream waits for data: the screens show it as preparing (buffering).
	 */
	protected void onBufferingStart() {
		if (state == PlaybackState.Playing) {
			setState(PlaybackState.Preparing);
		}
	}

	protected void onBufferingEnd() {
		// Only a prepared player goes back to Playing, so buffering during preparation keeps the
		// state at Preparing until onPrepared.
		if (state == PlaybackState.Preparing && controller != null && controller.prepared) {
			setState(PlaybackState.Playing);
		}
	}

	/**
	 * A new track is being prepared: the cache marks it playing or streaming, and the screens are
	 * told which track is current.
	 */
	protected void onSourceChanged(final String mediaSource) {
		// The cache entry is keyed by the item's uri, even when the player was given a cached file
		// or an asset path.
		markInCache(mediaSource, playingLocal ? CacheStatus.PLAYING : CacheStatus.STREAMING);
		final Intent intent = newBroadcast("TRACK_CHANGED");
		intent.putExtra(EXTRA_TRACK_INDEX, getCurrentIndex());
		sendBroadcast(intent);
		sendBroadcast(newBroadcast("NOW_PLAYING_TEXT_CHANGED"));
	}

	/**
	 * The position reached is kept in the cache, so the track is played from there next time.
	 */
	protected void onSourceProgress(final String mediaSource, final long progress) {
		if (cache != null && mediaSource != null) {
			// The position is narrowed to an int of ms, which can hold about 24 days.
			cache.putInt(mediaSource, (int) progress);
		}
	}

	protected void onPlaybackPause() {
		markInCache(playingUri, CacheStatus.PAUSED);
	}

	protected void onPlaybackResume() {
		markInCache(playingUri, playingLocal ? CacheStatus.PLAYING : CacheStatus.STREAMING);
	}

	private void markInCache(final String uri, final CacheStatus status) {
		// Single URLs are not tracked in the cache, and both the cache and the uri must be
		// present.
		if (cache != null && uri != null && usingPlaylist) {
			cache.putState(uri, status);
		}
	}

	/**
	 * Sets the state, gives it to the playlist and broadcasts STATE_CHANGED; the position ticks
	 * only while playing.
	 */
	void setState(final PlaybackState newState) {
		state = newState;
		if (playlist != null && usingPlaylist) {
			playlist.setPlaybackState(newState);
		}
		// Removing the tick first leaves at most one tick queued, even when setState(Playing) is
		// called twice in a row.
		handler.removeCallbacks(positionTick);
		if (newState == PlaybackState.Playing) {
			handler.postDelayed(positionTick, 1000L);
		}
		final Intent intent = newBroadcast("STATE_CHANGED");
		intent.putExtra(EXTRA_STATE, newState.name());
		intent.putExtra(EXTRA_PLAYER_TYPE, playerType);
		// getCurrentItem never returns null, so receivers always get an item, possibly the empty
		// one.
		intent.putExtra(EXTRA_CURRENT_ITEM, getCurrentItem());
		sendBroadcast(intent);
	}

	private Intent newBroadcast(final String name) {
		final Intent intent = new Intent("com.mivorio.dev86290.app218177.broadcast." + name);
		intent.setPackage(getPackageName());
		intent.addCategory(Intent.CATEGORY_DEFAULT);
		return intent;
	}

	/**
	 * Builds the notification that shows text; refreshNotification shows or removes it.
	 */
	void updateNotification(final String text) {
		final Notification.Builder builder;
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
			// Creating a channel with an existing id leaves that one channel in place, so this can
			// run on every build.
			getNotificationManager().createNotificationChannel(new NotificationChannel(CHANNEL_ID,
					getString(R.string.audio_notification_channel), NotificationManager.IMPORTANCE_LOW));
			builder = new Notification.Builder(this, CHANNEL_ID);
		} else {
			builder = new Notification.Builder(this);
		}
		// The notification is marked ongoing only while playing, so a paused notification can be
		// swiped away.
		notification = builder.setSmallIcon(getApplicationInfo().icon)
				.setContentTitle(getTrackName())
				.setContentText(text)
				.setOngoing(state == PlaybackState.Playing)
				.build();
	}

	/**
	 * While playing, the service is in the foreground with its notification; paused, it leaves the
	 * foreground and the notification stays under getNotificationId; stopped, both go.
	 */
	void refreshNotification() {
		if (state == PlaybackState.Playing && notification != null) {
			// The paused notice is removed before the foreground one goes up, so only one of them
			// shows.
			getNotificationManager().cancel(getNotificationId());
			startForeground(getForegroundId(), notification);
		} else {
			// stopForeground(true) also removes the foreground notification.
			stopForeground(true);
			if (state == PlaybackState.Paused && notification != null) {
				getNotificationManager().notify(getNotificationId(), notification);
			} else {
				getNotificationManager().cancel(getNotificationId());
			}
		}
	}

	private NotificationManager getNotificationManager() {
		return (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
	}

	/**
	 * The playing item's title, else the last part of the source.
	 */
	String getTrackName() {
		if (playingItem != null && playingItem.getTitle().length() > 0) {
			return playingItem.getTitle();
		}
		// Example: the source /music/show/ep1.mp3 gives ep1.mp3; with no source at all, the
		// no_track string is used.
		return source != null ? Uri.parse(source).getLastPathSegment() : getString(R.string.no_track);
	}

	/**
	 * Pauses a prepared player that plays or buffers; with toggle set, a paused player plays on
	 * instead.
	 */
	void pause(final boolean toggle) {
		// A player that is not yet prepared cannot pause, so a tap during preparation does
		// nothing; the Stopped and Paused states fall through to the toggle branch.
		if ((state == PlaybackState.Playing || state == PlaybackState.Preparing) && isPrepared()) {
			controller.pause();
			// Cleared here, and onFocusLost sets it again right after calling this.
			pausedByFocusLoss = false;
			setState(PlaybackState.Paused);
			onPlaybackPause();
			// The pause position is saved at once rather than waiting for the next tick.
			onSourceProgress(playingUri, controller.getPosition());
			updateNotification(getTrackName() + " (" + getString(R.string.audio_notification_paused) + ")");
			refreshNotification();
		} else if (toggle && state == PlaybackState.Paused) {
			resume();
		}
	}

	private void resume() {
		if (controller != null && controller.prepared) {
			// Focus is requested again, because a focus loss may be what paused the player.
			requestAudioFocus();
			controller.start();
			pausedByFocusLoss = false;
			setState(PlaybackState.Playing);
			onPlaybackResume();
			updateNotification(getTrackName() + " (" + getString(R.string.audio_notification_playing) + ")");
			refreshNotification();
		}
	}

	void pauseIfPlaying() {
		pause(false);
	}

	/**
	 * Resumes a paused player; a stopped one plays the intent's track.
	 */
	void playIfPaused(final Intent intent) {
		if (state == PlaybackState.Paused) {
			resume();
		} else if (state == PlaybackState.Stopped) {
			playFromStart(intent);
		}
	}

	/**
	 * Plays the URL in the intent's data by itself, outside the playlist.
	 */
	void playUrl(final Intent intent) {
		final String url = intent.getDataString();
		if (url != null && url.length() > 0) {
			// With playlist mode off, the cache marks, the playlist state and the advance on
			// completion are all skipped for this URL.
			usingPlaylist = false;
			playingItem = null;
			playingUri = url;
			// A string without a scheme separator counts as local: for example, /sdcard/a.mp3 is
			// local, while an http URL streams.
			playingLocal = !url.contains("://");
			playingAsset = false;
			startPosition = 0;
			handler.post(new AudioServiceStartTask(this, url));
		}
	}

	void stop() {
		if (source != null) {
			// The task carries the current source; if another start replaces that source before
			// the task runs, stopAudio ignores it.
			handler.post(new AudioServiceStopTask(this, source));
		}
	}

	/**
	 * The next track of the playlist; after the last only under ALL_TRACKS.
	 */
	void skip() {
		if (playlist != null && playlist.advance(AdvanceReason.MANUAL)) {
			playCurrent(0);
		}
	}

	/**
	 * The track before; before the first only under ALL_TRACKS.
	 */
	void previous() {
		if (playlist != null && playlist.previous()) {
			playCurrent(0);
		}
	}

	void rewind() {
		seekTo(0);
	}

	public void seekTo(final int position) {
		// Ignored while no player exists or while the controller does not support seeking; the
		// broadcast is sent only after a real seek.
		if (controller != null && controller.supports(PlayerCommand.SEEK_TO)) {
			controller.seek(position);
			final Intent intent = newBroadcast("POSITION_CHANGED");
			intent.putExtra(EXTRA_FILE, playingUri);
			intent.putExtra(EXTRA_SEEK_POSITION, position);
			sendBroadcast(intent);
		}
	}

	void requestAudioFocus() {
		// Focus is recorded only if the helper grants it; otherwise the state stays as it was, and
		// the next call asks again.
		if (focusState != AudioFocusState.Focused && audioFocusHelper != null
				&& audioFocusHelper.requestFocus(AudioManager.AUDIOFOCUS_GAIN)) {
			focusState = AudioFocusState.Focused;
		}
	}

	private void giveUpAudioFocus() {
		// Only focus that is held is given up, and the state resets only when the abandon
		// succeeds.
		if (focusState == AudioFocusState.Focused && audioFocusHelper != null && audioFocusHelper.abandonFocus()) {
			focusState = AudioFocusState.NoFocusNoDuck;
		}
	}

	/**
	 * Another app has the sound: with canDuck the track plays on quietly, else it pauses until the
	 * focus comes back.
	 */
	@Override
	public void onFocusLost(final boolean canDuck) {
		focusState = canDuck ? AudioFocusState.NoFocusCanDuck : AudioFocusState.NoFocusNoDuck;
		userInitiated = false;
		if (state == PlaybackState.Playing && controller != null) {
			if (canDuck) {
				// 0.1 is a tenth of full volume, and onFocusGained restores it to 1.0.
				controller.setVolume(0.1f);
			} else {
				pause(false);
				// Set after pause(false), because that call clears it.
				pausedByFocusLoss = true;
			}
		}
	}

	@Override
	public void onFocusGained() {
		focusState = AudioFocusState.Focused;
		if (controller != null) {
			controller.setVolume(1.0f);
		}
		// Resumes only if the focus loss caused the pause and the user has not acted since; a
		// pause the user made stays in place.
		if (state == PlaybackState.Paused && pausedByFocusLoss && !userInitiated) {
			resume();
		}
	}

	public Playlist getPlaylist() {
		return playlist;
	}

	public void setPlaylist(final Playlist playlist) {
		this.playlist = playlist;
	}

	/**
	 * Brings the playlist in line with the service: its playback state, and its current index when
	 * the item playing is one of its tracks.
	 */
	public void refresh() {
		if (playlist != null) {
			playlist.setPlaybackState(state);
			if (state != PlaybackState.Stopped && playingItem != null) {
				// indexOfItem gives -1 when the playing track is not in this playlist, and the
				// current index is then left alone.
				final int index = playlist.indexOfItem(playingItem);
				if (index != -1) {
					playlist.setCurrentIndex(index);
				}
			}
		}
	}

	public int getCurrentIndex() {
		return playlist != null ? playlist.getCurrentIndex() : -1;
	}

	/**
	 * The playlist's current item; AudioItem.empty() when there is none, so callers can read it.
	 */
	public AudioItem getCurrentItem() {
		final AudioItem item = playlist != null ? playlist.getCurrentItem() : null;
		return item != null ? item : AudioItem.empty();
	}

	public String getNowPlayingTitle() {
		return playingItem != null ? playingItem.getTitle() : getString(R.string.no_track);
	}

	public ShuffleMode getShuffleMode() {
		return playlist != null ? playlist.getShuffleMode() : ShuffleMode.SEQUENTIAL;
	}

	public void setShuffleMode(final ShuffleMode shuffleMode) {
		if (playlist != null) {
			playlist.setShuffleMode(shuffleMode);
		}
	}

	public void setRepeatMode(final RepeatMode repeatMode) {
		if (playlist != null) {
			playlist.setRepeatMode(repeatMode);
		}
	}

	/**
	 * Turns on playing from the cache; the cache service is bound the first time.
	 */
	public void setCacheEnabled(final boolean enabled) {
		cacheEnabled = enabled;
		// The cache service is bound only once; turning caching off keeps the binding and only
		// stops cached files from being chosen.
		if (enabled && cacheConnection == null) {
			cacheConnection = new ServiceConnection() {
				@Override
				public void onServiceConnected(final ComponentName name, final IBinder binder) {
					// The binder is the ServiceBinder that AudioCacheService returns, so
					// getService yields that service.
					cache = (AudioCacheService) ((ServiceBinder) binder).getService();
				}

				@Override
				public void onServiceDisconnected(final ComponentName name) {
					cache = null;
				}
			};
			bindService(new Intent("com.mivorio.dev86290.app218177.AudioCache.action.START", null, this,
					AudioCacheService.class), cacheConnection, Context.BIND_AUTO_CREATE);
		}
	}

	public void setUsingPlaylist(final boolean usingPlaylist) {
		this.usingPlaylist = usingPlaylist;
	}

	public void setUserInitiated(final boolean userInitiated) {
		this.userInitiated = userInitiated;
	}

	/**
	 * -1 when no player is prepared.
	 */
	public int getPosition() {
		return controller != null ? controller.getPosition() : -1;
	}

	public int getDuration() {
		// Returns 0 when nothing is loaded, unlike getPosition's -1.
		return controller != null ? controller.getDuration() : 0;
	}

	public PlaybackState getPlaybackState() {
		return state;
	}

	public boolean isPrepared() {
		return controller != null && controller.prepared;
	}

	public boolean isPlaying() {
		return state == PlaybackState.Playing;
	}

	public boolean isPaused() {
		return state == PlaybackState.Paused;
	}

	public boolean isStopped() {
		return state == PlaybackState.Stopped;
	}

	public boolean isStreaming() {
		// Stopped counts as neither streaming nor playing locally.
		return state != PlaybackState.Stopped && !playingLocal;
	}

	public boolean isPlayingLocal() {
		return state != PlaybackState.Stopped && playingLocal;
	}
}
