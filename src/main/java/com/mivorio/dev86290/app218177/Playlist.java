/*
 * Holds a podcast's track list with a cursor into it, plus the shuffle, repeat and playback
 * settings that move the cursor. advance and previous are the only methods that walk the list by
 * those settings. setCurrentIndex accepts any value, so the store constructor and checkConsistency
 * validate indexes. Identity has three levels: sameAs for the same object, isSamePlaylist for the
 * same id, and isUpdatedBy for a newer version of that id.
 */
package com.mivorio.dev86290.app218177;

import android.content.Context;
import android.content.res.Resources;

import java.util.List;
import java.util.Random;

/**
 * The episodes of a podcast in list order, with the one that is current (-1 for none), how the
 * playlist advances (shuffle and repeat modes) and its playback state. Playlists are made by
 * PlaylistBuilder, by PlaylistExpander from the track arrays, or from a file PlaylistStore read.
 * Two playlists with the same id are the same playlist, possibly in different versions: timestamp
 * is when this version's tracks were made, and a later version updates an earlier one.
 */
public final class Playlist
{
    /**
     * One generator serves all playlists, used only for shuffle picks.
     */
    private static final Random random = new Random();

    final PlaylistInfo info;
    /**
     * "folder/name"; it is also the playlist's id.
     */
    final String path;
    final List<AudioItem> items;
    final long timestamp;
    String episodeActivity;
    ExpandTrigger expandTrigger = ExpandTrigger.MANUAL;
    private ShuffleMode shuffleMode = ShuffleMode.SEQUENTIAL;
    private RepeatMode repeatMode = RepeatMode.OFF;
    private int currentIndex = -1;
    private PlaybackState playbackState = PlaybackState.Stopped;

    Playlist(PlaylistInfo info, List<AudioItem> items, long timestamp)
    {
        this.info = info;
        // The path is taken from the info's id, so path and getId() always agree.
        this.path = info.id;
        this.items = items;
        this.timestamp = timestamp;
    }

    /**
     * The playlist a PlaylistStore has read. The title is not kept in the file: like
     * PlaylistBuilder, it is the app's name as the context gives it.
     */
    Playlist(PlaylistStore store, Context context)
    {
        this(new PlaylistInfo(store.id, getAppTitle(context), store.description, store.imageUrl, store.link, store.category), store.items, store.timestamp);
        expandTrigger = store.expandTrigger;
        shuffleMode = store.shuffleMode;
        repeatMode = store.repeatMode;
        // When the stored tracks cannot hold the stored index, currentIndex stays at -1, so a
        // changed track list never points past its end.
        if (isValidIndex(store.currentIndex))
            currentIndex = store.currentIndex;
    }

    static String getAppTitle(Context context)
    {
        return context.getApplicationInfo().loadLabel(context.getPackageManager()).toString();
    }

    /**
     * Whether the app's tracks have details to be had from their host: an on-demand episode at a
     * URL. Such a playlist is loaded from its file or expanded by the playlist manager; one of
     * assets and local files only is built at once.
     */
    static boolean isExpandable(Context context)
    {
        Resources res = context.getResources();
        // The two arrays are read in parallel: types is consulted at the same index i as files.
        String[] files = res.getStringArray(R.array.Podcast2811_track_files);
        String[] types = res.getStringArray(R.array.Podcast2811_track_types);
        for (int i = 0; i < files.length; i++)
        {
            // The loop stops at the first URI track that is not a live stream; if none is found,
            // the result is false.
            if (StorageLocation.forPath(files[i]) == StorageLocation.URI && !PlaylistExpander.streamTypeOf(types, i).isLiveStream())
                return true;
        }
        return false;
    }

    /**
     * The playlist the screens and the playlist manager hand each other (its static slot) must
     * point at one of its own tracks; an index that does not is cleared.
     */
    static void checkConsistency()
    {
        Playlist shared = Podcast2811_PlaylistManager.getLoadedPlaylist();
        // An index of -1 is left alone, since having no current track is already consistent.
        if (shared != null && shared.currentIndex != -1 && !shared.isValidIndex(shared.currentIndex))
            shared.currentIndex = -1;
    }

    public String getId()
    {
        return info.id;
    }

    public String getTitle()
    {
        return info.title;
    }

    public String getDescription()
    {
        return info.description;
    }

    public String getImageUrl()
    {
        return info.imageUrl;
    }

    public String getLink()
    {
        return info.link;
    }

    public String getCategory()
    {
        return info.category;
    }

    /**
     * The part of the path before its last '/', where the playlist's assets are; "" if none.
     */
    public String getFolder()
    {
        int slash = path.lastIndexOf('/');
        // Example: "shows/weekly" gives "shows", "a/b/c" gives "a/b", and "weekly" gives "".
        return slash == -1 ? "" : path.substring(0, slash);
    }

    public int size()
    {
        return items.size();
    }

