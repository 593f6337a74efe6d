/*
 * Finishes GroupActivity at once, so no group is written and the progress dialog never opens.
 */
package com.selrevio.contacts;

import android.view.View;

/** Cancel: closes the screen and writes nothing. */
class GroupCancelClickListener implements View.OnClickListener {

    private final GroupActivity activity;

    GroupCancelClickListener(GroupActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View view) {
        activity.finish();
    }
}
