/*
 * Serves content-provider queries and inserts from one in-memory SQLite database, choosing the
 * table or view by the last path segment of the uri. install registers this class under each
 * authority, and Robolectric then builds an instance whose onCreate creates the schema, so every
 * authority starts with empty tables. The contacts and phones views are derived from raw_contacts
 * and data, so rows inserted into data appear through them.
 */
package com.app.autocallrecorder;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;

import org.robolectric.Robolectric;

/**
 * The device's providers that the app reads and writes (call log, contacts, user dictionary,
 * bookmarks, system settings), as small SQLite tables named by each uri's last segment.
 */
public class DeviceProvider extends ContentProvider {
    private SQLiteDatabase db;

    /**
     * Registers a provider under each authority.
     */
    public static void install(String... authorities) {
        for (String authority : authorities) {
            Robolectric.setupContentProvider(DeviceProvider.class, authority);
        }
    }

    @Override
    public boolean onCreate() {
        // create(null) opens an in-memory database with no cursor factory; its rows live only as
        // long as this provider object.
        db = SQLiteDatabase.create(null);
        db.execSQL("CREATE TABLE calls (_id INTEGER PRIMARY KEY, number TEXT, type INTEGER, date INTEGER, name TEXT)");
        db.execSQL("CREATE TABLE raw_contacts (_id INTEGER PRIMARY KEY, account_name TEXT)");
        db.execSQL("CREATE TABLE data (_id INTEGER PRIMARY KEY, raw_contact_id INTEGER, mimetype TEXT, data1 TEXT, data2 TEXT)");
        // display_name is a scalar subquery, so it is the data1 of that raw contact's name row,
        // null when there is none, and SQLite's first match when there are several.
        db.execSQL("CREATE VIEW contacts AS SELECT _id, (SELECT data1 FROM data WHERE raw_contact_id = r._id"
                + " AND mimetype = 'vnd.android.cursor.item/name') AS display_name FROM raw_contacts r");
        // contact_id is the raw contact's own id, so contacts._id and phones.contact_id match
        // without any further join table.
        db.execSQL("CREATE VIEW phones AS SELECT raw_contact_id AS contact_id, data1, data2 FROM data"
                + " WHERE mimetype = 'vnd.android.cursor.item/phone_v2'");
        db.execSQL("CREATE TABLE words (_id INTEGER PRIMARY KEY, word TEXT, frequency INTEGER, locale TEXT, appid INTEGER)");
        db.execSQL("CREATE TABLE bookmarks (_id INTEGER PRIMARY KEY, title TEXT, url TEXT, bookmark INTEGER)");
        db.execSQL("CREATE TABLE system (_id INTEGER PRIMARY KEY, name TEXT, value TEXT)");
        return true;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        return db.query(uri.getLastPathSegment(), projection, selection, selectionArgs, null, null, sortOrder);
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        // insertOrThrow returns the new row id, which is appended to the uri, e.g. the first
        // insert into calls returns .../calls/1; "_id" is the column SQLite fills with null only
        // when values is empty.
        return ContentUris.withAppendedId(uri, db.insertOrThrow(uri.getLastPathSegment(), "_id", values));
    }

    @Override
    public String getType(Uri uri) {
        return null;
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        return 0;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        return 0;
    }
}
