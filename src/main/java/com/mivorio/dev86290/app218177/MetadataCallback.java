/*
 * Receives media metadata for an item and shows it in the track info dialog. The title and
 * description come from the item, artist, album and year come from the metadata, and the stream
 * field is always emptied.
 */
package com.mivorio.dev86290.app218177;

final class MetadataCallback implements MediaMetadataListener
{
    final Podcast2811 activity;
    final AudioItem item;

    MetadataCallback(Podcast2811 activity, AudioItem item)
    {
        this.activity = activity;
        this.item = item;
    }
    
    @Override
    public final void onMetadataLoaded(Metadata metadata)
    {
        activity.removeDialog(Podcast2811.DIALOG_TRACK_INFO_LOADING);
        activity.unregisterTrackInfoMenu();
        activity.trackInfoTitle = item.getTitle();
        // A null result still opens the dialog, with artist, album and year blanked rather than
        // left over from an earlier item.
        if (metadata != null)
        {
            activity.trackInfoArtist = metadata.getArtist();
            activity.trackInfoAlbum = metadata.getAlbum();
            activity.trackInfoYear = metadata.getYear();
        }
        else
            activity.trackInfoArtist = activity.trackInfoAlbum = activity.trackInfoYear = "";
        activity.trackInfoShoutcast = "";
        activity.trackInfoDescription = item.getDescription();
        activity.registerTrackInfoMenu();
        activity.showingTrackInfo = true;
        activity.dismissTrackInfoDialog();
        activity.showDialog(Podcast2811.DIALOG_TRACK_INFO);
        Analytics.trackEvent("Podcast", "Show Track Info", "MediaMetadata");
    }
}
