/*
 * Wraps one private SharedPreferences file named "AllBackupPreference" as a lazily created
 * singleton, with typed getters and setters for backup settings. Every setter goes through a
 * private helper that commits the single value synchronously and then calls writetoSD. writetoSD
 * rewrites a plain-text copy of the whole preference map in the external storage root. Settings
 * that vary per backup cycle build their key by appending the cycle number to a prefix, so cycle 2
 * of the max-backup setting uses "maxbackup_2". Getters fall back to fixed defaults when a key has
 * never been written.
 */
package com.cydanix.backup.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.os.Environment;

import java.io.File;
import java.io.FileWriter;
import java.io.PrintWriter;
import java.util.Map;

public class AppPreference {

    /**
     * Created on the first getInstance call and kept for the life of the process, so only the
     * Context passed on that first call is used.
     */
    private static AppPreference instance;

    public static AppPreference getInstance(Context context) {

        if (null == instance) {
            instance = new AppPreference(context);
        }

        return instance;
    }

    private AppPreference(Context context) {

        // The external mirror written by writetoSD uses this same name.
        share = context.getSharedPreferences("AllBackupPreference", Context.MODE_PRIVATE);

    }

    private SharedPreferences share;

    private final static String FETCH_INFO = "fetch_info";
    private final static String KEY_BACKUP_REMINDER = "backup_reminder";
    private final static String KEY_AUTO_APPBACKUP = "auto_appbackup";
    private final static String KEY_DELETE_OLDAPK = "delete_oldapk";
    /**
     * The prefixes below are completed with a cycle number, for example "backup_" + 3 gives
     * "backup_3".
     */
    private final static String KEY_BACKUP_ID = "backup_";
    private final static String KEY_LAST_BACKUP = "last_backup_day";
    private final static String KEY_MAX_BACKUP_COUNT = "maxbackup_";
    private final static String KEY_AUTO_BACKUP_SELECTION = "autobackup_s";
    private final static String KEY_AUTO_BACKUP_TIME = "autobackup_t";
    private final static String KEY_APP_COUNT = "app_count";


    /**
     * The typed readers delegate directly, so a key stored under a different type makes
     * SharedPreferences throw ClassCastException rather than return the default.
     */
    private boolean getBoolean(String key, boolean defValue) {
        return share.getBoolean(key, defValue);
    }

    private int getInt(String key, int defValue) {
        return share.getInt(key, defValue);
    }

    private long getLong(String key, long defValue) {
        return share.getLong(key, defValue);
    }

    private String getString(String key, String defValue) {
        return share.getString(key, defValue);
    }

    private boolean setBoolean(String key, boolean value) {
        Editor edit = share.edit();
        edit.putBoolean(key, value);
        // commit writes synchronously and returns false if the write fails. The mirror file is
        // refreshed whatever the result, and that result is passed back to the caller.
        boolean rv = edit.commit();

        AppPreference.writetoSD(share);
        return rv;
    }

    private boolean setInt(String key, int value) {
        Editor edit = share.edit();
        edit.putInt(key, value);
        boolean rv = edit.commit();
        AppPreference.writetoSD(share);
        return rv;
    }

    private boolean setLong(String key, long value) {
        Editor edit = share.edit();
        edit.putLong(key, value);
        boolean rv = edit.commit();
        AppPreference.writetoSD(share);
        return rv;
    }

    private boolean setString(String key, String value) {
        Editor edit = share.edit();
        edit.putString(key, value);
        boolean rv = edit.commit();
        AppPreference.writetoSD(share);
        return rv;
    }

    /**
     * Dumps every preference as one "key: value" line, in the iteration order of getAll's map. Any
     * exception, such as storage being unavailable, is caught and printed, so callers never see a
     * failure.
     */
    public static void writetoSD(SharedPreferences preferences) {

        File dir = new File(Environment.getExternalStorageDirectory()
                .toString());
        File file = new File(dir, "AllBackupPreference");
        try {
            FileWriter fw = null;


            // FileWriter without the append flag truncates, so each call replaces the previous
            // dump entirely.
            fw = new FileWriter(file);


            PrintWriter out = new PrintWriter(fw);

            Map<String, ?> map = preferences.getAll();
            for (Map.Entry<String, ?> entry : map.entrySet()) {
                String key = entry.getKey();
                String value = entry.getValue().toString();
                out.println(key + ": " + value);
            }

            out.close();
            fw.close();

        } catch (Exception e) {
            System.out.println("<<<checking AppPreference.writetoSD() " + e);
        }
    }

