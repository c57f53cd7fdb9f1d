/*
 * Callback for focus changes: a loss, with whether ducking is allowed, or a regain.
 */
package com.mivorio.dev86290.app218177;

public interface AudioFocusCallback {
    void onFocusLost(boolean canDuck);

    void onFocusGained();
}
