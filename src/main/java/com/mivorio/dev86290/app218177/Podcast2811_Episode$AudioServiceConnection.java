/*
 * Links the episode screen to the audio service. The callbacks write the screen's audioService and
 * audioServiceBound fields directly, and the rest of the screen reads them to decide whether it
 * can use the service. Disconnecting clears both together, so a null service is never marked as
 * bound.
 */
package com.mivorio.dev86290.app218177;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

/**
 * Keeps the episode screen's audioService while bound. On connecting, the episode is drawn again
 * so its buttons, seek bar and status show the service's state without waiting for a broadcast.
 */
public class Podcast2811_Episode$AudioServiceConnection implements ServiceConnection {
  public Podcast2811_Episode$AudioServiceConnection(Podcast2811_Episode episode) {
    this.episode = episode;
  }

  @Override
  public void onServiceConnected(ComponentName name, IBinder service) {
    // The binder must be a ServiceBinder wrapping an AudioService, or the cast throws.
    episode.audioService = (AudioService) ((ServiceBinder) service).getService();
    episode.audioServiceBound = true;
    // With a track chosen, showTrack redraws it fully; without one, only the seek bar is brought
    // up to date.
    if(episode.playlist != null && episode.currentTrack != -1) episode.showTrack(episode.currentTrack);
    else episode.updateSeekBar();
    // Makes the options menu get prepared again, now that the service is available.
    episode.invalidateOptionsMenu();
  }

  @Override
  public void onServiceDisconnected(ComponentName name) {
    episode.audioServiceBound = false;
    episode.audioService = null;
  }
  final Podcast2811_Episode episode;
}
