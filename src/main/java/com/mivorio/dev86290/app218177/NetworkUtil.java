/*
 * Static helpers that ask the system whether a network is connected and whether external storage
 * is mounted for writing.
 */
package com.mivorio.dev86290.app218177;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Environment;

/**
 * Network and storage checks. The network check needs the application context, which
 * AudioCacheService hands over in onCreate; every caller reaches it through that service.
 */
final class NetworkUtil {
    static Context context;

    private NetworkUtil() {
    }

    static boolean isNetworkAvailable() {
        // context must be set first; while it is null, this call throws. No manager, or no active
        // network, counts as offline.
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = manager != null ? manager.getActiveNetworkInfo() : null;
        return info != null && info.isConnected();
    }

    /** True when external storage, where the cache folder is, can be written. */
    static boolean isExternalStorageAvailable() {
        return Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
    }
}
