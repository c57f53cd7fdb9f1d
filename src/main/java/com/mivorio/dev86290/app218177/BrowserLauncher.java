/*
 * Builds intents for sharing and for viewing links, and starts the view intents from the caller's
 * activity; the two open methods differ only in whether the intent is confined to this package or
 * marked browsable for any app.
 */
package com.mivorio.dev86290.app218177;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;

/**
 * Opens links and builds the dashboard's share intent. The open methods throw
 * ActivityNotFoundException when nothing handles the link, so callers can fall back.
 */
public final class BrowserLauncher {
    private BrowserLauncher() {
    }

    /**
     * A plain-text share of the app, offered by the dashboard's share item.
     */
    public static Intent createShareIntent(Context context) {
        String appName = context.getString(R.string.app_name);
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("text/plain");
        intent.putExtra(Intent.EXTRA_SUBJECT, appName);
        // The share text is the dashboard_share_text format with the app name as its argument, and
        // the same name serves as the subject.
        intent.putExtra(Intent.EXTRA_TEXT, context.getString(R.string.dashboard_share_text, appName));
        return intent;
    }

    /**
     * Views the link inside this app: the intent is limited to this app's package, so it throws
     * when none of the app's screens handles the link.
     */
    public static void openInApp(Activity activity, String url) {
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
        intent.setPackage(activity.getPackageName());
        activity.startActivity(intent);
    }

    /**
     * Views the link in whatever browser the device has.
     */
    public static void openInBrowser(Activity activity, String url) {
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
        // CATEGORY_BROWSABLE limits matching to activities that declare they can be opened from a
        // link.
        intent.addCategory(Intent.CATEGORY_BROWSABLE);
        activity.startActivity(intent);
    }
}
