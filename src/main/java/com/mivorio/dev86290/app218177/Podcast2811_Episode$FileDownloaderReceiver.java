/*
 * Shows the progress of file downloads for the track currently displayed on the episode screen. A
 * PROGRESS broadcast updates the status line and the download progress bar, while CANCELLED and
 * ERROR show their status and hide the bar. Each branch ends by refreshing the download menu.
 * Broadcasts whose FROM_URI is empty or names a different track are ignored.
 */
package com.mivorio.dev86290.app218177;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.ProgressBar;

public class Podcast2811_Episode$FileDownloaderReceiver extends BroadcastReceiver {
  public Podcast2811_Episode$FileDownloaderReceiver(Podcast2811_Episode episode) {
    this.episode = episode;
  }

  @Override
  public void onReceive(Context context, Intent intent) {
    String action = intent.getAction();
    if("com.mivorio.dev86290.app218177.FileDownloader.broadcast.PROGRESS".equals(action)) {
      String uri = intent.getStringExtra("com.mivorio.dev86290.app218177.extra.FROM_URI");
      if(uri != null && uri.length() > 0) {
        if(uri.equals(episode.getCurrentUri())) {
          long progressBytes = intent.getLongExtra("com.mivorio.dev86290.app218177.extra.PROGRESS_BYTES", 0);
          long totalBytes = intent.getLongExtra("com.mivorio.dev86290.app218177.extra.TOTAL_BYTES", 0);
          // A positive total gives the "x of y" message and fills the bar. A total of 0 or below
          // means the size is unknown, so only the byte count is shown and the bar is left as it
          // is.
          if(totalBytes > 0) {
            episode.showStatusMessage(FormatUtils.formatProgress(context, progressBytes, totalBytes, 
              context.getString(R.string.downloading_x_of_y_bytesize)));
            // Both byte counts go through the same conversion, so the bar's max and progress are
            // in one unit.
            int progress = FormatUtils.toProgressUnits(progressBytes);
            int total = FormatUtils.toProgressUnits(totalBytes);
            if(episode.downloadProgress == null) episode.downloadProgress =
              (ProgressBar) episode.findViewById(R.id.download_progress);
            if(episode.downloadProgress != null) {
              episode.downloadProgress.setMax(total);
              episode.downloadProgress.setProgress(progress);
              // The bar stays visible while progress is below total and hides once they are equal;
              // for example 512 of 1024 units shows it, and 1024 of 1024 hides it.
              episode.downloadProgress.setVisibility(progress < total ? View.VISIBLE : View.GONE);
            }
          } else {
            episode.showStatusMessage(FormatUtils.formatBytes(context, progressBytes, 
              context.getString(R.string.downloading_x_bytesize)));
          }
          episode.updateDownloadMenu();
        }
      }
    } else if("com.mivorio.dev86290.app218177.FileDownloader.broadcast.CANCELLED".equals(action)) {
      String uri = intent.getStringExtra("com.mivorio.dev86290.app218177.extra.FROM_URI");
      if(uri != null && uri.length() > 0) {
        if(uri.equals(episode.getCurrentUri())) {
          episode.showStatus(CacheStatus.CANCELLED);
          // Same lazy lookup as in PROGRESS; a cancel can arrive before any progress has found the
          // bar.
          if(episode.downloadProgress == null) episode.downloadProgress =
            (ProgressBar) episode.findViewById(R.id.download_progress);
          if(episode.downloadProgress != null) episode.downloadProgress.setVisibility(View.GONE);
          episode.updateDownloadMenu();
        }
      }
    } else if("com.mivorio.dev86290.app218177.FileDownloader.broadcast.ERROR".equals(action)) {
      String uri = intent.getStringExtra("com.mivorio.dev86290.app218177.extra.FROM_URI");
      if(uri != null && uri.length() > 0) {
        if(uri.equals(episode.getCurrentUri())) {
          String message = intent.getStringExtra("com.mivorio.dev86290.app218177.extra.ERROR_MESSAGE");
          // A non-empty message from the downloader is shown inside the error_message string;
          // otherwise the generic ERROR label is used.
          if(message != null && message.length() > 0)
            episode.showStatusMessage(context.getString(R.string.error_message, message));
          else episode.showStatus(CacheStatus.ERROR);
          if(episode.downloadProgress == null) episode.downloadProgress =
            (ProgressBar) episode.findViewById(R.id.download_progress);
          if(episode.downloadProgress != null) episode.downloadProgress.setVisibility(View.GONE);
          episode.updateDownloadMenu();
        }
      }
    }
  }
  final Podcast2811_Episode episode;
}
