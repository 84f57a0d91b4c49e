/*
 * Exports every column of every row of a content uri, optionally filtered by a selection, writing
 * each row as one element named tag.
 */
package com.cydanix.backup.systembackup.exporter;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;

import org.xmlpull.v1.XmlSerializer;

import java.io.IOException;

/**
 * Backs up every row of a content uri, one tag element per row with its columns as attributes.
 */
public class SimpleExporter extends Exporter {
    private final String tag;
    private final Uri uri;
    private final String selection;

    public SimpleExporter(String tag, Uri uri, String selection, ExportTask task) {
        super(task);
        this.tag = tag;
        this.uri = uri;
        this.selection = selection;
    }

    public SimpleExporter(String tag, Uri uri, ExportTask task) {
        this(tag, uri, null, task);
    }

    @Override
    protected Cursor query(Context context) {
        // A null projection returns every column in the provider's order, which becomes the
        // attribute order in the file.
        return context.getContentResolver().query(uri, null, selection, null, null);
    }

    /**
     * Empty and binary columns are left out.
     */
    @Override
    protected void writeEntry(XmlSerializer xml, Cursor cursor) throws IOException {
        xml.startTag(null, tag);
        for (int i = 0; i < cursor.getColumnCount(); i++) {
            int type = cursor.getType(i);
            if (type != Cursor.FIELD_TYPE_NULL && type != Cursor.FIELD_TYPE_BLOB) {
                // getString gives integer and float columns in text form, so a flag column holding
                // 1 is written as "1".
                xml.attribute(null, cursor.getColumnName(i), cursor.getString(i));
            }
        }
        xml.endTag(null, tag);
    }
}
