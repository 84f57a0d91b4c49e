/*
 * Static helpers shared by the screens: reading dates from recording names, file copying, note
 * files in a folder on external storage, snackbars, a country check for the lookup features, asset
 * text and language recreation. The stream helpers copy and readAll underlie copyFile, readNote
 * and readTextFile, so every text read is decoded as UTF-8, matching what writeNote writes.
 */
package com.app.autocallrecorder.utils;

import android.app.Activity;
import android.content.Context;
import android.os.Environment;
import android.support.design.widget.Snackbar;
import android.telephony.TelephonyManager;
import android.view.View;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.concurrent.TimeUnit;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class AppUtils {

    /**
     * A run of exactly 14 digits, read as yyyyMMddHHmmss.
     */
    private static final Pattern DATE_IN_NAME = Pattern.compile("(?<!\\d)\\d{14}(?!\\d)");

    /**
     * Gives the date written in a recording's name, such as
     * call-channel1-9876543210-20261201103000.amr, or null when the name holds none.
     */
    public static Date parseDate(String fileName) {
        // A new format on each call, since SimpleDateFormat is not thread-safe; non-lenient
        // parsing rejects impossible values such as month 13 instead of rolling them over.
        SimpleDateFormat format = new SimpleDateFormat("yyyyMMddHHmmss", Locale.US);
        format.setLenient(false);
        Matcher matcher = DATE_IN_NAME.matcher(fileName);
        while (matcher.find()) {
            try {
                // For the example name the 10-digit run never matches, and the first 14-digit run
                // that is a real date is returned at once in the default time zone, so later runs
                // are not examined.
                return format.parse(matcher.group());
            } catch (ParseException e) {
                // Not a date; try the next run.
            }
        }
        return null;
    }

    public static boolean isOlderThan(Date date, int days) {
        // Strictly greater: with days 30 the limit is 2,592,000,000 ms, a date exactly that old is
        // not yet older, and a future date never is.
        return System.currentTimeMillis() - date.getTime() > TimeUnit.DAYS.toMillis(days);
    }

    public static boolean copyFile(File from, File to) {
        // Both streams close on every path; if from cannot be opened, to is never created, but a
        // failure mid-copy leaves to partly written.
        try (InputStream in = new FileInputStream(from); OutputStream out = new FileOutputStream(to)) {
            copy(in, out);
            return true;
        } catch (IOException e) {
            e.printStackTrace();
            return false;
        }
    }

    private static void copy(InputStream in, OutputStream out) throws IOException {
        byte[] buffer = new byte[8192];
        int read;
        // read returns -1 only at the end, and only the bytes actually read are written, so a
        // short last chunk is not padded.
        while ((read = in.read(buffer)) != -1) {
            out.write(buffer, 0, read);
        }
    }

    /**
     * Each recording's note is a text file named after the recording in this folder.
     */
    private static File noteFile(String fileName) {
        return new File(new File(Environment.getExternalStorageDirectory(), ".Notes"), fileName + ".txt");
    }

    public static String readNote(String fileName) {
        File note = noteFile(fileName);
        if (!note.exists()) {
            return "";
        }
        try (InputStream in = new FileInputStream(note)) {
            return readAll(in);
        } catch (IOException e) {
            e.printStackTrace();
            return "";
        }
    }

    public static boolean writeNote(String fileName, String text) {
        File note = noteFile(fileName);
        // Creates the note folder on first save; FileOutputStream then replaces any earlier note
        // in full.
        note.getParentFile().mkdirs();
        try (OutputStream out = new FileOutputStream(note)) {
            out.write(text.getBytes("UTF-8"));
            return true;
        } catch (IOException e) {
            e.printStackTrace();
            return false;
        }
    }

    public static void deleteNote(String fileName) {
        noteFile(fileName).delete();
    }

    public static void showMessage(View view, String text) {
        Snackbar.make(view, text, Snackbar.LENGTH_SHORT).show();
    }

    public static void showMessage(View view, int textId) {
        Snackbar.make(view, textId, Snackbar.LENGTH_SHORT).show();
    }

    /**
     * The number lookup knows Indian numbers only, so its tab and drawer item are shown only when
     * the SIM or the network is Indian.
     */
    private static boolean isInIndia(Context context) {
        TelephonyManager telephony = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        // A missing telephony service counts as not India; otherwise either the SIM's or the
        // network's country code, in any letter case, is enough.
        return telephony != null && ("in".equalsIgnoreCase(telephony.getSimCountryIso())
                || "in".equalsIgnoreCase(telephony.getNetworkCountryIso()));
    }

    public static boolean shouldHideLocationItem(Context context) {
        return !isInIndia(context);
    }

    public static boolean shouldShowBackupTab(Context context) {
        return !isInIndia(context);
    }

    /**
     * The whole text of a file in the app's assets, or "" when it can't be read.
     */
    public static String readTextFile(Context context, String name) {
        try (InputStream in = context.getAssets().open(name)) {
            return readAll(in);
        } catch (IOException e) {
            e.printStackTrace();
            return "";
        }
    }

    private static String readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        copy(in, out);
        return out.toString("UTF-8");
    }

    /**
     * The text up to the first line break.
     */
    public static String parseLocationInfo(String text) {
        // Limit 2 stops after the first break, which may be \n or \r\n; text without a break, or
        // empty text, comes back whole.
        return text.split("\r?\n", 2)[0];
    }

    /**
     * Recreates the screen so that its views and strings load in the language just chosen.
     */
    public static void onLanguageChanged(Activity activity) {
        activity.recreate();
    }
}
