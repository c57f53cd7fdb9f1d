/*
 * Applies seek bar drags on an episode screen. Only changes made by the user's touch act. They
 * seek the player when it is on this episode's track, show the new time, and store the position in
 * the audio cache when one is present.
 */
package com.mivorio.dev86290.app218177;

import android.widget.SeekBar;

final class SeekListener implements SeekBar.OnSeekBarChangeListener
{
    final Podcast2811_Episode episode;

    SeekListener(Podcast2811_Episode episode)
    {
        this.episode = episode;
    }
    
    @Override
    public final void onProgressChanged(SeekBar seekBar, int progress, boolean fromTouch)
    {
        boolean isSamePlaylist;
        boolean isCurrentTrack;
        if (fromTouch && episode.audioService != null)
        {
            isSamePlaylist = episode.playlist != null &&
                episode.playlist.isSamePlaylist(episode.audioService.getPlaylist());
            // The player seeks only when both the playlist and the track index match, so a drag
            // never moves a different track.
            isCurrentTrack = isSamePlaylist && episode.audioService.getCurrentIndex() == episode.currentTrack;
            if (isCurrentTrack)
                episode.audioService.seekTo(progress);
            episode.setCurrentTime(FormatUtils.formatTime(progress));
            if (episode.audioCache != null)
                episode.audioCache.putInt(episode.getCurrentUri(), progress);
        }
    }

    @Override
    public final void onStartTrackingTouch(SeekBar seekBar) {}
    @Override
    public final void onStopTrackingTouch(SeekBar seekBar) {}
}
