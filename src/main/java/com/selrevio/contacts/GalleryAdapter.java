/*
 * Builds one page per int contact id for GalleryMain's ViewFlow. Each page is a TextView holding
 * the contact's name, read from its data rows through ContactUtils. Unlike ContactListAdapter, it
 * has no extra last page, so the count equals the number of ids.
 */
package com.selrevio.contacts;

import android.content.Context;
import android.database.Cursor;
import android.provider.ContactsContract.CommonDataKinds.StructuredName;
import android.provider.ContactsContract.Data;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

/** GalleryMain's pages: one a contact, showing its name. */
public class GalleryAdapter extends BaseAdapter {

    private final Context context;
    private final ContactsCallback callback;
    private final int[] ids;

    public GalleryAdapter(Context context, ContactsCallback callback, int[] ids) {
        this.context = context;
        this.callback = callback;
        this.ids = ids;
    }

    @Override
    public int getCount() {
        return ids.length;
    }

    @Override
    public Object getItem(int position) {
        // The int is autoboxed to an Integer.
        return ids[position];
    }

    @Override
    public long getItemId(int position) {
        // This is the contact id itself, not the position.
        return ids[position];
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // The layout's root must be a TextView, or this cast fails.
        TextView page = (TextView) LayoutInflater.from(context).inflate(R.layout.gallery_item, parent, false);
        Cursor cursor = ContactUtils.queryData(context.getContentResolver(), ids[position],
                new String[] { Data.MIMETYPE, Data.DATA1 });
        while (cursor != null && cursor.moveToNext()) {
            if (StructuredName.CONTENT_ITEM_TYPE.equals(cursor.getString(0))) {
                // With several name rows the last one wins; with none, the layout's own text
                // stays.
                page.setText(cursor.getString(1));
            }
        }
        if (cursor != null) {
            cursor.close();
        }
        return page;
    }
}
