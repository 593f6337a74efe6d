/*
 * Serves the contacts authority from an in-memory SQLite database, with tables for contacts, raw
 * contacts, data and groups, and views that join them.
 */
package com.selrevio.stubs;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.net.Uri;
import android.provider.ContactsContract;
import android.provider.ContactsContract.CommonDataKinds.GroupMembership;
import android.provider.ContactsContract.Data;
import android.provider.ContactsContract.Groups;
import android.provider.ContactsContract.RawContacts;

/**
 * STAND-IN for Android's system contacts provider (authority com.android.contacts), which
 * Robolectric lacks: a small working ContentProvider on SQLite with only what the app calls.
 * Contacts of a group by title, raw contacts, a raw contact's data, data rows and groups.
 * Contact ids start at 1001 and raw contact ids at 1, so that a mix-up of the two shows.
 */
public class ContactsProvider extends ContentProvider {

    private static final int GROUP_CONTACTS = 1;
    private static final int RAW_CONTACTS = 2;
    private static final int RAW_CONTACT = 3;
    private static final int RAW_CONTACT_DATA = 4;
    private static final int DATA = 5;
    private static final int GROUPS = 6;
    private static final UriMatcher MATCHER = new UriMatcher(UriMatcher.NO_MATCH);
    static {
        MATCHER.addURI(ContactsContract.AUTHORITY, "contacts/group/*", GROUP_CONTACTS);
        MATCHER.addURI(ContactsContract.AUTHORITY, "raw_contacts", RAW_CONTACTS);
        MATCHER.addURI(ContactsContract.AUTHORITY, "raw_contacts/#", RAW_CONTACT);
        MATCHER.addURI(ContactsContract.AUTHORITY, "raw_contacts/#/data", RAW_CONTACT_DATA);
        MATCHER.addURI(ContactsContract.AUTHORITY, "data", DATA);
        MATCHER.addURI(ContactsContract.AUTHORITY, "groups", GROUPS);
    }
    private static final String[] SCHEMA = {
        "CREATE TABLE contacts (_id INTEGER PRIMARY KEY AUTOINCREMENT)",
        "INSERT INTO sqlite_sequence (name, seq) VALUES ('contacts', 1000)",
        "CREATE TABLE raw_contacts (_id INTEGER PRIMARY KEY AUTOINCREMENT, contact_id INTEGER)",
        "CREATE TABLE data (_id INTEGER PRIMARY KEY AUTOINCREMENT, raw_contact_id INTEGER, mimetype TEXT,"
                + " data1 TEXT, data2 TEXT, data3 TEXT, data4 TEXT, data5 TEXT, data6 TEXT, data7 TEXT,"
                + " data8 TEXT, data9 TEXT, data10 TEXT, data11 TEXT, data12 TEXT, data13 TEXT, data14 TEXT,"
                + " data15 BLOB)",
        "CREATE TABLE groups (_id INTEGER PRIMARY KEY AUTOINCREMENT, title TEXT)",
        "CREATE VIEW view_data AS SELECT data.*, raw_contacts.contact_id AS contact_id FROM data"
                + " JOIN raw_contacts ON raw_contacts._id = data.raw_contact_id",
        "CREATE VIEW view_contacts AS SELECT c._id AS _id, n.data1 AS display_name, n.data1 AS sort_key,"
                + " 0 AS starred, 0 AS times_contacted, NULL AS contact_presence, c._id AS lookup,"
                + " NULL AS phonetic_name,"
                + " (SELECT MIN(_id) FROM view_data WHERE contact_id = c._id"
                + " AND mimetype = 'vnd.android.cursor.item/photo') AS photo_id,"
                + " EXISTS (SELECT 1 FROM view_data WHERE contact_id = c._id"
                + " AND mimetype = 'vnd.android.cursor.item/phone_v2') AS has_phone_number"
                + " FROM contacts c LEFT JOIN view_data n ON n._id = (SELECT MIN(_id) FROM view_data"
                + " WHERE contact_id = c._id AND mimetype = 'vnd.android.cursor.item/name')",
    };
    private SQLiteDatabase db;

    @Override
    public boolean onCreate() {
        db = new SQLiteOpenHelper(getContext(), null, null, 1) {
            @Override
            public void onCreate(SQLiteDatabase database) {
                for (String statement : SCHEMA) {
                    database.execSQL(statement);
                }
            }

            @Override
            public void onUpgrade(SQLiteDatabase database, int oldVersion, int newVersion) {
            }
        }.getWritableDatabase();
        return true;
    }

