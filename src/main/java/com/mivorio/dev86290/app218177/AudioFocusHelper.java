package com.mivorio.dev86290.app218177;

import android.content.Context;
import android.media.AudioManager;

public final class AudioFocusHelper implements AudioManager.OnAudioFocusChangeListener {
    AudioFocusCallback callback;
    AudioManager audioManager;

    public AudioFocusHelper(Context context, AudioFocusCallback audioFocusCallback) {
        // "audio" is Context.AUDIO_SERVICE.
        audioManager = (AudioManager) context.getSystemService("audio");
        callback = audioFocusCallback;
    }

    public final boolean abandonFocus() {
        // 1 is AudioManager.AUDIOFOCUS_REQUEST_GRANTED, for both abandon and request.
        return 1 == audioManager.abandonAudioFocus(this);
    }

    public final boolean requestFocus(int durationHint) {
        // Stream 3 is AudioManager.STREAM_MUSIC.
        return 1 == audioManager.requestAudioFocus(this, 3, durationHint);
    }

    @Override
    public final void onAudioFocusChange(int focusChange) {
        if (callback != null) {
            switch (focusChange) {
                // -3 is a transient loss where ducking is allowed, and it passes true. -2 and -1
                // pass false, 1 reports a gain, and any other value is ignored.
                case -3:
                    callback.onFocusLost(true);
                    break;
                case -2:
                case -1:
                    callback.onFocusLost(false);
                    break;
                case 1:
                    callback.onFocusGained();
                    break;
            }
        }
    }
}
