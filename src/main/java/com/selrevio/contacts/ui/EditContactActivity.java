/*
 * Builds one EditText per FIELDS entry, fills the fields from the raw contact's data rows when
 * editing, and on save turns the texts back into data rows. Fields that share a mimetype and type,
 * such as 公司 and 职位, share one row under rowKey, so their values merge into one ContentValues.
 * Loading records each row's id in rowIds, and saving uses that map to choose insert, update or
 * delete for each row. An insert first creates the raw contact, then adds the photo and group
 * membership rows.
 */
package com.selrevio.contacts.ui;

import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.provider.ContactsContract.CommonDataKinds.Email;
import android.provider.ContactsContract.CommonDataKinds.Im;
import android.provider.ContactsContract.CommonDataKinds.Note;
import android.provider.ContactsContract.CommonDataKinds.Organization;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.provider.ContactsContract.CommonDataKinds.Photo;
import android.provider.ContactsContract.CommonDataKinds.StructuredName;
import android.provider.ContactsContract.CommonDataKinds.StructuredPostal;
import android.provider.ContactsContract.CommonDataKinds.Website;
import android.provider.ContactsContract.Data;
import android.provider.ContactsContract.RawContacts;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;

import com.selrevio.app.UleAppBaseActivity;
import com.selrevio.app.UleApplication;
import com.selrevio.contacts.R;
import com.selrevio.contacts.model.GroupHelper;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;

/**
 * Inserts a contact, or edits the fields of the raw contact given as "uri". A new contact joins
 * the group named by "editFrom", and takes the picture given as the intent's data as its photo.
 */
public class EditContactActivity extends UleAppBaseActivity implements View.OnClickListener {

    /**
     * A field a row: its label, its mimetype, the type column and value that tell its rows from
     * others of that mimetype (or null), and the columns that hold its value.
     */
    public static final String[][] FIELDS = {
        { "姓名", StructuredName.CONTENT_ITEM_TYPE, null, StructuredName.DISPLAY_NAME },
        { "手机", Phone.CONTENT_ITEM_TYPE, Phone.TYPE + "=" + Phone.TYPE_MOBILE, Phone.NUMBER },
        { "电话", Phone.CONTENT_ITEM_TYPE, Phone.TYPE + "=" + Phone.TYPE_HOME, Phone.NUMBER },
        { "传真", Phone.CONTENT_ITEM_TYPE, Phone.TYPE + "=" + Phone.TYPE_FAX_WORK, Phone.NUMBER },
        { "邮箱", Email.CONTENT_ITEM_TYPE, null, Email.ADDRESS },
        { "公司", Organization.CONTENT_ITEM_TYPE, null, Organization.COMPANY },
        { "职位", Organization.CONTENT_ITEM_TYPE, null, Organization.TITLE },
        { "地址", StructuredPostal.CONTENT_ITEM_TYPE, null,
                StructuredPostal.FORMATTED_ADDRESS + "," + StructuredPostal.STREET },
        { "QQ", Im.CONTENT_ITEM_TYPE, Im.PROTOCOL + "=" + Im.PROTOCOL_QQ, Im.DATA },
        { "网址", Website.CONTENT_ITEM_TYPE, null, Website.URL },
        { "备注", Note.CONTENT_ITEM_TYPE, null, Note.NOTE },
    };

    /**
     * Indexed like FIELDS: the EditText at i holds the value of FIELDS[i].
     */
    private final EditText[] fieldViews = new EditText[FIELDS.length];
    /** The data row id of each row key (mimetype and type) that the edited contact has. */
    private final Map<String, Long> rowIds = new HashMap<>();
    /**
     * True only when the editType extra equals Intent.ACTION_INSERT; any other or missing value
     * means edit.
     */
    private boolean insert;
    /**
     * The raw contact being edited. On save its last path segment is taken as the raw contact id.
     */
    private Uri rawContactUri;

