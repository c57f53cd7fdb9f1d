/*
 * Turns audio-service broadcasts into updates of the episode screen's play and pause buttons, seek
 * bar, time text and status line. STATE_CHANGED is applied only when it comes from player type 2
 * and concerns the track shown here; any other state broadcast resets progress and shows the play
 * button. Position updates are written both to the seek bar and to the cache, keyed by file, so
 * updateProgressFromCache can restore the position later.
 */
package com.mivorio.dev86290.app218177;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class Podcast2811_Episode$AudioServiceReceiver extends BroadcastReceiver {
  public Podcast2811_Episode$AudioServiceReceiver(Podcast2811_Episode episode) {
    this.episode = episode;
  }

  @Override
  public void onReceive(Context context, Intent intent) {
    String action = intent.getAction();
    if("com.mivorio.dev86290.app218177.broadcast.STATE_CHANGED".equals(action)) {
      String stateStr = intent.getStringExtra("com.mivorio.dev86290.app218177.extra.STATE");
      int playerType = intent.getIntExtra("com.mivorio.dev86290.app218177.extra.PLAYER_TYPE", 0);
      AudioItem currentItem = (AudioItem) intent.getParcelableExtra("com.mivorio.dev86290.app218177.extra.CURRENT_ITEM");
      // All four checks must pass. Player type 2 is what this activity puts in its PLAY and START
      // intents, the playlist's current index must equal the shown track, and the broadcast item
      // must be the same track as the playlist's current item.
      if(playerType == 2 && episode.playlist != null &&
          currentItem != null &&
          episode.playlist.getCurrentIndex() == episode.currentTrack &&
          AudioItem.isSameTrack(currentItem, episode.playlist.getCurrentItem())) {
        // stateStr must name a PlaybackState constant; valueOf throws on null or on an unknown
        // name.
        PlaybackState state = PlaybackState.valueOf(stateStr);
        episode.updatePlayPauseButtons((state == PlaybackState.Playing));
        if(state == PlaybackState.Playing) {
          episode.updateSeekBar();
          // While playing, updateSeekBar schedules progressUpdater and the ticker is stopped; the
          // ticker runs only in the Paused branch.
          episode.stopProgressTicker();
          episode.showStatus(episode.resolveState(episode.getCurrentUri(), CacheStatus.PLAYING));
        }
        else if(state == PlaybackState.Paused) {
          episode.startProgressTicker();
          episode.showStatus(CacheStatus.PAUSED);
        }
        else if(state == PlaybackState.Stopped) {
          episode.resetProgress();
          episode.stopProgressTicker();
          episode.showStatus(episode.resolveState(episode.getCurrentUri(), CacheStatus.STOPPED));
        }
        else if(state == PlaybackState.Preparing) {
          episode.stopProgressTicker();
          if(episode.playlist != null) {
            AudioItem preparingItem = episode.playlist.getItem(episode.currentTrack);
            // Buffering text is shown only for a remote item whose audio is not fully cached, or
            // when no cache service is bound.
            if(preparingItem != null &&
                preparingItem.isRemote() && (episode.audioCache == null || !episode.audioCache.isReady(preparingItem.getUri()))) {
              episode.showStatusMessage(episode.getString(R.string.buffering));
            }
          }
        } 
        if(state == PlaybackState.Playing) {
          episode.updateGotoItem();
        }
      } else {
        // A state change for another player or track means this screen is not the one playing, so
        // it returns to an idle look.
        episode.resetProgress();
        episode.updatePlayPauseButtons(false);
        episode.stopProgressTicker();
      }
    } else if("com.mivorio.dev86290.app218177.broadcast.POSITION_CHANGED".equals(action)) {
      String file = intent.getStringExtra("com.mivorio.dev86290.app218177.extra.FILE");
      if(episode.isCurrentFile(file)) {
         int pos = intent.getIntExtra("com.mivorio.dev86290.app218177.extra.SEEK_POSITION", 0);
         if(episode.getSeekBar() != null) {
           episode.seekBar.setProgress(pos);
           episode.setCurrentTime(FormatUtils.formatTime(pos));
         }
         // Saving each position keyed by file lets the seek bar show it again when the track is
         // reopened or playback restarts.
         if(episode.audioCache != null) episode.audioCache.putInt(file, pos);
      }
    } else if("com.mivorio.dev86290.app218177.broadcast.NOW_PLAYING_TEXT_CHANGED".equals(action)) {
      // ignored
    } else if("com.mivorio.dev86290.app218177.broadcast.TRACK_CHANGED".equals(action)) {
      int trackIndex = intent.getIntExtra("com.mivorio.dev86290.app218177.extra.TRACK_INDEX", -1);
      // Redrawing is skipped when the service is already on the shown track.
      if(trackIndex != episode.currentTrack) {
        episode.showTrack(trackIndex);
      }
    } else if("com.mivorio.dev86290.app218177.broadcast.ERROR".equals(action)) {
      // Errors are shown only while the audio service is bound.
      if(episode.audioService != null) episode.showStatus(CacheStatus.ERROR);
    }
  }
  final Podcast2811_Episode episode;
}
