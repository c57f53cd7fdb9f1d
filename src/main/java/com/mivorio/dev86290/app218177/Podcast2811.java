/*
 * Shows one podcast's episodes in a PlaylistAdapter and opens the episode screen when a row is
 * tapped. A long press offers play, pause, stop, rewind, download, cancel, stream, delete and
 * share, chosen from the audio and cache services' state for that row. The playlist is built
 * straight from resources, or, when it is expandable, loaded or rebuilt by
 * Podcast2811_PlaylistManager. The manager's broadcasts replace the playlist field through the
 * receiver. Service references arrive through PlayerServiceConnection and CacheServiceConnection,
 * and the code null-checks audioService and audioCacheService before using either.
 */
package com.mivorio.dev86290.app218177;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.content.SharedPreferences;
import android.content.res.AssetFileDescriptor;
import android.media.AudioManager;
import android.media.RingtoneManager;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Parcelable;
import android.telephony.TelephonyManager;
import android.text.format.DateUtils;
import android.view.ContextMenu;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ScrollView;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import com.actionbarsherlock.app.ActionBar;
import com.actionbarsherlock.app.SherlockListActivity;
import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuInflater;
import com.actionbarsherlock.view.MenuItem;
import com.actionbarsherlock.widget.ShareActionProvider;

import java.io.File;
import java.io.IOException;

/**
 * List screen for the Podcast2811 playlist. While started it binds the audio and cache services
 * and registers four receivers. It passes the playlist to the episode screen and to the playlist
 * manager service through Podcast2811_PlaylistManager.setLoadedPlaylist.
 */
public class Podcast2811 extends SherlockListActivity implements View.OnClickListener
{
    /**
     * Static and shared by every instance; gates the Download and Download-and-play context items
     * and is what isCacheEnabled returns.
     */
    private static boolean cacheDownloadsEnabled = true;
    private static boolean debugEnabled = false;
    /**
     * Decides, for the "list" screen, whether the action bar's home button acts as up.
     */
    private static HomeUpHelper homeUpHelper = new HomeUpHelper();

    /**
     * Null until onCreate builds it or the playlist manager's broadcast hands one over, so most
     * paths check it first.
     */
    Playlist playlist;

    /**
     * Set through PlayerServiceConnection; serviceBinding marks a bind in progress so
     * startAudioService never issues a second bindService, and onStop clears both flags after
     * unbinding.
     */
    AudioService audioService;
    boolean serviceBound;
    private boolean serviceBinding;

    /**
     * The cache service and its two flags follow the same rules as the audio service fields;
     * handleCacheServiceDisconnected drops the reference and clears the pending flag.
     */
    AudioCacheService audioCacheService;
    boolean cacheServiceBound;
    private boolean cacheServiceBinding;

    /**
     * -1 means not resolved yet. onCreate fills it once from ActionBarHelper, and it is used for
     * the action bar's title and the fallback share text.
     */
    int activityIndex = -1;

    private Podcast2811$AudioCacheServiceReceiver audioCacheReceiver;
    private Podcast2811$AudioServiceReceiver audioServiceReceiver;
    private Podcast2811$SetRingtoneReceiver ringtoneReceiver;
    private Podcast2811$PlaylistManagerReceiver playlistManagerReceiver;

    /**
     * Re-read from PodcastPreferences on every onStart.
     */
    private PlayMode playMode = PlayMode.STREAM;

    /**
     * One toast shared by setShuffleMode and setRepeatMode, so a quick second tap replaces the
     * first message rather than queuing behind it.
     */
    private Toast toast = null;

    /**
     * Each flag must be true before the matching context action calls setRingtoneOrSound.
     */
    private boolean canSetRingtone = false;
    private boolean canSetNotificationSound = false;
    private boolean canSetAlarmSound = false;

    /**
     * shareEnabled gates the context menu's Share item; shareActionEnabled chooses between a
     * ShareActionProvider on the options menu and removing the share item.
     */
    private boolean shareEnabled = true;
    private boolean shareActionEnabled = false;

    /**
     * Elapsed-time widgets updated by the audio receiver; onStop nulls seekBar, and
     * setCurrentTimeText looks the text view up the first time it is needed.
     */
    SeekBar seekBar;
    TextView currentTimeView;

    CacheStore playlistListener;

    /**
     * Kept so onStop can cancel the task that startCacheRefreshTask last launched.
     */
    CacheRefreshTask cacheRefreshTask;

    /**
     * The item whose info is being fetched; it is saved as "GettingTrackInfo", so a recreated
     * screen can repeat the fetch for it.
     */
    AudioItem pendingTrackInfoItem;

    /**
     * The running metadata task, cancelled in onDestroy and dropped by unregisterTrackInfoMenu.
     */
    CancellableTask trackInfoLoader;

    private View trackInfoView;
    /**
     * Saved and restored across recreation; onPrepareDialog fills the info dialog only while this
     * is true.
     */
    boolean showingTrackInfo;

    /**
     * Values shown in the track info dialog and kept in the saved state; a null or empty value
     * hides its heading, divider and text row. trackInfoScrollY restores the description's scroll
     * position.
     */
    String trackInfoTitle;
    String trackInfoAlbum;
    String trackInfoArtist;
    String trackInfoYear;
    String trackInfoShoutcast;
    String trackInfoDescription;
    int trackInfoScrollY;

    /**
     * The title view is cached after its first lookup and set back to null in onStop and
     * playTrack, so setStatusText looks it up again; statusText is kept so it survives recreation.
     */
    private TextView trackTitleView;
    private String statusText;

    /**
     * Comes from onRestoreInstanceState and is applied once in onResume, then cleared so later
     * resumes keep the user's scroll.
     */
    private Parcelable listState;

    /**
     * A refresh spinner can be requested before the options menu exists; startProgressWhenReady
     * holds that request until onCreateOptionsMenu finds the refresh item.
     */
    private MenuItem refreshMenuItem;
    private boolean startProgressWhenReady;

    /**
     * Whether the options menu keeps its refresh item; true only for an expandable playlist.
     */
    private boolean needRefreshAction;

    private boolean playlistIsExpandable;

    private ImageView frostingView;

    /**
     * True from onRetainNonConfigurationInstance until the next onPause.
     */
    private boolean retainingInstance;

    boolean showTimeOnBlink = false;

    /**
     * When true, the next updateListView with a bound service starts track 0 if the service is
     * stopped, or paused on another playlist, then clears the flag.
     */
    boolean needsPlaybackSync;

    /**
     * Builds the share text for one item. A titled item becomes title, an optional bracket of
     * album, artist and date, then the path. For example, title "Ep 5", artist "Ann", no album or
     * date, path "ep5.mp3" gives "Ep 5 (Ann) ep5.mp3". An untitled item uses only its path. The
     * result is passed through the listening_to string.
     */
    private String describeTrack(AudioItem item)
    {
        String nowPlaying = "";

        if (item != null)
        {
            String title = item.getTitle();
            if (title != null && title.length() > 0)
            {
                boolean appended = false;

                String album = item.getAlbum();
                String artist = item.getArtist();
                String date = item.getPubDate();

                boolean hasAlbum = album != null && album.length() > 0;
                boolean hasArtist = artist != null && artist.length() > 0;
                boolean hasDate = date != null && date.length() > 0;

                // The opening bracket is added only when there is at least one detail, and
                // appended then triggers the matching close bracket below.
                if (hasAlbum || hasArtist || hasDate)
                {
                    appended = true;
                    title += " (";
                    if (hasAlbum)
                    {
                        title = title + album;
                        if (hasArtist)
                            title = appendToDescription(title + ", ", artist);
                        if (hasDate)
                            title = appendDateToDescription(title + ", ", date);
                    }
                    else if (hasArtist)
                    {
                        // title already ends in " (" here, so the artist follows the bracket with
                        // no comma.
                        title = appendToDescription(title, artist);
                        if (hasDate)
                            title = appendDateToDescription(title + ", ", date);
                    }
                    else if (hasDate)
                        title = appendDateToDescription(title, date);
                }

                if (appended)
                    title = title + ")";

                if (title.length() > 0)
                    title = title + " ";

                // The path always follows the title and any bracket, after one space.
                nowPlaying = title + item.getPath();
            }
            else
            {
                String path = item.getPath();
                if (path != null && path.length() > 0)
                    nowPlaying = item.getPath();
            }
        }

        return getString(R.string.listening_to, nowPlaying);
    }

    private String appendDateToDescription(String description, String date)
    {
        // The raw date string is parsed and reformatted as a short localized date with abbreviated
        // month and weekday names, so what is shared follows the device locale and not the feed's
        // text.
        // A date DateParser can't read (null) is shared as its raw text.
        java.util.Date parsed = DateParser.parse(date);
        return appendToDescription(description, parsed == null ? date : DateUtils.formatDateTime(this, parsed.getTime(), DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_ABBREV_ALL));
    }

    private String appendToDescription(String description, String other)
    {
        return description + other;
    }

    /**
     * Stores the text before touching the view, so onSaveInstanceState can keep it even while the
     * view cannot be found.
     */
    void setStatusText(String text)
    {
        statusText = text;
        if (trackTitleView == null)
            trackTitleView = (TextView)findViewById(R.id.track_title);
        if (trackTitleView != null)
            trackTitleView.setText(text);
    }

