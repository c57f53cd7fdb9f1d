/*
 * Makes the paused time blink by flipping the view between VISIBLE and INVISIBLE on each run. With
 * the ticker's 500 ms interval, the time shows for half a second and hides for half a second. A
 * null view is skipped.
 */
package com.mivorio.dev86290.app218177;

import android.view.View;

/**
 * Run by the episode's progress ticker while paused: toggles the current-time view on each run,
 * so the time blinks. stopProgressTicker makes it visible again.
 */
public class Podcast2811_Episode$TickerCallback implements Runnable {
  public Podcast2811_Episode$TickerCallback(Podcast2811_Episode episode) {
    this.episode = episode;
  }

  @Override
  public void run() {
    if(episode.currentTimeText != null) {
      episode.currentTimeText.setVisibility(
        episode.currentTimeText.getVisibility() == View.VISIBLE ? View.INVISIBLE : View.VISIBLE);
    }
  }
  final Podcast2811_Episode episode;
}
