/*
 * Collects a playlist's path, expand trigger, shuffle and repeat modes and episode screen through
 * chained setters, each returning the builder; build turns them into a Playlist. The defaults are
 * an empty path, MANUAL expansion, SEQUENTIAL order, repeat OFF and no episode activity. Each
 * build call makes a new Playlist, stamped with the current time.
 */
package com.mivorio.dev86290.app218177;

import android.content.Context;
import android.content.res.Resources;

import java.util.ArrayList;
import java.util.List;

/**
 * Builds a playlist whose id is its path and whose title is the app's name. Without setContext
 * it has no tracks: the playlist manager expands it from the track arrays. With setContext its
 * tracks are read from that context's track arrays at once, as they are, for a playlist that has
 * nothing to expand (see Playlist.isExpandable).
 */
final class PlaylistBuilder
{
    /**
     * Gives only the app title. The track arrays come from tracksContext when it is set.
     */
    private final Context context;
    private Context tracksContext;
    /**
     * Becomes the playlist id, and stays empty when setPath is never called.
     */
    private String path = "";
    private ExpandTrigger expandTrigger = ExpandTrigger.MANUAL;
    private ShuffleMode shuffleMode = ShuffleMode.SEQUENTIAL;
    private RepeatMode repeatMode = RepeatMode.OFF;
    private String episodeActivity;

    PlaylistBuilder(Context context)
    {
        this.context = context;
    }

    PlaylistBuilder setPath(String path)
    {
        this.path = path;
        return this;
    }

    PlaylistBuilder setContext(Context context)
    {
        // Only remembered here. The arrays are read in build, so a later call replaces an earlier
        // context.
        tracksContext = context;
        return this;
    }

    PlaylistBuilder setExpandTrigger(ExpandTrigger expandTrigger)
    {
        this.expandTrigger = expandTrigger;
        return this;
    }

    PlaylistBuilder setShuffleMode(ShuffleMode shuffleMode)
    {
        this.shuffleMode = shuffleMode;
        return this;
    }

    PlaylistBuilder setRepeatMode(RepeatMode repeatMode)
    {
        this.repeatMode = repeatMode;
        return this;
    }

    /**
     * The class name of the screen that shows one episode of this playlist.
     */
    PlaylistBuilder setEpisodeActivity(String className)
    {
        episodeActivity = className;
        return this;
    }

    Playlist build()
    {
        List<AudioItem> items = new ArrayList<AudioItem>();
        if (tracksContext != null)
        {
            Resources res = tracksContext.getResources();
            String[] files = res.getStringArray(R.array.Podcast2811_track_files);
            String[] titles = res.getStringArray(R.array.Podcast2811_track_titles);
            String[] descriptions = res.getStringArray(R.array.Podcast2811_track_descriptions);
            String[] types = res.getStringArray(R.array.Podcast2811_track_types);
            // The files array sets the count. newItem fills a missing title with an empty string,
            // skips a missing description and makes a missing type ON_DEMAND, so shorter titles,
            // descriptions or types arrays are tolerated.
            for (int i = 0; i < files.length; i++)
                items.add(PlaylistExpander.newItem(files, titles, descriptions, types, i).build());
        }
        // Description, image URL, link and category are empty. The timestamp is the moment these
        // tracks were made.
        Playlist playlist = new Playlist(new PlaylistInfo(path, Playlist.getAppTitle(context), "", "", "", ""), items, System.currentTimeMillis());
        playlist.expandTrigger = expandTrigger;
        playlist.setShuffleMode(shuffleMode);
        playlist.setRepeatMode(repeatMode);
        playlist.episodeActivity = episodeActivity;
        return playlist;
    }
}