    public boolean isValidIndex(int index)
    {
        return index >= 0 && index < items.size();
    }

    /**
     * Null for an index outside the playlist.
     */
    public AudioItem getItem(int index)
    {
        return isValidIndex(index) ? items.get(index) : null;
    }

    public String getItemPath(int index)
    {
        AudioItem item = getItem(index);
        return item != null ? item.getPath() : null;
    }

    public int indexOfItem(AudioItem item)
    {
        for (int i = 0; i < items.size(); i++)
        {
            // Matching goes by AudioItem.isSameTrack, not equals, and the first match wins.
            if (AudioItem.isSameTrack(items.get(i), item))
                return i;
        }
        return -1;
    }

    public int indexOfPath(String path)
    {
        for (int i = 0; i < items.size(); i++)
        {
            // Exact, case-sensitive path comparison; the first match wins, and -1 means not found.
            if (items.get(i).getPath().equals(path))
                return i;
        }
        return -1;
    }

    public int getCurrentIndex()
    {
        return currentIndex;
    }

    public void setCurrentIndex(int index)
    {
        // No range check: any value is stored, and getCurrentItem then returns null for an index
        // outside the list.
        currentIndex = index;
    }

    public boolean isCurrentIndex(int index)
    {
        // -1 never counts as current, even when currentIndex is -1.
        return index != -1 && index == currentIndex;
    }

    public AudioItem getCurrentItem()
    {
        return getItem(currentIndex);
    }

    /**
     * Makes the next track current: the same one again when a track completed under ONE_TRACK, a
     * random other one under SHUFFLE, otherwise the following one, after the last the first only
     * under ALL_TRACKS. Returns false, leaving the index, when there is no track to go to.
     */
    public boolean advance(AdvanceReason reason)
    {
        int count = items.size();
        if (count == 0)
            return false;
        // Only a completed track repeats under ONE_TRACK; any other reason moves on as usual. A
        // current index outside the list also moves on.
        if (reason == AdvanceReason.TRACK_COMPLETED && repeatMode == RepeatMode.ONE_TRACK && isValidIndex(currentIndex))
            return true;
        int next;
        // Shuffle needs at least two tracks; a single track falls through to the sequential
        // branch.
        if (shuffleMode == ShuffleMode.SHUFFLE && count > 1)
        {
            if (isValidIndex(currentIndex))
            {
                // any track but the current one
                next = random.nextInt(count - 1);
                if (next >= currentIndex)
                    next++;
            }
            else
                next = random.nextInt(count);
        }
        else
        {
            // In sequence, having no current track (-1) starts at 0. Example with 5 tracks: from
            // 4, next is 5, which wraps to 0 under ALL_TRACKS and otherwise ends the list.
            next = currentIndex + 1;
            if (next >= count)
            {
                if (repeatMode != RepeatMode.ALL_TRACKS)
                    return false;
                next = 0;
            }
        }
        currentIndex = next;
        return true;
    }

    /**
     * Makes the track before the current one current; before the first comes the last only under
     * ALL_TRACKS. Returns false, leaving the index, when there is no track to go to.
     */
    public boolean previous()
    {
        int count = items.size();
        if (count == 0)
            return false;
        // From -1 or 0, only ALL_TRACKS goes on, to the last track; otherwise nothing changes.
        if (currentIndex > 0)
            currentIndex--;
        else if (repeatMode == RepeatMode.ALL_TRACKS)
            currentIndex = count - 1;
        else
            return false;
        return true;
    }

    public ShuffleMode getShuffleMode()
    {
        return shuffleMode;
    }

    public void setShuffleMode(ShuffleMode shuffleMode)
    {
        this.shuffleMode = shuffleMode;
    }

    public RepeatMode getRepeatMode()
    {
        return repeatMode;
    }

    public void setRepeatMode(RepeatMode repeatMode)
    {
        this.repeatMode = repeatMode;
    }

    public PlaybackState getPlaybackState()
    {
        return playbackState;
    }

    public void setPlaybackState(PlaybackState playbackState)
    {
        this.playbackState = playbackState;
    }

    /**
     * Whether both are the same playlist (the same id), in this version or another.
     */
    public boolean isSamePlaylist(Playlist other)
    {
        // Compares ids only, so two versions with different tracks still match; null gives false.
        return other != null && getId().equals(other.getId());
    }

    /**
     * Whether both are this very object.
     */
    public boolean sameAs(Playlist other)
    {
        return this == other;
    }

    /**
     * Whether other is a later version of this playlist: the same id and tracks made after ours.
     */
    public boolean isUpdatedBy(Playlist other)
    {
        // Example: for the same id with timestamps 100 and 200, a.isUpdatedBy(b) is true and
        // b.isUpdatedBy(a) is false; equal timestamps give false both ways.
        return isSamePlaylist(other) && other.timestamp > timestamp;
    }
}
