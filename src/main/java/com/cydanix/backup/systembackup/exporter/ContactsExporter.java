/*
 * Writes each contact as a contact element with an optional name attribute and one phone element
 * per number. The numbers come from a second query per contact while Exporter.export walks the
 * contacts cursor.
 */
package com.cydanix.backup.systembackup.exporter;

import android.content.Context;
import android.database.Cursor;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.provider.ContactsContract.Contacts;

import com.cydanix.backup.R;

import org.xmlpull.v1.XmlSerializer;

import java.io.IOException;

/**
 * Backs up each contact's name and phone numbers: a contact element with a phone element per
 * number.
 */
public class ContactsExporter extends Exporter {
    public static final int ID = 8;
    public static final int NAMEID = R.string.contacts;
    public static final String NAME = "contacts";

    public ContactsExporter(ExportTask task) {
        super(task);
    }

    @Override
    protected Cursor query(Context context) {
        // Columns are fetched as _ID then DISPLAY_NAME, which writeEntry reads by index 0 and 1;
        // rows come sorted by display name.
        return context.getContentResolver().query(Contacts.CONTENT_URI,
                new String[]{Contacts._ID, Contacts.DISPLAY_NAME}, null, null, Contacts.DISPLAY_NAME);
    }

    @Override
    protected void writeEntry(XmlSerializer xml, Cursor contact) throws IOException {
        xml.startTag(null, "contact");
        String name = contact.getString(1);
        // A contact without a display name gets no name attribute, and ContactsParser then
        // restores it without a name row.
        if (name != null) {
            xml.attribute(null, "name", name);
        }
        Cursor phones = task.getContext().getContentResolver().query(Phone.CONTENT_URI,
                new String[]{Phone.NUMBER, Phone.TYPE}, Phone.CONTACT_ID + "=?",
                new String[]{contact.getString(0)}, null);
        if (phones != null) {
            try {
                while (phones.moveToNext()) {
                    xml.startTag(null, "phone");
                    xml.attribute(null, "number", phones.getString(0));
                    // The phone type is written as its integer code in text form.
                    xml.attribute(null, "type", String.valueOf(phones.getInt(1)));
                    xml.endTag(null, "phone");
                }
            } finally {
                // Closed in finally so that a failed write does not leave the phone cursor open.
                phones.close();
            }
        }
        xml.endTag(null, "contact");
    }
}
