/*
 * Runs as a background IntentService that loads a cached playlist from a private file, expands the
 * shared in-memory playlist with tracks from string-array resources, and saves it back. Intents
 * are handled one at a time on a worker thread, and results go out as default-category broadcasts
 * carrying the filename or playlist id. Progress is kept as a CacheState in private
 * SharedPreferences, so the static helpers can read it through any ContextWrapper. The static
 * loadedPlaylist links the actions: load and expand set it, while expand and save read it, so a
 * successful load must come first. A cancel intent takes effect at once through onStartCommand.
 */
package com.mivorio.dev86290.app218177;

import android.app.IntentService;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;

import java.io.BufferedOutputStream;
import java.io.DataOutputStream;
import java.io.FileNotFoundException;
import java.io.IOException;

public class Podcast2811_PlaylistManager extends IntentService
{
	public static final String ACTION_LOAD = "com.mivorio.dev86290.app218177.Podcast2811.PlaylistManager.action.LOAD";
	public static final String ACTION_EXPAND = "com.mivorio.dev86290.app218177.Podcast2811.PlaylistManager.action.EXPAND";
	public static final String ACTION_SAVE = "com.mivorio.dev86290.app218177.Podcast2811.PlaylistManager.action.SAVE";
	public static final String ACTION_CANCEL = "com.mivorio.dev86290.app218177.Podcast2811.PlaylistManager.action.CANCEL";
	public static final String PLAYLIST_LOADED_BROADCAST = "com.mivorio.dev86290.app218177.Podcast2811.PlaylistManager.broadcast.PLAYLIST_LOADED";
	public static final String PLAYLIST_EXPANDED_BROADCAST = "com.mivorio.dev86290.app218177.Podcast2811.PlaylistManager.broadcast.PLAYLIST_EXPANDED";
	public static final String PLAYLIST_NOT_LOADED_BROADCAST = "com.mivorio.dev86290.app218177.Podcast2811.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED";
	public static final String PLAYLIST_SAVED_BROADCAST = "com.mivorio.dev86290.app218177.Podcast2811.PlaylistManager.broadcast.PLAYLIST_SAVED";
	public static final String ERROR_BROADCAST = "com.mivorio.dev86290.app218177.Podcast2811.PlaylistManager.broadcast.ERROR";
	public static final String FILENAME_EXTRA = "com.mivorio.dev86290.app218177.PlaylistManager.extra.FILENAME";
	public static final String STATUS_EXTRA = "com.mivorio.dev86290.app218177.PlaylistManager.extra.STATUS";
	public static final String PLAYLIST_ID_EXTRA = "com.mivorio.dev86290.app218177.PlaylistManager.extra.PLAYLIST_ID";
	public static final String FILES_RES_ID_EXTRA = "com.mivorio.dev86290.app218177.PlaylistManager.extra.FILES_RES_ID";
	public static final String TITLES_RES_ID_EXTRA = "com.mivorio.dev86290.app218177.PlaylistManager.extra.TITLES_RES_ID";
	public static final String DESCRIPTIONS_RES_ID_EXTRA = "com.mivorio.dev86290.app218177.PlaylistManager.extra.DESCRIPTIONS_RES_ID";
	public static final String TRACK_TYPES_RES_ID_EXTRA = "com.mivorio.dev86290.app218177.PlaylistManager.extra.TRACK_TYPES_RES_ID";
	public static final String SAVE_AFTER_EXPANDING_EXTRA = "com.mivorio.dev86290.app218177.PlaylistManager.extra.SAVE_AFTER_EXPANDING";
	public static final String MAX_AGE_EXTRA = "com.mivorio.dev86290.app218177.PlaylistManager.extra.MAX_AGE_MILLISECS";
	/**
	 * Default age limit for a load when the intent gives none: 1000 × 60 × 60 × 24 = 86,400,000
	 * ms.
	 */
	public static final long DAYS_1_MILLISECS = 1000L * 60L * 60L * 24L;
	
	private static final String PREFS_FILENAME = "com.mivorio.dev86290.app218177.Podcast2811.PlaylistManager";
	private static final String STATE_KEY = "STATUS";
	/**
	 * Static, so it outlives each service instance and is shared with callers through
	 * getLoadedPlaylist and setLoadedPlaylist.
	 */
	private static Playlist loadedPlaylist = null;
	
