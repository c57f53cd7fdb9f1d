/*
 * Turns a stream status reply into the activity's track info fields and opens the dialog. A null
 * or empty reply leaves just the item title. Otherwise the title gets the current song appended,
 * and the stream field lists online state, listener counts and bitrate. Artist, album and year are
 * always blanked.
 */
package com.mivorio.dev86290.app218177;

/**
 * Fills the activity's track info fields from stream info, then shows the track info dialog.
 */
final class TrackInfoListener implements StreamInfoListener
{
    final Podcast2811 activity;
    final AudioItem item;

    TrackInfoListener(Podcast2811 activity, AudioItem item)
    {
        this.activity = activity;
        this.item = item;
    }
    
    @Override
    public final void onStreamInfo(StreamStatus info)
    {
        activity.removeDialog(Podcast2811.DIALOG_TRACK_INFO_LOADING);
        activity.unregisterTrackInfoMenu();
        // The comparison with StreamStatus.empty() uses ==, so only that exact instance counts as
        // empty here.
        if (info == null || info == StreamStatus.empty())
        {
            activity.trackInfoTitle = item.getTitle();
            activity.trackInfoShoutcast = "";
        }
        else
        {
            String newline = System.getProperty("line.separator");
            // For example, title "Show" and song "Tune" give "Show", a blank line, then "Tune",
            // because two separators are inserted between them.
            if (info.getSongTitle().length() > 0)
                activity.trackInfoTitle = item.getTitle() + newline + newline + info.getSongTitle();
            else
                activity.trackInfoTitle = item.getTitle();
            // Any nonzero stream status counts as online, and zero counts as offline.
            String status = info.getStreamStatus() != 0 ? activity.getString(R.string.metadata_status_online) 
                    : activity.getString(R.string.metadata_status_offline);
            String currlist = activity.getString(R.string.metadata_current_listeners, info.getCurrentListeners(), 
                    info.getUniqueListeners());
            String peaklist = activity.getString(R.string.metadata_peak_listeners, info.getPeakListeners());
            String maxlist = activity.getString(R.string.metadata_max_listeners, info.getMaxListeners());
            String bitrate = activity.getString(R.string.metadata_bitrate, info.getBitrate());
            // The five parts are joined with the platform line separator, one per line, with no
            // trailing separator.
            activity.trackInfoShoutcast = status + newline + currlist + newline + peaklist 
                    + newline + maxlist + newline + bitrate;
        }
        activity.trackInfoArtist = "";
        activity.trackInfoAlbum = "";
        activity.trackInfoYear = "";
        activity.trackInfoDescription = item.getDescription();
        activity.registerTrackInfoMenu();
        activity.showingTrackInfo = true;
        activity.dismissTrackInfoDialog();
        activity.showDialog(Podcast2811.DIALOG_TRACK_INFO);
        Analytics.trackEvent("Podcast", "Show Track Info", "7.html");
    }
}