    /**
     * Java writes a null type as "null", so 公司 and 职位 both get the Organization mimetype followed
     * by "|null" and map to one row. 手机 and 电话 differ in the type part and get separate rows.
     */
    private static String rowKey(String[] field) {
        return field[1] + "|" + field[2];
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.edit_contact);
        LinearLayout fieldsLayout = findViewById(R.id.edit_fields);
        for (int i = 0; i < FIELDS.length; i++) {
            fieldViews[i] = new EditText(this);
            fieldViews[i].setHint(FIELDS[i][0]);
            fieldViews[i].setTag(FIELDS[i][0]);
            fieldsLayout.addView(fieldViews[i]);
        }
        findViewById(R.id.edit_save).setOnClickListener(this);
        insert = Intent.ACTION_INSERT.equals(getIntent().getStringExtra("editType"));
        rawContactUri = getIntent().getParcelableExtra("uri");
        // In insert mode the fields start empty and rowIds stays empty, so save inserts every
        // filled row.
        if (!insert && rawContactUri != null) {
            loadFields();
        }
    }

    private void loadFields() {
        // The null projection returns every column, which is needed because the type and value
        // columns vary by mimetype.
        Cursor cursor = getContentResolver().query(
                Uri.withAppendedPath(rawContactUri, RawContacts.Data.CONTENT_DIRECTORY), null, null, null, null);
        while (cursor != null && cursor.moveToNext()) {
            String mimeType = cursor.getString(cursor.getColumnIndex(Data.MIMETYPE));
            for (int i = 0; i < FIELDS.length; i++) {
                String[] field = FIELDS[i];
                // For 手机 the type column is Phone.TYPE. A row whose type gives a different
                // "column=value" text, such as a home number, does not match, so it fills 电话
                // instead.
                String typeColumn = field[2] == null ? null : field[2].split("=")[0];
                if (field[1].equals(mimeType) && (typeColumn == null
                        || field[2].equals(typeColumn + "=" + cursor.getString(cursor.getColumnIndex(typeColumn))))) {
                    // If several rows match one field, the last one read wins, both for the id and
                    // for the text. The earlier rows are neither shown nor changed.
                    rowIds.put(rowKey(field), cursor.getLong(cursor.getColumnIndex(Data._ID)));
                    // Only the first listed column is shown, so 地址 displays FORMATTED_ADDRESS.
                    fieldViews[i].setText(cursor.getString(cursor.getColumnIndex(field[3].split(",")[0])));
                }
            }
        }
        if (cursor != null) {
            cursor.close();
        }
    }

    /** Save: writes the fields, removes the rows of emptied ones, and closes. */
    @Override
    public void onClick(View view) {
        // LinkedHashMap keeps FIELDS order, so the rows are written in that order.
        Map<String, ContentValues> rows = new LinkedHashMap<>();
        Set<String> filledRows = new HashSet<>();
        for (int i = 0; i < FIELDS.length; i++) {
            String[] field = FIELDS[i];
            String value = fieldViews[i].getText().toString().trim();
            // The second field with a given row key reuses the first field's ContentValues, so 公司
            // and 职位 fill one Organization row.
            ContentValues values = rows.get(rowKey(field));
            if (values == null) {
                values = new ContentValues();
                values.put(Data.MIMETYPE, field[1]);
                if (field[2] != null) {
                    // Splits "column=value" and stores the type value in its column, so the new
                    // row carries the type that loadFields matches on.
                    values.put(field[2].split("=")[0], field[2].split("=")[1]);
                }
                rows.put(rowKey(field), values);
            }
            for (String column : field[3].split(",")) {
                // Empty text writes null into every value column, so an update clears the column
                // rather than keeping its old value. For 地址 the same text goes into both address
                // columns.
                values.put(column, value.isEmpty() ? null : value);
            }
            if (!value.isEmpty()) {
                // A shared row counts as filled if any of its fields is non-empty. It is deleted
                // only when all of its fields are empty.
                filledRows.add(rowKey(field));
            }
        }
        // With nothing typed, the activity closes without setting a result and without touching
        // the provider. In edit mode, emptying every field therefore deletes nothing.
        if (filledRows.isEmpty()) {
            finish();
            return;
        }
        ContentResolver resolver = getContentResolver();
        // An insert first creates an empty raw contact, because the data rows need its id. An edit
        // takes the id from the uri's last segment.
        long rawContactId = insert ? ContentUris.parseId(resolver.insert(RawContacts.CONTENT_URI, new ContentValues()))
                : ContentUris.parseId(rawContactUri);
        Uri dataUri = Uri.withAppendedPath(ContentUris.withAppendedId(RawContacts.CONTENT_URI, rawContactId),
                RawContacts.Data.CONTENT_DIRECTORY);
        // For each row: a row with no known id and a filled field is inserted, a known and filled
        // row is updated by its id, and a known row left empty is deleted. A new empty row is
        // skipped.
        for (Map.Entry<String, ContentValues> row : rows.entrySet()) {
            Long rowId = rowIds.get(row.getKey());
            String[] selection = { String.valueOf(rowId) };
            if (rowId == null && filledRows.contains(row.getKey())) {
                resolver.insert(dataUri, row.getValue());
            } else if (rowId != null && filledRows.contains(row.getKey())) {
                resolver.update(Data.CONTENT_URI, row.getValue(), Data._ID + "=?", selection);
            } else if (rowId != null) {
                resolver.delete(Data.CONTENT_URI, Data._ID + "=?", selection);
            }
        }
        if (insert) {
            // The photo and the group are added only to new contacts, and only after the data
            // rows.
            insertPhoto(resolver, dataUri);
            String editFrom = getIntent().getStringExtra("editFrom");
            // A null editFrom or the value GalleryMain adds no group. Any other string is used as
            // a group title, and the group is made if missing.
            if (editFrom != null && !"GalleryMain".equals(editFrom)) {
                GroupHelper.addToGroup(resolver, rawContactId, editFrom);
            }
        }
        // Raised only after a save that wrote rows; the empty case above returns before this line.
        UleApplication.contactsChanged = true;
        setResult(RESULT_OK);
        finish();
    }

    /** The picture given as the intent's data becomes the new contact's photo. */
    private void insertPhoto(ContentResolver resolver, Uri dataUri) {
        // The intent's data uri, not an extra, names the picture. Without one, no photo row is
        // written.
        Uri picture = getIntent().getData();
        if (picture == null) {
            return;
        }
        try {
            InputStream in = resolver.openInputStream(picture);
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[8192];
            // Copies the stream in 8192-byte chunks until read returns no more bytes.
            for (int n = in.read(buffer); n > 0; n = in.read(buffer)) {
                out.write(buffer, 0, n);
            }
            in.close();
            ContentValues photo = new ContentValues();
            photo.put(Data.MIMETYPE, Photo.CONTENT_ITEM_TYPE);
            // The bytes are stored as read, with no decoding or scaling. The photo test compares
            // them byte for byte.
            photo.put(Photo.PHOTO, out.toByteArray());
            resolver.insert(dataUri, photo);
        } catch (IOException e) {
            // A read failure is logged and the contact is kept without a photo, since its data
            // rows are already written.
            Log.e("EditContactActivity", "the picture can't be read: " + picture, e);
        }
    }
}
