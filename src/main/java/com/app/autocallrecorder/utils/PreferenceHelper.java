/*
 * Thin static wrappers over the default SharedPreferences, so every screen reads and writes the
 * same store by string key. Each put uses apply, which updates the in-memory values at once, so a
 * get right after sees the new value, while the disk write happens in the background.
 */
package com.app.autocallrecorder.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Environment;
import android.preference.PreferenceManager;

/**
 * Reads and writes the app's settings in the default shared preferences.
 */
public class PreferenceHelper {

    private static SharedPreferences prefs(Context context) {
        // Looked up on every call rather than cached, so this class keeps no Context.
        return PreferenceManager.getDefaultSharedPreferences(context);
    }

    public static int getInt(Context context, String key, int defValue) {
        return prefs(context).getInt(key, defValue);
    }

    public static void putInt(Context context, String key, int value) {
        prefs(context).edit().putInt(key, value).apply();
    }

    public static boolean getBoolean(Context context, String key, boolean defValue) {
        return prefs(context).getBoolean(key, defValue);
    }

    public static void putBoolean(Context context, String key, boolean value) {
        prefs(context).edit().putBoolean(key, value).apply();
    }

    public static String getString(Context context, String key, String defValue) {
        return prefs(context).getString(key, defValue);
    }

    /**
     * For PREF_RECORDING_PATH: the external storage directory until another folder is chosen.
     */
    public static String getString(Context context, String key) {
        // Any other key passed here gets the same storage path as its default.
        return getString(context, key, Environment.getExternalStorageDirectory().getAbsolutePath());
    }

    public static void putString(Context context, String key, String value) {
        prefs(context).edit().putString(key, value).apply();
    }
}
