/*
 * Keeps no state of its own and hands each tap to the screen's pausePlayback, which makes the
 * decision.
 */
package com.mivorio.dev86290.app218177;

import android.view.View;

/**
 * The pause button: pauses the service when it is on the episode shown.
 */
public class Podcast2811_Episode$PauseClickListener implements View.OnClickListener {
  public Podcast2811_Episode$PauseClickListener(Podcast2811_Episode episode) {
    this.episode = episode;
  }

  @Override
  public void onClick(View view) {
    episode.pausePlayback();
  }
  final Podcast2811_Episode episode;
}
