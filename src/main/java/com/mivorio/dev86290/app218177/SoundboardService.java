/*
 * A soundboard version of AudioService that supplies its own intent action strings and
 * notification ids and routes start commands to the inherited playback methods. Most playback
 * callbacks are left empty. onStartCommand matches the incoming action against the getXxxAction
 * values and three extra soundboard actions. playFromStart rewinds a sound that is already playing
 * before the base class handles it. Audio focus is requested as transient with ducking allowed,
 * and onPrepared sets the state to Playing and refreshes the notification.
 */
package com.mivorio.dev86290.app218177;

import android.content.Intent;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.IBinder;

public class SoundboardService extends AudioService {
	@Override
	final int getNotificationId() { return 1; }
	
	@Override
	final int getForegroundId() { return 2; }
	
	/* (non-Javadoc)
	 * @see com.mivorio.dev86290.app218177.AudioService#getPlayAction()
	 */
	@Override
	public final String getPlayAction() {
		return "com.mivorio.dev86290.app218177.soundboard.action.PLAY";
	}
	
	/* (non-Javadoc)
	 * @see com.mivorio.dev86290.app218177.AudioService#getPauseAction()
	 */
	@Override
	public final String getPauseAction() {
		return "com.mivorio.dev86290.app218177.soundboard.action.PAUSE";
	}
		
	/* (non-Javadoc)
	 * @see com.mivorio.dev86290.app218177.AudioService#getStopAction()
	 */
	@Override
	public final String getStopAction() {
		return "com.mivorio.dev86290.app218177.soundboard.action.STOP";
	}

	/* (non-Javadoc)
	 * @see com.mivorio.dev86290.app218177.AudioService#getSkipAction()
	 */
	@Override
	public final String getSkipAction() {
		return "com.mivorio.dev86290.app218177.soundboard.action.SKIP";
	}

	/* (non-Javadoc)
	 * @see com.mivorio.dev86290.app218177.AudioService#getRewindAction()
	 */
	@Override
	public final String getRewindAction() {
		return "com.mivorio.dev86290.app218177.soundboard.action.REWIND";
	}

	/* (non-Javadoc)
	 * @see com.mivorio.dev86290.app218177.AudioService#onSourceChanged(java.lang.String)
	 */
	@Override
	protected final void onSourceChanged(final String mediaSource) {
		// The soundboard does not do anything in response to track changes
	}
	
	/* (non-Javadoc)
	 * @see com.mivorio.dev86290.app218177.AudioService#onSourceProgress(java.lang.String, long)
	 */
	@Override
	protected final void onSourceProgress(final String mediaSource, final long progress) {
		// Do nothing
	}
	
	/* (non-Javadoc)
	 * @see com.mivorio.dev86290.app218177.AudioService#playFromStart(android.content.Intent)
	 */
	 @Override
	 final void playFromStart(final Intent intent) {
		 // When a sound is already playing and the controller can seek, it is first moved back to
		 // position 0, so a repeated play request restarts the current sound; otherwise the base
		 // playFromStart handles the request unchanged.
		 if (state == PlaybackState.Playing) {
			if (controller != null && controller.supports(PlayerCommand.SEEK_TO)) {
				controller.seek(0);
			}
		 }
		 
		 super.playFromStart(intent);
	 }
	 
	/* (non-Javadoc)
	 * @see com.mivorio.dev86290.app218177.AudioService#onPlaybackPause()
	 */
	@Override
	protected final void onPlaybackPause() {
		// Do Nothing
	}

	/* (non-Javadoc)
	 * @see com.mivorio.dev86290.app218177.AudioService#onPlaybackResume()
	 */
	@Override
	protected final void onPlaybackResume() {
		// Do nothing
	}

	/* (non-Javadoc)
	 * @see com.mivorio.dev86290.app218177.AudioService#onBind(android.content.Intent)
	 */
	@Override
	public IBinder onBind(final Intent intent) {
		// Each bind gets a new ServiceBinder wrapping this service.
		return new ServiceBinder(this);
	}
	
	/* (non-Javadoc)
	 * @see com.mivorio.dev86290.app218177.AudioService#onPrepared(android.media.MediaPlayer)
	 */
	@Override
	public void onPrepared(final MediaPlayer mp) {
		// Set and reflect playing state ...
		setState(PlaybackState.Playing);
		
		// Show playing notification ...
		updateNotification(getTrackName() + 
				" (" + getString(R.string.audio_notification_playing) + ")");
		// Called after updateNotification so that it runs on the text just set, which is the track
		// name followed by the playing label in brackets.
		refreshNotification();
	}
	
	/* (non-Javadoc)
	 * @see com.mivorio.dev86290.app218177.AudioService#onStartCommand(android.content.Intent, int, int)
	 */
	@Override
	public int onStartCommand(final Intent intent, final int flags, final int startId) {
		// Process command ...
		if (intent != null) {
			// A null intent is skipped, and an action that matches none of the branches is
			// ignored.
			final String action = intent.getAction();
			
			if (getPlayAction().equals(action)) {
				playFromStart(intent);
			} else if (getPauseAction().equals(action)) {
				pause(true);
			} else if (getSkipAction().equals(action)) {
				skip();
			} else if (getStopAction().equals(action)) {
				stop();
			} else if (getRewindAction().equals(action)) {
				rewind();
			} else if ("com.mivorio.dev86290.app218177.soundboard.action.URL".equals(action)) {
				playUrl(intent);
			} else if ("com.mivorio.dev86290.app218177.soundboard.action.PAUSE_IF_PLAYING".equals(action)) {
				pauseIfPlaying();
			} else if ("com.mivorio.dev86290.app218177.soundboard.action.PLAY_IF_PAUSED".equals(action)) {
				playIfPaused(intent);
			}
		}
		
		// START_NOT_STICKY tells the system not to recreate the service after killing it unless
		// new start intents are pending.
		return START_NOT_STICKY;
	}
	
	/* (non-Javadoc)
	 * @see com.mivorio.dev86290.app218177.AudioService#onBufferingStart()
	 */
	@Override
	protected final void onBufferingStart() {
		// Do nothing ...
	}	
	
	@Override
	final void requestAudioFocus() {
		// Focus is requested only when it is not already held and a helper exists. focusState
		// becomes Focused only when the request succeeds, so a denied request leaves the earlier
		// state. AUDIOFOCUS_GAIN_TRANSIENT_MAY_DUCK asks for short-lived focus during which other
		// audio may keep playing at a lower volume.
		if (focusState != AudioFocusState.Focused && audioFocusHelper != null
				&& audioFocusHelper.requestFocus(AudioManager.AUDIOFOCUS_GAIN_TRANSIENT_MAY_DUCK)) {
			focusState = AudioFocusState.Focused;
		}		
	}

	@Override
	protected final void onBufferingEnd() {
		// Do nothing
	}
}
