/*
 * Shows one podcast episode from the loaded playlist and lets the user play, stream, pause, stop,
 * rewind, download, cancel or delete it. onStart binds the audio and cache services and registers
 * three broadcast receivers. onStop saves the cache, unbinds both services and unregisters the
 * receivers. The receivers and service connections call back into the package-visible methods
 * here. showTrack is the central redraw: it sets currentTrack, fills the text views, then restores
 * status, seek position and menu state from the cache and the audio service. Seek bar, status line
 * and menu visibility are all rebuilt from shared state (playlist, currentTrack, audioService,
 * audioCache), any of which may be null while a service is not yet bound.
 */
package com.mivorio.dev86290.app218177;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.graphics.Color;
import android.media.AudioManager;
import android.os.Bundle;
import android.os.Handler;
import android.text.format.DateUtils;
import android.view.ContextMenu;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import com.actionbarsherlock.app.ActionBar;
import com.actionbarsherlock.app.SherlockActivity;
import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuInflater;
import com.actionbarsherlock.view.MenuItem;
import com.actionbarsherlock.widget.ShareActionProvider;

import java.util.Date;

public class Podcast2811_Episode extends SherlockActivity {
  /**
   * Gates the download entries in both the context menu and onPrepareOptionsMenu.
   */
  private static boolean downloadsEnabled = true;
  private TextView statusText;
  /**
   * Package-visible so the receivers can write to it; onStop sets it to null, and getSeekBar or
   * updateSeekBar look it up again.
   */
  SeekBar seekBar;
  private TextView totalTimeText;
  TextView currentTimeText;
  ProgressBar downloadProgress;
  /**
   * Stays -1 until onCreate looks up the index for this screen; it feeds the action bar title and
   * the analytics label.
   */
  int activityIndex = -1;
  /**
   * Index into playlist of the track shown here, or -1 when none; it is saved under "Track" across
   * recreation.
   */
  int currentTrack = -1;
  private boolean shareEnabled = false;
  private ImageView frostingView;
  private ImageButton playButton;
  private ImageButton pauseButton;
  private View buttonsView;
  Playlist playlist;
  private MenuItem gotoCurrentTrackItem;
  private MenuItem downloadItem;
  private MenuItem cancelDownloadItem;
  private MenuItem deleteItem;
  AudioService audioService;
  boolean audioServiceBound;
  AudioCacheService audioCache;
  boolean cacheServiceBound;
  boolean cacheInitialized;
  private Podcast2811_Episode$AudioServiceReceiver audioServiceReceiver;
  private Podcast2811_Episode$FileDownloaderReceiver fileDownloaderReceiver;
  private Podcast2811_Episode$AudioCacheServiceReceiver audioCacheReceiver;
  private boolean audioBindPending; // set to true while waiting for audioService connection
  private boolean cacheBindPending;
  PlayMode playMode = PlayMode.STREAM;
  /**
   * Created with the activity, so its delayed callbacks run on the looper of the thread that
   * builds the activity, which is the main thread.
   */
  final Handler handler = new Handler();
  private Podcast2811_Episode$PlayClickListener playClickListener = new Podcast2811_Episode$PlayClickListener(this);
  private Podcast2811_Episode$PauseClickListener pauseClickListener = new Podcast2811_Episode$PauseClickListener(this);
  private ServiceConnection audioConnection = new Podcast2811_Episode$AudioServiceConnection(this);
  private ServiceConnection cacheConnection = new Podcast2811_Episode$CacheServiceConnection(this);
  private static HomeUpHelper homeUpHelper = new HomeUpHelper();
  private ProgressTicker progressTicker = new ProgressTicker(new Podcast2811_Episode$TickerCallback(this));
  Runnable progressUpdater = new Podcast2811_Episode$ProgressRunnable(this);
  
  /**
   * Lazily caches the seek bar; it returns null when the layout has none, so callers check the
   * result before using the field.
   */
  final SeekBar getSeekBar() {
    if(seekBar == null) {
      seekBar = (SeekBar) findViewById(R.id.seekbar);
    }
    return seekBar;
  }
  
  /**
   * Prefers the cache's stored state and falls back to defaultState only when that state is NONE
   * or no cache is bound. For example, a DOWNLOADED item still reports DOWNLOADED while playing,
   * while an item the cache does not know reports the given PLAYING.
   */
  final CacheStatus resolveState(String uri, CacheStatus defaultState) {
    CacheStatus state = CacheStatus.NONE;
    if(audioCache != null) state = audioCache.getState(uri);
    if(state == CacheStatus.NONE) state = defaultState;
    return state;
  }
  
