/*
 * Builds Mymp's ViewFlow pages from an array of contact ids. Each card page reads that contact's
 * data rows to show its name, photo and phone numbers, and one extra last page holds the new-card
 * button. The QR button, the more button and the plus button all send their clicks to Mymp, which
 * tells them apart. The more button also gets a ContextMenuCreateListener for its menu.
 */
package com.selrevio.app;

import android.content.Context;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.provider.ContactsContract.CommonDataKinds.Photo;
import android.provider.ContactsContract.CommonDataKinds.StructuredName;
import android.provider.ContactsContract.Data;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.selrevio.contacts.ContactUtils;

/**
 * Mymp's pages: one a card, in id order, then one with the new-card button.
 */
class ContactListAdapter extends BaseAdapter {

    private final Context context;
    private final Mymp mymp;
    private final long[] ids;

    ContactListAdapter(Context context, Mymp mymp, long[] ids) {
        this.context = context;
        this.mymp = mymp;
        this.ids = ids;
    }

    @Override
    public int getCount() {
        // There is one page more than ids for the plus page: ids {7, 9} give 3 pages, and index 2
        // is the plus page.
        return ids.length + 1;
    }

    @Override
    public Object getItem(int position) {
        // The plus page has no contact id, so it yields null.
        return position < ids.length ? ids[position] : null;
    }

    @Override
    public long getItemId(int position) {
        // This returns the position itself, not the contact id, unlike GalleryAdapter.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        LayoutInflater inflater = LayoutInflater.from(context);
        // Index ids.length is the plus page, which needs no data query.
        if (position == ids.length) {
            View page = inflater.inflate(R.layout.mymp_plus_item, parent, false);
            page.findViewById(R.id.mymp_plus).setOnClickListener(mymp);
            return page;
        }
        View page = inflater.inflate(R.layout.mymp_item, parent, false);
        TextView nameView = page.findViewById(R.id.mymp_item_name);
        ImageView photoView = page.findViewById(R.id.mymp_item_photo);
        // The name stays empty when the contact has no name row; with several name rows, the last
        // one read wins.
        String name = "";
        StringBuilder numbers = new StringBuilder();
        Cursor cursor = ContactUtils.queryData(context.getContentResolver(), ids[position],
                new String[] { Data.MIMETYPE, Data.DATA1, Data.DATA15 });
        while (cursor != null && cursor.moveToNext()) {
            String mimeType = cursor.getString(0);
            if (StructuredName.CONTENT_ITEM_TYPE.equals(mimeType)) {
                name = cursor.getString(1);
            } else if (Phone.CONTENT_ITEM_TYPE.equals(mimeType)) {
                // Each number starts with a newline, so name A with two numbers gives the tag
                // "A\n123\n456".
                numbers.append("\n").append(cursor.getString(1));
            } else if (Photo.CONTENT_ITEM_TYPE.equals(mimeType) && cursor.getBlob(2) != null) {
                byte[] photo = cursor.getBlob(2);
                Bitmap bitmap = BitmapFactory.decodeByteArray(photo, 0, photo.length);
                if (bitmap != null) {
                    photoView.setImageBitmap(bitmap);
                }
            }
        }
        if (cursor != null) {
            cursor.close();
        }
        nameView.setText(name);
        View qrButton = page.findViewById(R.id.contact_erweima);
        // The name and numbers are stored in the button's tag, so the click listener can read them
        // from the clicked view.
        qrButton.setTag(name + numbers);
        qrButton.setOnClickListener(mymp);
        View moreButton = page.findViewById(R.id.mymp_item_more);
        moreButton.setOnClickListener(mymp);
        moreButton.setOnCreateContextMenuListener(new ContextMenuCreateListener(mymp));
        return page;
    }
}
