/*
 * Polls the audio service through the seek bar's message queue to keep the episode screen's seek
 * bar and time in step. It acts only when the service's playlist and index match the screen's, so
 * another episode playing leaves this screen as it is. It stops posting itself once the service is
 * no longer playing.
 */
package com.mivorio.dev86290.app218177;

import android.text.format.DateUtils;

/**
 * Moves the seek bar and current time to the service's position, and runs again a second later
 * while the service plays the episode shown. updateSeekBar posts it first.
 */
public class Podcast2811_Episode$ProgressRunnable implements Runnable {
  public Podcast2811_Episode$ProgressRunnable(Podcast2811_Episode episode) {
    this.episode = episode;
  }

  @Override
  public void run() {
    AudioService audioService = episode.audioService;
    if(audioService != null && episode.getSeekBar() != null && episode.playlist != null &&
        episode.playlist.isSamePlaylist(audioService.getPlaylist()) &&
        audioService.getCurrentIndex() == episode.currentTrack) {
      int pos = audioService.getPosition();
      // A position of 0 or less leaves the bar and the time text as they were.
      if(pos > 0) {
        episode.seekBar.setProgress(pos);
        episode.setCurrentTime(FormatUtils.formatTime(pos));
      }
      // A second post is removed first, so only one update runs at a time.
      episode.seekBar.removeCallbacks(episode.progressUpdater);
      if(audioService.isPlaying()) episode.seekBar.postDelayed(episode.progressUpdater, DateUtils.SECOND_IN_MILLIS);
    }
  }
  final Podcast2811_Episode episode;
}
