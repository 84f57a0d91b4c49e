/*
 * Restores contacts from a contacts backup. For each contact element it inserts an empty raw
 * contact, then a name data row and one phone data row per nested phone element, all linked by the
 * new raw contact id. Every restore adds new contacts, so restoring the same file twice gives two
 * copies.
 */
package com.cydanix.backup.systembackup.parser;

import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.net.Uri;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.provider.ContactsContract.CommonDataKinds.StructuredName;
import android.provider.ContactsContract.Data;
import android.provider.ContactsContract.RawContacts;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

import java.io.IOException;

/**
 * Creates each contact of a contacts backup again: a raw contact with its name and phone numbers.
 */
public class ContactsParser extends SimpleParser {
    public static final String NAME = "contacts";

    public ContactsParser(Context context, ImportTask task) {
        super(context, "contact", new String[]{"name"}, RawContacts.CONTENT_URI, task);
    }

    @Override
    protected boolean restore(XmlPullParser parser) throws XmlPullParserException, IOException {
        // The empty raw contact provides the id that the data rows must carry; if the provider
        // returns no uri, the entry counts as skipped.
        Uri rawContact = context.getContentResolver().insert(RawContacts.CONTENT_URI, new ContentValues());
        if (rawContact == null) {
            return false;
        }
        // parseId reads the number at the end of the returned uri.
        long rawContactId = ContentUris.parseId(rawContact);
        String name = parser.getAttributeValue(null, "name");
        if (name != null) {
            ContentValues values = new ContentValues();
            values.put(StructuredName.DISPLAY_NAME, name);
            insertData(rawContactId, StructuredName.CONTENT_ITEM_TYPE, values);
        }
        int depth = parser.getDepth();
        // Reads until the end tag at the contact's own depth. With the contact at depth 2, a
        // phone's end tag at depth 3 keeps the loop going, and the contact's end tag at depth 2
        // stops it. The parser is left on that end tag, where SimpleParser.parse carries on.
        while (parser.next() != XmlPullParser.END_TAG || parser.getDepth() > depth) {
            if (parser.getEventType() == XmlPullParser.START_TAG && "phone".equals(parser.getName())) {
                ContentValues values = new ContentValues();
                values.put(Phone.NUMBER, parser.getAttributeValue(null, "number"));
                // The type is stored as the text code written by ContactsExporter.
                values.put(Phone.TYPE, parser.getAttributeValue(null, "type"));
                insertData(rawContactId, Phone.CONTENT_ITEM_TYPE, values);
            }
        }
        return true;
    }

    private void insertData(long rawContactId, String mimeType, ContentValues values) {
        // Each data row names its raw contact and its kind through RAW_CONTACT_ID and MIMETYPE.
        values.put(Data.RAW_CONTACT_ID, rawContactId);
        values.put(Data.MIMETYPE, mimeType);
        context.getContentResolver().insert(Data.CONTENT_URI, values);
    }
}
