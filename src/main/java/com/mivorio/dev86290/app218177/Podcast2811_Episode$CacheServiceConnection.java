/*
 * Links the episode screen to the audio cache service and keeps it in the screen's audioCache and
 * cacheServiceBound fields. Disconnecting clears both. On connecting, it asks the cache to load
 * its file once per screen, refreshes the status and seek bar of the episode shown, and updates
 * the download menu.
 */
package com.mivorio.dev86290.app218177;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

/**
 * Keeps the episode screen's audioCache while bound. The cache file is the one the list loads;
 * asking for it again when it is already loaded does nothing.
 */
public class Podcast2811_Episode$CacheServiceConnection implements ServiceConnection {
  public Podcast2811_Episode$CacheServiceConnection(Podcast2811_Episode episode) {
    this.episode = episode;
  }

  @Override
  public void onServiceConnected(ComponentName name, IBinder service) {
    // The binder must be a ServiceBinder wrapping an AudioCacheService, or the cast throws.
    AudioCacheService cacheService = (AudioCacheService) ((ServiceBinder) service).getService();
    episode.audioCache = cacheService;
    episode.cacheServiceBound = true;
    // cacheInitialized belongs to the screen, so later connections of the same screen skip the
    // load request.
    if(!episode.cacheInitialized) {
      cacheService.requestLoad("Podcast2811_cache.dat");
      episode.cacheInitialized = true;
    }
    // The status and saved position of the episode shown come from the cache.
    if(episode.playlist != null && episode.currentTrack != -1) {
      episode.updateStatusFor(episode.getCurrentUri());
      episode.updateSeekBar();
    }
    // Runs even when no episode is shown.
    episode.updateDownloadMenu();
  }

  @Override
  public void onServiceDisconnected(ComponentName name) {
    episode.cacheServiceBound = false;
    episode.audioCache = null;
  }
  final Podcast2811_Episode episode;
}