  /**
   * An index the playlist has no item for is ignored, leaving currentTrack and the views
   * unchanged.
   */
  void showTrack(int track) {
    if(playlist != null) {
      AudioItem audioItem = playlist.getItem(track);
      if(audioItem != null) {
        currentTrack = track;
        String titleText = audioItem.getTitle();
        String descriptionText = audioItem.getDescription();
        String dateText = "";
        if(audioItem.getPubDate() != null && audioItem.getPubDate().length() > 0) {
          // A parsed date becomes a relative span at minute granularity with abbreviated wording;
          // an unparseable string is shown as it came.
          Date itemPubDate = DateParser.parse(audioItem.getPubDate());
          Date nowDate = new Date();
          if(itemPubDate != null) {
            dateText = DateUtils.getRelativeTimeSpanString(itemPubDate.getTime(),
              nowDate.getTime(), DateUtils.MINUTE_IN_MILLIS, DateUtils.FORMAT_ABBREV_RELATIVE | DateUtils.FORMAT_ABBREV_MONTH).toString();          
          } else {
            dateText = audioItem.getPubDate();
          }
        }
        TextView titleView = (TextView) findViewById(R.id.title_text);
        if(titleView != null) titleView.setText(titleText);
        TextView trackView = (TextView) findViewById(R.id.track_text);
        String trackText = null;
        if(currentTrack != -1 && playlist != null) {
          // Shown 1-based: index 0 in a 5-item playlist passes 1 and 5 to x_of_y.
          trackText = getString(R.string.x_of_y, currentTrack + 1, playlist.size());
          if(trackView != null) {
            trackView.setText(trackText);
            trackView.setVisibility(View.VISIBLE);
          }
        } else if(trackView != null) trackView.setVisibility(View.GONE);
        TextView dateView = (TextView) findViewById(R.id.date_text);
        if(dateText != null && dateText.length() > 0) {
          if(dateView != null) {
            dateView.setText(dateText);
            dateView.setVisibility(View.VISIBLE);
          }
        } else if(dateView != null) dateView.setVisibility(View.GONE);
        TextView descriptionView = (TextView) findViewById(R.id.description_text);
        if(descriptionView != null) {
          if(descriptionText != null) descriptionView.setText(descriptionText);
          else descriptionView.setText(getString(R.string.no_description));
        }
        TextView artistHeadingView = (TextView) findViewById(R.id.artist_heading);
        View artistLineView = findViewById(R.id.artist_line);
        TextView artistView = (TextView) findViewById(R.id.artist_text);
        // With artistText empty, the branch below hides the heading, divider and text.
        String artistText = "";
        if(artistText.length() > 0) {
          if(artistHeadingView != null) artistHeadingView.setVisibility(View.VISIBLE);
          if(artistLineView != null) artistLineView.setVisibility(View.VISIBLE);
          if(artistView != null) {
            artistView.setText(artistText);
            artistView.setVisibility(View.VISIBLE);
          }
        } else {
          if(artistHeadingView != null) artistHeadingView.setVisibility(View.GONE);
          if(artistLineView != null) artistLineView.setVisibility(View.GONE);
          if(artistView != null) artistView.setVisibility(View.GONE);
        }
        // Status and seek position come from the cache first; the service state handled below may
        // then overwrite them.
        updateStatusFor(audioItem.getUri());
        updateProgressFromCache(audioItem.getUri());
        if(audioItem.getDurationSeconds() > 0) {
          setTotalTime(FormatUtils.formatDuration(audioItem.getDurationSeconds()));
          // The seek bar works in milliseconds: a 90-second item gives a maximum of 90000,
          // matching the millisecond positions formatted elsewhere with formatTime.
          if(getSeekBar() != null) seekBar.setMax(audioItem.getDurationSeconds() * 1000);
        }
        updateGotoItem();
        updateDownloadMenu();
        // Same state handling as STATE_CHANGED in the service receiver, so a freshly shown track
        // reflects what the service is doing without waiting for a broadcast.
        if(audioService != null) {
          updatePlayPauseButtons(audioService.isPlaying());
          PlaybackState state = audioService.getPlaybackState();
          if(state == PlaybackState.Playing) {
            updateSeekBar();
            stopProgressTicker();
            showStatus(resolveState(getCurrentUri(), CacheStatus.PLAYING));
          }
          else if(state == PlaybackState.Paused) {
            startProgressTicker();
            showStatus(CacheStatus.PAUSED);
          }
          else if(state == PlaybackState.Stopped) {
            resetProgress();
            stopProgressTicker();
            showStatus(resolveState(getCurrentUri(), CacheStatus.STOPPED));
          }
          else if(state == PlaybackState.Preparing) {
            stopProgressTicker();
            if(playlist != null) {
              AudioItem preparingItem = playlist.getItem(currentTrack);
              if(preparingItem != null &&
                  preparingItem.isRemote() && (audioCache == null || !audioCache.isReady(preparingItem.getUri()))) {
                showStatusMessage(getString(R.string.buffering));
              }
            }
          }
        }
        Analytics.trackEvent("Podcast (" + ActionBarHelper.getActivityTitle(this, activityIndex) + ")", "Show Track", titleText);
      }
    }
  }
  
  /**
   * startService keeps the service running independently of the binding. The bind happens only
   * once, with audioBindPending marking that the connection callback has not come yet. When
   * already bound, the seek bar is refreshed right away instead.
   */
  void startAudioService(Intent intent) {
    startService(intent);
    if(!audioServiceBound) {
      audioBindPending = true;
      bindService(intent, audioConnection, Context.BIND_AUTO_CREATE);
    } else {
      updateSeekBar();
    }
  }
  
  /**
   * Skips an id already present in the menu, so no entry appears twice.
   */
  private static void addMenuItem(ContextMenu menu, int id, int labelResourceId) {
    if(menu.findItem(id) == null) {
      menu.add(Menu.NONE, id, Menu.NONE, labelResourceId);
    }
  }
  
  /**
   * STOPPED and READY clear the status line instead of showing a label.
   */
  void showStatus(CacheStatus status) {
    if(statusText == null) statusText = (TextView) findViewById(R.id.status_text);
    if(statusText != null) {
      if(status != CacheStatus.STOPPED && status != CacheStatus.READY) {
        statusText.setText(status.getLabel(this));
      } else {
        statusText.setText("");
      }
    }
  }
  
  /**
   * Picks one path from the item type and the cache. Local or directly playable items play at
   * once, and non-cacheable or non-remote items do nothing. A fully cached item plays from cache.
   * Otherwise STREAM mode streams, and any other mode starts a download with autoplay. Each play
   * path sends PLAYER_TYPE 2 and the seek bar position as SEEK_TO, and stores that position in the
   * cache when a cache is bound.
   */
  void startPlayback(PlayMode mode) {
    if(playlist != null && playlist.isValidIndex(currentTrack)) {
      if(audioService != null) {
        // The bound service is handed this playlist before the PLAY intent names TRACK_INDEX
        // within it.
        audioService.setPlaylist(playlist);
        audioService.refresh();
        audioService.setUsingPlaylist(true);
      }
      AudioItem audioItem = playlist.getItem(currentTrack);
      if(audioItem != null) {
        if(audioItem.isLocalFile() || audioItem.isPlayableDirectly()) {
          Intent intent = new Intent("com.mivorio.dev86290.app218177.audio.action.PLAY", null, getApplicationContext(),
            AudioService.class);
          intent.putExtra("com.mivorio.dev86290.app218177.extra.TRACK_INDEX", currentTrack);
          intent.putExtra("com.mivorio.dev86290.app218177.extra.PLAYER_TYPE", 2);
          int seekTo = getSeekProgress();
          intent.putExtra("com.mivorio.dev86290.app218177.extra.SEEK_TO", seekTo);
          if(audioCache != null) audioCache.putInt(audioItem.getUri(), seekTo);
          showStatus(CacheStatus.PLAYING);
          startAudioService(intent);
        } else if(!audioItem.isCacheable() || !audioItem.isRemote()) {
        } else if(audioCache != null) {
          if(audioCache.isReady(audioItem.getUri())) {
            Intent intent = new Intent("com.mivorio.dev86290.app218177.audio.action.PLAY", null, getApplicationContext(),
              AudioService.class);
            intent.putExtra("com.mivorio.dev86290.app218177.extra.TRACK_INDEX", currentTrack);
            intent.putExtra("com.mivorio.dev86290.app218177.extra.PLAYER_TYPE", 2);
            int seekTo = getSeekProgress();
            intent.putExtra("com.mivorio.dev86290.app218177.extra.SEEK_TO", seekTo);
            audioCache.putInt(audioItem.getUri(), seekTo);
            // The status reads STREAMING when the service is already streaming this file, and
            // PLAYING otherwise.
            if(audioService != null && isCurrentFile(audioService.getCurrentItem().getUri()) && audioService.isStreaming()) {
              showStatus(CacheStatus.STREAMING);
            } else showStatus(CacheStatus.PLAYING);
            startAudioService(intent);
          } else if(mode == PlayMode.STREAM) {
            Intent intent = new Intent("com.mivorio.dev86290.app218177.audio.action.PLAY", null, getApplicationContext(),
              AudioService.class);
            intent.putExtra("com.mivorio.dev86290.app218177.extra.TRACK_INDEX", currentTrack);
            intent.putExtra("com.mivorio.dev86290.app218177.extra.PLAYER_TYPE", 2);
            int seekTo = getSeekProgress();
            intent.putExtra("com.mivorio.dev86290.app218177.extra.SEEK_TO", seekTo);
            audioCache.putInt(audioItem.getUri(), seekTo);
            // The reverse case: the status reads PLAYING when the service already plays this file
            // locally, and STREAMING otherwise.
            if(audioService != null && isCurrentFile(audioService.getCurrentItem().getUri()) && audioService.isPlayingLocal()) {
              showStatus(CacheStatus.PLAYING);
            } else showStatus(CacheStatus.STREAMING);
            startAudioService(intent);
          } else {
            String uri = audioItem.getUri();
            // No download starts while the item is QUEUED, DOWNLOADING, DOWNLOADED or PLAYING, as
            // decided by canStartDownload.
            if(uri != null && uri.length() > 0 && canStartDownload(audioItem.getUri())) {
              if(NetworkUtil.isExternalStorageAvailable()) {
                audioCache.putInt(audioItem.getUri(), getSeekProgress());
                // The third argument matches the AUTOPLAY extra: the download-and-play entry
                // passes true, and its fallback intent sets AUTOPLAY true, so the finished
                // download starts playback through the cache receiver.
                if(!audioCache.startDownload(uri, false, true)) {
                  Toast.makeText(this, R.string.error_unable_to_start_download,
                    Toast.LENGTH_LONG).show();                    
                }
              } else {
                Toast.makeText(this, R.string.error_external_storage_not_available,
                  Toast.LENGTH_LONG).show();
              }
            }
          }
        } else {
          Toast.makeText(this, R.string.error_unable_to_access_cache,
            Toast.LENGTH_LONG).show();
        }
      }
    }
  }
  
