package com.mivorio.dev86290.app218177;

/**
 * Shows the track info dialog with only title and description when details could not be read.
 */
final class ErrorInfoRunnable implements Runnable
{
    final Podcast2811 activity;
    final AudioItem item;

    ErrorInfoRunnable(Podcast2811 activity, AudioItem item)
    {
        this.activity = activity;
        this.item = item;
    }
    
    @Override
    public final void run()
    {
        activity.removeDialog(3);
        activity.unregisterTrackInfoMenu();
        // Here the current dialog is dismissed before the fields are filled.
        activity.dismissCurrentDialog();
        activity.trackInfoTitle = item.getTitle();
        activity.trackInfoArtist = activity.trackInfoAlbum = activity.trackInfoYear =
            activity.trackInfoShoutcast = "";
        activity.trackInfoDescription = item.getDescription();
        activity.registerTrackInfoMenu();
        activity.showingTrackInfo = true;
        activity.showDialog(2);
        Analytics.trackEvent("Podcast", "Show Track Info", "Error (AssetFileDescriptor)");
    }
}
