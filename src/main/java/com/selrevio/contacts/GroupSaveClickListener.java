/*
 * On Save, collects the titles of the checked group buttons, then adds each contact in the
 * intent's int array contactIDList to each of those groups by title. The writes run on a new
 * thread, and each addition sends a STEP message with the running count. A final DONE message lets
 * GroupSaveHandler close the dialog and the screen.
 */
package com.selrevio.contacts;

import android.content.ContentResolver;
import android.view.View;
import android.widget.Button;

import com.selrevio.contacts.model.GroupHelper;

import java.util.ArrayList;
import java.util.List;

/**
 * Save: adds the contacts of the intent's contactIDList to each checked group, on a thread of its
 * own; the steps go to the GroupSaveHandler, which shows them and closes the screen when done.
 */
class GroupSaveClickListener implements View.OnClickListener {

    private final GroupActivity activity;

    GroupSaveClickListener(GroupActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View view) {
        // isSaving stops a second tap from starting a second thread; GroupSaveHandler clears it on
        // DONE.
        if (activity.isSaving) {
            return;
        }
        activity.isSaving = true;
        final List<String> titles = new ArrayList<>();
        for (int i = 0; i < activity.groupList.getChildCount(); i++) {
            View button = activity.groupList.getChildAt(i);
            // Only buttons whose tag is Boolean TRUE count; a child with any other tag is skipped.
            if (Boolean.TRUE.equals(button.getTag())) {
                titles.add(((Button) button).getText().toString());
            }
        }
        final int[] contactIds = activity.getIntent().getIntArrayExtra("contactIDList");
        final int count = contactIds == null ? 0 : contactIds.length;
        // There is one step per contact and group: 3 contacts and 2 groups give a max of 6,
        // reached by the last STEP. With no contacts or no groups the max is 0, and only DONE is
        // sent.
        activity.progressDialog.setMax(count * titles.size());
        activity.progressDialog.show();
        final ContentResolver resolver = activity.getContentResolver();
        // Provider writes run off the main thread, and all UI work goes through saveHandler.
        new Thread() {
            @Override
            public void run() {
                int step = 0;
                for (int i = 0; i < count; i++) {
                    // The raw contact id is looked up once per contact and reused for every group.
                    long rawContactId = ContactUtils.getRawContactId(resolver, contactIds[i]);
                    for (String title : titles) {
                        GroupHelper.addToGroup(resolver, rawContactId, title);
                        activity.saveHandler.sendMessage(activity.saveHandler.obtainMessage(GroupSaveHandler.STEP, ++step, 0));
                    }
                }
                activity.saveHandler.sendEmptyMessage(GroupSaveHandler.DONE);
            }
        }.start();
    }
}