  /**
   * One flag drives three views: the container's click listener and the visibility of the two
   * buttons, so only one of play or pause is visible when both exist.
   */
  void updatePlayPauseButtons(boolean showPause) {
    if(playButton == null) playButton = (ImageButton) findViewById(R.id.play);
    if(pauseButton == null) pauseButton = (ImageButton) findViewById(R.id.pause);
    if(buttonsView == null) buttonsView = findViewById(R.id.buttons);
    if(buttonsView != null) {
      buttonsView.setOnClickListener(showPause ? pauseClickListener : playClickListener);
    }
    if(playButton != null) playButton.setVisibility(showPause ? View.GONE : View.VISIBLE);
    if(pauseButton != null) pauseButton.setVisibility(showPause ? View.VISIBLE : View.GONE);
  }
  
  /**
   * True only with a bound cache and a state outside QUEUED, DOWNLOADING, DOWNLOADED and PLAYING;
   * with no cache it is false.
   */
  private boolean canStartDownload(String uri) {
    boolean result = false;
    if(audioCache != null) {
      CacheStatus state = audioCache.getState(uri);
      if(state == CacheStatus.QUEUED || state == CacheStatus.DOWNLOADING ||
          state == CacheStatus.DOWNLOADED || state == CacheStatus.PLAYING) {
        // do nothing
      } else result = true;
    }
    return result;
  }
  
  /**
   * True when the service holds the same playlist, whichever track it is on.
   */
  private boolean isServiceOnPlaylist() {
    return audioService != null && playlist != null && playlist.isSamePlaylist(audioService.getPlaylist());
  }
  
  private boolean isDownloadingOrQueued(String uri) {
    boolean result = false;
    if(audioCache != null) {
      CacheStatus state = audioCache.getState(uri);
      if(state == CacheStatus.QUEUED || state == CacheStatus.DOWNLOADING) {
        result = true;
      }
    }
    return result;
  }
  
  /**
   * Like isServiceOnPlaylist, but also requires the service to be on the track shown here.
   */
  private boolean isCurrentTrackActive() {
    return audioService != null && playlist != null &&
      playlist.isSamePlaylist(audioService.getPlaylist()) && audioService.getCurrentIndex() == currentTrack;
  }
  
  /**
   * A null or empty uri never matches, so the "" returned with no shown track never counts as
   * current.
   */
  final boolean isCurrentFile(String uri) {
    return (uri != null && uri.length() > 0 && uri.equals(getCurrentUri()));
  }

  /**
   * Same test as isCurrentTrackActive. It stores PAUSED in the cache before sending PAUSE, so
   * resolveState and the menus see the new state.
   */
  final void pausePlayback() {
    boolean isActive = audioService != null && playlist != null && (playlist.isSamePlaylist(audioService.getPlaylist()) && audioService.getCurrentIndex() == currentTrack);
    if(isActive) {
      if(audioCache != null) audioCache.putState(getCurrentUri(), CacheStatus.PAUSED);
      startService(new Intent("com.mivorio.dev86290.app218177.audio.action.PAUSE", null,
        getApplicationContext(), AudioService.class));
    }
  }
  
  final void showStatusMessage(String message) {
    if(statusText == null) statusText = (TextView) findViewById(R.id.status_text);
    if(statusText != null) statusText.setText(message);
  }
  
  /**
   * Falls back to 0, the start of the track, when there is no seek bar.
   */
  private int getSeekProgress() {
    int seekTo = 0;
    if(getSeekBar() != null) {
      seekTo = seekBar.getProgress();
    }
    return seekTo;
  }
  
  /**
   * Does nothing without a bound cache, leaving the current status text.
   */
  final void updateStatusFor(String uri) {
    if(audioCache != null) {
      showStatus(audioCache.getState(uri));
    }
  }
  
  /**
   * Returns "" when there is no playlist or no valid track.
   */
  final String getCurrentUri() {
    String uri = "";
    if(playlist != null && playlist.isValidIndex(currentTrack)) uri = playlist.getItem(currentTrack).getUri();
    return uri;
  }
  
  /**
   * A stored position of 0 or less leaves the seek bar and time text as they are.
   */
  final void updateProgressFromCache(String uri) {
    if(audioCache != null) {
      int seekPos = audioCache.getInt(uri);
      if(seekPos > 0 && getSeekBar() != null) {
        seekBar.setProgress(seekPos);
        setCurrentTime(FormatUtils.formatTime(seekPos));
      }
    }
  }
  
