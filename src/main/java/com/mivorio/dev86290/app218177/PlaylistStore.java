/*
 * Holds a playlist in plain fields that match the JSON keys one to one. The copying constructor
 * fills them from a Playlist, and write serializes them; load fills them from a private file for
 * the caller to rebuild a playlist from. A field added here needs a put in toJson and a get in
 * read, and read then fails on files written before the change. state is volatile, so a cancel
 * from another thread is seen by a load in progress.
 */
package com.mivorio.dev86290.app218177;

import android.content.Context;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

/**
 * Writes a playlist to, and reads it from, a JSON file in the app's private files. The file keeps
 * the playlist's id and details (its title is the app's name), its tracks, its modes, its current
 * track and its timestamp, the time its tracks were made, which the playlist manager compares
 * with its maximum age. The playback state is not kept: a playlist read back is stopped.
 * state is set by the manager around a write and by load; CANCELLED stops a load.
 */
final class PlaylistStore
{
    /**
     * PENDING until load or the manager changes it. Within this class only load acts on it, and
     * only on CANCELLED.
     */
    volatile TaskState state = TaskState.PENDING;
    long timestamp;
    String id;
    String description;
    String imageUrl;
    String link;
    String category;
    ExpandTrigger expandTrigger;
    ShuffleMode shuffleMode;
    RepeatMode repeatMode;
    int currentIndex;
    /**
     * Shares the playlist's own items list, so the file gets the list as it is when write runs.
     */
    List<AudioItem> items;

    PlaylistStore()
    {
    }

    PlaylistStore(Playlist playlist)
    {
        timestamp = playlist.timestamp;
        id = playlist.getId();
        description = playlist.getDescription();
        imageUrl = playlist.getImageUrl();
        link = playlist.getLink();
        category = playlist.getCategory();
        expandTrigger = playlist.expandTrigger;
        shuffleMode = playlist.getShuffleMode();
        repeatMode = playlist.getRepeatMode();
        currentIndex = playlist.getCurrentIndex();
        items = playlist.items;
    }

    boolean isCancelled()
    {
        return state == TaskState.CANCELLED;
    }

    /**
     * Reads the file into the fields. A missing file throws FileNotFoundException, and a file
     * that can't be read or is not a playlist IOException, both with state ERROR. A cancel while
     * reading leaves the fields unset.
     */
    void load(Context context, String filename) throws IOException
    {
        // Set before the file is opened, so the read loop below reacts to a cancel from then on.
        state = TaskState.RUNNING;
        try
        {
            // The whole file is buffered, because JSONObject parses only the complete text.
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            // openFileInput looks only in the app's private files directory, and the name may not
            // contain a path separator.
            InputStream in = context.openFileInput(filename);
            try
            {
                byte[] buffer = new byte[8192];
                int n;
                // Stops at end of file or at a cancel. The check follows each read, so one block
                // may be read and then dropped after a cancel.
                while ((n = in.read(buffer)) != -1 && !isCancelled())
                    bytes.write(buffer, 0, n);
            }
            finally
            {
                // Closed even when a read throws.
                in.close();
            }
            // A cancelled load returns without parsing or changing state, so state stays CANCELLED
            // and the fields keep their earlier values.
            if (isCancelled())
                return;
            // Decoded as UTF-8 to match write. A parse error, or a missing or mistyped key, throws
            // JSONException.
            read(new JSONObject(bytes.toString("UTF-8")));
            state = TaskState.DONE;
        }
        catch (JSONException e)
        {
            state = TaskState.ERROR;
            // Wrapped so that load only ever throws IOException, the one failure type its callers
            // handle.
            throw new IOException(e);
        }
        catch (IOException e)
        {
            state = TaskState.ERROR;
            throw e;
        }
    }

    void write(DataOutputStream stream) throws IOException
    {
        try
        {
            // The whole text is built in memory and written in one call. Flushing and closing the
            // stream are left to the caller.
            stream.write(toJson().toString().getBytes("UTF-8"));
        }
        catch (JSONException e)
        {
            throw new IOException(e);
        }
    }

    private JSONObject toJson() throws JSONException
    {
        JSONObject json = new JSONObject();
        json.put("timestamp", timestamp);
        json.put("id", id);
        json.put("description", description);
        json.put("imageUrl", imageUrl);
        json.put("link", link);
        json.put("category", category);
        // Enums are stored by name() and read back with valueOf, so renaming a constant makes
        // older files unreadable.
        json.put("expandTrigger", expandTrigger.name());
        json.put("shuffleMode", shuffleMode.name());
        json.put("repeatMode", repeatMode.name());
        json.put("currentIndex", currentIndex);
        JSONArray tracks = new JSONArray();
        for (AudioItem item : items)
        {
            JSONObject track = new JSONObject();
            track.put("uri", item.uri);
            track.put("path", item.path);
            track.put("title", item.title);
            track.put("artist", item.artist);
            track.put("album", item.album);
            track.put("genre", item.genre);
            track.put("location", item.type.name());
            track.put("streamType", item.streamType.name());
            track.put("duration", item.duration);
            // A null description leaves the key out.
            track.put("description", item.description);
            track.put("pubDate", item.pubDate);
            tracks.put(track);
        }
        json.put("tracks", tracks);
        return json;
    }

    private void read(JSONObject json) throws JSONException
    {
        // Every key except a track's description is required; a missing one throws JSONException
        // and fails the whole load.
        timestamp = json.getLong("timestamp");
        id = json.getString("id");
        description = json.getString("description");
        imageUrl = json.getString("imageUrl");
        link = json.getString("link");
        category = json.getString("category");
        expandTrigger = ExpandTrigger.valueOf(json.getString("expandTrigger"));
        shuffleMode = ShuffleMode.valueOf(json.getString("shuffleMode"));
        repeatMode = RepeatMode.valueOf(json.getString("repeatMode"));
        currentIndex = json.getInt("currentIndex");
        JSONArray tracks = json.getJSONArray("tracks");
        // A new list is built, so a load never changes the items of a playlist written earlier.
        items = new ArrayList<AudioItem>();
        for (int i = 0; i < tracks.length(); i++)
        {
            JSONObject track = tracks.getJSONObject(i);
            AudioItemBuilder builder = new AudioItemBuilder();
            builder.uri = track.getString("uri");
            builder.path = track.getString("path");
            builder.title = track.getString("title");
            builder.artist = track.getString("artist");
            builder.album = track.getString("album");
            builder.genre = track.getString("genre");
            builder.type = StorageLocation.valueOf(track.getString("location"));
            builder.streamType = StreamType.valueOf(track.getString("streamType"));
            builder.duration = track.getInt("duration");
            // isNull is true for a missing key as well as an explicit null, which matches toJson
            // leaving a null description out.
            builder.description = track.isNull("description") ? null : track.getString("description");
            builder.pubDate = track.getString("pubDate");
            items.add(builder.build());
        }
    }
}
