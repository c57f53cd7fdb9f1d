/*
 * Shows a track info dialog built only from the item's own title and description, with the artist,
 * album, year and stream fields set to empty strings.
 */
package com.mivorio.dev86290.app218177;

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
        // The loading dialog is removed and the previous menu unregistered before new values are
        // set and the menu is registered again.
        activity.removeDialog(Podcast2811.DIALOG_TRACK_INFO_LOADING);
        activity.unregisterTrackInfoMenu();
        // Here the track info dialog is dismissed before the fields are filled.
        activity.dismissTrackInfoDialog();
        activity.trackInfoTitle = item.getTitle();
        activity.trackInfoArtist = activity.trackInfoAlbum = activity.trackInfoYear =
            activity.trackInfoShoutcast = "";
        activity.trackInfoDescription = item.getDescription();
        activity.registerTrackInfoMenu();
        activity.showingTrackInfo = true;
        activity.showDialog(Podcast2811.DIALOG_TRACK_INFO);
        Analytics.trackEvent("Podcast", "Show Track Info", "Error (AssetFileDescriptor)");
    }
}
