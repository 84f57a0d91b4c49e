/*
 * Base class that turns the rows of a provider query into one XML backup file. A subclass supplies
 * query and writeEntry. getById builds the subclass for a backup type and records the type id,
 * which getName and getTranslatedContentName need. export writes the root element, calls
 * writeEntry once per row while reporting progress to the task, and records the file path only
 * when the run finishes. cancel stops the loop before the next row.
 */
package com.cydanix.backup.systembackup.exporter;

import android.content.Context;
import android.database.Cursor;
import android.util.Xml;

import com.cydanix.backup.R;
import com.cydanix.backup.util.AppPreference;
import com.cydanix.backup.util.Utility;

import org.xmlpull.v1.XmlSerializer;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Writes one backup file into the storage location: a root element named after the content with
 * the entry count, then one element per row of the query.
 */
public abstract class Exporter {
    protected final ExportTask task;
    /**
     * Set only by getById; an exporter built directly keeps 0, which getName maps to the contacts
     * name.
     */
    private int id;
    private boolean canceled = false;
    private String[] exportedFilenames;

    protected Exporter(ExportTask task) {
        this.task = task;
    }

    public static Exporter getById(int id, ExportTask task) {
        Exporter exporter;
        switch (id) {
            case BookmarkExporter.ID:
                exporter = new BookmarkExporter(task);
                break;
            case CallLogExporter.ID:
                exporter = new CallLogExporter(task);
                break;
            case SettingsExporter.ID:
                exporter = new SettingsExporter(task);
                break;
            case ContactsExporter.ID:
                exporter = new ContactsExporter(task);
                break;
            default:
                throw new IllegalArgumentException("No exporter for type " + id);
        }
        exporter.id = id;
        return exporter;
    }

    /**
     * The root element and file name prefix of a backup type's files.
     */
    public static String getName(int id) {
        // ContactsExporter.ID has no case of its own and falls to the default, like any unknown
        // id.
        switch (id) {
            case BookmarkExporter.ID:
                return BookmarkExporter.NAME;
            case CallLogExporter.ID:
                return CallLogExporter.NAME;
            case SettingsExporter.ID:
                return SettingsExporter.NAME;
            default:
                return ContactsExporter.NAME;
        }
    }

    protected abstract Cursor query(Context context);

    protected abstract void writeEntry(XmlSerializer xml, Cursor cursor) throws IOException;

    /**
     * Returns the number of entries written, 0 when there is nothing to back up or the run was
     * cancelled.
     */
    public int export() throws IOException {
        Context context = task.getContext();
        Cursor cursor = query(context);
        // Both a null cursor and an empty one end the run without creating a file or a folder.
        if (cursor == null) {
            return 0;
        }
        try {
            int count = cursor.getCount();
            if (count == 0) {
                return 0;
            }
            File dir = new File(AppPreference.getInstance(context).getStorageLocation());
            // The folder is created on first use; a path that can't become a directory fails with
            // the translated message.
            if (!dir.isDirectory() && !dir.mkdirs()) {
                throw new IOException(context.getString(R.string.error_couldnotcreatebackupfolder));
            }
            String name = getName(id);
            // The millisecond part of the timestamp keeps two quick runs in separate files.
            File file = new File(dir, name + "_" + new SimpleDateFormat("yyyy-MM-dd_HH-mm-ss-SSS", Locale.US).format(new Date()) + ".xml");
            try (OutputStream out = new FileOutputStream(file)) {
                XmlSerializer xml = Xml.newSerializer();
                xml.setOutput(out, "UTF-8");
                xml.startDocument("UTF-8", true);
                xml.startTag(null, name);
                // The count is the cursor's row count taken before writing; AllBackupAdapter and
                // SimpleParser read it back for the list and for progress.
                xml.attribute(null, "count", String.valueOf(count));
                while (!canceled && cursor.moveToNext()) {
                    writeEntry(xml, cursor);
                    // Cursor positions start at 0, so the first row reports 1 of count.
                    task.updateProgress(cursor.getPosition() + 1, count);
                }
                // The closing tags and the stream close run even after a cancel, so the file is
                // finished and closed before it is deleted.
                xml.endTag(null, name);
                xml.endDocument();
            }
            if (canceled) {
                file.delete();
                return 0;
            }
            // Stays null when nothing was written or the run was cancelled.
            exportedFilenames = new String[]{file.getAbsolutePath()};
            return count;
        } finally {
            cursor.close();
        }
    }

    public String[] getExportedFilenames() {
        return exportedFilenames;
    }

    public void cancel() {
        canceled = true;
    }

    public int getTranslatedContentName() {
        return Utility.getBackupName(id);
    }
}
