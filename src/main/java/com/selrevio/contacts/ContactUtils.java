/*
 * Finds a contact's raw contact and, through it, reads or deletes that contact's data. queryData
 * and deleteContact both go through getRawContactId.
 */
package com.selrevio.contacts;

import android.content.ContentResolver;
import android.content.ContentUris;
import android.database.Cursor;
import android.net.Uri;
import android.provider.ContactsContract.RawContacts;

/** Look-ups of the contacts provider that several screens share. */
public class ContactUtils {

    /** The raw contact id of a contact, or -1 when it has none. */
    public static long getRawContactId(ContentResolver resolver, long contactId) {
        // Selects by CONTACT_ID with a bound argument. When a contact has several raw contacts,
        // only the first row returned is used.
        Cursor cursor = resolver.query(RawContacts.CONTENT_URI, new String[] { RawContacts._ID },
                RawContacts.CONTACT_ID + "=?", new String[] { String.valueOf(contactId) }, null);
        long rawId = -1;
        if (cursor != null) {
            if (cursor.moveToFirst()) {
                rawId = cursor.getLong(0);
            }
            cursor.close();
        }
        return rawId;
    }

    /** The data rows of a contact, with the given columns. */
    public static Cursor queryData(ContentResolver resolver, long contactId, String[] projection) {
        // With no raw contact the id is -1, and the query runs against that Uri.
        Uri rawContactUri = ContentUris.withAppendedId(RawContacts.CONTENT_URI, getRawContactId(resolver, contactId));
        return resolver.query(Uri.withAppendedPath(rawContactUri, RawContacts.Data.CONTENT_DIRECTORY),
                projection, null, null, null);
    }

    /** Deletes a contact: its raw contact and with it the data rows. */
    public static void deleteContact(ContentResolver resolver, long contactId) {
        // This also resolves through getRawContactId, so it deletes only that first raw contact.
        resolver.delete(ContentUris.withAppendedId(RawContacts.CONTENT_URI, getRawContactId(resolver, contactId)),
                null, null);
    }
}
