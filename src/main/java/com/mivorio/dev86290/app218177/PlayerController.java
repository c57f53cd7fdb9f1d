/*
 * Wraps a MediaPlayer for AudioService and tracks whether it has been prepared. Queries and the
 * seek on preparation check that flag, while start, pause, seek and setVolume pass straight to the
 * player.
 */
package com.mivorio.dev86290.app218177;

import android.media.MediaPlayer;

/**
 * AudioService's hold on one MediaPlayer, from its preparation to its release. Once the player is
 * prepared it seeks to startPosition (if above 0), starts, and only then tells the service through
 * onPrepared, so the service's onPrepared finds the sound already playing.
 */
final class PlayerController implements MediaPlayer.OnPreparedListener
{
    final AudioService service;
    final MediaPlayer player;
    /**
     * Where playback begins once prepared, in ms.
     */
    int startPosition;
    boolean prepared;

    PlayerController(AudioService service, MediaPlayer player, int startPosition)
    {
        this.service = service;
        this.player = player;
        this.startPosition = startPosition;
        // The listener is registered at construction, so the controller must exist before the
        // player is prepared.
        player.setOnPreparedListener(this);
    }

    @Override
    public final void onPrepared(MediaPlayer mp)
    {
        // Set before the seek check, because supports reads it.
        prepared = true;
        if (startPosition > 0 && supports(PlayerCommand.SEEK_TO))
            mp.seekTo(startPosition);
        mp.start();
        service.onPrepared(mp);
    }

    /**
     * Seeking needs a prepared player and a known length, which a live stream does not have.
     */
    final boolean supports(PlayerCommand command)
    {
        switch (command)
        {
            case SEEK_TO:
                // A duration of 0 or less refuses the seek.
                return prepared && player.getDuration() > 0;
            default:
                return false;
        }
    }

    final void seek(int position)
    {
        // Unlike onPrepared, this makes no supports check; callers ask supports first.
        player.seekTo(position);
    }

    final void start()
    {
        player.start();
    }

    final void pause()
    {
        player.pause();
    }

    /**
     * -1 until prepared.
     */
    final int getPosition()
    {
        return prepared ? player.getCurrentPosition() : -1;
    }

    /**
     * 0 until prepared.
     */
    final int getDuration()
    {
        return prepared ? player.getDuration() : 0;
    }

    final void setVolume(float volume)
    {
        player.setVolume(volume, volume);
    }

    final void release()
    {
        // Cleared first, so that getPosition and getDuration stop querying a released player and
        // return -1 and 0.
        prepared = false;
        player.release();
    }
}
