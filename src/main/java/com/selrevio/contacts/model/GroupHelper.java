/*
 * Reads and writes the contacts provider's group tables. queryGroups lists every group's id and
 * title. addToGroup looks a group up by exact title and inserts one if none matches. It then
 * inserts a group membership data row for the raw contact.
 */
package com.selrevio.contacts.model;

import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.provider.ContactsContract.CommonDataKinds.GroupMembership;
import android.provider.ContactsContract.Data;
import android.provider.ContactsContract.Groups;

/** The contact groups, and a contact's membership in them. */
public class GroupHelper {

    public static Cursor queryGroups(Context context) {
        // No selection or sort order is given, so every group row comes back in provider order.
        // The caller owns the cursor and must close it.
        return context.getContentResolver().query(Groups.CONTENT_URI,
                new String[] { Groups._ID, Groups.TITLE }, null, null, null);
    }

    /**
     * Adds a raw contact to the group of that title, made when missing. The membership row holds
     * the group's row id in data1 and its title in data2, where Mymp's query looks for it.
     */
    public static void addToGroup(ContentResolver resolver, long rawContactId, String title) {
        long groupId;
        Cursor cursor = resolver.query(Groups.CONTENT_URI, new String[] { Groups._ID },
                Groups.TITLE + "=?", new String[] { title }, null);
        // When several groups share the title, the first row returned is used.
        if (cursor != null && cursor.moveToFirst()) {
            groupId = cursor.getLong(0);
        } else {
            ContentValues group = new ContentValues();
            group.put(Groups.TITLE, title);
            // parseId reads the new group's id from the last path segment of the uri that insert
            // returns.
            groupId = ContentUris.parseId(resolver.insert(Groups.CONTENT_URI, group));
        }
        if (cursor != null) {
            cursor.close();
        }
        ContentValues member = new ContentValues();
        member.put(Data.RAW_CONTACT_ID, rawContactId);
        member.put(Data.MIMETYPE, GroupMembership.CONTENT_ITEM_TYPE);
        member.put(GroupMembership.GROUP_ROW_ID, groupId);
        member.put(Data.DATA2, title);
        // The code does no check for an existing membership, so a second call with the same
        // contact and title inserts a second row.
        resolver.insert(Data.CONTENT_URI, member);
    }
}
