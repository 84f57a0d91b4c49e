/*
 * Helpers for the default backup folder, a backup type's display name and short toasts.
 */
package com.cydanix.backup.util;

import android.content.Context;
import android.os.Environment;
import android.widget.Toast;

import com.cydanix.backup.systembackup.exporter.BookmarkExporter;
import com.cydanix.backup.systembackup.exporter.CallLogExporter;
import com.cydanix.backup.systembackup.exporter.ContactsExporter;
import com.cydanix.backup.systembackup.exporter.SettingsExporter;

import java.io.File;

public class Utility {
    /**
     * The backup folder until another storage location is set.
     */
    public static final String STANDARD_DIRNAME = new File(Environment.getExternalStorageDirectory(), "AllBackup").getAbsolutePath();

    /**
     * The name string of a backup type; contacts for any type without one.
     */
    public static int getBackupName(int type) {
        // Follows the same mapping as Exporter.getName: the three listed ids have their own
        // string, and everything else, ContactsExporter.ID included, gets the contacts string.
        switch (type) {
            case BookmarkExporter.ID:
                return BookmarkExporter.NAMEID;
            case CallLogExporter.ID:
                return CallLogExporter.NAMEID;
            case SettingsExporter.ID:
                return SettingsExporter.NAMEID;
            default:
                return ContactsExporter.NAMEID;
        }
    }

    public static void display(Context context, String text) {
        Toast.makeText(context, text, Toast.LENGTH_SHORT).show();
    }
}
