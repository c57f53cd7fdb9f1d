/*
 * Hands each tap to startPlayback with the screen's playMode field, then records a Play event for
 * analytics. The event is sent on every tap, whether or not playback started.
 */
package com.mivorio.dev86290.app218177;

import android.view.View;

/**
 * The play button: plays the episode shown in the play mode the preferences chose.
 */
public class Podcast2811_Episode$PlayClickListener implements View.OnClickListener {
  public Podcast2811_Episode$PlayClickListener(Podcast2811_Episode episode) {
    this.episode = episode;
  }

  @Override
  public void onClick(View view) {
    episode.startPlayback(episode.playMode);
    Analytics.trackEvent("Podcast Episode", "Play", "Podcast2811");
  }
  final Podcast2811_Episode episode;
}