    public void setfetchInfo(boolean status) {
        setBoolean(FETCH_INFO, status);
    }


    public boolean fetchAppsInfo() {
        return getBoolean(FETCH_INFO, false);

    }

    public void setHideDataWarnings(boolean b) {
        setBoolean("hideincompletedatawarnings", b);

    }

    public boolean getHideDataWarnings() {
        // Unlike the other flags, this one defaults to true, so warnings are hidden until the user
        // turns them on.
        return getBoolean("hideincompletedatawarnings", true);
    }

    public void setOverrideBackup(boolean b) {
        setBoolean("overridebackup", b);
    }

    public boolean getOverrideBackup() {
        return getBoolean("overridebackup", false);
    }

    public void setBackupReminder(boolean backupReminder) {

        setBoolean(KEY_BACKUP_REMINDER, backupReminder);
    }

    public boolean getBackupReminder() {

        return getBoolean(KEY_BACKUP_REMINDER, false);
    }

    public void setDeleteOldApk(boolean b) {
        setBoolean(KEY_DELETE_OLDAPK, b);

    }

    public boolean getDeleteOldApk() {

        return getBoolean(KEY_DELETE_OLDAPK, false);
    }

    public void setAutoAppBackup(boolean b) {
        setBoolean(KEY_AUTO_APPBACKUP, b);

    }

    public boolean getAutoAppBackup() {

        return getBoolean(KEY_AUTO_APPBACKUP, false);
    }

    public void setLastBackup(long value) {

        setLong(KEY_LAST_BACKUP, value);
    }

    public long getLastBackup() {

        // 0 means no backup time has been recorded.
        return getLong(KEY_LAST_BACKUP, 0);
    }


    public void setUserImagePath(String path) {

        setString("user.imagepath", path);
    }

    public String getUserImagePath() {

        // "NA" is the sentinel for no image path set; getLastBackupPath uses the same one.
        return getString("user.imagepath", "NA");
    }

    /**
     * The limit is stored as text and defaults to "No limit", so callers must parse it rather than
     * expect a number.
     */
    public void setMaxBackup(int cycle, String key) {
        setString(KEY_MAX_BACKUP_COUNT + cycle, key);
    }

    public String getMaxBackup(int cycle) {
        return getString(KEY_MAX_BACKUP_COUNT + cycle, "No limit");
    }

    public void setAutoBackupSelection(int cycle, String selection) {
        setString(KEY_AUTO_BACKUP_SELECTION + cycle, selection);

    }

    public String getAutoBackupSelection(int cycle) {
        // Defaults to "Never" when no schedule was chosen for this cycle.
        return getString(KEY_AUTO_BACKUP_SELECTION + cycle, "Never");
    }

    public void setAutoBackupTime(int cycle, long selection) {
        setLong(KEY_AUTO_BACKUP_TIME + cycle, selection);

    }

    public long getAutoBackupTime(int cycle) {
        // 0 means no time stored for this cycle.
        return getLong(KEY_AUTO_BACKUP_TIME + cycle, 0);
    }

    public void setAppCount(int value) {
        setInt(KEY_APP_COUNT, value);

    }

    public int getAppCount() {
        return getInt(KEY_APP_COUNT, 0);
    }

    public void setCycleCount(String count) {
        setString("cyclecount", count);
    }

    public String getCycleCount() {
        // The cycle count is kept as a string and defaults to "0".
        return getString("cyclecount", "0");
    }

    public void setStorageLocation(String path) {
        setString("storage.location", path);
    }

    public String getStorageLocation() {
        return getString("storage.location", Utility.STANDARD_DIRNAME);
    }

    /**
     * The key is "backup_" followed by the cycle, one stored path per cycle.
     */
    public void setLastBackupPath(int cycle, String path) {
        setString(KEY_BACKUP_ID + cycle, path);
    }

    public String getLastBackupPath(int cycle) {
        return getString(KEY_BACKUP_ID + cycle, "NA");
    }

    /**
     * Removes every key; the mirror file is then rewritten with no lines.
     */
    public void clear() {
        Editor edit = share.edit();
        edit.clear();
        edit.commit();
        AppPreference.writetoSD(share);

    }


}