  /**
   * Visible only when the service is on this playlist and the playlist's current index differs
   * from the shown track. The menu is invalidated only when that visibility changes.
   */
  final void updateGotoItem() {
    if(gotoCurrentTrackItem != null) {
      boolean wasVisible = gotoCurrentTrackItem.isVisible();
      boolean show = (audioService != null && currentTrack != -1 && isServiceOnPlaylist() && playlist != null &&
        playlist.getCurrentIndex() != currentTrack);
      if(wasVisible != show) {
        gotoCurrentTrackItem.setVisible(show);
        invalidateOptionsMenu();
      }
    }
  }
  
  private void setTotalTime(String text) {
    if(totalTimeText == null) totalTimeText = (TextView) findViewById(R.id.time_total);
    if(totalTimeText != null) totalTimeText.setText(text);
  }
  
  /**
   * Recomputes the three download entries from the cache and invalidates the menu only if one of
   * them changed, so repeated progress updates with an unchanged state trigger no redraw. Without
   * a cache or playlist all three entries are hidden.
   */
  final void updateDownloadMenu() {
    boolean needToInvalidate = false;
    if(audioCache != null && playlist != null) {
      String uri = getCurrentUri();
      AudioItem audioItem = playlist.getItem(currentTrack);
      // Download and cancel count only remote items that are not fully cached, delete only remote
      // items that are; local items never show these three items.
      boolean isUncachedRemote = audioItem != null && audioItem.isRemote() && !audioCache.isReady(uri);
      if(downloadItem != null) {
        boolean wasVisible = downloadItem.isVisible();
        boolean shouldShow = isUncachedRemote && canStartDownload(uri);
        if(wasVisible != shouldShow) {
          downloadItem.setVisible(shouldShow);
          needToInvalidate = true;
        }
      }
      if(cancelDownloadItem != null) {
        boolean wasVisible = cancelDownloadItem.isVisible();
        // Here cancel appears only for DOWNLOADING; onPrepareOptionsMenu also counts QUEUED.
        boolean shouldShow = isUncachedRemote && (audioCache != null && audioCache.getState(uri) == CacheStatus.DOWNLOADING);
        if(wasVisible != shouldShow) {
          cancelDownloadItem.setVisible(shouldShow);
          needToInvalidate = true;
        }
      }
      if(deleteItem != null) {
        boolean wasVisible = deleteItem.isVisible();
        boolean shouldShow = audioItem != null && audioItem.isRemote() && audioCache.isReady(uri);
        if(wasVisible != shouldShow) {
          deleteItem.setVisible(shouldShow);
          needToInvalidate = true;
        }
      }
    } else {
      if(downloadItem != null && downloadItem.isVisible()) {
        downloadItem.setVisible(false);
        needToInvalidate = true;
      }
      if(cancelDownloadItem != null && cancelDownloadItem.isVisible()) {
        cancelDownloadItem.setVisible(false);
        needToInvalidate = true;
      }
      if(deleteItem != null && deleteItem.isVisible()) {
        deleteItem.setVisible(false);
        needToInvalidate = true;
      }
    }
    if(needToInvalidate) invalidateOptionsMenu();
  }
  
  final void setCurrentTime(String text) {
    if(currentTimeText == null) currentTimeText = (TextView) findViewById(R.id.time_current);
    if(currentTimeText != null) currentTimeText.setText(text);
  }
  
  /**
   * Uses the field with the same lazy lookup as getSeekBar.
   */
  final void resetProgress() {
    if(seekBar == null) seekBar = (SeekBar) findViewById(R.id.seekbar);
    if(seekBar != null) seekBar.setProgress(0);
    setCurrentTime("0:00");
  }
  
  /**
   * Always looks the view up again, since onStop clears the field. If the service is prepared and
   * on the shown track, duration and position come from the service; otherwise the position saved
   * in the cache is shown.
   */
  final void updateSeekBar() {
    seekBar = (SeekBar) findViewById(R.id.seekbar);
    if(seekBar != null && audioService != null) {
      boolean isOurTrack = (playlist != null && playlist.isSamePlaylist(audioService.getPlaylist())) &&
        audioService.getCurrentIndex() == currentTrack;
      if(audioService.isPrepared() && isOurTrack) {
        seekBar.setMax(audioService.getDuration());
        int pos = audioService.getPosition();
        if(pos > 0) {
          seekBar.setProgress(pos);
          setCurrentTime(FormatUtils.formatTime(pos));
        } else {
          seekBar.setProgress(0);
          setCurrentTime("0:00");
        }
        int total = audioService.getDuration();
        if(total > 0) {
          setTotalTime(FormatUtils.formatTime(total));
        } else setTotalTime("0:00");
        // While playing, progressUpdater runs one second later to keep the bar moving.
        if(audioService.isPlaying()) seekBar.postDelayed(progressUpdater, DateUtils.SECOND_IN_MILLIS);
      }
      else {
        AudioItem currentItem = null;
        if(playlist != null) currentItem = playlist.getItem(currentTrack);
        if(audioCache != null && currentItem != null) {
          int pos = audioCache.getInt(currentItem.getUri());
          if(pos > 0) {
            seekBar.setProgress(pos);
            setCurrentTime(FormatUtils.formatTime(pos));
          } else {
            seekBar.setProgress(0);
            setCurrentTime("0:00");
          }
        } else {
          seekBar.setProgress(0);
        }
      }
      // A fresh listener is attached on each call.
      seekBar.setOnSeekBarChangeListener(new SeekListener(this));
      // Pause shows only when the service is playing this exact track.
      updatePlayPauseButtons(audioService.isPlaying() && isOurTrack);
    }
  }

  /**
   * Posts the first tick only once; the running flag stops a second start from queuing another
   * pending tick.
   */
  final void startProgressTicker() {
    if(progressTicker != null) {
      ProgressTicker ticker = progressTicker;
      if(!ticker.running) {
        ticker.handler.postDelayed(ticker.tick, ticker.interval);
        ticker.running = true;
      }
    }
  }
  
  /**
   * Acts only after the time text view has been looked up. It then cancels the pending tick and
   * makes the time text visible again.
   */
  final void stopProgressTicker() {
    if(progressTicker != null && currentTimeText != null) {
      ProgressTicker ticker = progressTicker;
      ticker.handler.removeCallbacks(ticker.tick);
      ticker.running = false;
      currentTimeText.setVisibility(View.VISIBLE);
    }
  }

  @Override
  public void onBackPressed() {
    ActivityLifecycleTracker.onBackPressed(this);
    finish();
  }

