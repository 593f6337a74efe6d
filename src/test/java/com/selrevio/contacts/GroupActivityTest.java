/*
 * Tests the screen that adds contacts to groups: it lists every group as a toggle button in
 * groupList, and its save button writes membership rows for the contacts in its contactIDList
 * extra and then closes. Because closing after a save is not immediate, tests poll with
 * waitUntilClosed before reading the rows back through groupsOf. Groups and contacts are made with
 * Start.seed, which must run before open.
 */
package com.selrevio.contacts;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.database.Cursor;
import android.os.Looper;
import android.provider.ContactsContract.CommonDataKinds.GroupMembership;
import android.provider.ContactsContract.Data;
import android.widget.Button;

import com.selrevio.app.Mymp;
import com.selrevio.app.Start;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class GroupActivityTest {

    private GroupActivity groups;

    private void open(int... contactIds) {
        groups = Robolectric.buildActivity(GroupActivity.class,
                new Intent().putExtra("contactIDList", contactIds)).setup().get();
    }

    private Button button(int index) {
        // Children of groupList are taken to be buttons, in the order the groups were made.
        return (Button) groups.groupList.getChildAt(index);
    }

    /** The group titles of a contact's membership rows. */
    private List<String> groupsOf(int contactId) {
        // data2 of a membership row holds the group's title, so the result lists titles in row
        // order.
        Cursor cursor = ContactUtils.queryData(groups.getContentResolver(), contactId,
                new String[] { Data.MIMETYPE, Data.DATA2 });
        List<String> titles = new ArrayList<>();
        while (cursor.moveToNext()) {
            if (GroupMembership.CONTENT_ITEM_TYPE.equals(cursor.getString(0))) {
                titles.add(cursor.getString(1));
            }
        }
        cursor.close();
        return titles;
    }

    private void waitUntilClosed() throws InterruptedException {
        // Polls for up to 500 rounds of 10 ms, about five seconds, idling the main looper each
        // round so work posted back to it can finish; on timeout it returns silently and leaves
        // the caller's assertion to fail.
        for (int i = 0; i < 500 && !groups.isFinishing(); i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    @Test
    public void saveAddsTheContactsToTheCheckedGroupsOnly() throws Exception {
        int[] ids = Start.seed(Arrays.asList("group | 同事", "group | 朋友", "group | uleMymp",
                "- | 姓名=张伟", "- | 姓名=李娜", "- | 姓名=王芳"));
        open(ids[0], ids[1]);
        assertEquals(3, groups.groupList.getChildCount());
        assertEquals("同事", button(0).getText().toString());
        // Button 1 is clicked twice so it ends unchecked, and save is pressed twice, yet each
        // contact must hold each title only once.
        button(0).performClick();
        button(2).performClick();
        button(1).performClick();
        button(1).performClick();
        groups.findViewById(R.id.groupSaveButton).performClick();
        groups.findViewById(R.id.groupSaveButton).performClick();
        waitUntilClosed();
        assertTrue(groups.isFinishing());
        assertEquals(Arrays.asList("同事", "uleMymp"), groupsOf(ids[0]));
        assertEquals(Arrays.asList("同事", "uleMymp"), groupsOf(ids[1]));
        // The third contact was not passed in, so it gets no membership.
        assertEquals(Arrays.asList(), groupsOf(ids[2]));

        // Mymp is opened after the save and waited on until its cards load; its view flow must
        // then hold three children.
        Mymp mymp = Robolectric.buildActivity(Mymp.class).setup().get();
        Start.waitForCards(mymp);
        assertEquals(3, ((ViewFlow) mymp.findViewById(com.selrevio.app.R.id.viewflow)).getChildCount());
    }

    @Test
    public void cancelAndASaveWithNoGroupCheckedWriteNothing() throws Exception {
        int[] ids = Start.seed(Arrays.asList("group | 同事", "- | 姓名=张伟"));
        open(ids);
        button(0).performClick();
        // Cancel closes at once and discards the checked group.
        groups.findViewById(R.id.groupCancelButton).performClick();
        assertTrue(groups.isFinishing());

        open(ids);
        // Saving with nothing checked still closes the screen but writes no membership.
        groups.findViewById(R.id.groupSaveButton).performClick();
        waitUntilClosed();
        assertTrue(groups.isFinishing());
        assertEquals(Arrays.asList(), groupsOf(ids[0]));
    }
}
