/*
 * Walks a backup file from its root and restores every element named tag through restore, counting
 * all entries and the ones the provider rejected. The default restore copies the attributes listed
 * in fields into one row for uri. Subclasses override restore when an entry needs more than one
 * row.
 */
package com.cydanix.backup.systembackup.parser;

import android.content.ContentValues;
import android.content.Context;
import android.net.Uri;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

import java.io.IOException;

/**
 * Restores a backup file: one row is inserted into the uri for each tag element, with the listed
 * fields that the element carries.
 */
public class SimpleParser {
    protected final Context context;
    private final String tag;
    private final String[] fields;
    private final Uri uri;
    private final ImportTask task;
    private int entries = 0;
    private int skipped = 0;

    public SimpleParser(Context context, String tag, String[] fields, Uri uri, ImportTask task) {
        this.context = context;
        this.tag = tag;
        this.fields = fields;
        this.uri = uri;
        this.task = task;
    }

    /**
     * The parser stands on the root element, whose count attribute sizes the progress.
     */
    public void parse(XmlPullParser parser) throws XmlPullParserException, IOException {
        String count = parser.getAttributeValue(null, "count");
        // A missing count gives 0; a non-numeric one throws, which ImportTask turns into a failed
        // restore.
        int total = count == null ? 0 : Integer.parseInt(count);
        // Cancellation is checked before each event, so a cancelled task stops between entries,
        // and entries already inserted stay.
        while (!task.isCancelled() && parser.next() != XmlPullParser.END_DOCUMENT) {
            if (parser.getEventType() == XmlPullParser.START_TAG && tag.equals(parser.getName())) {
                if (!restore(parser)) {
                    skipped++;
                }
                // Skipped entries are counted here too, so skipped never exceeds entries.
                entries++;
                // Math.max keeps the maximum at least as large as the value: with no count
                // attribute, the third entry reports 3 of 3.
                task.updateProgress(entries, Math.max(total, entries));
            }
        }
    }

    /**
     * Inserts the entry the parser stands on; false when the provider takes no row.
     */
    protected boolean restore(XmlPullParser parser) throws XmlPullParserException, IOException {
        ContentValues values = new ContentValues();
        for (String field : fields) {
            String value = parser.getAttributeValue(null, field);
            // Missing attributes are left out of the row rather than stored as null.
            if (value != null) {
                values.put(field, value);
            }
        }
        // A null uri from insert marks the entry as skipped.
        return context.getContentResolver().insert(uri, values) != null;
    }

    public int getEntryCount() {
        return entries;
    }

    public int getSkippedCount() {
        return skipped;
    }
}