    /** The selection, and the caller's own selection joined to it. */
    private static String and(String selection, String callerSelection) {
        return callerSelection == null ? selection : selection + " AND (" + callerSelection + ")";
    }

    /** The arguments, and the caller's own arguments after them. */
    private static String[] args(String[] callerArgs, String... args) {
        int count = callerArgs == null ? 0 : callerArgs.length;
        String[] all = new String[args.length + count];
        System.arraycopy(args, 0, all, 0, args.length);
        if (count > 0) {
            System.arraycopy(callerArgs, 0, all, args.length, count);
        }
        return all;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        String order = sortOrder == null ? "_id" : sortOrder;
        switch (MATCHER.match(uri)) {
        case GROUP_CONTACTS:
            return db.query("view_contacts", projection, and("_id IN (SELECT contact_id FROM view_data"
                    + " JOIN groups ON groups._id = view_data.data1 WHERE mimetype = ? AND groups.title = ?)", selection),
                    args(selectionArgs, GroupMembership.CONTENT_ITEM_TYPE, uri.getLastPathSegment()), null, null, order);
        case RAW_CONTACTS:
            return db.query("raw_contacts", projection, selection, selectionArgs, null, null, order);
        case RAW_CONTACT_DATA:
            return db.query("view_data", projection, and("raw_contact_id = ?", selection),
                    args(selectionArgs, uri.getPathSegments().get(1)), null, null, order);
        case GROUPS:
            return db.query("groups", projection, selection, selectionArgs, null, null, order);
        default:
            throw new IllegalArgumentException("not served: " + uri);
        }
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        ContentValues row = new ContentValues(values);
        switch (MATCHER.match(uri)) {
        case RAW_CONTACTS:
            ContentValues contact = new ContentValues();
            contact.putNull("_id");
            // Each raw contact gets a contact of its own, unlike Android, whose provider may
            // aggregate several raw contacts into one contact.
            row.put(RawContacts.CONTACT_ID, db.insertOrThrow("contacts", null, contact));
            return ContentUris.withAppendedId(RawContacts.CONTENT_URI, db.insertOrThrow("raw_contacts", null, row));
        case RAW_CONTACT_DATA:
            row.put(Data.RAW_CONTACT_ID, uri.getPathSegments().get(1));
            return ContentUris.withAppendedId(Data.CONTENT_URI, db.insertOrThrow("data", null, row));
        case DATA:
            // Rows are stored as given: Android derives a name row's display name in data1 from
            // its parts, while here a given name alone leaves data1, and so display_name, null.
            return ContentUris.withAppendedId(Data.CONTENT_URI, db.insertOrThrow("data", null, row));
        case GROUPS:
            return ContentUris.withAppendedId(Groups.CONTENT_URI, db.insertOrThrow("groups", null, row));
        default:
            throw new IllegalArgumentException("not served: " + uri);
        }
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        if (MATCHER.match(uri) != DATA) {
            throw new IllegalArgumentException("not served: " + uri);
        }
        return db.update("data", values, selection, selectionArgs);
    }

    /** Deletes data rows; or raw contacts with their data rows, and the contacts left with none. */
    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        switch (MATCHER.match(uri)) {
        case DATA:
            return db.delete("data", selection, selectionArgs);
        case RAW_CONTACT:
            selection = and("_id = ?", selection);
            selectionArgs = args(selectionArgs, uri.getLastPathSegment());
            // fall through
        case RAW_CONTACTS:
            // Rows are removed at once, unlike Android, which for a caller that is not a sync
            // adapter only marks raw contacts deleted.
            db.delete("data", "raw_contact_id IN (SELECT _id FROM raw_contacts"
                    + (selection == null ? "" : " WHERE " + selection) + ")", selectionArgs);
            int count = db.delete("raw_contacts", selection, selectionArgs);
            db.delete("contacts", "_id NOT IN (SELECT contact_id FROM raw_contacts)", null);
            return count;
        default:
            throw new IllegalArgumentException("not served: " + uri);
        }
    }

    @Override
    public String getType(Uri uri) {
        // Android's provider returns MIME types here; this one always gives null.
        return null;
    }
}