  @Override
  public boolean onContextItemSelected(android.view.MenuItem item) {
    boolean ret = true;
    
    switch(item.getItemId()) {
    case 15: // play
      startPlayback(playMode);
      Analytics.trackEvent("Podcast Episode", "Play", "Podcast2811");
      break;
    case 11: // download and play
      // With the cache bound the call goes straight to it; otherwise an intent asks the cache
      // service to do the same, with AUTOPLAY true.
      if(audioCache != null) audioCache.startDownload(getCurrentUri(), false, true);
      else {
        Intent intent = new Intent("com.mivorio.dev86290.app218177.AudioCache.action.DOWNLOAD", null, getApplicationContext(), AudioCacheService.class);
        intent.putExtra("com.mivorio.dev86290.app218177.extra.FROM_URI", getCurrentUri());
        intent.putExtra("com.mivorio.dev86290.app218177.extra.AUTOPLAY", true);
        startService(intent);
      }
      Analytics.trackEvent("Podcast Episode", "Play", "Podcast2811");
      break;
    case 14: // stream
      startPlayback(PlayMode.STREAM);
      Analytics.trackEvent("Podcast Episode", "Play", "Podcast2811");
      break;
    case 12: // download
      if(audioCache != null) audioCache.startDownload(getCurrentUri(), false, false);
      else {
        Intent intent = new Intent("com.mivorio.dev86290.app218177.AudioCache.action.DOWNLOAD", null, getApplicationContext(), AudioCacheService.class);
        intent.putExtra("com.mivorio.dev86290.app218177.extra.FROM_URI", getCurrentUri());
        intent.putExtra("com.mivorio.dev86290.app218177.extra.AUTOPLAY", false);
        startService(intent);
      }
      break;
    case 13: // cancel download
      if(audioCache != null) audioCache.cancelDownload(getCurrentUri());
      break;
    case 19: // delete
      if(audioCache != null) audioCache.deleteCachedFile(getCurrentUri());
      else {
        Intent intent = new Intent("com.mivorio.dev86290.app218177.AudioCache.action.DELETE", null, getApplicationContext(), AudioCacheService.class);
        intent.putExtra("com.mivorio.dev86290.app218177.extra.FROM_URI", getCurrentUri());
        startService(intent);
      }
      break;
    case 16: // pause
      // Pause applies only when the service is on this exact track.
      if(isCurrentTrackActive()) pausePlayback();
      break;
    case 17: // stop
      if(isServiceOnPlaylist()) {
        startService(new Intent("com.mivorio.dev86290.app218177.audio.action.STOP", null,
          getApplicationContext(), AudioService.class));
      }
      break;
    case 18: // rewind
      if(isServiceOnPlaylist()) {
        // audioService is non-null here because isServiceOnPlaylist checked it. The stored
        // position is reset for the playlist's current item, which may not be the shown track, and
        // the seek bar is zeroed only when the shown track is the active one.
        audioService.seekTo(0);
        if(audioCache != null && playlist != null) {
          AudioItem playedItem = playlist.getCurrentItem();
          if(playedItem != null) {
            audioCache.putInt(playedItem.getUri(), 0);
          }
        }
        if(getSeekBar() != null && isCurrentTrackActive()) {
          seekBar.setProgress(0);
          setCurrentTime("0:00");
        }
      }
      break;
    default:
      ret = super.onContextItemSelected(item);
    }
    
    return ret;
  }

  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.podcast_episode_podcast2811);
    Analytics.init(this);
    
    TextView statusView = (TextView) findViewById(R.id.status_text);
    if(statusView != null) {
    	try {
    	  // Short forms double each digit, so "#abc" becomes "#aabbcc", while a 7-character value
    	  // like this one is parsed unchanged. A value Color.parseColor rejects leaves the default
    	  // text colour.
    	  String colorString = "#bebebe";
    	  // expand short "#rgb" / "#argb" forms to their full length
    	  if(colorString.charAt(0) == '#' && (colorString.length() == 4 || colorString.length() == 5)) {
    	    String expanded = "#";
    	    for(int i = 1; i < colorString.length(); i++) {
    	      char digit = colorString.charAt(i);
    	      expanded = expanded + digit + digit;
    	    }
    	    colorString = expanded;
    	  }
    		statusView.setTextColor(Color.parseColor(colorString));
    	} catch(IllegalArgumentException e) {}
    }
    
    if(playButton == null) playButton = (ImageButton) findViewById(R.id.play);
    if(playButton != null) {
      playButton.setOnClickListener(playClickListener);
      // Long-pressing play, pause or the container opens the menu built in onCreateContextMenu.
      registerForContextMenu(playButton);
    }
    if(pauseButton == null) pauseButton = (ImageButton) findViewById(R.id.pause);
    if(pauseButton != null) {
      pauseButton.setOnClickListener(pauseClickListener);
      registerForContextMenu(pauseButton);
    }
    if(buttonsView == null) buttonsView = findViewById(R.id.buttons);
    if(buttonsView != null) {
      registerForContextMenu(buttonsView);
    }
    if(activityIndex == -1) activityIndex = ActionBarHelper.getActivityIndex(this,
      "com.mivorio.dev86290.app218177.Podcast2811");
    ActionBar bar = getSupportActionBar();
    if(bar != null) {
      ActionBarHelper.configureActionBar(bar, true, homeUpHelper.shouldUseHomeAsUp(this, "list"));
      if(activityIndex >= 0) ActionBarHelper.setTitle(bar, ActionBarHelper.getActivityTitle(this, activityIndex));
        else ActionBarHelper.setTitle(bar, getString(R.string.app_name));
    }
    View frostingBackground = findViewById(R.id.background_frosting);
    if(frostingBackground != null) {
      // ARGB with alpha 0x7F, so the dark grey lets about half of what is behind it show through.
      frostingBackground.setBackgroundColor(0x7F333333); 
    }
    if(savedInstanceState != null) {
      // This is the track saved by onSaveInstanceState. It is drawn here only if a playlist is
      // already set; otherwise onStart draws it.
      currentTrack = savedInstanceState.getInt("Track");
      if(playlist != null && currentTrack != -1) showTrack(currentTrack);
    }
    // Runs only with a playlist set and no restored track; it then takes the manager's playlist
    // and the intent's TRACK_INDEX.
    if(playlist != null && currentTrack == -1) {
      Intent intent = getIntent();
      if(intent != null) {
        int track = intent.getIntExtra("TRACK_INDEX", -1);
        playlist = Podcast2811_PlaylistManager.getLoadedPlaylist();
        showTrack(track);
      }
    }
    ActivityLifecycleTracker.onCreate(this);
    // Hardware volume keys adjust the music stream while this screen is in front.
    setVolumeControlStream(AudioManager.STREAM_MUSIC);
  }
  
  /**
   * Builds one of two layouts. For a local, missing or fully cached item it offers playback
   * controls plus rewind and delete. For a remote, uncached item it offers download, cancel,
   * stream, pause, stop and rewind. Without a bound cache and playlist only the header is set.
   */
  @Override
  public void onCreateContextMenu(ContextMenu menu, View view, ContextMenu.ContextMenuInfo menuInfo) {
    super.onCreateContextMenu(menu, view, menuInfo);
    if(menu != null) {
      menu.setHeaderTitle(R.string.audio_context_menu_title);
      if(audioCache != null && playlist != null) {
        AudioItem audioItem = playlist.getItem(currentTrack);
        if(audioItem == null || !audioItem.isRemote() || audioCache.isReady(getCurrentUri())) {
          if(audioService != null) {
            if(!isCurrentTrackActive() || !audioService.isPlaying()) {
              addMenuItem(menu, 15,
                R.string.audio_context_menu_play);
            }
            if(isCurrentTrackActive() && audioService.isPlaying()) {
              addMenuItem(menu, 16,
                R.string.audio_context_menu_pause);
            }
            if(isCurrentTrackActive() && (audioService.isPlaying() || audioService.isPaused())) {
              addMenuItem(menu, 17,
                R.string.audio_context_menu_stop);
            }
          } else if(!isCurrentTrackActive() || !audioService.isPlaying()) {
            // With no service bound, isCurrentTrackActive is false, so play is always added and
            // audioService.isPlaying is never reached.
            addMenuItem(menu, 15,
              R.string.audio_context_menu_play);
          }
          if(seekBar != null && seekBar.getProgress() > 0)
            addMenuItem(menu, 18,
              R.string.audio_context_menu_rewind);
          if(audioCache.isReady(getCurrentUri())) {
            addMenuItem(menu, 19,
              R.string.audio_context_menu_delete);            
          }
        } else {
          if(downloadsEnabled && canStartDownload(getCurrentUri())) {
            addMenuItem(menu, 11,
                R.string.audio_context_menu_download_and_play);
            addMenuItem(menu, 12,
                R.string.audio_context_menu_download);
          }
          if(isDownloadingOrQueued(getCurrentUri())) {
            addMenuItem(menu, 13,
              R.string.audio_context_menu_cancel_download);
          }

          String uri = getCurrentUri();
          CacheStatus state = CacheStatus.NONE;
          boolean isPlaying = false;
          boolean isPlayingStream = false;
          boolean isDownloading = false;
          boolean isStopped = true;
          boolean showStream = true;
          if(audioCache != null) {
            state = audioCache.getState(uri);
            isPlaying = (state == CacheStatus.PLAYING);
            isPlayingStream = (state == CacheStatus.STREAMING);
            isDownloading = (state == CacheStatus.DOWNLOADING);
            boolean isDownloaded = (state == CacheStatus.DOWNLOADED);
            boolean isPaused = (state == CacheStatus.PAUSED);
            isStopped = !(isPlaying || isPlayingStream || isDownloading ||
              isDownloaded || isPaused);
            // Stream is offered only when the cache state is none of PLAYING, STREAMING,
            // DOWNLOADING, DOWNLOADED or PAUSED; QUEUED and NONE still show it.
            showStream = (isStopped);
          }
          if(showStream) {
            addMenuItem(menu, 14,
                R.string.audio_context_menu_stream);
          }
          if(isCurrentTrackActive() && audioService.isPlaying()) {
            addMenuItem(menu, 16,
              R.string.audio_context_menu_pause);
          }
          if(isCurrentTrackActive() && (audioService.isPlaying() || audioService.isPaused())) {
            addMenuItem(menu, 17,
              R.string.audio_context_menu_stop);
          }
          if(seekBar != null && seekBar.getProgress() > 0)
            addMenuItem(menu, 18,
              R.string.audio_context_menu_rewind);
        }
      }
    }
  }

  @Override
  protected Dialog onCreateDialog(int id) {
    Dialog dialog;
    
    switch(id) {
    case 0:
      dialog = DialogHelper.createDialog(this);
      break;
    default:
      dialog = super.onCreateDialog(id);
    }
    
    return dialog;
  }

  @Override
  public boolean onCreateOptionsMenu(com.actionbarsherlock.view.Menu menu) {
    MenuInflater inflater = getSupportMenuInflater(); 
    inflater.inflate(R.menu.podcast_episode_options_menu, menu);
    // Keeps references to the entries that updateGotoItem, updateDownloadMenu and
    // onPrepareOptionsMenu toggle.
    gotoCurrentTrackItem = menu.findItem(R.id.goto_current_track);
    downloadItem = menu.findItem(R.id.download);
    cancelDownloadItem = menu.findItem(R.id.cancel_download);
    deleteItem = menu.findItem(R.id.delete);

    // Share text has the form "title (artist, album, date) uri", leaving out absent parts and
    // their commas; for example, a title with only an album gives "title (album) uri". With no
    // playlist the action bar title is shared. When shareEnabled is false the share item is
    // removed.
    if(shareEnabled) {
      com.actionbarsherlock.view.MenuItem item = menu.findItem(R.id.share);
      if(item != null) {
        ShareActionProvider actionProvider = (ShareActionProvider)item.getActionProvider();
        if(actionProvider != null) {
          actionProvider.setShareHistoryFileName("share_history.xml");
          
          String shareText = "";
          String actionBarTitle = getTitle().toString();
          String pageTitle = "";
          if(playlist != null) {
            AudioItem audioItem = playlist.getItem(currentTrack);
            if(audioItem != null) {
              pageTitle = audioItem.getTitle();
              String artist = audioItem.getArtist();
              String album = audioItem.getAlbum();
              String pubDateStr = audioItem.getPubDate();
              boolean hasArtist = (artist != null && artist.length() > 0);
              boolean hasAlbum = (album != null && album.length() > 0);
              boolean hasPubDate = (pubDateStr != null && pubDateStr.length() > 0);
              if(hasArtist || hasAlbum || hasPubDate) {
                pageTitle += " (";
                if(hasArtist) {
                  pageTitle += artist;
                  if(hasAlbum) pageTitle += ", " + album;
                  if(hasPubDate) {
                    Date pubDate = DateParser.parse(pubDateStr);
                    if(pubDate != null) {
                      pageTitle += ", " + DateUtils.formatDateTime(this, pubDate.getTime(),
                        DateUtils.FORMAT_ABBREV_ALL | DateUtils.FORMAT_SHOW_DATE);
                    }
                  }
                } else if(hasAlbum) {
                  pageTitle += album;
                  if(hasPubDate) {
                    Date pubDate = DateParser.parse(pubDateStr);
                    if(pubDate != null) {
                      pageTitle += ", " + DateUtils.formatDateTime(this, pubDate.getTime(),
                          DateUtils.FORMAT_ABBREV_ALL | DateUtils.FORMAT_SHOW_DATE);
                    }
                  }
                } else if(hasPubDate) {
                  Date pubDate = DateParser.parse(pubDateStr);
                  if(pubDate != null) {
                    pageTitle += DateUtils.formatDateTime(this, pubDate.getTime(),
                        DateUtils.FORMAT_ABBREV_ALL | DateUtils.FORMAT_SHOW_DATE);
                  }
                }
                pageTitle += ")";
              }
              pageTitle += " ";
              pageTitle += audioItem.getUri();
              
              shareText = pageTitle;
            }
          } else {
            shareText = actionBarTitle;
          }
          
          Intent shareIntent = new Intent(android.content.Intent.ACTION_SEND);
          shareIntent.setType("text/plain");
          shareIntent.putExtra(android.content.Intent.EXTRA_TEXT,
              getString(R.string.listening_to, shareText));
          actionProvider.setShareIntent(shareIntent);
        }
      }
    } else menu.removeItem(R.id.share);   
    
    ActionBarHelper.inflateCommonMenu(inflater, menu);
    return super.onCreateOptionsMenu(menu);
  }

  @Override
  protected void onDestroy() {
    ActivityLifecycleTracker.onDestroy(this);
    super.onDestroy();
    // Drops the drawables so the view holds no images after destruction.
    if(frostingView != null) {
      frostingView.setImageDrawable(null);
      frostingView.setBackgroundDrawable(null);
      frostingView = null;
    }
  }
  
  @Override
  protected void onNewIntent(Intent intent) {
    if(intent != null) {
      setIntent(intent);
      Playlist loadedPlaylist = Podcast2811_PlaylistManager.getLoadedPlaylist();
      // Keeps the current playlist if the manager has none loaded.
      if(loadedPlaylist != null) playlist = loadedPlaylist;
      int track = intent.getIntExtra(
    	        "TRACK_INDEX", -1);
      // -1, meaning no TRACK_INDEX extra, leaves the shown track as it is.
      if(track != -1) showTrack(track);
    }
  }

  @Override
  public boolean onOptionsItemSelected(com.actionbarsherlock.view.MenuItem item) {
    boolean ret = true;
    
    switch(item.getItemId()) {
    case R.id.stop:
      if(isServiceOnPlaylist()) {
        startService(new Intent("com.mivorio.dev86290.app218177.audio.action.STOP", null,
          getApplicationContext(), AudioService.class));
      }
      break;
    case R.id.goto_current_track:
      if(playlist != null) {
        int curTrack = playlist.getCurrentIndex();
        // -1 means the playlist has no current track, which is reported with a toast.
        if(curTrack != -1) {
          showTrack(curTrack);
        } else {
          Toast.makeText(this, R.string.no_current_track, Toast.LENGTH_LONG).show(); 
        }
      } else {
        Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
      }
      break;
    case R.id.rewind:
      if(isServiceOnPlaylist()) {
        audioService.seekTo(0);
        if(audioCache != null && playlist != null) {
          AudioItem playedItem = playlist.getCurrentItem();
          if(playedItem != null) {
            audioCache.putInt(playedItem.getUri(), 0);
          }
        }
        if(getSeekBar() != null && isCurrentTrackActive()) {
          seekBar.setProgress(0);
          setCurrentTime("0:00");
        }
      }
      break;
    case R.id.download:
        if(audioCache != null) audioCache.startDownload(getCurrentUri(), false, false);
        else {
          Intent intent = new Intent("com.mivorio.dev86290.app218177.AudioCache.action.DOWNLOAD", null,
            getApplicationContext(), AudioCacheService.class);
          intent.putExtra("com.mivorio.dev86290.app218177.extra.FROM_URI", getCurrentUri());
          intent.putExtra("com.mivorio.dev86290.app218177.extra.AUTOPLAY", false);
          startService(intent);
        }
      break;
    case R.id.cancel_download:
      if(audioCache != null) audioCache.cancelDownload(getCurrentUri());
      break;
    case R.id.delete:
      if(audioCache != null) audioCache.deleteCachedFile(getCurrentUri());
      else {
        Intent intent = new Intent("com.mivorio.dev86290.app218177.AudioCache.action.DELETE", null,
          getApplicationContext(), AudioCacheService.class);
        intent.putExtra("com.mivorio.dev86290.app218177.extra.FROM_URI", getCurrentUri());
        startService(intent);
      }
      break;
    case R.id.preferences:
      startActivity(new Intent(Podcast2811_Episode.this, PodcastPreferences.class));
      break;
    default:
      // Items not handled here go to ActionBarHelper first, then to the superclass.
      if(!ActionBarHelper.handleMenuItem(this, item)) {
        ret = super.onOptionsItemSelected(item);
      }
      break;
    }
    
    return ret;
  }
  
  @Override
  protected void onPause() {
    ActivityLifecycleTracker.onPause(this);
    super.onPause();
  }

  @Override
  protected void onPrepareDialog(int id, Dialog dialog) {
    super.onPrepareDialog(id, dialog);
    switch(id) {
    case 0:
      DialogHelper.prepareDialog(dialog);
      break;
    }
  }

  @Override
  public boolean onPrepareOptionsMenu(Menu menu) {
    // Recomputed each time the menu is prepared. Unlike updateDownloadMenu, the download entries
    // also require downloadsEnabled, and cancel counts QUEUED as well as DOWNLOADING.
    if(gotoCurrentTrackItem != null) {
      if(playlist != null && audioService != null) {
        boolean serviceOnPlaylist = playlist.isSamePlaylist(audioService.getPlaylist());
        int playlistTrackIndex = playlist.getCurrentIndex();
        gotoCurrentTrackItem.setVisible(serviceOnPlaylist && playlistTrackIndex != -1 &&
          playlistTrackIndex != currentTrack);
      } else {
        gotoCurrentTrackItem.setVisible(false);
      }
    }
    if(downloadsEnabled && audioCache != null && playlist != null) {
      String uri = getCurrentUri();
      AudioItem audioItem = playlist.getItem(currentTrack);
      boolean isUncachedRemote = audioItem != null && audioItem.isRemote() && !audioCache.isReady(uri);
      if(downloadItem != null) downloadItem.setVisible(isUncachedRemote && canStartDownload(uri));
      if(cancelDownloadItem != null) cancelDownloadItem.setVisible(isUncachedRemote && isDownloadingOrQueued(uri));
      if(deleteItem != null) deleteItem.setVisible(audioItem != null && audioItem.isRemote() && audioCache.isReady(uri));
    } else {
      if(downloadItem != null) downloadItem.setVisible(false);
      if(cancelDownloadItem != null) cancelDownloadItem.setVisible(false);
      if(deleteItem != null) deleteItem.setVisible(false);
    }
    return super.onPrepareOptionsMenu(menu);
  }

  @Override
  protected void onRestoreInstanceState(Bundle state) {
    super.onRestoreInstanceState(state);
  }

  @Override
  protected void onResume() {
    super.onResume();
    ActivityLifecycleTracker.onResume(this);
  }

  @Override
  public Object onRetainNonConfigurationInstance() {
    return super.onRetainNonConfigurationInstance();
  }

  @Override
  public void onSaveInstanceState(Bundle state) {
    super.onSaveInstanceState(state);
    // Read back under the same key in onCreate.
    state.putInt("Track", currentTrack);
  }
  
  @Override
  protected void onStart() {
    super.onStart();
    ActivityLifecycleTracker.onStart(this);
    // Fetched from the playlist manager when none is set. A track already chosen is redrawn;
    // otherwise the intent's TRACK_INDEX is used, and -1 draws nothing.
    if(playlist == null) {
      playlist = Podcast2811_PlaylistManager.getLoadedPlaylist();
      playlist = Podcast2811_PlaylistManager.getLoadedPlaylist();
    }
    if(playlist != null) {
    	if(currentTrack != -1) showTrack(currentTrack);
      else {
        Intent intent = getIntent();
        if(intent != null) {
          int track = intent.getIntExtra("TRACK_INDEX", -1);
          if(track != -1) showTrack(track);
        }
      }
    }
    // Read on every start, so a preference change takes effect when the user returns.
    playMode = PodcastPreferences.getPlayMode(this);
    // The pending flag blocks a second bind between bindService and the connection callback;
    // onStop clears it together with the bound flag.
    if(!audioServiceBound && !audioBindPending) {
      audioBindPending = true;
      Intent intent = new Intent("com.mivorio.dev86290.app218177.audio.action.START", null,
        getApplicationContext(), AudioService.class);
      intent.putExtra("com.mivorio.dev86290.app218177.extra.PLAYER_TYPE", 2);
      bindService(intent, audioConnection, Context.BIND_AUTO_CREATE);
    }
    if(!cacheServiceBound && !cacheBindPending) {
      cacheBindPending = true;
      bindService(new Intent("com.mivorio.dev86290.app218177.AudioCache.action.START", null,
        getApplicationContext(), AudioCacheService.class), cacheConnection, Context.BIND_AUTO_CREATE);
    }
    // Receivers are created only when null. onStop unregisters and nulls them, so each start
    // registers one of each.
    if(audioServiceReceiver == null) {
      IntentFilter filter = new IntentFilter("com.mivorio.dev86290.app218177.broadcast.STATE_CHANGED");
      filter.addAction("com.mivorio.dev86290.app218177.broadcast.NOW_PLAYING_TEXT_CHANGED");
      filter.addAction("com.mivorio.dev86290.app218177.broadcast.POSITION_CHANGED");
      filter.addAction("com.mivorio.dev86290.app218177.broadcast.TRACK_CHANGED");
      filter.addAction("com.mivorio.dev86290.app218177.broadcast.ERROR");
      filter.addCategory(Intent.CATEGORY_DEFAULT);
      audioServiceReceiver = new Podcast2811_Episode$AudioServiceReceiver(this);
      if(audioServiceReceiver != null) registerReceiver(audioServiceReceiver, filter);
    }
    if(fileDownloaderReceiver == null) {
      IntentFilter filter = new IntentFilter("com.mivorio.dev86290.app218177.FileDownloader.broadcast.DOWNLOADED");
      filter.addAction("com.mivorio.dev86290.app218177.FileDownloader.broadcast.PROGRESS");
      filter.addAction("com.mivorio.dev86290.app218177.FileDownloader.broadcast.CANCELLED");
      filter.addAction("com.mivorio.dev86290.app218177.FileDownloader.broadcast.ERROR");
      filter.addCategory(Intent.CATEGORY_DEFAULT);
      fileDownloaderReceiver = new Podcast2811_Episode$FileDownloaderReceiver(this);
      if(fileDownloaderReceiver != null) registerReceiver(fileDownloaderReceiver, filter);
    }
    if(audioCacheReceiver == null) {
      IntentFilter filter = new IntentFilter("com.mivorio.dev86290.app218177.AudioCache.broadcast.DOWNLOADED");
      filter.addAction("com.mivorio.dev86290.app218177.AudioCache.broadcast.STATUS_CHANGE");
      filter.addAction("com.mivorio.dev86290.app218177.AudioCache.broadcast.ALREADY_IN_CACHE");
      filter.addAction("com.mivorio.dev86290.app218177.AudioCache.broadcast.DELETED");
      filter.addAction("com.mivorio.dev86290.app218177.AudioCache.broadcast.CANCELLED");
      filter.addAction("com.mivorio.dev86290.app218177.AudioCache.broadcast.ERROR");
      filter.addCategory(Intent.CATEGORY_DEFAULT);
      audioCacheReceiver = new Podcast2811_Episode$AudioCacheServiceReceiver(this);
      if(audioCacheReceiver != null) registerReceiver(audioCacheReceiver, filter);
    }
    // updateSeekBar does nothing until both the seek bar and a bound service exist.
    updateSeekBar();
    Analytics.trackPageView(this, "Podcast Episode");
  }
  
  @Override
  protected void onStop() {
    super.onStop();
    // The cache is saved before unbinding, because audioCache is null afterwards. Without a bound
    // cache, the save goes to the service as SAVE_CACHE with the same file name the cache receiver
    // checks on LOADED.
    if(audioCache != null) audioCache.saveCache("Podcast2811_cache.dat");
    else {
      Intent intent = new Intent("com.mivorio.dev86290.app218177.AudioCache.action.SAVE_CACHE", null,
        getApplicationContext(), AudioCacheService.class);
      intent.putExtra("com.mivorio.dev86290.app218177.extra.FILENAME", "Podcast2811_cache.dat");
      startService(intent);
    }
    if(audioServiceBound) {
      unbindService(audioConnection);
      audioServiceBound = false;
      audioBindPending = false;
      audioService = null;
    }
    if(cacheServiceBound) {
      unbindService(cacheConnection);
      cacheServiceBound = false;
      cacheBindPending = false;
      audioCache = null;
    }
    if(audioServiceReceiver != null) {
      unregisterReceiver(audioServiceReceiver);
      audioServiceReceiver = null;
    }
    if(fileDownloaderReceiver != null) {
      unregisterReceiver(fileDownloaderReceiver);
      fileDownloaderReceiver = null;
    }
    if(audioCacheReceiver !=  null) {
      unregisterReceiver(audioCacheReceiver);
      audioCacheReceiver = null;
    }
    // Cleared so the next start looks these views up again.
    statusText = null;
    seekBar = null;
    ActivityLifecycleTracker.onStop(this);
    Analytics.stopSession(this);
  }
}
