/*
 * Builds and fires the view, send and sendto intents behind the menu and exit-dialog actions.
 * Store pages go through openStore, which tries the store app's own link first and falls back to
 * the store's web page, while sharing and feedback go through the system chooser.
 */
package com.app.autocallrecorder.utils;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;

import com.app.autocallrecorder_pro.R;

/**
 * Store, share and feedback intents of the options menu and the exit dialog.
 */
public class ShareHelper {
    private static final String STORE_DETAILS = "market://details?id=";
    private static final String WEB_DETAILS = "https://play.google.com/store/apps/details?id=";
    private static final String STORE_SEARCH = "market://search?q=";
    private static final String WEB_SEARCH = "https://play.google.com/store/search?q=";

    /**
     * Opens the store app at this app's page; icon, the rate prompt's icon, is not needed there.
     */
    public static void rateApp(Activity activity, int icon) {
        openStorePage(activity);
    }

    public static void removeAds(Activity activity) {
        // Opens the same store page as rateApp.
        openStorePage(activity);
    }

    private static void openStorePage(Activity activity) {
        String packageName = activity.getPackageName();
        openStore(activity, STORE_DETAILS + packageName, WEB_DETAILS + packageName);
    }

    public static void showMoreApps(Activity activity) {
        // Encoding escapes spaces and other reserved characters in the name, so a name such as
        // "Auto Call" becomes Auto%20Call in the query.
        String query = Uri.encode(activity.getString(R.string.app_name));
        openStore(activity, STORE_SEARCH + query, WEB_SEARCH + query);
    }

    /**
     * The web address is used when no store app takes the store link.
     */
    private static void openStore(Activity activity, String storeLink, String webLink) {
        try {
            activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(storeLink)));
        } catch (ActivityNotFoundException e) {
            activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(webLink)));
        }
    }

    public static void shareApp(Activity activity) {
        String appName = activity.getString(R.string.app_name);
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("text/plain");
        intent.putExtra(Intent.EXTRA_SUBJECT, appName);
        // share_text receives the app name and the web address of the app's store page, which
        // opens even where no store app is installed.
        intent.putExtra(Intent.EXTRA_TEXT, activity.getString(R.string.share_text, appName,
                WEB_DETAILS + activity.getPackageName()));
        activity.startActivity(Intent.createChooser(intent, activity.getString(R.string.share_app)));
    }

    public static void sendFeedback(Activity activity) {
        // ACTION_SENDTO with a bare mailto: limits the choices to email apps; only the subject is
        // filled in.
        Intent intent = new Intent(Intent.ACTION_SENDTO, Uri.parse("mailto:"));
        intent.putExtra(Intent.EXTRA_SUBJECT, activity.getString(R.string.app_name));
        activity.startActivity(Intent.createChooser(intent, activity.getString(R.string.feedback)));
    }
}