	/**
	 * Volatile because onStartCommand and onDestroy run on the main thread while onHandleIntent
	 * runs on the worker thread.
	 */
	private volatile CacheState status = CacheState.UNKNOWN;
	private volatile boolean cancelled;
	/**
	 * Replaced by each load or save, so a cancel reaches whichever store task ran last.
	 */
	private volatile PlaylistStore store;
	private volatile PlaylistExpander expander;
	
	public Podcast2811_PlaylistManager()
	{
		super("Podcast2811_PlaylistManager");
	}
	private Playlist loadPlaylist(String filename, long maxAge)
	{
		Playlist playlist = null;
		store = new PlaylistStore();
		if (store != null)
		{
			try
			{
				// The time is read before loading, so time spent reading the file does not count
				// toward the playlist's age.
				long now = System.currentTimeMillis();
				store.load(this, filename);
				
				// A cancelled or failed store sets no status here, so the status stays LOADING and
				// null is returned.
				if (store.isCancelled() == false && store.state != TaskState.ERROR)
				{
					// a cached playlist older than maxAge (or dated in the future) is stale
					long age = now - store.timestamp;
					// A maxAge of zero or less turns the age check off. With maxAge 86,400,000 and
					// a timestamp 25 hours old, the age is 90,000,000, so the result is STALE and
					// null is returned.
					if (maxAge > 0 && ((age < 0) || (age > maxAge)))
					{
						setStatus(CacheState.STALE);
					}
					else
					{
						playlist = new Playlist(store, this);
						setStatus(CacheState.FRESH);
					}
				}
			}
			catch (FileNotFoundException e)
			{
				// A missing cache file is reported as NOT_FOUND rather than as a load error.
				setStatus(CacheState.NOT_FOUND);
			}
			catch (IOException e)
			{
				e.printStackTrace();
				setStatus(CacheState.ERROR_LOADING);
			}
		}
		return playlist;
	}
	static CacheState readStatus(ContextWrapper contextWrapper)
	{
		CacheState status = CacheState.UNKNOWN;
		SharedPreferences prefs = contextWrapper.getSharedPreferences(PREFS_FILENAME, MODE_PRIVATE);
		if (prefs != null && prefs.contains(STATE_KEY))
		{
			// The stored text must be a CacheState constant name, because valueOf throws
			// IllegalArgumentException otherwise; setStatus only ever writes constant names.
			status = CacheState.valueOf(prefs.getString(STATE_KEY, CacheState.UNKNOWN.name()));
		}
		return status;
	}
	static Playlist getLoadedPlaylist()
	{
		return loadedPlaylist;
	}
	static void setLoadedPlaylist(Playlist playlist)
	{
		loadedPlaylist = playlist;
	}
	private void savePlaylist(Playlist playlist, String filename)
	{
		// A null playlist or a null or empty filename skips straight to ERROR_SAVING below.
		if (playlist != null && filename != null && !"".equals(filename))
		{
			setStatus(CacheState.SAVING);
			store = new PlaylistStore(playlist);
			try
			{
				if (store != null)
				{
					store.state = TaskState.RUNNING;
					DataOutputStream stream = null;
					try
					{
						// The file is written in the app's private storage and is replaced, not
						// appended to.
						stream = new DataOutputStream(new BufferedOutputStream(openFileOutput(filename, MODE_PRIVATE)));
						store.write(stream);
						store.state = TaskState.DONE;
					}
					catch (IOException e)
					{
						store.state = TaskState.ERROR;
						// The error is rethrown after the store is marked ERROR, so the outer
						// catch falls through to the ERROR_SAVING path.
						throw e;
					}
					finally
					{
						if (stream != null)
						{
							// The nested finally closes the stream even if flush throws.
							try
							{
								stream.flush();
							}
							finally
							{
								stream.close();
							}
						}
					}
					setStatus(CacheState.SAVED);
					Intent broadcast = new Intent();
					broadcast.setAction(PLAYLIST_SAVED_BROADCAST);
					broadcast.addCategory(Intent.CATEGORY_DEFAULT);
					broadcast.putExtra(FILENAME_EXTRA, filename);
					sendBroadcast(broadcast);
				}
				// Returning here keeps a successful save from reaching the error status and
				// broadcast below.
				return;
			}
			catch (IOException e)
			{
				e.printStackTrace();
			}
		}
		setStatus(CacheState.ERROR_SAVING);
		broadcastError(filename, null);
	}
	private void setStatus(CacheState status)
	{
		this.status = status;
		// commit() writes synchronously, so the new state is on disk before any broadcast that
		// follows and readStatus sees it at once.
		SharedPreferences prefs = getSharedPreferences(PREFS_FILENAME, MODE_PRIVATE);
		if (prefs != null)
		{
			SharedPreferences.Editor editor = prefs.edit();
			if (editor != null)
			{
				editor.putString(STATE_KEY, status.name());
				editor.commit();
			}
		}
	}
	private void broadcastError(String filename, String playlistId)
	{
		Intent broadcast = new Intent();
		broadcast.setAction(ERROR_BROADCAST);
		broadcast.addCategory(Intent.CATEGORY_DEFAULT);
		// The current status goes into the extra, so callers set the failure status before calling
		// this.
		broadcast.putExtra(STATUS_EXTRA, status.name());
		if (filename != null) broadcast.putExtra(FILENAME_EXTRA, filename);
		if (playlistId != null) broadcast.putExtra(PLAYLIST_ID_EXTRA, playlistId);
		sendBroadcast(broadcast);
	}
	/**
	 * These helpers read the persisted state instead of a service field, so they work without a
	 * reference to a running instance.
	 */
	static boolean isExpanding(ContextWrapper contextWrapper)
	{
		return readStatus(contextWrapper) == CacheState.EXPANDING;
	}
	static boolean isLoadingOrExpanding(ContextWrapper contextWrapper)
	{
		CacheState status = readStatus(contextWrapper);
		return status == CacheState.LOADING || status == CacheState.EXPANDING;
	}
	static boolean isSavingOrExpanding(ContextWrapper contextWrapper)
	{
		CacheState status = readStatus(contextWrapper);
		return status == CacheState.SAVING || status == CacheState.EXPANDING;
	}