    /**
     * Checks run in order: external storage is mounted, a playlist exists, the position is valid,
     * the item is not a live stream, and, for ringtones only, the device has a phone. Only then
     * does SetRingtoneService get the item, the playlist folder and the sound type. Each failed
     * check shows its own long toast.
     */
    private void setRingtoneOrSound(int position, int soundType)
    {
        if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState()))
        {
            if (playlist != null)
            {
                AudioItem item;
                if (playlist.isValidIndex(position))
                    item = playlist.getItem(position);
                else
                    item = null;
                if (item != null)
                {
                    if (item.getStreamType().isLiveStream())
                        Toast.makeText(this, getString(R.string.unable_to_set_live_stream, getRingtoneTypeName(soundType)), Toast.LENGTH_LONG).show();
                    else
                    {
                        TelephonyManager telMan = (TelephonyManager)getSystemService(Context.TELEPHONY_SERVICE);
                        // A missing TelephonyManager counts as having telephony; only
                        // PHONE_TYPE_NONE blocks, and then only for the ringtone type.
                        boolean hasTelephony = !(telMan != null && telMan.getPhoneType() == TelephonyManager.PHONE_TYPE_NONE);
                        if (!hasTelephony && soundType == RingtoneManager.TYPE_RINGTONE)
                            Toast.makeText(this, R.string.unable_to_set_ringtone_on_wifi, Toast.LENGTH_LONG).show();
                        else
                        {
                            Intent intent = new Intent(this, SetRingtoneService.class);
                            intent.putExtra("com.mivorio.dev86290.app218177.SetRingtoneService.AUDIO_ITEM", item);
                            intent.putExtra("com.mivorio.dev86290.app218177.SetRingtoneService.AUDIO_FOLDER", playlist.getFolder());
                            intent.putExtra("com.mivorio.dev86290.app218177.SetRingtoneService.RINGTONE_TYPE", soundType);
                            startService(intent);
                        }
                    }
                }
                else
                {
                    Toast.makeText(this, R.string.error_could_not_get_selected_item, Toast.LENGTH_LONG).show();
                }
            }
            else
            {
                Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
            }
        }
        else
        {
            // getRingtoneTypeName throws IllegalArgumentException for any type other than
            // ringtone, notification or alarm.
            Toast.makeText(this, getString(R.string.unable_to_set_no_external_storage, getRingtoneTypeName(soundType)), Toast.LENGTH_LONG).show();
        }
    }

    void startCacheRefreshTask()
    {
        // A new task is created on each call and the field keeps only the latest one.
        cacheRefreshTask = new CacheRefreshTask(this);
        if (cacheRefreshTask != null)
            cacheRefreshTask.execute();
    }

    // True when the audio cache holds a downloaded file for this URI
    boolean cachedFileExists(String uri)
    {
        // False when the cache service is not bound or the URI is null or empty; otherwise the
        // service maps the URI to a local path and the file's existence decides.
        return audioCacheService != null && uri != null && uri.length() > 0
                && new File(audioCacheService.getPath(uri)).exists();
    }

    /**
     * Asks the playlist manager to read the saved playlist file, passing how old it may be.
     * onCreate passes 0 when track info is being restored and one day otherwise. The answer
     * arrives as PLAYLIST_LOADED or PLAYLIST_NOT_LOADED through the receiver.
     */
    private void loadPlaylist(long maxAgeMS)
    {
        Intent intent = new Intent("com.mivorio.dev86290.app218177.Podcast2811.PlaylistManager.action.LOAD", null, this, Podcast2811_PlaylistManager.class);
        intent.putExtra("com.mivorio.dev86290.app218177.PlaylistManager.extra.FILENAME", "Podcast2811_playlist.json");
        intent.putExtra("com.mivorio.dev86290.app218177.PlaylistManager.extra.MAX_AGE_MILLISECS", maxAgeMS);
        startService(intent);
    }
    
    /**
     * Builds a new playlist from the fixed path and the current shuffle mode and parks it in the
     * manager's static slot. The manager is then asked to fill it from the four resource arrays
     * and save it to the same file that loadPlaylist reads. The spinner shown here is hidden by
     * the EXPANDED broadcast or an ERROR_EXPANDING status.
     */
    final void expandPlaylist()
    {
        Intent intent = new Intent("com.mivorio.dev86290.app218177.Podcast2811.PlaylistManager.action.EXPAND", null, getApplicationContext(), Podcast2811_PlaylistManager.class);
        Playlist plist = new PlaylistBuilder(this)
                .setPath("Podcast2811/podcast_playlist_218177_86290_2811")
                .setExpandTrigger(ExpandTrigger.MANUAL)
                .setShuffleMode(getShuffleMode())
                .setRepeatMode(RepeatMode.OFF)
                .setEpisodeActivity(Podcast2811_Episode.class.getName())
                .build();
        if (plist != null)
        {
            Podcast2811_PlaylistManager.setLoadedPlaylist(plist);
            intent.putExtra("com.mivorio.dev86290.app218177.PlaylistManager.extra.FILES_RES_ID", R.array.Podcast2811_track_files);
            intent.putExtra("com.mivorio.dev86290.app218177.PlaylistManager.extra.TITLES_RES_ID", R.array.Podcast2811_track_titles);
            intent.putExtra("com.mivorio.dev86290.app218177.PlaylistManager.extra.DESCRIPTIONS_RES_ID", R.array.Podcast2811_track_descriptions);
            intent.putExtra("com.mivorio.dev86290.app218177.PlaylistManager.extra.TRACK_TYPES_RES_ID", R.array.Podcast2811_track_types);
            intent.putExtra("com.mivorio.dev86290.app218177.PlaylistManager.extra.FILENAME", "Podcast2811_playlist.json");
            intent.putExtra("com.mivorio.dev86290.app218177.PlaylistManager.extra.SAVE_AFTER_EXPANDING", true);
            startService(intent);
            showRefreshProgress();
        }
        else
        {
            // When the build fails, the list is redrawn with whatever playlist is already held.
            Toast.makeText(this, R.string.unable_to_expand_playlist, Toast.LENGTH_LONG).show();
            updateListView(getListView());
        }
    }

    /**
     * The first call creates the adapter; later calls swap in the current playlist. The cache
     * store is replaced only while the service is bound, so a null service never clears it here.
     * The scroll position saved by saveListPosition is then restored, with 0 and 0 meaning the top
     * of the list. Finally, any pending playback sync runs.
     */
    void updateListView(ListView listView)
    {
        if (listView != null)
        {
            if (getListAdapter() == null)
            {
                PlaylistAdapter adapter = new PlaylistAdapter(this, playlist, audioCacheService);
                setListAdapter(adapter);
            }
            else
            {
                PlaylistAdapter adapter = (PlaylistAdapter)getListAdapter();
                if (adapter != null)
                {
                    adapter.setPlaylist(playlist);
                    if (audioCacheService != null)
                        adapter.setCacheStore(audioCacheService);
                }
            }

            SharedPreferences prefs = getPreferences(MODE_PRIVATE);
            if (prefs != null)
            {
                int index = prefs.getInt("listIndex", 0);
                int top = prefs.getInt("listTop", 0);
                // Uses getListView() rather than the listView argument.
                getListView().setSelectionFromTop(index, top);
            }

            if (needsPlaybackSync && playlist != null && audioService != null)
            {
                boolean isSame = playlist.isSamePlaylist(audioService.getPlaylist());
                if (audioService.isStopped() || (audioService.isPaused() && !isSame))
                    playTrack(0);
                needsPlaybackSync = false;
            }
        }
    }

    /**
     * Saves the first visible row and its pixel offset from the list's top. If row 12 is showing
     * with its top 30 pixels above the view, the saved pair is 12 and -30. setSelectionFromTop(12,
     * -30) in updateListView then puts it back half scrolled. The playlist's playback state and
     * current index are stored alongside. Runs from onPause and before a refresh.
     */
    private void saveListPosition()
    {
        int index = getListView().getFirstVisiblePosition();
        View item = getListView().getChildAt(0);
        int top = item == null ? 0 : item.getTop();

        SharedPreferences prefs = getPreferences(MODE_PRIVATE);
        if (prefs != null)
        {
            SharedPreferences.Editor prefsEditor = prefs.edit();
            if (prefsEditor != null)
            {
                prefsEditor.putInt("listIndex", index);
                prefsEditor.putInt("listTop", top);
                if (playlist != null)
                {
                    prefsEditor.putString("playerState", playlist.getPlaybackState().name());
                    prefsEditor.putInt("currentTrack", playlist.getCurrentIndex());
                }
                // commit writes synchronously, so the position is on disk before the screen can be
                // stopped.
                prefsEditor.commit();
            }
        }
    }

    void setCurrentTimeText(String text)
    {
        if (currentTimeView == null)
            currentTimeView = (TextView)findViewById(R.id.time_current);
        if (currentTimeView != null)
            currentTimeView.setText(text);
    }

    /**
     * Gives the localized name used in the ringtone error toasts.
     */
    private String getRingtoneTypeName(int ringtoneType)
    {
        String typeName;
        switch (ringtoneType)
        {
            case RingtoneManager.TYPE_RINGTONE:
                typeName = getString(R.string.ringtone);
                break;
            case RingtoneManager.TYPE_NOTIFICATION:
                typeName = getString(R.string.notification_sound);
                break;
            case RingtoneManager.TYPE_ALARM:
                typeName = getString(R.string.alarm_sound);
                break;
            default:
                throw new IllegalArgumentException("Invalid type: " + ringtoneType);
        }
        return typeName;
    }

    /**
     * True whenever the bound service holds the same playlist as this screen, whatever its
     * playback state; the receivers use it to decide whether a broadcast concerns this screen.
     */
    final boolean isCurrentPlaylistPlaying()
    {
        return audioService != null && playlist != null && playlist.isSamePlaylist(audioService.getPlaylist());
    }

    /**
     * The local playlist's mode wins, then the service's, and SEQUENTIAL applies when neither
     * exists.
     */
    final ShuffleMode getShuffleMode()
    {
        ShuffleMode shuffleMode = null;
        if (shuffleMode == null)
        {
            if (playlist != null)
                shuffleMode = playlist.getShuffleMode();
            else if (audioService != null)
                shuffleMode = audioService.getShuffleMode();
            else
                shuffleMode = ShuffleMode.SEQUENTIAL;
        }
        return shuffleMode;
    }

    /**
     * Applies the mode to the service and the local playlist, and also writes it to preferences
     * under REPEAT_MODE. A null or empty notification shows no toast.
     */
    private void setRepeatMode(RepeatMode repeatMode, String notification)
    {
        if (audioService != null)
            audioService.setRepeatMode(repeatMode);
        if (playlist != null)
            playlist.setRepeatMode(repeatMode);

        SharedPreferences prefs = getSharedPreferences("com.mivorio.dev86290.app218177.SoundBoardActivity", MODE_PRIVATE);
        if (prefs != null)
        {
            SharedPreferences.Editor editor = prefs.edit();
            if (editor != null)
            {
                editor.putString("REPEAT_MODE", repeatMode.name()); // NON-NLS
                editor.commit();
            }
        }

        // Reuse one toast so repeated taps replace the previous message
        if (notification != null && notification.length() > 0)
        {
            if (toast == null)
                toast = Toast.makeText(this, "", Toast.LENGTH_SHORT);
            if (toast != null)
            {
                toast.setText(notification);
                toast.show();
            }
        }
    }

    /**
     * Applies the mode to the service and the local playlist. A null or empty notification shows
     * no toast.
     */
    private void setShuffleMode(ShuffleMode shuffleMode, String notification)
    {
        if (audioService != null)
            audioService.setShuffleMode(shuffleMode);
        if (playlist != null)
            playlist.setShuffleMode(shuffleMode);

        if (notification != null && notification.length() > 0)
        {
            if (toast == null)
                toast = Toast.makeText(this, "", Toast.LENGTH_SHORT);
            toast.setText(notification);
            toast.show();
        }
    }

    /**
     * Both flags are checked so that onStart, the autoplay receiver and playTrack never stack two
     * binds.
     */
    final void startAudioService()
    {
        if (!serviceBound && !serviceBinding)
        {
            serviceBinding = true;
            Intent intent = new Intent("com.mivorio.dev86290.app218177.audio.action.START", null, this, AudioService.class);
            intent.putExtra("com.mivorio.dev86290.app218177.extra.PLAYER_TYPE", 2);
            bindService(intent, audioServiceConnection, Context.BIND_AUTO_CREATE);
        }
    }

    /**
     * Each connection is one object for the activity's lifetime; unbindService in onStop must get
     * the same instance that bindService was given.
     */
    private ServiceConnection audioServiceConnection = new PlayerServiceConnection(this);

    private ServiceConnection cacheServiceConnection = new CacheServiceConnection(this);

    /**
     * Reconciles a playlist with the one the service already holds, then hands it to the service.
     * If the service's playlist is the same logical playlist as the argument, the current index is
     * carried over. If the service's playlist is a different one, the method returns and leaves
     * the service alone. If the service has no playlist, the new one is given to it as is.
     */
    void applyPlaylist(Playlist playlist)
    {
        if (audioService != null && playlist != null)
        {
            Playlist currentPlaylist = audioService.getPlaylist();
            if (currentPlaylist != null)
            {
                Playlist.checkConsistency();
                // sameAs is checked against the field this.playlist, not the argument; when it
                // holds, index matching is skipped and only the playback state is copied.
                if (!currentPlaylist.sameAs(this.playlist))
                {
                    if (currentPlaylist.isSamePlaylist(playlist))
                    {
                        int currentTrack = currentPlaylist.getCurrentIndex();
                        // The service's own index is trusted only while it still points at the
                        // item the service reports as playing. Otherwise the item is looked up in
                        // the new playlist, first as an item and then by path. For example, if the
                        // playing episode moved from index 3 to 4 after a refresh, index 4 is
                        // chosen.
                        if (currentTrack == -1 || !AudioItem.isSameTrack(currentPlaylist.getItem(currentTrack), audioService.getCurrentItem()))
                        {
                            AudioItem currentItem = audioService.getCurrentItem();
                            if (currentItem != null)
                            {
                                currentTrack = playlist.indexOfItem(currentItem);
                                if (currentTrack == -1)
                                    currentTrack = playlist.indexOfPath(currentItem.getPath());
                            }
                            else
                                currentTrack = -1;
                        }
                        // An index of -1, or one out of range, leaves the new playlist's current
                        // index unchanged.
                        if (playlist.isValidIndex(currentTrack))
                            playlist.setCurrentIndex(currentTrack);
                    }
                    else
                        return;
                }
                playlist.setPlaybackState(audioService.getPlaybackState());
            }

            audioService.setPlaylist(playlist);
            audioService.refresh();
        }
    }

    /**
     * The static slot is filled before the service starts, so the manager saves this screen's
     * current playlist.
     */
    final void savePlaylist()
    {
        Intent intent = new Intent("com.mivorio.dev86290.app218177.Podcast2811.PlaylistManager.action.SAVE", null, this, Podcast2811_PlaylistManager.class);
        intent.putExtra("com.mivorio.dev86290.app218177.PlaylistManager.extra.FILENAME", "Podcast2811_playlist.json");

        Podcast2811_PlaylistManager.setLoadedPlaylist(playlist);

        startService(intent);
    }

    /**
     * Without a refresh item yet, only the request is recorded; onCreateOptionsMenu honors it, and
     * onSaveInstanceState carries it across recreation.
     */
    private void showRefreshProgress() {
        if (refreshMenuItem != null)
        {
            refreshMenuItem.setActionView(R.layout.actionbar_indeterminate_progress);
            startProgressWhenReady = false;
        }
        else
        {
            startProgressWhenReady = true;
        }
    }

    /**
     * Also clears any pending request, so a menu created later does not show a stale spinner.
     */
    final void hideRefreshProgress()
    {
        if (refreshMenuItem != null)
        {
            refreshMenuItem.setActionView(null);
        }
        startProgressWhenReady = false;
    }

    /**
     * While the service is streaming, the text is the station title (unless it is the no_track
     * placeholder) followed by the current item's path. Otherwise the playlist's current item is
     * described. The app name is used when both give nothing.
     */
    private Intent createShareIntent()
    {
        String nowPlaying = "";
        if (audioService != null && audioService.isStreaming())
        {
            String stationName = audioService.getNowPlayingTitle();
            if (stationName != null && stationName.length() > 0 && !stationName.equals(getString(R.string.no_track)))
                nowPlaying = getString(R.string.listening_to, stationName);
            AudioItem currentTrack = audioService.getCurrentItem();
            if (currentTrack != null)
            {
                if (nowPlaying.length() > 0)
                    nowPlaying += " ";
                nowPlaying += currentTrack.getPath();
            }
        }
        else if (playlist != null)
        {
            if (playlist.getCurrentIndex() != -1)
                nowPlaying = describeTrack(playlist.getCurrentItem());
        }
        if (nowPlaying.length() == 0)
            nowPlaying = getString(R.string.listening_to, ActionBarHelper.getAppName(this, activityIndex));

        Intent shareIntent = new Intent(Intent.ACTION_SEND);
        shareIntent.setType("text/plain"); // NON-NLS
        shareIntent.putExtra(Intent.EXTRA_TEXT, nowPlaying); // NON-NLS

        return shareIntent;
    }

    /**
     * Drives the blinking play indicator; startPlayIndicator and stopPlayIndicator post and remove
     * its tick.
     */
    private ProgressTicker progressTicker
            = new ProgressTicker(new BlinkRunnable(this));

    Runnable updateRunnable
            = new ProgressUpdater(this);

    /**
     * Added to list positions to get playlist indexes in row clicks and context actions; a
     * negative result is not opened as an episode.
     */
    private int listIndexOffset;

    /**
     * Sets up the view and action bar and restores saved state. It then gets the playlist by one
     * of three routes: a load from the manager, a direct build from resources, or a wait for a
     * manager task that is already running.
     */
    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.audio_list);

        Analytics.init(this);

        // Resolved once; the title, the share fallback and onStart's title update all use it.
        if (activityIndex == -1)
            activityIndex = ActionBarHelper.resolveActivityIndex(this);

        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null)
        {
            ActionBarHelper.configureActionBar(actionBar, false, homeUpHelper.shouldUseHomeAsUp(this, "list")); // NON-NLS
            ActionBarHelper.applyActivityTitle(this, actionBar, activityIndex);
        }

        ListView listView = getListView();
        registerForContextMenu(listView);

        View frosted = findViewById(R.id.background_frosting);
        if (frosted != null)
            frosted.setBackgroundColor(0x7f333333);

        boolean showTrackInfo;
        if (savedInstanceState != null)
        {
            // showTrackInfo starts from the saved flag and also turns true if a metadata fetch was
            // still pending.
            showTrackInfo = showingTrackInfo = savedInstanceState.getBoolean("ShowingTrackInfo");
            pendingTrackInfoItem = (AudioItem)savedInstanceState.getParcelable("GettingTrackInfo");
            if (pendingTrackInfoItem != null)
                showTrackInfo = true;
            trackInfoTitle = savedInstanceState.getString("TrackInfoTitle");
            trackInfoAlbum = savedInstanceState.getString("TrackInfoAlbum");
            trackInfoArtist = savedInstanceState.getString("TrackInfoArtist");
            trackInfoYear = savedInstanceState.getString("TrackInfoYear");
            trackInfoShoutcast = savedInstanceState.getString("TrackInfoShoutcast");
            trackInfoDescription = savedInstanceState.getString("TrackInfoDescription");
            trackInfoScrollY = savedInstanceState.getInt("TrackInfoScrollY", 0);

            statusText = savedInstanceState.getString("StatusText");
            // Also writes the restored text into the title view right away.
            if (statusText != null)
                setStatusText(statusText);

            startProgressWhenReady = savedInstanceState.getBoolean("StartProgressWhenActionReady");
            needRefreshAction = savedInstanceState.getBoolean("NeedRefreshAction");
            playlistIsExpandable = savedInstanceState.getBoolean("PlaylistIsExpandable");
        }
        else
            showTrackInfo = false;

        needsPlaybackSync = false;

        // If the manager is already loading or expanding, for example when the screen is recreated
        // during a refresh, no second request is started; the running task's broadcast delivers
        // the playlist.
        if (!Podcast2811_PlaylistManager.isLoadingOrExpanding(this))
        {
            // An expandable playlist is loaded from the saved file; any other playlist is built
            // here from resources and shown at once.
            playlistIsExpandable = Playlist.isExpandable(this);
            if (playlistIsExpandable)
            {
                needRefreshAction = true;
                // 0 when restoring track info, otherwise one day.
                long maxAgeMS = (showingTrackInfo || showTrackInfo) ? 0 : Podcast2811_PlaylistManager.DAYS_1_MILLISECS;
                loadPlaylist(maxAgeMS);
            }
            else
            {
                playlist = new PlaylistBuilder(this)
                        .setPath("Podcast2811/podcast_playlist_218177_86290_2811")
                        .setContext(this)
                        .setExpandTrigger(ExpandTrigger.MANUAL)
                        .setShuffleMode(getShuffleMode())
                        .setRepeatMode(RepeatMode.OFF)
                        .setEpisodeActivity(Podcast2811_Episode.class.getName())
                        .build();

                updateListView(listView);
            }
        }
        else
        {
            // After recreation the expandable and refresh flags already came from the bundle, so
            // they are recomputed only on a fresh start.
            if (savedInstanceState == null)
            {
                playlistIsExpandable = Playlist.isExpandable(this);
                needRefreshAction = playlistIsExpandable;
            }
            if (Podcast2811_PlaylistManager.isExpanding(this))
            {
                showRefreshProgress();
            }
        }

        // Make the media buttons default to media volume rather than ringer volume
        setVolumeControlStream(AudioManager.STREAM_MUSIC);

        View contentLayout = findViewById(R.id.contentLayout);

        ActivityLifecycleTracker.setupBanner(this, (LinearLayout)contentLayout);

        ThemeUtil.apply(this);

        // The rotation at creation is kept in lastRotation.
        Display display = ((WindowManager)getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
        if (display != null)
            lastRotation = display.getRotation();
    }

    private int lastRotation = -1;

    /**
     * The share provider gets its intent only when the menu is built, so its text reflects the
     * state at that moment.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu)
    {
        MenuInflater inflater = getSupportMenuInflater();
        inflater.inflate(R.menu.podcast_list_options_menu, menu);

        if (shareActionEnabled)
        {
            MenuItem shareItem = menu.findItem(R.id.share);
            if (shareItem != null)
            {
                ShareActionProvider shareActionProvider = (ShareActionProvider)shareItem.getActionProvider();
                if (shareActionProvider != null)
                {
                    shareActionProvider.setShareHistoryFileName("share_history.xml"); // NON-NLS
                    shareActionProvider.setShareIntent(createShareIntent());
                }
            }
        }
        else
        {
            menu.removeItem(R.id.share);
        }

        ActionBarHelper.inflateCommonMenu(inflater, menu);

        // The refresh item stays only for expandable playlists, and a spinner requested before the
        // menu existed is applied now.
        if (needRefreshAction)
        {
            refreshMenuItem = menu.findItem(R.id.refresh);
            if (startProgressWhenReady)
            {
                showRefreshProgress();
            }
        }
        else
        {
            refreshMenuItem = null;
            menu.removeItem(R.id.refresh);
        }

        return super.onCreateOptionsMenu(menu);
    }

    /** {@inheritDoc} */
    @Override
    public boolean onPrepareOptionsMenu(Menu menu)
    {
        boolean visible = false;

        // Go-to-current is shown only when the service holds this playlist and a current index
        // exists.
        MenuItem gotoPlayingItem = menu.findItem(R.id.goto_current_track);
        if (gotoPlayingItem != null)
        {
            if (playlist != null && audioService != null)
            {
                boolean samePlaylist =
                        playlist.isSamePlaylist(audioService.getPlaylist());

                int nowPlayingIndex = playlist.getCurrentIndex();

                gotoPlayingItem.setVisible(samePlaylist && nowPlayingIndex != -1);
            }
            else
            {
                gotoPlayingItem.setVisible(false);
            }
        }

        return super.onPrepareOptionsMenu(menu) || visible;
    }

    /** {@inheritDoc} */
    @Override
    public boolean onOptionsItemSelected(MenuItem item)
    {
        boolean handledIt = false;
        if (!handledIt)
        {
            switch (item.getItemId())
            {
                // The scroll position is saved first, so updateListView can restore it once the
                // expanded playlist arrives.
                case R.id.refresh:
                    saveListPosition();
                    expandPlaylist();
                    Analytics.trackEvent("Podcast", "Refresh", "Podcast2811");
                    Analytics.logEvent("Podcast", "Refresh", null);
                    handledIt = true;
                    break;
                case R.id.preferences:
                    startActivity(new Intent(this, PodcastPreferences.class));
                    handledIt = true;
                    break;
                case R.id.share:
                    startActivity(createShareIntent());
                    handledIt = true;
                    break;
                case R.id.stop:
                    if (audioService != null)
                        startService(new Intent(audioService.getStopAction(), null, this, audioService.getClass()));
                    handledIt = true;
                    break;
                case R.id.shuffle_mode_on:
                {
                    setShuffleMode(ShuffleMode.SHUFFLE, null);
                    handledIt = true;
                    break;
                }
                case R.id.shuffle_mode_off:
                {
                    setShuffleMode(ShuffleMode.SEQUENTIAL, null);
                    handledIt = true;
                    break;
                }
                // Each repeat item is handled here only when a playlist exists; otherwise the item
                // goes on to ActionBarHelper and then to super.
                case R.id.repeat_mode_off:
                    if (playlist != null)
                    {
                        setRepeatMode(RepeatMode.OFF, null);
                        handledIt = true;
                    }
                    break;
                case R.id.repeat_mode_single:
                    if (playlist != null)
                    {
                        setRepeatMode(RepeatMode.ONE_TRACK, null);
                        handledIt = true;
                    }
                    break;
                case R.id.repeat_mode_all:
                    if (playlist != null)
                    {
                        setRepeatMode(RepeatMode.ALL_TRACKS, null);
                        handledIt = true;
                    }
                    break;
                // Opens the episode screen at the service's current track when the service holds
                // this playlist; in every other case a toast says there is no current track.
                // Either way the item counts as handled.
                case R.id.goto_current_track:
                {
                    boolean jumped = false;
                    if (playlist != null)
                    {
                        if (audioService != null)
                        {
                            if (playlist.isSamePlaylist(audioService.getPlaylist()))
                            {
                                int currentIndex = playlist.getCurrentIndex();
                                if (currentIndex != -1)
                                {
                                    Intent intent = new Intent(Podcast2811.this, Podcast2811_Episode.class);
                                    intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP); // re-use existing episode if loaded
                                    intent.putExtra("TRACK_INDEX", currentIndex); // NON-NLS

                                    Podcast2811_PlaylistManager.setLoadedPlaylist(playlist);
                                    startActivity(intent);

                                    jumped = true;
                                }
                            }
                        }
                    }
                    if (!jumped)
                        Toast.makeText(Podcast2811.this, R.string.no_current_track, Toast.LENGTH_LONG).show();
                    handledIt = true;
                    break;
                }
            }
        }
        // Items this switch did not handle go first to the shared action bar handler, then to the
        // superclass.
        return handledIt || ActionBarHelper.handleMenuItem(this, item) || super.onOptionsItemSelected(item);
    }

    @Override
    public void onSaveInstanceState(Bundle outSavedState)
    {
        super.onSaveInstanceState(outSavedState);

        // The list's scroll state is saved with the bundle and, after onRestoreInstanceState,
        // applied again in onResume.
        listState = getListView().onSaveInstanceState();
        outSavedState.putParcelable("listState", listState);

        if (pendingTrackInfoItem != null)
            outSavedState.putParcelable("GettingTrackInfo", pendingTrackInfoItem);
        outSavedState.putBoolean("ShowingTrackInfo", showingTrackInfo);

        // The description's scroll offset is read only while the info dialog is showing and its
        // view exists; otherwise the key is not written and onCreate reads 0.
        if (showingTrackInfo)
        {
            if (trackInfoView != null)
            {
                View trackInfoScrollView = trackInfoView.findViewById(R.id.scrollview);
                if (trackInfoScrollView != null)
                {
                    trackInfoScrollY = trackInfoScrollView.getScrollY();
                    outSavedState.putInt("TrackInfoScrollY", trackInfoScrollY);
                }
            }
        }

        outSavedState.putString("TrackInfoTitle", trackInfoTitle);
        outSavedState.putString("TrackInfoAlbum", trackInfoAlbum);
        outSavedState.putString("TrackInfoArtist", trackInfoArtist);
        outSavedState.putString("TrackInfoYear", trackInfoYear);
        outSavedState.putString("TrackInfoShoutcast", trackInfoShoutcast);
        outSavedState.putString("TrackInfoDescription", trackInfoDescription);

        outSavedState.putBoolean("StartProgressWhenActionReady", startProgressWhenReady);
        outSavedState.putBoolean("NeedRefreshAction", needRefreshAction);
        outSavedState.putBoolean("PlaylistIsExpandable", playlistIsExpandable);

        outSavedState.putString("StatusText", statusText);
    }

    /** {@inheritDoc} */
    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState)
    {
        super.onRestoreInstanceState(savedInstanceState);

        listState = savedInstanceState.getParcelable("listState"); // NON-NLS
    }

    /**
     * Creates the managed dialogs for showDialog ids; onPrepareDialog fills them each time they
     * are shown.
     */
    @Override
    protected Dialog onCreateDialog(int id)
    {
        Dialog dialog;
        switch (id)
        {
            case DIALOG_TRACK_INFO:

                LayoutInflater factory = LayoutInflater.from(this);

                // The inflated view is kept in trackInfoView, so onPrepareDialog and
                // onSaveInstanceState can reach its fields and scroll view.
                trackInfoView = factory.inflate(R.layout.audio_track_info, null);

                dialog = new AlertDialog.Builder(this)
                        .setTitle(R.string.track_info_dialog_title)
                        .setView(trackInfoView)
                        .setPositiveButton(android.R.string.ok, new DialogClickListener(this))
                        .setOnCancelListener(new DismissCancelListener(this))
                        .create();

                break;

            case DIALOG_TRACK_INFO_LOADING:
                ProgressDialog loadingDialog = new ProgressDialog(this);
                dialog = loadingDialog;
                loadingDialog.setMessage(getString(R.string.getting_track_info));
                loadingDialog.setIndeterminate(true);
                loadingDialog.setOnCancelListener(new CancelTaskListener(this));
                break;

            case DIALOG_ERROR_MESSAGE:
                dialog = DialogHelper.createDialog(this);
                break;

            default:
                dialog = super.onCreateDialog(id);
                break;
        }
        return dialog;
    }

    @Override
    protected void onPrepareDialog(int id, Dialog dialog)
    {
        super.onPrepareDialog(id, dialog);
        switch (id)
        {
            // Fills the info dialog from the trackInfo fields. The title row always shows, with a
            // placeholder when the title is empty. Artist, album, year, Shoutcast and description
            // each hide their heading, divider and text when empty.
            case DIALOG_TRACK_INFO:

                if (showingTrackInfo)
                {
                    if (trackInfoView != null)
                    {
                        TextView textView;
                        View heading;
                        View line;

                        textView = (TextView)trackInfoView.findViewById(R.id.title_text);
                        if (textView != null)
                        {
                            if (trackInfoTitle != null && trackInfoTitle.length() > 0)
                                textView.setText(trackInfoTitle);
                            else
                                textView.setText(getString(R.string.track_has_no_title));
                        }

                        heading = trackInfoView.findViewById(R.id.artist_heading);
                        line = trackInfoView.findViewById(R.id.artist_line);
                        textView = (TextView)trackInfoView.findViewById(R.id.artist_text);
                        if (trackInfoArtist != null && trackInfoArtist.length() > 0)
                        {
                            if (heading != null)
                                heading.setVisibility(View.VISIBLE);
                            if (line != null)
                                line.setVisibility(View.VISIBLE);
                            if (textView != null)
                            {
                                textView.setText(trackInfoArtist);
                                textView.setVisibility(View.VISIBLE);
                            }
                        }
                        else
                        {
                            if (heading != null)
                                heading.setVisibility(View.GONE);
                            if (line != null)
                                line.setVisibility(View.GONE);
                            if (textView != null)
                                textView.setVisibility(View.GONE);
                        }

                        heading = trackInfoView.findViewById(R.id.album_heading);
                        line = trackInfoView.findViewById(R.id.album_line);
                        textView = (TextView)trackInfoView.findViewById(R.id.album_text);
                        if (trackInfoAlbum != null && trackInfoAlbum.length() > 0)
                        {
                            if (heading != null)
                                heading.setVisibility(View.VISIBLE);
                            if (line != null)
                                line.setVisibility(View.VISIBLE);
                            if (textView != null)
                            {
                                textView.setText(trackInfoAlbum);
                                textView.setVisibility(View.VISIBLE);
                            }
                        }
                        else
                        {
                            if (heading != null)
                                heading.setVisibility(View.GONE);
                            if (line != null)
                                line.setVisibility(View.GONE);
                            if (textView != null)
                                textView.setVisibility(View.GONE);
                        }

                        heading = trackInfoView.findViewById(R.id.year_heading);
                        line = trackInfoView.findViewById(R.id.year_line);
                        textView = (TextView)trackInfoView.findViewById(R.id.year_text);
                        if (trackInfoYear != null && trackInfoYear.length() > 0)
                        {
                            if (heading != null)
                                heading.setVisibility(View.VISIBLE);
                            if (line != null)
                                line.setVisibility(View.VISIBLE);
                            if (textView != null)
                            {
                                textView.setText(trackInfoYear);
                                textView.setVisibility(View.VISIBLE);
                            }
                        }
                        else
                        {
                            if (heading != null)
                                heading.setVisibility(View.GONE);
                            if (line != null)
                                line.setVisibility(View.GONE);
                            if (textView != null)
                                textView.setVisibility(View.GONE);
                        }

                        heading = trackInfoView.findViewById(R.id.shoutcast_heading);
                        line = trackInfoView.findViewById(R.id.shoutcast_line);
                        textView = (TextView)trackInfoView.findViewById(R.id.shoutcast_text);
                        if (trackInfoShoutcast != null && trackInfoShoutcast.length() > 0)
                        {
                            if (heading != null)
                                heading.setVisibility(View.VISIBLE);
                            if (line != null)
                                line.setVisibility(View.VISIBLE);
                            if (textView != null)
                            {
                                textView.setText(trackInfoShoutcast);
                                textView.setVisibility(View.VISIBLE);
                            }
                        }
                        else
                        {
                            if (heading != null)
                                heading.setVisibility(View.GONE);
                            if (line != null)
                                line.setVisibility(View.GONE);
                            if (textView != null)
                                textView.setVisibility(View.GONE);
                        }

                        heading = trackInfoView.findViewById(R.id.description_heading);
                        line = trackInfoView.findViewById(R.id.description_line);
                        textView = (TextView)trackInfoView.findViewById(R.id.description_text);
                        if (trackInfoDescription != null && trackInfoDescription.length() > 0)
                        {
                            if (heading != null)
                                heading.setVisibility(View.VISIBLE);
                            if (line != null)
                                line.setVisibility(View.VISIBLE);
                            if (textView != null)
                            {
                                textView.setText(trackInfoDescription);
                                textView.setVisibility(View.VISIBLE);
                                ScrollView scrollView = (ScrollView)trackInfoView.findViewById(R.id.scrollview);
                                if (scrollView != null)
                                {
                                    // Posted so the saved scroll is applied after the dialog has
                                    // been laid out, once the description's height is known.
                                    scrollView.post(new ScrollToRunnable(this, scrollView));
                                }
                            }
                        }
                        else
                        {
                            if (heading != null)
                                heading.setVisibility(View.GONE);
                            if (line != null)
                                line.setVisibility(View.GONE);
                            if (textView != null)
                                textView.setVisibility(View.GONE);
                        }
                    }
                }
                break;

            case DIALOG_TRACK_INFO_LOADING:

                // Showing the loading dialog starts the metadata fetch each time. Live streams go
                // through ItemInfoTask, bundled assets through MediaMetadataTask on an opened file
                // descriptor, and everything else through TextInfoTask on the path. The running
                // task is kept in trackInfoLoader so onDestroy can cancel it.
                AudioItem itemToDescribe = pendingTrackInfoItem;
                if (itemToDescribe != null)
                {
                    if (itemToDescribe.getStreamType().isLiveStream())
                    {
                        pendingTrackInfoItem = itemToDescribe;

                        TrackInfoListener callback = new TrackInfoListener(this, itemToDescribe);

                        ItemInfoTask itemInfoTask = new ItemInfoTask(callback);
                        trackInfoLoader = itemInfoTask;
                        itemInfoTask.execute(itemToDescribe.getPath());
                    }
                    else
                    {
                        pendingTrackInfoItem = itemToDescribe;

                        MetadataCallback callback = new MetadataCallback(this, itemToDescribe);

                        if (itemToDescribe.isAsset())
                        {
                            MediaMetadataTask mediaMetadataTask = new MediaMetadataTask(callback);
                            trackInfoLoader = mediaMetadataTask;
                            try
                            {
                                // Asset paths are relative to the playlist folder; a folder
                                // "audio" and a path "ep1.mp3" open "audio/ep1.mp3".
                                String track = itemToDescribe.getPath();
                                String folder = playlist.getFolder();
                                if (folder != null && !"".equals(folder))
                                    track = folder + "/" + track;
                                AssetFileDescriptor afd = getAssets().openFd(track);
                                mediaMetadataTask.execute(afd);
                            }
                            catch (IOException e)
                            {
                                // If the asset cannot be opened, the request is dropped and an
                                // error runnable is posted to the handler, so it runs after this
                                // method returns.
                                e.printStackTrace();
                                trackInfoLoader = null;
                                pendingTrackInfoItem = null;
                                if (handler != null)
                                    handler.post(new ErrorInfoRunnable(this, itemToDescribe));
                            }
                        }
                        else
                        {
                            TextInfoTask textInfoTask = new TextInfoTask(callback);
                            trackInfoLoader = textInfoTask;
                            textInfoTask.execute(itemToDescribe.getPath());
                        }
                    }
                }
                else
                {
                    // With no pending item there is nothing to fetch, so an error toast is posted
                    // and the case is logged to analytics.
                    if (handler != null)
                        handler.post(new InfoErrorToastRunnable(this));
                    Analytics.logEvent("Podcast", "Show Track Info", "Error (AudioItem null)"); // NON-NLS
                }
                break;

            case DIALOG_ERROR_MESSAGE:

                DialogHelper.prepareDialog(dialog);

                break;
        }
    }

    /** {@inheritDoc} */
    @Override
    protected void onListItemClick(ListView lv, View iv, int position, long id)
    {
        int playlistPosition = position + listIndexOffset;
        if (playlistPosition >= 0)
        {
            Intent intent = new Intent(this, Podcast2811_Episode.class);
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP); // Reuse existing episode if loaded already
            intent.putExtra("TRACK_INDEX", playlistPosition); // NON-NLS

            Podcast2811_PlaylistManager.setLoadedPlaylist(playlist);

            ActivityLauncher.startIntent(this, intent);
        }
        super.onListItemClick(lv, iv, position, id);
    }

    /** {@inheritDoc} */
    @Override
    public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo)
    {
        super.onCreateContextMenu(menu, v, menuInfo);

        AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo)menuInfo;

        int playlistPosition = info.position + listIndexOffset;
        if (playlist != null && playlist.isValidIndex(playlistPosition))
        {
            AudioItem item = playlist.getItem(playlistPosition);
            if (item != null)
                menu.setHeaderTitle(item.getTitle());
            else
                menu.setHeaderTitle(R.string.audio_context_menu_title);

            if (audioCacheService != null)
            {
                // Command buttons
                if (item == null || !item.isCacheable() || item.isLocalFile() || audioCacheService.isReady(item.getPath()))
                {
                    boolean isCurrentTrack = audioService != null && playlist.isSamePlaylist(audioService.getPlaylist()) && playlist.isCurrentIndex(playlistPosition);
                    PlaybackState playbackState = playlist.getPlaybackState();
                    // Play is left out only when this row is the service's current track and is
                    // playing.
                    if (!isCurrentTrack || playbackState != PlaybackState.Playing)
                        menu.add(MENU_PLAY, info.position, 0, R.string.audio_context_menu_play);
                    if (isCurrentTrack)
                    {
                        // For the current track, Pause appears while it plays or prepares, and
                        // Stop appears unless it is stopped. Rewind appears once the service
                        // reports a position above 0.
                        if (playbackState == PlaybackState.Playing || playbackState == PlaybackState.Preparing)
                            menu.add(MENU_PAUSE, info.position, 0, R.string.audio_context_menu_pause);
                        if (playbackState != PlaybackState.Stopped)
                            menu.add(MENU_STOP, info.position, 0, R.string.audio_context_menu_stop);
                        if (audioService != null && audioService.getPosition() > 0)
                            menu.add(MENU_REWIND, info.position, 0, R.string.audio_context_menu_rewind);
                    }
                    else
                    {
                        // For any other track, Rewind depends on the position the cache service
                        // stores for its path.
                        if (audioCacheService.getInt(item.getPath()) > 0)
                            menu.add(MENU_REWIND, info.position, 0, R.string.audio_context_menu_rewind);
                    }
                    if (item != null && audioCacheService.isReady(item.getPath()))
                        menu.add(MENU_DELETE, info.position, 0, R.string.audio_context_menu_delete);
                }
                else
                {
                    if (cacheDownloadsEnabled)
                    {
                        CacheStatus cacheStatus =
                                audioCacheService != null
                                        ?
                                        audioCacheService.getState(item.getPath())
                                        : null;

                        // Download is offered unless the item is already queued, downloading,
                        // downloaded or playing; for example, a QUEUED item gets no download
                        // items.
                        boolean canCache =
                                audioCacheService != null
                                && cacheStatus != CacheStatus.QUEUED
                                && cacheStatus != CacheStatus.DOWNLOADING
                                && cacheStatus != CacheStatus.DOWNLOADED
                                && cacheStatus != CacheStatus.PLAYING;

                        if (canCache)
                        {
                            // Download-and-play is also left out while the item is streaming, but
                            // plain Download is still offered.
                            if (audioCacheService.getState(item.getPath()) != CacheStatus.STREAMING)
                                menu.add(MENU_DOWNLOAD_AND_PLAY, info.position, 0, R.string.audio_context_menu_download_and_play);
                            menu.add(MENU_DOWNLOAD, info.position, 0, R.string.audio_context_menu_download);
                        }
                    }

                    boolean isBeingDownloaded =
                            audioCacheService != null
                                    ? audioCacheService.getState(item.getPath()) == CacheStatus.DOWNLOADING
                                    : false;

                    if (isBeingDownloaded)
                        menu.add(MENU_CANCEL_DOWNLOAD, info.position, 0, R.string.audio_context_menu_cancel_download);

                    CacheStatus cacheStatus =
                            audioCacheService != null
                                    ? audioCacheService.getState(item.getPath())
                                    : null;

                    // Stream is offered unless the item is already streaming, downloading,
                    // downloaded or playing.
                    boolean canStream =
                            audioCacheService != null
                                    && cacheStatus != CacheStatus.STREAMING
                                    && cacheStatus != CacheStatus.DOWNLOADING
                                    && cacheStatus != CacheStatus.DOWNLOADED
                                    && cacheStatus != CacheStatus.PLAYING;

                    if (canStream)
                        menu.add(MENU_STREAM, info.position, 0, R.string.audio_context_menu_stream);

                    boolean isCurrentTrack = audioService != null && playlist.isSamePlaylist(audioService.getPlaylist()) && playlist.isCurrentIndex(playlistPosition);
                    // For an uncached item, Pause and Stop follow the service's playing and paused
                    // flags rather than the playlist's state.
                    if (isCurrentTrack && audioService.isPlaying())
                        menu.add(MENU_PAUSE, info.position, 0, R.string.audio_context_menu_pause);
                    if (isCurrentTrack && (audioService.isPlaying() || audioService.isPaused()))
                    {
                        menu.add(MENU_STOP, info.position, 0, R.string.audio_context_menu_stop);
                        if (audioService != null && audioService.getPosition() > 0)
                            menu.add(MENU_REWIND, info.position, 0, R.string.audio_context_menu_rewind);
                    }
                    else
                    {
                        if (audioCacheService.getInt(item.getPath()) > 0)
                            menu.add(MENU_REWIND, info.position, 0, R.string.audio_context_menu_rewind);
                    }
                }
            }

            // Sharing
            if (shareEnabled)
                menu.add(MENU_SHARE, info.position, 0, R.string.audio_context_menu_share);
        }
    }

    /** {@inheritDoc} */
    @Override
    public boolean onContextItemSelected(android.view.MenuItem item)
    {
        boolean handledIt;
        int itemId = item.getItemId();
        if (itemId != -1)
        {
            // Menu item ids are list positions; offset them into the playlist
            itemId += listIndexOffset;

            switch (item.getGroupId())
            {
                case MENU_PLAY:
                    playTrack(itemId);
                    Analytics.trackEvent("Podcast", "Play", "Podcast2811");
                    break;
                case MENU_PAUSE:
                    // Pause and Stop act only when the chosen row is the current track of this
                    // playlist in the service; otherwise they do nothing, but still count as
                    // handled.
                    if (audioService != null && playlist != null && playlist.isSamePlaylist(audioService.getPlaylist()) && playlist.isCurrentIndex(itemId))
                    {
                        audioService.refresh();
                        audioService.setUserInitiated(true);
                        startService(new Intent(audioService.getPauseAction(), null, this, audioService.getClass()));
                    }
                    break;
                case MENU_STOP:
                    if (audioService != null && playlist != null && playlist.isSamePlaylist(audioService.getPlaylist()) && playlist.isCurrentIndex(itemId))
                    {
                        audioService.refresh();
                        audioService.setUserInitiated(true);
                        startService(new Intent(audioService.getStopAction(), null, this, audioService.getClass()));
                    }
                    break;
                case MENU_REWIND:
                    if (audioService != null && playlist != null)
                    {
                        // The current track is sought back to the start, and its stored position
                        // is reset. Any other track only has its stored position reset in the
                        // cache service. The rows are then redrawn either way, so the progress
                        // shown is cleared.
                        boolean isCurrentTrack = playlist.isSamePlaylist(audioService.getPlaylist()) && playlist.isCurrentIndex(itemId);
                        boolean shouldRefresh;
                        if (isCurrentTrack)
                        {
                            audioService.refresh();
                            audioService.setUserInitiated(true);
                            audioService.seekTo(0);
                            if (audioCacheService != null)
                                audioCacheService.putInt(playlist.getItemPath(itemId), 0);
                            shouldRefresh = true;
                        }
                        else
                        {
                            if (audioCacheService != null)
                            {
                                audioCacheService.putInt(playlist.getItemPath(itemId), 0);
                                shouldRefresh = true;
                            }
                            else shouldRefresh = false;
                        }

                        if (shouldRefresh)
                        {
                            BaseAdapter adapter = (BaseAdapter)getListAdapter();
                            if (adapter != null)
                                adapter.notifyDataSetChanged();
                        }
                    }
                    break;
                case MENU_STREAM:
                    playTrack(itemId);
                    Analytics.trackEvent("Podcast", "Play", "Podcast2811");
                    break;
                case MENU_DELETE:
                {
                    if (playlist != null)
                    {
                        AudioItem selectedItem = playlist.getItem(itemId);
                        if (selectedItem != null)
                        {
                            // A bound service deletes the file directly; otherwise a DELETE intent
                            // starts the service with the item's path.
                            if (audioCacheService != null)
                                audioCacheService.deleteCachedFile(selectedItem.getPath());
                            else
                            {
                                Intent intent = new Intent("com.mivorio.dev86290.app218177.AudioCache.action.DELETE", null, getApplicationContext(), AudioCacheService.class);
                                intent.putExtra("com.mivorio.dev86290.app218177.extra.FROM_URI", selectedItem.getPath());
                                startService(intent);
                            }
                        }
                    }
                    break;
                }
                case MENU_SHARE:
                {
                    Intent intent = null;
                    if (shareEnabled)
                    {
                        if (playlist != null)
                        {
                            AudioItem selectedItem = playlist.getItem(itemId);
                            if (selectedItem != null)
                            {
                                String nowPlaying = describeTrack(selectedItem);
                                if (nowPlaying.length() == 0)
                                {
                                    // describeTrack never returns an empty string, so this
                                    // fallback is not reached from it.
                                    nowPlaying = getString(R.string.listening_to, ActionBarHelper.getAppName(this, activityIndex));
                                }
                                intent = new Intent(Intent.ACTION_SEND);
                                intent.setType("text/plain"); // NON-NLS
                                intent.putExtra(Intent.EXTRA_TEXT, nowPlaying); // NON-NLS
                            }
                            else
                            {
                                Toast.makeText(this, R.string.error_could_not_get_selected_item, Toast.LENGTH_LONG).show();
                            }
                        }
                        else
                        {
                            Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
                        }
                        if (intent != null)
                            startActivity(intent);
                    }
                    break;
                }
                case MENU_SET_RINGTONE:
                {
                    if (canSetRingtone)
                        setRingtoneOrSound(itemId, RingtoneManager.TYPE_RINGTONE);
                    break;
                }
                case MENU_SET_NOTIFICATION_SOUND:
                {
                    if (canSetNotificationSound)
                        setRingtoneOrSound(itemId, RingtoneManager.TYPE_NOTIFICATION);
                    break;
                }
                case MENU_SET_ALARM_SOUND:
                {
                    if (canSetAlarmSound)
                        setRingtoneOrSound(itemId, RingtoneManager.TYPE_ALARM);
                    break;
                }
                case MENU_TRACK_INFO:
                {
                    if (playlist != null)
                    {
                        AudioItem selectedItem = playlist.getItem(itemId);
                        if (selectedItem != null)
                        {
                            selectedItem.getStreamType().isLiveStream();
                            // Setting the pending item before showDialog is what makes
                            // onPrepareDialog start the fetch for it.
                            pendingTrackInfoItem = selectedItem;
                            showDialog(DIALOG_TRACK_INFO_LOADING);
                        }
                    }
                    break;
                }
                case MENU_DOWNLOAD_AND_PLAY:
                {
                    if (playlist != null)
                    {
                        AudioItem selectedItem = playlist.getItem(itemId);
                        if (selectedItem != null)
                        {
                            if (selectedItem.isCacheable() && !selectedItem.getStreamType().isLiveStream())
                            {
                                // The unbound path sends AUTOPLAY true, and the cache receiver
                                // starts playback when a DOWNLOADED or ALREADY_IN_CACHE broadcast
                                // carries that flag.
                                if (audioCacheService != null)
                                {
                                    audioCacheService.startDownload(selectedItem.getPath(), false, true);
                                }
                                else
                                {
                                    Intent intent = new Intent("com.mivorio.dev86290.app218177.AudioCache.action.DOWNLOAD", null, getApplicationContext(), AudioCacheService.class);
                                    intent.putExtra("com.mivorio.dev86290.app218177.extra.FROM_URI", selectedItem.getPath());
                                    intent.putExtra("com.mivorio.dev86290.app218177.extra.AUTOPLAY", true);
                                    startService(intent);
                                }
                                Analytics.trackEvent("Podcast", "Play", "Podcast2811");
                            }
                        }
                    }
                    break;
                }
                case MENU_DOWNLOAD:
                {
                    if (playlist != null)
                    {
                        AudioItem selectedItem = playlist.getItem(itemId);
                        if (selectedItem != null)
                        {
                            if (selectedItem.isCacheable() && !selectedItem.getStreamType().isLiveStream())
                            {
                                if (audioCacheService != null)
                                {
                                    audioCacheService.startDownload(selectedItem.getPath(), false, false);
                                }
                                else
                                {
                                    // Same as download-and-play, but AUTOPLAY is false, so the
                                    // file is only cached.
                                    Intent intent = new Intent("com.mivorio.dev86290.app218177.AudioCache.action.DOWNLOAD", null, getApplicationContext(), AudioCacheService.class);
                                    intent.putExtra("com.mivorio.dev86290.app218177.extra.FROM_URI", selectedItem.getPath());
                                    intent.putExtra("com.mivorio.dev86290.app218177.extra.AUTOPLAY", false);
                                    startService(intent);
                                }
                            }
                        }
                    }
                    break;
                }
                case MENU_CANCEL_DOWNLOAD:
                {
                    // Cancel needs the bound service; without one the choice is ignored.
                    if (playlist != null && audioCacheService != null)
                    {
                        AudioItem selectedItem = playlist.getItem(itemId);
                        if (selectedItem != null)
                        {
                            audioCacheService.cancelDownload(selectedItem.getPath());
                        }
                    }
                    break;
                }
                default:
                    return super.onContextItemSelected(item);
            }
            // Every group the switch handles counts as handled, even when its guards skipped the
            // work.
            handledIt = true;
        }
        else
            handledIt = super.onContextItemSelected(item);
        return handledIt;
    }

    /**
     * Binds both services and registers the four receivers. Each receiver is created only when its
     * field is null, so a second onStart before onStop never registers a duplicate; onStop
     * unregisters them and nulls the fields.
     */
    @Override
    protected void onStart()
    {
        super.onStart();
        ActivityLifecycleTracker.onStart(this);

        ActionBar actionBar = getSupportActionBar();
        ActionBarHelper.updateActivityTitle(actionBar, activityIndex);

        playMode = PodcastPreferences.getPlayMode(this);

        startAudioService();

        // The cache service bind uses the same two-flag guard as startAudioService.
        if (!cacheServiceBound && !cacheServiceBinding)
        {
            cacheServiceBinding = true;
            bindService(new Intent("com.mivorio.dev86290.app218177.AudioCache.action.START", null, this, AudioCacheService.class), cacheServiceConnection, Context.BIND_AUTO_CREATE);
        }

        if (audioCacheReceiver == null)
        {
            IntentFilter filter = new IntentFilter("com.mivorio.dev86290.app218177.AudioCache.broadcast.DOWNLOADED");
            filter.addAction("com.mivorio.dev86290.app218177.AudioCache.broadcast.STATUS_CHANGE");
            filter.addAction("com.mivorio.dev86290.app218177.AudioCache.broadcast.ALREADY_IN_CACHE");
            filter.addAction("com.mivorio.dev86290.app218177.AudioCache.broadcast.DELETED");
            filter.addAction("com.mivorio.dev86290.app218177.AudioCache.broadcast.LOADED");
            filter.addAction("com.mivorio.dev86290.app218177.AudioCache.broadcast.CANCELLED");
            filter.addAction("com.mivorio.dev86290.app218177.AudioCache.broadcast.ERROR");
            filter.addCategory(Intent.CATEGORY_DEFAULT);
            audioCacheReceiver = new Podcast2811$AudioCacheServiceReceiver(this);
            if (audioCacheReceiver != null)
                registerReceiver(audioCacheReceiver, filter);
        }

        if (audioServiceReceiver == null)
        {
            IntentFilter filter = new IntentFilter("com.mivorio.dev86290.app218177.broadcast.STATE_CHANGED");
            filter.addAction("com.mivorio.dev86290.app218177.broadcast.NOW_PLAYING_TEXT_CHANGED");
            filter.addAction("com.mivorio.dev86290.app218177.broadcast.POSITION_CHANGED");
            filter.addAction("com.mivorio.dev86290.app218177.broadcast.TRACK_CHANGED");
            filter.addAction("com.mivorio.dev86290.app218177.broadcast.ERROR");
            filter.addCategory(Intent.CATEGORY_DEFAULT);
            audioServiceReceiver = new Podcast2811$AudioServiceReceiver(this);
            if (audioServiceReceiver != null)
                registerReceiver(audioServiceReceiver, filter);
        }

        if (ringtoneReceiver == null)
        {
            IntentFilter filter = new IntentFilter("com.mivorio.dev86290.app218177.SetRingtoneService.RINGTONE_SET");
            filter.addAction("com.mivorio.dev86290.app218177.SetRingtoneService.ERROR");
            filter.addCategory(Intent.CATEGORY_DEFAULT);
            ringtoneReceiver = new Podcast2811$SetRingtoneReceiver(this);
            if (ringtoneReceiver != null)
                registerReceiver(ringtoneReceiver, filter);
        }

        if (playlistManagerReceiver == null)
        {
            IntentFilter filter = new IntentFilter("com.mivorio.dev86290.app218177.Podcast2811.PlaylistManager.broadcast.PLAYLIST_LOADED");
            filter.addAction("com.mivorio.dev86290.app218177.Podcast2811.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
            filter.addAction("com.mivorio.dev86290.app218177.Podcast2811.PlaylistManager.broadcast.PLAYLIST_SAVED");
            filter.addAction("com.mivorio.dev86290.app218177.Podcast2811.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
            filter.addAction("com.mivorio.dev86290.app218177.Podcast2811.PlaylistManager.broadcast.ERROR");
            filter.addCategory(Intent.CATEGORY_DEFAULT);
            playlistManagerReceiver = new Podcast2811$PlaylistManagerReceiver(this);
            if (playlistManagerReceiver != null)
                registerReceiver(playlistManagerReceiver, filter);
        }

        Analytics.startSession(this, "Podcast");
    }

    /**
     * Only expandable playlists are refreshed on return. An EXPANDED status triggers a new
     * expansion, and SAVED reloads the file if it is at most a day old. Any other status does
     * nothing.
     */
    @Override
    protected void onRestart()
    {
        super.onRestart();

        if (playlistIsExpandable)
        {
            ActivityLifecycleTracker.onRestart();
            CacheState status = Podcast2811_PlaylistManager.readStatus(this);
            if (status == CacheState.EXPANDED)
                expandPlaylist();
            else if (status == CacheState.SAVED)
                loadPlaylist(Podcast2811_PlaylistManager.DAYS_1_MILLISECS);
        }
    }

    @Override
    protected void onResume()
    {
        super.onResume();

        // Applied once, then cleared, so a later resume keeps the user's current scroll.
        if (listState != null)
        {
            getListView().onRestoreInstanceState(listState);
            listState = null;
        }

        ActivityLifecycleTracker.onResume(this);
    }

    @Override
    public Object onRetainNonConfigurationInstance()
    {
        retainingInstance = true;
        return super.onRetainNonConfigurationInstance();
    }

    /**
     * The tracker is told before super.onPause, and the list position is saved on every pause.
     */
    @Override
    protected void onPause()
    {
        ActivityLifecycleTracker.onPause(this);
        super.onPause();

        saveListPosition();

        retainingInstance = false;
    }

    /**
     * Saves the playlist unless a save is already running, cancels the cache refresh task, unbinds
     * both services, unregisters every receiver and drops cached views. The adapter's cache store
     * is cleared before the cache service is unbound.
     */
    @Override
    protected void onStop()
    {
        super.onStop();

        // No save is started while the manager is already saving or expanding, because an
        // expansion saves its own result.
        if (playlistIsExpandable && !Podcast2811_PlaylistManager.isSavingOrExpanding(this))
            savePlaylist();

        if (cacheRefreshTask != null)
        {
            cacheRefreshTask.cancel(true);
            cacheRefreshTask = null;
        }

        if (serviceBound)
        {
            unbindService(audioServiceConnection);
            serviceBound = false;
            serviceBinding = false;
        }

        PlaylistAdapter adapter = (PlaylistAdapter)getListAdapter();
        if (adapter != null)
            adapter.setCacheStore(null);

        if (cacheServiceBound)
        {
            unbindService(cacheServiceConnection);
            cacheServiceBound = false;
            cacheServiceBinding = false;
        }

        if (audioCacheReceiver != null)
        {
            unregisterReceiver(audioCacheReceiver);
            audioCacheReceiver = null;
        }

        if (audioServiceReceiver != null)
        {
            unregisterReceiver(audioServiceReceiver);
            audioServiceReceiver = null;
        }

        if (ringtoneReceiver != null)
        {
            unregisterReceiver(ringtoneReceiver);
            ringtoneReceiver = null;
        }

        if (playlistManagerReceiver != null)
        {
            unregisterReceiver(playlistManagerReceiver);
            playlistManagerReceiver = null;
        }

        // The cached views are dropped, so later lookups find the views that exist at that point.
        trackTitleView = null;

        seekBar = null;

        hideRefreshProgress();

        ActivityLifecycleTracker.onStop(this);

        Analytics.endSession(this);
    }

    /**
     * Cancels any running metadata task and drops the pending item and the service reference. It
     * also clears the frosting view's drawables.
     */
    @Override
    protected void onDestroy()
    {
        ActivityLifecycleTracker.onDestroy(this);

        super.onDestroy();

        AudioService audioService = this.audioService;

        if (trackInfoLoader != null)
        {
            trackInfoLoader.cancel(true);
            trackInfoLoader = null;
        }

        pendingTrackInfoItem = null;

        this.audioService = null;

        if (frostingView != null)
        {
            frostingView.setImageDrawable(null);
            frostingView.setBackgroundDrawable(null);
            frostingView = null;
        }
    }

    @Override
    protected void onUserLeaveHint()
    {
        AudioService audioService = this.audioService;
    }

    /**
     * Sets the index on the local playlist first, so the service gets the playlist already at that
     * track. The item comes from the adapter at the same index, with no offset. If the service is
     * not bound yet, it is bound with the same PLAY intent.
     */
    final void playTrack(int index)
    {
        if (playlist != null)
            playlist.setCurrentIndex(index);

        AudioItem item = (AudioItem)getListAdapter().getItem(index);
        if (item != null && audioService != null)
        {
            audioService.setPlaylist(playlist);
            audioService.refresh();
            audioService.setUserInitiated(true);

            Intent intent = new Intent(audioService.getPlayAction(), null, this, audioService.getClass());
            intent.putExtra("com.mivorio.dev86290.app218177.extra.TRACK_INDEX", index); // NON-NLS
            if (audioCacheService != null)
            {
                // A stored position of 0 or more is passed as SEEK_TO, so a track stored at 90000
                // resumes there; a negative value starts from the beginning.
                int cachedPosition = audioCacheService.getInt(item.getPath());
                if (cachedPosition >= 0)
                    intent.putExtra("com.mivorio.dev86290.app218177.extra.SEEK_TO", cachedPosition); // NON-NLS
            }
            startService(intent);

            trackTitleView = null;

            if (!serviceBound)
            {
                serviceBinding = true;
                bindService(intent, audioServiceConnection, Context.BIND_AUTO_CREATE);
            }
        }
    }

    /** {@inheritDoc} */
    @Override
    public void onClick(View v)
    {
        if (v != null)
        {
            int viewId = v.getId();
            if (viewId == R.id.play)
            {
                if (audioService != null)
                {
                    audioService.setPlaylist(playlist);
                    audioService.refresh();

                    Intent intent = new Intent(audioService.getPlayAction(), null, this, audioService.getClass());
                    // With no playlist, playback starts at index 0.
                    intent.putExtra("com.mivorio.dev86290.app218177.extra.TRACK_INDEX", playlist != null ? playlist.getCurrentIndex() : 0); // NON-NLS
                    intent.putExtra("com.mivorio.dev86290.app218177.extra.PLAYER_TYPE", 2);
                    startService(intent);

                    Analytics.trackEvent("Podcast", "Play", "Podcast2811");
                }
            }
            else if (viewId == R.id.pause)
            {
                if (audioService != null)
                    startService(new Intent(audioService.getPauseAction(), null, this, audioService.getClass()));
            }
            else if (viewId == R.id.stop)
            {
                if (audioService != null)
                    startService(new Intent(audioService.getStopAction(), null, this, audioService.getClass()));
            }
            else if (viewId == R.id.prev)
            {
                if (isCurrentPlaylistPlaying())
                    startService(new Intent(audioService.getPreviousAction(), null, this, audioService.getClass()));
                else if (playlist != null)
                {
                    playlist.previous();
                    BaseAdapter adapter = (BaseAdapter)getListAdapter();
                    if (adapter != null)
                        adapter.notifyDataSetChanged();
                }
                else
                    Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
            }
            else if (viewId == R.id.next)
            {
                if (isCurrentPlaylistPlaying())
                    startService(new Intent(audioService.getNextAction(), null, this, audioService.getClass()));
                else if (playlist != null)
                {
                    playlist.advance(AdvanceReason.MANUAL);
                    BaseAdapter adapter = (BaseAdapter)getListAdapter();
                    if (adapter != null)
                        adapter.notifyDataSetChanged();
                }
                else
                    Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
            }
            else if (viewId == R.id.indicator_shuffle_box)
            {
                if (getShuffleMode() == ShuffleMode.SEQUENTIAL)
                {
                    setShuffleMode(ShuffleMode.SHUFFLE, getString(R.string.audio_shuffle_is_on));
                }
                else
                {
                    setShuffleMode(ShuffleMode.SEQUENTIAL, getString(R.string.audio_shuffle_is_off));
                }
            }
            else if (viewId == R.id.indicator_repeat_box)
            {
                // Repeat cycles OFF, ONE_TRACK, ALL_TRACKS, then back to OFF; a missing playlist
                // counts as OFF.
                RepeatMode repeat = playlist != null ? playlist.getRepeatMode() : RepeatMode.OFF;

                switch (repeat)
                {
                    case OFF:
                        setRepeatMode(RepeatMode.ONE_TRACK,
                                getString(R.string.repeating_current_song));
                        break;

                    case ONE_TRACK:
                        setRepeatMode(RepeatMode.ALL_TRACKS,
                                getString(R.string.repeating_all_songs));
                        break;

                    case ALL_TRACKS:
                        setRepeatMode(RepeatMode.OFF,
                                getString(R.string.repeat_is_off));
                        break;
                }
            }
        }
    }

    @Override
    public void onBackPressed()
    {
        ActivityLifecycleTracker.onBackPressed(this);
        super.onBackPressed();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        super.onActivityResult(requestCode, resultCode, data);
    }

    static boolean isCacheEnabled()
    {
        return cacheDownloadsEnabled;
    }

    static boolean isDebugEnabled()
    {
        return debugEnabled;
    }

    /**
     * The list's context menu is offered again once a track info request has finished.
     */
    final void registerTrackInfoMenu()
    {
        registerForContextMenu(getListView());
    }

    /**
     * Ends the pending track info request: its task and item are dropped, and the list's context
     * menu is withdrawn until registerTrackInfoMenu.
     */
    final void unregisterTrackInfoMenu()
    {
        trackInfoLoader = null;
        pendingTrackInfoItem = null;
        unregisterForContextMenu(getListView());
    }

    /**
     * Dismisses the track info dialog if it is showing, so the next showDialog prepares it anew.
     */
    final void dismissTrackInfoDialog()
    {
        try
        {
            dismissDialog(DIALOG_TRACK_INFO);
        }
        catch (IllegalArgumentException e)
        {
            // The dialog was never shown
        }
    }

    /**
     * Redraws the rows and the menu after a service has connected, so they show its state.
     */
    final void notifyMediaState()
    {
        BaseAdapter adapter = (BaseAdapter)getListAdapter();
        if (adapter != null)
            adapter.notifyDataSetChanged();
        invalidateOptionsMenu();
    }

    /**
     * Same ticking as the episode screen's progress ticker: the running flag keeps a second call
     * from posting a second tick.
     */
    final void startPlayIndicator()
    {
        if (!progressTicker.running)
        {
            progressTicker.handler.postDelayed(progressTicker.tick, progressTicker.interval);
            progressTicker.running = true;
        }
    }

    /**
     * Removes any pending tick, clears the running flag and leaves the current time text visible,
     * whatever state the ticker left it in.
     */
    final void stopPlayIndicator()
    {
        progressTicker.handler.removeCallbacks(progressTicker.tick);
        progressTicker.running = false;
        if (currentTimeView != null)
            currentTimeView.setVisibility(View.VISIBLE);
    }

    /**
     * Drops the cache service reference and the pending-bind flag, so later code sees the service
     * as unavailable.
     */
    final void handleCacheServiceDisconnected()
    {
        audioCacheService = null;
        cacheServiceBinding = false;
    }

    /**
     * Created with the activity, so runnables posted from onPrepareDialog run on its thread after
     * the current callback returns.
     */
    private final Handler handler = new Handler();

    /**
     * Ids passed to showDialog and matched in onCreateDialog and onPrepareDialog.
     */
    static final int DIALOG_TRACK_INFO = 2;
    static final int DIALOG_TRACK_INFO_LOADING = 3;
    private static final int DIALOG_ERROR_MESSAGE = 0;

    /**
     * Context menu group ids; each must be distinct, because onContextItemSelected chooses the
     * action by group alone.
     */
    static final int MENU_PLAY = 15;
    static final int MENU_PAUSE = 16;
    static final int MENU_STOP = 17;
    static final int MENU_REWIND = 18;
    static final int MENU_STREAM = 14;
    static final int MENU_DOWNLOAD_AND_PLAY = 11;
    static final int MENU_DOWNLOAD = 12;
    static final int MENU_CANCEL_DOWNLOAD = 13;
    static final int MENU_TRACK_INFO = 6;
    static final int MENU_DELETE = 19;
    static final int MENU_SHARE = 4;
    private static final int MENU_SET_NOTIFICATION_SOUND = 2;
    private static final int MENU_SET_RINGTONE = 1;
    private static final int MENU_SET_ALARM_SOUND = 3;
}
