/*
 * Configures SimpleExporter under id 1 with the name "bookmark", the browser bookmarks content URI
 * and the selection bookmark=1.
 */
package com.cydanix.backup.systembackup.exporter;

import android.net.Uri;

import com.cydanix.backup.R;

public class BookmarkExporter extends SimpleExporter {
    public static final int ID = 1;
    public static final int NAMEID = R.string.bookmarks;
    public static final String NAME = "bookmarks";

    public BookmarkExporter(ExportTask task) {
        super("bookmark", Uri.parse("content://browser/bookmarks"), "bookmark=1", task);
    }
}