	@Override
	public void onCreate()
	{
		super.onCreate();
	}
	@Override
	public void onDestroy()
	{
		// A save in progress is left alone; otherwise a pending or running store task is marked
		// cancelled when the service is torn down.
		if (status != CacheState.SAVING)
		{
			if (store != null && (store.state == TaskState.PENDING || store.state == TaskState.RUNNING))
			{
				store.state = TaskState.CANCELLED;
			}
		}
		
		if (expander != null && (expander.isPending() || expander.isRunning()))
		{
			expander.cancel();
		}
		super.onDestroy();
	}
	@Override 
	public int onStartCommand(Intent intent, int flags, int startId) 
	{
		// This runs on the main thread before the intent is queued, so a cancel reaches the store
		// and expander that the worker is using right now.
		if (intent != null && ACTION_CANCEL.equals(intent.getAction()))
		{
			cancelled = true;
			if (store != null)
			{
				store.state = TaskState.CANCELLED;
			}
			if (expander != null)
			{
				expander.cancel();
			}
			stopSelf();
		}
	    // The cancel intent is still queued, and onHandleIntent ignores it.
	    return super.onStartCommand(intent, flags, startId);
	}
	@Override
	protected void onHandleIntent(Intent intent)
	{
		Playlist playlist = null;
		
		if (intent != null)
		{
			final String action = intent.getAction();
			if (ACTION_LOAD.equals(action))
			{
				setStatus(CacheState.LOADING);

				String filename = intent.getStringExtra(FILENAME_EXTRA);
				long maxAge = intent.getLongExtra(MAX_AGE_EXTRA, DAYS_1_MILLISECS);

				// A missing filename fails at once with ERROR_LOADING and never touches the store.
				if (filename == null || "".equals(filename))
				{
					setStatus(CacheState.ERROR_LOADING);
					broadcastError(filename, null);
				}
				else
				{
					playlist = loadPlaylist(filename, maxAge);
					// A cancel flag from any source, including onStartCommand, overrides the
					// result, even a playlist that loaded.
					if (cancelled || (store != null && store.isCancelled()) || (expander != null && expander.isCancelled()))
					{
						setStatus(CacheState.CANCELLED_LOADING);
						broadcastError(filename, null);
					}
					else
					{
						if (playlist != null)
						{
							if (playlist != null)
							{
								Intent broadcast = new Intent();
								broadcast.setAction(PLAYLIST_LOADED_BROADCAST);
								broadcast.addCategory(Intent.CATEGORY_DEFAULT);
								// Set before the broadcast so receivers can fetch the playlist
								// through getLoadedPlaylist.
								loadedPlaylist = playlist;
								broadcast.putExtra(FILENAME_EXTRA, filename);
								sendBroadcast(broadcast);
							}
						}
						else
						{
							Intent broadcast = new Intent();
							broadcast.setAction(PLAYLIST_NOT_LOADED_BROADCAST);
							broadcast.addCategory(Intent.CATEGORY_DEFAULT);
							// The status tells receivers why: STALE, NOT_FOUND, ERROR_LOADING, or
							// LOADING if the store was cancelled or failed.
							broadcast.putExtra(STATUS_EXTRA, status.name());
							broadcast.putExtra(FILENAME_EXTRA, filename);
							sendBroadcast(broadcast);
						}
					}
				}
			}
			else if (ACTION_EXPAND.equals(action))
			{
				setStatus(CacheState.EXPANDING);
				playlist = null;
				// Taken as a local snapshot so the rest of the expansion uses one playlist even if
				// the static field changes.
				Playlist original = loadedPlaylist;
				
				if (original != null)
				{
					final String loadedPlaylistId = original.getId();

					// Each id defaults to 0 when absent and must name a string array resource for
					// getStringArray to succeed.
					int filesResId = intent.getIntExtra(FILES_RES_ID_EXTRA, 0);
					int titlesResId = intent.getIntExtra(TITLES_RES_ID_EXTRA, 0);
					int descriptionsResId = intent.getIntExtra(DESCRIPTIONS_RES_ID_EXTRA, 0);
					int trackTypesResId = intent.getIntExtra(TRACK_TYPES_RES_ID_EXTRA, 0);
					String filename = intent.getStringExtra(FILENAME_EXTRA);
					// A missing filename still passes this test, but savePlaylist then rejects it
					// and reports ERROR_SAVING.
					boolean saveAfterExpanding = !"".equals(filename) && intent.getBooleanExtra(SAVE_AFTER_EXPANDING_EXTRA, false);
					
					if (cancelled)
					{
						setStatus(CacheState.CANCELLED_EXPANDING);
						broadcastError(null, original.getId());
						// Reported once: nothing was expanded for the checks below to report.
						return;
					}
					else if (original != null)
					{
						Resources res = getResources();
						if (res != null)
						{
							expander = new PlaylistExpander(original.getId(), original.getTitle());
							if (expander != null)
							{
								String [] files = res.getStringArray(filesResId);
								String [] titles = res.getStringArray(titlesResId);
								String [] descriptions = res.getStringArray(descriptionsResId); 
								String [] trackTypes = res.getStringArray(trackTypesResId);
								// copy the loaded playlist's details, then add the tracks from the resource arrays
								playlist = expander.withDescription(original.getDescription()).withProperty(original.getImageUrl()).withProperty(original.getLink()).withProperty(original.getCategory())
										.withTracks(files, titles, descriptions, trackTypes).build();
							}
						}
					}
					// Cancellation through the expander takes priority over a built playlist.
					if (expander != null && expander.isCancelled())
					{
						setStatus(CacheState.CANCELLED_EXPANDING);
						broadcastError(null, loadedPlaylistId);
					}
					else if (playlist != null)
					{
						setStatus(CacheState.EXPANDED);
						if (playlist != null)
						{
							Intent broadcast = new Intent();
							broadcast.setAction(PLAYLIST_EXPANDED_BROADCAST);
							broadcast.addCategory(Intent.CATEGORY_DEFAULT);
							// The expanded playlist replaces the loaded one, so a later save
							// writes the expanded version.
							loadedPlaylist = playlist;
							broadcast.putExtra(PLAYLIST_ID_EXTRA, playlist.getId());
							sendBroadcast(broadcast);
						}
						if (saveAfterExpanding)
						{
							// Saving runs after the EXPANDED broadcast, so receivers are told of
							// the expansion before the save starts.
							savePlaylist(playlist, filename);
						}
					}
					else
					{
						setStatus(CacheState.ERROR_EXPANDING);
						broadcastError(null, loadedPlaylistId);
					}
				}
				else
				{
					// Reached when expand arrives before any playlist has been loaded.
					setStatus(CacheState.ERROR_EXPANDING);
					broadcastError(null, null);
				}
			}
			else if (ACTION_SAVE.equals(action))
			{
				// savePlaylist sets SAVING again itself and reports any failure.
				setStatus(CacheState.SAVING);
				savePlaylist(loadedPlaylist, intent.getStringExtra(FILENAME_EXTRA));
			}
			else if (ACTION_CANCEL.equals(action))
			{
				// cancelling is handled in onStartCommand
			}
		}
	}
}
