/*
 * Relays cache-service broadcasts to the episode screen it was built with. It acts only when the
 * broadcast names the track that screen currently shows, so events for other episodes are dropped.
 * Each branch reads the URI or file-name extra and compares it with getCurrentUri, then refreshes
 * the status line, the download progress bar and the download menu on the episode. A finished or
 * already-cached download can also record PLAYING or DOWNLOADED state in the cache and, when
 * AUTOPLAY is set, start the audio service. Every read and write goes through the episode's
 * package-visible fields, so those views and service references may be null when a broadcast
 * arrives, and each use checks for that.
 */
package com.mivorio.dev86290.app218177;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.Toast;

public class Podcast2811_Episode$AudioCacheServiceReceiver extends BroadcastReceiver {
  public Podcast2811_Episode$AudioCacheServiceReceiver(Podcast2811_Episode episode) {
    this.episode = episode;
  }
  
  @Override
  public void onReceive(Context context, Intent intent) {
    String action = intent.getAction();
    if("com.mivorio.dev86290.app218177.AudioCache.broadcast.LOADED".equals(action)) {
      String fileName = intent.getStringExtra("com.mivorio.dev86290.app218177.extra.FILENAME");
      // The name matched here is the same one onStop passes to saveCache, so only loads of this
      // podcast's cache file refresh the menu.
      if(fileName != null && fileName.equals("Podcast2811_cache.dat")) {
        episode.updateDownloadMenu();
      }
    } else if("com.mivorio.dev86290.app218177.AudioCache.broadcast.DOWNLOADING".equals(action)) {
      String uri = intent.getStringExtra("com.mivorio.dev86290.app218177.extra.FROM_URI");
      // getCurrentUri returns "" when no track is shown, so the non-empty check keeps an empty
      // extra from matching that empty value.
      if(uri != null && uri.length() > 0) {
        if(uri.equals(episode.getCurrentUri())) episode.updateDownloadMenu();
      }
    } else if("com.mivorio.dev86290.app218177.AudioCache.broadcast.DOWNLOADED".equals(action) ||
        "com.mivorio.dev86290.app218177.AudioCache.broadcast.ALREADY_IN_CACHE".equals(action)) {
      String uri = intent.getStringExtra("com.mivorio.dev86290.app218177.extra.FROM_URI");
      if(uri != null && uri.length() > 0) {
        if(uri.equals(episode.getCurrentUri())) {
          // The progress bar is looked up lazily and kept on the episode; a layout without it
          // leaves the field null and the hide step is skipped.
          if(episode.downloadProgress == null) episode.downloadProgress =
            (ProgressBar) episode.findViewById(R.id.download_progress);
          if(episode.downloadProgress != null) episode.downloadProgress.setVisibility(View.GONE);
          episode.updateDownloadMenu();
          // AUTOPLAY defaults to false, so a broadcast without the extra only marks the item as
          // downloaded.
          boolean autoPlay = intent.getBooleanExtra("com.mivorio.dev86290.app218177.extra.AUTOPLAY", false);
          if(autoPlay) {
            Intent newIntent = new Intent("com.mivorio.dev86290.app218177.audio.action.PLAY", null, episode.getApplicationContext(),
              AudioService.class);
            episode.showStatus(CacheStatus.PLAYING);
            if(uri != null && episode.audioCache != null && episode.playlist != null) {
              int trackPos = -1;
              // The service position is used only while a service is bound; with no service
              // trackPos stays -1 and putState records just the state instead of putItem.
              if(episode.audioService != null) trackPos = episode.audioService.getPosition();
              if(trackPos != -1) episode.audioCache.putItem(uri, trackPos, CacheStatus.PLAYING);
              else episode.audioCache.putState(uri, CacheStatus.PLAYING);
            }
            newIntent.putExtra("com.mivorio.dev86290.app218177.extra.TRACK_INDEX", episode.currentTrack);
            // Player type 2 is the value the service receiver accepts in STATE_CHANGED, so the
            // state broadcasts that follow this PLAY are applied to this screen.
            newIntent.putExtra("com.mivorio.dev86290.app218177.extra.PLAYER_TYPE", 2);
            episode.startAudioService(newIntent);
          } else {
            episode.showStatus(CacheStatus.DOWNLOADED);
            if(uri != null && episode.audioCache != null &&
                episode.playlist != null) {
              int trackPos = -1;
              if(episode.audioService != null) trackPos = episode.audioService.getPosition();
              if(trackPos != -1) episode.audioCache.putItem(uri, trackPos,
                CacheStatus.DOWNLOADED);
              else episode.audioCache.putState(uri, CacheStatus.DOWNLOADED);
            }
          }
        }
      }
    } else if("com.mivorio.dev86290.app218177.AudioCache.broadcast.DELETED".equals(action)) {
      String uri = intent.getStringExtra("com.mivorio.dev86290.app218177.extra.FROM_URI");
      if(uri != null && uri.length() > 0) {
        if(uri.equals(episode.getCurrentUri())) {
          episode.showStatusMessage(context.getString(R.string.status_deleted));
          if(episode.handler != null) {
            // After 4.5 seconds the status line falls back to the cached state. The URI is read
            // again when the runnable runs, so if the user has moved to another track by then,
            // that track's state is shown.
            episode.handler.postDelayed(new Runnable() {
              @Override
              public void run() {
                episode.updateStatusFor(episode.getCurrentUri());
              }
            }, 4500L);
          }
          Toast.makeText(episode, context.getString(R.string.downloaded_file_deleted),
            Toast.LENGTH_LONG).show();          
        }
      }
    } else if("com.mivorio.dev86290.app218177.AudioCache.broadcast.CANCELLED".equals(action)) {
      String uri = intent.getStringExtra("com.mivorio.dev86290.app218177.extra.FROM_URI");
      if(uri != null && uri.length() > 0) {
        if(uri.equals(episode.getCurrentUri())) {
          episode.showStatus(CacheStatus.CANCELLED);
          episode.updateDownloadMenu();
        }
      }
    } else if("com.mivorio.dev86290.app218177.AudioCache.broadcast.ERROR".equals(action)) {
      // The service names the file of an ERROR under FILE, as for STATUS_CHANGE.
      String uri = intent.getStringExtra("com.mivorio.dev86290.app218177.extra.FILE");
      if(uri != null && uri.length() > 0) {
        if(uri.equals(episode.getCurrentUri())) {
          String message = intent.getStringExtra("com.mivorio.dev86290.app218177.extra.ERROR_MESSAGE");
          if(message != null && message.length() > 0)
            episode.showStatusMessage(context.getString(R.string.error_message, message));
          else episode.showStatus(CacheStatus.ERROR);
          episode.updateDownloadMenu();
        }
      }
    } else if("com.mivorio.dev86290.app218177.AudioCache.broadcast.STATUS_CHANGE".equals(action)) {
      String uri = intent.getStringExtra("com.mivorio.dev86290.app218177.extra.FILE");
      if(uri != null && uri.length() > 0) {
        if(uri.equals(episode.getCurrentUri())) {
          String statusStr = intent.getStringExtra("com.mivorio.dev86290.app218177.extra.STATUS");
          if(statusStr != null) {
            // valueOf throws IllegalArgumentException when the string is not the exact name of a
            // CacheStatus constant, so the service must send constant names.
            CacheStatus status = CacheStatus.valueOf(statusStr);
            episode.showStatus(status);
            episode.updateDownloadMenu();
          }
        }
      }
    }
  }
  final Podcast2811_Episode episode;
}
