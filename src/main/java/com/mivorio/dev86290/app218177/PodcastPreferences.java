/*
 * Shows the preferences from the podcast_preferences XML. getPlayMode reads the chosen play mode
 * back from the default shared preferences for other screens.
 */
package com.mivorio.dev86290.app218177;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceActivity;
import android.preference.PreferenceManager;

/**
 * The podcast screens' preference screen, opened from their Preferences item. Its play mode says
 * whether Play streams an episode that is not cached or downloads it first and then plays it.
 */
public class PodcastPreferences extends PreferenceActivity {
    /**
     * The key under which the stored value is read. It has to match the key in the preferences
     * XML, or getPlayMode never sees the user's choice.
     */
    static final String KEY_PLAY_MODE = "podcast_play_mode";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        addPreferencesFromResource(R.xml.podcast_preferences);
    }

    /** The chosen play mode; streaming until the user picks another. */
    static PlayMode getPlayMode(Context context) {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        // Only the exact value "download" gives DOWNLOAD; any other stored string, or none at all,
        // gives STREAM.
        return "download".equals(prefs.getString(KEY_PLAY_MODE, "stream")) ? PlayMode.DOWNLOAD : PlayMode.STREAM;
    }
}
