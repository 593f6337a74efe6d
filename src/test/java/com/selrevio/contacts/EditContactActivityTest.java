/*
 * Exercises the contact editor under Robolectric against the contacts provider that Start.seed
 * registers, so seed must run before rows or edit is called. Contacts are made through seed,
 * optionally reopened with edit, changed through Start.save, and then checked by comparing the
 * contact's whole list of data rows, so any extra, missing or altered row fails a test.
 */
package com.selrevio.contacts;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.ContentUris;
import android.content.Intent;
import android.database.Cursor;
import android.provider.ContactsContract.Data;
import android.provider.ContactsContract.RawContacts;
import android.widget.EditText;

import com.selrevio.app.Start;
import com.selrevio.app.UleApplication;
import com.selrevio.contacts.ui.EditContactActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class EditContactActivityTest {

    /** A contact's data rows, each as "mimetype data1 data2 data4 data5", sorted. */
    private static List<String> rows(int contactId) {
        // Sorting makes the result independent of the order rows were written, and null columns
        // come out as the text "null" through string concatenation, e.g. a mobile number row reads
        // "phone_v2 138 2 null null".
        Cursor cursor = ContactUtils.queryData(RuntimeEnvironment.getApplication().getContentResolver(), contactId,
                new String[] { Data.MIMETYPE, Data.DATA1, Data.DATA2, Data.DATA4, Data.DATA5 });
        List<String> rows = new ArrayList<>();
        while (cursor.moveToNext()) {
            rows.add(cursor.getString(0).replace("vnd.android.cursor.item/", "") + " " + cursor.getString(1)
                    + " " + cursor.getString(2) + " " + cursor.getString(3) + " " + cursor.getString(4));
        }
        cursor.close();
        Collections.sort(rows);
        return rows;
    }

    private static EditContactActivity edit(int contactId) {
        // The editor is opened on a raw contact URI, so the contact id from seed is first mapped
        // to its raw contact id.
        long rawId = ContactUtils.getRawContactId(RuntimeEnvironment.getApplication().getContentResolver(), contactId);
        Intent intent = new Intent().putExtra("editType", Intent.ACTION_EDIT)
                .putExtra("uri", ContentUris.withAppendedId(RawContacts.CONTENT_URI, rawId));
        // setup() takes the activity through create, start and resume, so the form is already
        // filled from the provider when the test reads it.
        return Robolectric.buildActivity(EditContactActivity.class, intent).setup().get();
    }

    @Test
    public void insertFromMympWritesTheFieldsAndJoinsTheGroup() {
        // The line's first part names a group, which shows up as a membership row carrying that
        // title in data2; the phone row's data2 of 2 is Phone.TYPE_MOBILE, the im row's data5 of 4
        // is Im.PROTOCOL_QQ, and the address fills both data1 and data4.
        int[] ids = Start.seed(Arrays.asList("uleMymp | 姓名=张伟 | 手机=138 | 公司=星辰 | 职位=经理 | 地址=北京 | QQ=123"));
        assertEquals(Arrays.asList("group_membership 1 uleMymp null null", "im 123 null null 4", "name 张伟 null null null",
                "organization 星辰 null 经理 null", "phone_v2 138 2 null null", "postal-address_v2 北京 null 北京 null"),
                rows(ids[0]));
    }

    @Test
    public void editChangesOnlyWhatChangedAndRemovesAnEmptiedField() {
        int[] ids = Start.seed(Arrays.asList("- | 姓名=张伟 | 手机=138 | 电话=010 | 公司=星辰 | 职位=经理"));
        EditContactActivity editor = edit(ids[0]);
        assertEquals("010", ((EditText) editor.getWindow().getDecorView().findViewWithTag("电话")).getText().toString());
        // Clearing 电话 removes its phone row entirely, while clearing 职位 only nulls the title
        // column of the organization row that 公司 keeps; the 手机 row now holds 139.
        Start.save(editor, "手机=139", "电话=", "职位=");
        assertEquals(Arrays.asList("name 张伟 null null null", "organization 星辰 null null null", "phone_v2 139 2 null null"),
                rows(ids[0]));
        // seed resets contactsChanged to false, so true here shows that the save itself set it.
        assertTrue(UleApplication.contactsChanged);
    }

    @Test
    public void emptyFormAndBackWriteNothing() {
        int[] ids = Start.seed(Arrays.asList("- | 姓名=张伟"));
        // Saving an insert form with no field filled must not create a contact; the raw contact
        // count of one below proves it.
        Start.save(Robolectric.buildActivity(EditContactActivity.class,
                new Intent().putExtra("editType", Intent.ACTION_INSERT)).setup().get());
        EditContactActivity editor = edit(ids[0]);
        ((EditText) editor.getWindow().getDecorView().findViewWithTag("姓名")).setText("李娜");
        // Leaving with back after typing a new name must discard it, so the name row stays 张伟.
        editor.onBackPressed();
        Cursor rawContacts = editor.getContentResolver().query(RawContacts.CONTENT_URI, null, null, null, null);
        assertEquals(1, rawContacts.getCount());
        rawContacts.close();
        assertEquals(Arrays.asList("name 张伟 null null null"), rows(ids[0]));
    }
}
