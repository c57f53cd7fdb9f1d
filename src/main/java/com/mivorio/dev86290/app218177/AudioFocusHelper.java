/*
 * Requests and gives up audio focus for the music stream with itself as the listener, and turns
 * the system's focus changes into AudioFocusCallback calls. requestFocus and abandonFocus return
 * true only when AudioManager answers AUDIOFOCUS_REQUEST_GRANTED.
 */
package com.mivorio.dev86290.app218177;

import android.content.Context;
import android.media.AudioManager;

public final class AudioFocusHelper implements AudioManager.OnAudioFocusChangeListener {
    AudioFocusCallback callback;
    AudioManager audioManager;

    public AudioFocusHelper(Context context, AudioFocusCallback audioFocusCallback) {
        audioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
        callback = audioFocusCallback;
    }

    public final boolean abandonFocus() {
        // Abandoning passes the same listener object that requestFocus registered, which is how
        // AudioManager pairs the two calls.
        return AudioManager.AUDIOFOCUS_REQUEST_GRANTED == audioManager.abandonAudioFocus(this);
    }

    /**
     * durationHint goes to AudioManager unchanged, e.g. AUDIOFOCUS_GAIN for long playback or
     * AUDIOFOCUS_GAIN_TRANSIENT for a short clip.
     */
    public final boolean requestFocus(int durationHint) {
        return AudioManager.AUDIOFOCUS_REQUEST_GRANTED
                == audioManager.requestAudioFocus(this, AudioManager.STREAM_MUSIC, durationHint);
    }

    @Override
    public final void onAudioFocusChange(int focusChange) {
        // With no callback set, every focus change is dropped.
        if (callback != null) {
            switch (focusChange) {
                // A transient loss where ducking is allowed passes true, the other losses pass
                // false, and any other value is ignored.
                case AudioManager.AUDIOFOCUS_LOSS_TRANSIENT_CAN_DUCK:
                    callback.onFocusLost(true);
                    break;
                case AudioManager.AUDIOFOCUS_LOSS_TRANSIENT:
                case AudioManager.AUDIOFOCUS_LOSS:
                    callback.onFocusLost(false);
                    break;
                case AudioManager.AUDIOFOCUS_GAIN:
                    callback.onFocusGained();
                    break;
            }
        }
    }
}
