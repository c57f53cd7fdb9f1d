/*
 * Holds an audio download cache (a CacheStore, set up as an AudioCacheMap) and exposes it in two
 * ways: as a CacheStore, by passing each getter and setter to the current map, and through intents
 * handled in onStartCommand. Downloads go to FileDownloader, and saving and loading the map go to
 * AudioCacheSaver and AudioCacheLoader. Their results come back as broadcasts to the three
 * receivers registered in onCreate, which update this service's fields and re-send AudioCache
 * broadcasts addressed to this app's package. The fields loading, saving, loadingFile, savingFile,
 * pendingLoad and pendingSave are shared with those receivers and set the order of work: when a
 * map loaded from a file is held, requestLoad saves it before a different file is loaded.
 * onDestroy unregisters the receivers, saves the held map and drops it.
 */
package com.mivorio.dev86290.app218177;

import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Handler;
import android.os.IBinder;

import java.io.File;
import java.util.ArrayList;

public class AudioCacheService extends Service
        implements CacheStore {
    /**
     * True from loadCache until the loader receiver handles a result for loadingFile; onCreate and
     * onDestroy reset it to false.
     */
    boolean loading;
    boolean saving;
    /**
     * The file requestLoad wants loaded once the current save ends; empty means none. The saver
     * receiver starts it, and loadCache and the loader receiver clear it when that file gets
     * loaded.
     */
    String pendingLoad = "";
    /**
     * The file the current map was loaded from, set by the loader receiver. requestLoad and
     * onDestroy save the map back to it. When it is empty, requestLoad loads at once and the
     * saveCache call in onDestroy returns without doing anything.
     */
    String pendingSave = "";
    /**
     * The name of the save in progress. saveCache refuses a second save of the same name, and the
     * saver receiver ignores results for any other name. It is null until onCreate sets it to
     * empty.
     */
    String savingFile;
    /**
     * Plays the same role for loads that savingFile plays for saves, checked by loadCache and the
     * loader receiver.
     */
    String loadingFile;

    /**
     * The map exists from construction, so the CacheStore methods work before onCreate runs.
     */
    public AudioCacheService() {
        this.cache = new AudioCacheMap();
    }

    private final Handler handler = new Handler();

    /**
     * Every CacheStore method here passes the call to cache. Once onDestroy has set cache to null,
     * the getters return an empty value (CacheItem.empty(), "", -1, false or NONE) and the setters
     * do nothing.
     */
    @Override
    public final CacheItem getItem(String key) {
        return cache != null ? cache.getItem(key) : CacheItem.empty();
    }

    @Override
    public final String getName() {
        return cache != null ? cache.getName() : "";
    }

    /**
     * The listener is only stored on the service and is not passed to the map; a second call
     * replaces the first.
     */
    @Override
    public final void addListener(CacheListener listener) {
        this.listener = listener;
    }

    @Override
    public final void putInt(String key, int position) {
        if(cache != null) cache.putInt(key, position);
    }

    @Override
    public final void putItem(String key, int position, CacheStatus status) {
        if(cache != null) cache.putItem(key, position, status);
    }

    @Override
    public final void putState(String key, CacheStatus status) {
        if(cache != null) cache.putState(key, status);
    }

    @Override
    public final void putString(String key, String path) {
        if(cache != null) cache.putString(key, path);
    }

    /**
     * FileDownloaderReceiver calls this after a finished download, passing on the AUTOPLAY flag it
     * read from the downloader's broadcast.
     */
    final void broadcastDownloaded(String from, String to, boolean play) {
        Intent intent = new Intent();
        intent.setAction("com.mivorio.dev86290.app218177.AudioCache.broadcast.DOWNLOADED");
        intent.setPackage(getPackageName());
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        intent.putExtra("com.mivorio.dev86290.app218177.extra.FROM_URI", from);
        intent.putExtra("com.mivorio.dev86290.app218177.extra.TO_PATH", to);
        intent.putExtra("com.mivorio.dev86290.app218177.extra.AUTOPLAY", play);
        sendBroadcast(intent);
    }

    @Override
    public final void putBoolean(String key, boolean cached) {
        if(cache != null) cache.putBoolean(key, cached);
    }

    /**
     * Returns true when the file is already cached (answered with an ALREADY_IN_CACHE broadcast)
     * or when a download was started. Returns false on empty input, a missing map or no network.
     */
    public final boolean startDownload(String from, boolean overwrite, boolean play) {
        if(cache == null || from == null || from.length() <= 0)
            return false;
        // A ready entry is reused only if its file still exists on disk; if the file is gone, the
        // method goes on to a fresh download.
        if(!overwrite && cache.isReady(from))
        {
            String to = cache.getPath(from);
            if(new File(to).exists()) {
                cache.putState(from, CacheStatus.READY);
                Intent intent = new Intent();
                intent.setAction("com.mivorio.dev86290.app218177.AudioCache.broadcast.ALREADY_IN_CACHE");
                intent.setPackage(getPackageName());
                intent.addCategory(Intent.CATEGORY_DEFAULT);
                intent.putExtra("com.mivorio.dev86290.app218177.extra.FROM_URI", from);
                intent.putExtra("com.mivorio.dev86290.app218177.extra.TO_PATH", to);
                intent.putExtra("com.mivorio.dev86290.app218177.extra.AUTOPLAY", play);
                sendBroadcast(intent);
                return true;
            }
        }
        // The network check comes after the cache check, so already cached files are still
        // answered when offline.
        if(!NetworkUtil.isNetworkAvailable())
            return false;
        // The entry is marked QUEUED and its target path recorded before FileDownloader starts, so
        // later lookups by this URI find the path the downloader writes to.
        cache.putState(from, CacheStatus.QUEUED);
        // The cache directory is named by the map's getName() and is created before any file is
        // written into it.
        new File(cache.getName()).mkdirs();
        cache.putString(from, cache.getPathFor(from));
        Intent intent = new Intent(this, FileDownloader.class);
        intent.putExtra("com.mivorio.dev86290.app218177.extra.FROM_URI", from);
        intent.putExtra("com.mivorio.dev86290.app218177.extra.TO_PATH", cache.getPath(from));
        intent.putExtra("com.mivorio.dev86290.app218177.extra.ACCEPT_HEADER", "audio/*");
        intent.putExtra("com.mivorio.dev86290.app218177.extra.AUTOPLAY", play);
        intent.putExtra("com.mivorio.dev86290.app218177.extra.OVERWRITE", false);
        ArrayList<String> unacceptable = new ArrayList<>();
        unacceptable.add("text/html");
        intent.putStringArrayListExtra("com.mivorio.dev86290.app218177.extra.UNACCEPTABLE_MIME_TYPES", unacceptable);
        startService(intent);
        return true;
    }

    /**
     * Uses the same ERROR action as broadcastErrorMessage and broadcastFileError. This form
     * carries an empty FILE and no message, for callers with no file to report.
     */
    final void broadcastError() {
        Intent intent = new Intent();
        intent.setAction("com.mivorio.dev86290.app218177.AudioCache.broadcast.ERROR");
        intent.setPackage(getPackageName());
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        intent.putExtra("com.mivorio.dev86290.app218177.extra.FILE", "");
        sendBroadcast(intent);
    }

    /**
     * The status is sent as the enum's name(), so a receiver can rebuild it with
     * CacheStatus.valueOf.
     */
    final void broadcastStatusChange(String file, CacheStatus status) {
        Intent intent = new Intent();
        intent.setAction("com.mivorio.dev86290.app218177.AudioCache.broadcast.STATUS_CHANGE");
        intent.setPackage(getPackageName());
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        intent.putExtra("com.mivorio.dev86290.app218177.extra.STATUS", status.name());
        intent.putExtra("com.mivorio.dev86290.app218177.extra.FILE", file);
        sendBroadcast(intent);
    }

    final void broadcastDownloading(String from, String to) {
        Intent intent = new Intent();
        intent.setAction("com.mivorio.dev86290.app218177.AudioCache.broadcast.DOWNLOADING");
        intent.setPackage(getPackageName());
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        intent.putExtra("com.mivorio.dev86290.app218177.extra.FROM_URI", from);
        intent.putExtra("com.mivorio.dev86290.app218177.extra.TO_PATH", to);
        sendBroadcast(intent);
    }

    @Override
    public final boolean containsKey(String key) {
        return cache != null ? cache.containsKey(key) : false;
    }

    final void broadcastDeleted(String from, String to) {
        Intent intent = new Intent();
        intent.setAction("com.mivorio.dev86290.app218177.AudioCache.broadcast.DELETED");
        intent.setPackage(getPackageName());
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        intent.putExtra("com.mivorio.dev86290.app218177.extra.FROM_URI", from);
        intent.putExtra("com.mivorio.dev86290.app218177.extra.TO_PATH", to);
        sendBroadcast(intent);
    }

    @Override
    public final boolean isReady(String key) {
        return cache != null ? cache.isReady(key) : false;
    }

    @Override
    public final int getInt(String key) {
        return cache != null ? cache.getInt(key) : -1;
    }

    /**
     * FileDownloaderReceiver sends this when the downloader supplied a message; FILE then holds
     * the source URI instead of a cache file name.
     */
    final void broadcastErrorMessage(String file, String error) {
        Intent intent = new Intent();
        intent.setAction("com.mivorio.dev86290.app218177.AudioCache.broadcast.ERROR");
        intent.setPackage(getPackageName());
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        intent.putExtra("com.mivorio.dev86290.app218177.extra.ERROR_MESSAGE", error);
        intent.putExtra("com.mivorio.dev86290.app218177.extra.FILE", file);
        sendBroadcast(intent);
    }

    @Override
    public final CacheStatus getState(String key) {
        return cache != null ? cache.getState(key) : CacheStatus.NONE;
    }

    @Override
    public final String getPath(String key) {
        return cache != null ? cache.getPath(key) : "";
    }

    @Override
    public final String getTitle(String key) {
        return cache != null ? cache.getTitle(key) : "";
    }

    @Override
    public final String getArtist(String key) {
        return cache != null ? cache.getArtist(key) : "";
    }

    @Override
    public final String getPathFor(String key) {
        return cache != null ? cache.getPathFor(key) : "";
    }

    /**
     * Ignores an empty name, a missing map, and a repeat of the save already running under that
     * name. A save under a different name still starts and takes over savingFile, so the receiver
     * then only acts on the newer save's result.
     */
    final void saveCache(String file) {
        if(file == null || file.length() <= 0)
            return;
        if(cache == null)
            return;
        if(file.equals(savingFile))
            return;
        Intent intent = new Intent(this, AudioCacheSaver.class);
        intent.putExtra("com.mivorio.dev86290.app218177.extra.AUDIO_CACHE", (AudioCacheMap) cache);
        intent.putExtra("com.mivorio.dev86290.app218177.extra.FILENAME", file);
        saving = true;
        savingFile = file;
        startService(intent);
    }

    /**
     * Uses the same guards as saveCache, checked against loadingFile. The result arrives through
     * AudioCacheLoaderReceiver, which swaps the loaded map into cache.
     */
    final void loadCache(String file) {
        if(file == null || file.length() <= 0)
            return;
        if(cache == null)
            return;
        if(file.equals(loadingFile))
            return;
        Intent intent = new Intent(this, AudioCacheLoader.class);
        intent.putExtra("com.mivorio.dev86290.app218177.extra.FILENAME", file);
        loading = true;
        loadingFile = file;
        startService(intent);
        // Clearing pendingLoad when it names this file stops the saver receiver from starting the
        // same load a second time.
        if(file.equals(pendingLoad))
            pendingLoad = "";
    }

    // Saves the currently loaded cache first; the load then follows once the save has finished.
    public final void requestLoad(String file) {
        if(file == null || file.length() <= 0) {
            return;
        }
        // When no file has been loaded there is nothing to save back, so the load starts at once.
        if(pendingSave == null || pendingSave.length() == 0) {
            loadCache(file);
            return;
        }
        // For example, with pendingSave "a.dat" a request for "b.dat" sets pendingLoad to "b.dat"
        // and saves "a.dat", and the saver receiver then loads "b.dat". A request for "a.dat" only
        // clears pendingLoad, because that map is already held.
        if(!file.equals(pendingSave)) {
            pendingLoad = file;
            saveCache(pendingSave);
        } else {
            pendingLoad = "";
        }
    }

    /**
     * Only an entry in the DOWNLOADING state sends a CANCEL action to FileDownloader, keyed by the
     * URI in FROM_URI. Other states leave everything as it is.
     */
    public final void cancelDownload(String path) {
        if(cache == null || path == null || path.length() <= 0) {
            return;
        }
        final CacheStatus state = cache.getState(path);
        if(state == CacheStatus.QUEUED) {

        } else if(state == CacheStatus.DOWNLOADING) {
            Intent intent = new Intent("com.mivorio.dev86290.app218177.FileDownloader.action.CANCEL", null, getApplicationContext(), FileDownloader.class);
            intent.putExtra("com.mivorio.dev86290.app218177.extra.FROM_URI", path);
            startService(intent);
        }
    }

    /**
     * Returns false for empty input, a missing map, no network or an entry that is not ready.
     * Otherwise it returns true, including when no path is recorded for the entry.
     */
    public final boolean deleteCachedFile(String path) {
        if(cache == null || path == null || path.length() <= 0) {
            return false;
        }
        if(!NetworkUtil.isNetworkAvailable()) {
            return false;
        }
        if(!cache.isReady(path)) {
            return false;
        }
        final String to = cache.getPath(path);
        if(to == null || to.length() <= 0) {
            return true;
        }
        final File file = new File(to);
        // An existing file is handed to FileDeleteTask, with DeleteResultCallback to report the
        // result. A file that is already gone only has its entry reset to not cached and READY.
        if(file.exists()) {
            new FileDeleteTask(new DeleteResultCallback(this, path, to)).execute(to);
        } else {
            cache.putBoolean(path, false);
            cache.putState(path, CacheStatus.READY);
        }
        return true;
    }

    final void broadcastSaved(String file) {
        Intent intent = new Intent();
        intent.setAction("com.mivorio.dev86290.app218177.AudioCache.broadcast.SAVED");
        intent.setPackage(getPackageName());
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        intent.putExtra("com.mivorio.dev86290.app218177.extra.FILENAME", file);
        sendBroadcast(intent);
    }

    final void broadcastLoaded(String file) {
        Intent intent = new Intent();
        intent.setAction("com.mivorio.dev86290.app218177.AudioCache.broadcast.LOADED");
        intent.setPackage(getPackageName());
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        intent.putExtra("com.mivorio.dev86290.app218177.extra.FILENAME", file);
        sendBroadcast(intent);
    }

    /**
     * Each bind gets a new ServiceBinder wrapping this service.
     */
    @Override
    public IBinder onBind(Intent intent) {
        return new ServiceBinder(this);
    }

    private FileDownloaderReceiver downloaderReceiver;

    /**
     * From Android 13 (TIRAMISU) the receiver is registered as not exported, so broadcasts from
     * other apps are not delivered to it. Older versions use the plain call.
     */
    private void registerLocalReceiver(BroadcastReceiver receiver, IntentFilter filter) {
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU)
            registerReceiver(receiver, filter, Context.RECEIVER_NOT_EXPORTED);
        else
            registerReceiver(receiver, filter);
    }

    @Override
    public void onCreate() {
        // NetworkUtil's network check needs a Context; every caller of it comes through here.
        NetworkUtil.context = getApplicationContext();
        // A map left by the constructor is kept; only a null map or the shared EMPTY instance is
        // replaced.
        if(cache == null || cache == AudioCacheMap.EMPTY)
            cache = new AudioCacheMap();
        // The starting map gets the service's listener here. A map swapped in later by the loader
        // receiver gets its listener there.
        cache.addListener(new ServiceCacheListener(this));
        // Each receiver is created and registered only when its field is null, and onDestroy
        // unregisters it and sets the field to null, so each registration is matched by one
        // unregister.
        if(downloaderReceiver == null)
        {
            IntentFilter intentFilter =
                    new IntentFilter("com.mivorio.dev86290.app218177.FileDownloader.broadcast.DOWNLOADED");
            intentFilter.addAction("com.mivorio.dev86290.app218177.FileDownloader.broadcast.DOWNLOADING");
            intentFilter.addAction("com.mivorio.dev86290.app218177.FileDownloader.broadcast.CANCELLED");
            intentFilter.addAction("com.mivorio.dev86290.app218177.FileDownloader.broadcast.ERROR");
            intentFilter.addCategory(Intent.CATEGORY_DEFAULT);
            downloaderReceiver = new FileDownloaderReceiver(this);
            if(downloaderReceiver != null)
                registerLocalReceiver(downloaderReceiver, intentFilter);
        }
        if(saverReceiver == null)
        {
            IntentFilter intentFilter =
                    new IntentFilter("com.mivorio.dev86290.app218177.AudioCacheSaver.broadcast.SAVED");
            intentFilter.addAction("com.mivorio.dev86290.app218177.AudioCacheSaver.broadcast.CANCELLED");
            intentFilter.addAction("com.mivorio.dev86290.app218177.AudioCacheSaver.broadcast.ERROR");
            intentFilter.addCategory(Intent.CATEGORY_DEFAULT);
            saverReceiver = new AudioCacheSaverReceiver(this);
            if(saverReceiver != null) {
                registerLocalReceiver(saverReceiver, intentFilter);
                saving = false;
                savingFile = "";
            }
        }
        if(loaderReceiver == null)
        {
            IntentFilter intentFilter =
                    new IntentFilter("com.mivorio.dev86290.app218177.AudioCacheLoader.broadcast.LOADED");
            intentFilter.addAction("com.mivorio.dev86290.app218177.AudioCacheLoader.broadcast.CANCELLED");
            intentFilter.addAction("com.mivorio.dev86290.app218177.AudioCacheLoader.broadcast.ERROR");
            intentFilter.addCategory(Intent.CATEGORY_DEFAULT);
            loaderReceiver = new AudioCacheLoaderReceiver(this);
            if(loaderReceiver != null) {
                registerLocalReceiver(loaderReceiver, intentFilter);
                loading = false;
                loadingFile = "";
            }
        }
    }

    private AudioCacheSaverReceiver saverReceiver;
    CacheListener listener;
    private AudioCacheLoaderReceiver loaderReceiver;
    /**
     * The map every CacheStore method passes calls to. The loader receiver replaces it with a
     * loaded map, and onDestroy sets it to null after the final save.
     */
    CacheStore cache;

    /**
     * The receivers are unregistered before the final save, so the SAVED result of that save is
     * not handled by this service.
     */
    @Override
    public void onDestroy() {
        if(downloaderReceiver != null) {
            unregisterReceiver(downloaderReceiver);
            downloaderReceiver = null;
        }
        if(saverReceiver != null) {
            unregisterReceiver(saverReceiver);
            saverReceiver = null;
            saving = false;
            savingFile = "";
        }
        if(loaderReceiver != null) {
            unregisterReceiver(loaderReceiver);
            loaderReceiver = null;
            loading = false;
            loadingFile = "";
        }
        // Saves the map back to the file it came from; when pendingSave is empty, saveCache
        // returns at once. This has to run before cache is set to null, because saveCache returns
        // early when there is no map.
        saveCache(pendingSave);
        if(cache != null)
            cache.addListener(null);
        cache = null;
    }

    /**
     * Dispatches on the intent's action.
     */
    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        final String action = intent.getAction();
        if(action.equals("com.mivorio.dev86290.app218177.AudioCache.action.START"))
        {

        }
        else if(action.equals("com.mivorio.dev86290.app218177.AudioCache.action.SAVE_CACHE"))
        {
            String file = intent.getStringExtra("com.mivorio.dev86290.app218177.extra.FILENAME");
            // A missing or empty FILENAME falls back to a fixed default cache file name, for both
            // SAVE_CACHE and LOAD_CACHE.
            if(file == null || file.length() == 0)
                file = "com.mivorio.dev86290.app218177_cache.dat";
            saveCache(file);
        }
        else if(action.equals("com.mivorio.dev86290.app218177.AudioCache.action.LOAD_CACHE"))
        {
            String file = intent.getStringExtra("com.mivorio.dev86290.app218177.extra.FILENAME");
            if(file == null || file.length() == 0)
                file = "com.mivorio.dev86290.app218177_cache.dat";
            loadCache(file);
        }
        else if(action.equals("com.mivorio.dev86290.app218177.AudioCache.action.SET_ITEM"))
        {

        }
        else if(action.equals("com.mivorio.dev86290.app218177.AudioCache.action.DOWNLOAD"))
        {
            String from = intent.getStringExtra("com.mivorio.dev86290.app218177.extra.FROM_URI");
            // OVERWRITE and AUTOPLAY default to false when the extras are absent.
            boolean overwrite = intent.getBooleanExtra("com.mivorio.dev86290.app218177.extra.OVERWRITE", false);
            boolean play = intent.getBooleanExtra("com.mivorio.dev86290.app218177.extra.AUTOPLAY", false);
            startDownload(from, overwrite, play);
        }
        else if(action.equals("com.mivorio.dev86290.app218177.AudioCache.action.DELETE"))
        {
            String file = intent.getStringExtra("com.mivorio.dev86290.app218177.extra.FROM_URI");
            deleteCachedFile(file);
        }
        // START_NOT_STICKY tells the system not to recreate the service with a null intent after
        // it kills the process.
        return START_NOT_STICKY;
    }

    /**
     * Both the saver and loader receivers use this, with the file name in the FILENAME extra.
     */
    final void broadcastCancelled(String file) {
        Intent intent = new Intent();
        intent.setAction("com.mivorio.dev86290.app218177.AudioCache.broadcast.CANCELLED");
        intent.setPackage(getPackageName());
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        intent.putExtra("com.mivorio.dev86290.app218177.extra.FILENAME", file);
        sendBroadcast(intent);
    }

    /**
     * Sends ERROR with only FILE set and no ERROR_MESSAGE extra.
     */
    final void broadcastFileError(String file) {
        Intent intent = new Intent();
        intent.setAction("com.mivorio.dev86290.app218177.AudioCache.broadcast.ERROR");
        intent.setPackage(getPackageName());
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        intent.putExtra("com.mivorio.dev86290.app218177.extra.FILE", file);
        sendBroadcast(intent);
    }

    /**
     * Returning true makes the system call onRebind when a client binds again after all clients
     * have unbound.
     */
    @Override
    public boolean onUnbind(Intent intent) {
        return true;
    }
}
