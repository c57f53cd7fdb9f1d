/*
 * Turns the track arrays into a new Playlist. It probes on-demand URL episodes over the network
 * one after another, so build blocks for as long as all the probes take. The volatile state is
 * what crosses threads: build moves it from PENDING to RUNNING to DONE, and cancel sets CANCELLED.
 * build checks for a cancel before it starts, after each track and between the HEAD request and
 * the metadata read. Call the with methods before build, which reads the stored arrays and
 * properties as they are then.
 */
package com.mivorio.dev86290.app218177;

import android.media.MediaMetadataRetriever;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * Makes a new version of a playlist from the track arrays (files, titles, descriptions and
 * types, index by index) and expands each on-demand episode at a URL with what its host tells:
 * the publication date (the Last-Modified header of a HEAD request) and the duration, artist and
 * album (the media's own metadata). An episode whose host can't be reached keeps no date and no
 * duration. The playlist's other details are set by the with methods; withProperty sets, call by
 * call, the image URL, the link and the category. build runs on the playlist manager's thread,
 * and cancel, from another thread, makes it stop and return null.
 */
final class PlaylistExpander
{
    /**
     * Used for both the connect timeout and the read timeout of each HEAD request.
     */
    private static final int TIMEOUT_MS = 15000;

    private final String id;
    private final String title;
    private String description = "";
    /**
     * Positional: the first withProperty call gives the image URL, the second the link, the third
     * the category. property fills any that are absent with an empty string.
     */
    private final List<String> properties = new ArrayList<String>();
    /**
     * Empty until withTracks is called, so build without it yields a playlist with no tracks.
     */
    private String[] files = new String[0];
    private String[] titles;
    private String[] descriptions;
    private String[] types;
    /**
     * Volatile because cancel writes it from another thread while build polls it.
     */
    private volatile TaskState state = TaskState.PENDING;

    PlaylistExpander(String id, String title)
    {
        this.id = id;
        this.title = title;
    }

    PlaylistExpander withDescription(String description)
    {
        this.description = description;
        return this;
    }

    PlaylistExpander withProperty(String value)
    {
        properties.add(value);
        return this;
    }

    PlaylistExpander withTracks(String[] files, String[] titles, String[] descriptions, String[] types)
    {
        this.files = files;
        this.titles = titles;
        this.descriptions = descriptions;
        this.types = types;
        return this;
    }

    boolean isPending()
    {
        return state == TaskState.PENDING;
    }

    boolean isRunning()
    {
        return state == TaskState.RUNNING;
    }

    boolean isCancelled()
    {
        return state == TaskState.CANCELLED;
    }

    void cancel()
    {
        state = TaskState.CANCELLED;
    }

    /**
     * The expanded playlist, with no current track, or null when cancelled.
     */
    Playlist build()
    {
        // A cancel before build starts returns at once, without any network access.
        if (isCancelled())
            return null;
        state = TaskState.RUNNING;
        List<AudioItem> items = new ArrayList<AudioItem>();
        for (int i = 0; i < files.length; i++)
        {
            AudioItemBuilder builder = newItem(files, titles, descriptions, types, i);
            // Only remote on-demand tracks are probed. Tracks at other storage locations, and live
            // streams, keep what the arrays give.
            if (builder.type == StorageLocation.URI && !builder.streamType.isLiveStream())
                expand(builder);
            // Checked after each track, so a cancel during a slow probe drops the whole result
            // instead of returning a partly expanded playlist.
            if (isCancelled())
                return null;
            items.add(builder.build());
        }
        state = TaskState.DONE;
        // Example: after two withProperty calls the category is an empty string.
        PlaylistInfo info = new PlaylistInfo(id, title, description, property(0), property(1), property(2));
        return new Playlist(info, items, System.currentTimeMillis());
    }

    private String property(int index)
    {
        return index < properties.size() ? properties.get(index) : "";
    }

    /**
     * The entry of the types array names a StreamType; a missing one is ON_DEMAND.
     */
    static StreamType streamTypeOf(String[] types, int index)
    {
        // StreamType.valueOf throws IllegalArgumentException for a name that is not one of its
        // constants.
        return index < types.length ? StreamType.valueOf(types[index]) : StreamType.ON_DEMAND;
    }

    /**
     * A track of the arrays as they are. An empty description is no description.
     */
    static AudioItemBuilder newItem(String[] files, String[] titles, String[] descriptions, String[] types, int index)
    {
        AudioItemBuilder builder = new AudioItemBuilder();
        builder.uri = files[index];
        builder.path = files[index];
        // uri and path both start as the files entry, and forPath picks the storage location from
        // it.
        builder.type = StorageLocation.forPath(files[index]);
        builder.title = index < titles.length ? titles[index] : "";
        if (index < descriptions.length && descriptions[index].length() > 0)
            builder.description = descriptions[index];
        builder.streamType = streamTypeOf(types, index);
        return builder;
    }

    private void expand(AudioItemBuilder builder)
    {
        try
        {
            // A string that is not a well-formed URL throws MalformedURLException, which is an
            // IOException, so it ends in the catch below like any network failure.
            HttpURLConnection connection = (HttpURLConnection)new URL(builder.uri).openConnection();
            // HEAD fetches only the headers, so getting the date does not download the episode.
            connection.setRequestMethod("HEAD");
            connection.setConnectTimeout(TIMEOUT_MS);
            connection.setReadTimeout(TIMEOUT_MS);
            try
            {
                // Any status other than 200 leaves pubDate unset, but the metadata read below
                // still runs.
                if (connection.getResponseCode() == HttpURLConnection.HTTP_OK)
                {
                    String lastModified = connection.getHeaderField("Last-Modified");
                    if (lastModified != null)
                        builder.pubDate = lastModified;
                }
            }
            finally
            {
                // Runs even when getResponseCode throws, so the connection is released before the
                // exception reaches the catch.
                connection.disconnect();
            }
        }
        catch (IOException e)
        {
            e.printStackTrace();
            // A failed request also skips the metadata read, so the episode gets no duration,
            // artist or album either.
            return;
        }
        // A cancel during the HEAD request skips the slower media read; build then sees the cancel
        // and returns null.
        if (isCancelled())
            return;
        MediaMetadataRetriever retriever = new MediaMetadataRetriever();
        try
        {
            // This overload takes the string as a network URI; the header map is empty.
            retriever.setDataSource(builder.uri, new HashMap<String, String>());
            // Example: 90499 ms gives (90499 + 500) / 1000 = 90 s, and 90500 ms gives 91 s. A
            // value that is not a number makes parseLong throw NumberFormatException, which the
            // RuntimeException catch takes.
            String duration = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION);
            // milliseconds, rounded to whole seconds
            if (duration != null)
                builder.duration = (int)((Long.parseLong(duration) + 500) / 1000);
            String artist = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_ARTIST);
            if (artist != null)
                builder.artist = artist;
            String album = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_ALBUM);
            if (album != null)
                builder.album = album;
        }
        catch (RuntimeException e)
        {
            // setDataSource throws when the media can't be opened
            e.printStackTrace();
        }
        finally
        {
            try
            {
                // Runs even after a failed setDataSource, so the retriever is always released.
                retriever.release();
            }
            catch (IOException e)
            {
                e.printStackTrace();
            }
        }
    }
}
