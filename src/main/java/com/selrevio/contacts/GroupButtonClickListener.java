/*
 * Toggles a group button's Boolean tag and its right-hand cb_on or cb_off drawable, and stores the
 * button's view id as GroupActivity.selectedGroupId.
 */
package com.selrevio.contacts;

import android.view.View;
import android.widget.Button;

/** A group's button: flips its checked tag and icon, and keeps the group as the selected one. */
class GroupButtonClickListener implements View.OnClickListener {

    private final GroupActivity activity;

    GroupButtonClickListener(GroupActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View view) {
        // The tag must already hold a Boolean; GroupSaveClickListener reads TRUE tags as the
        // checked groups.
        boolean checked = !(Boolean) view.getTag();
        view.setTag(checked);
        ((Button) view).setCompoundDrawablesWithIntrinsicBounds(null, null,
                activity.getResources().getDrawable(checked ? R.drawable.cb_on : R.drawable.cb_off), null);
        // This is set even when unchecking, so it holds the last button touched.
        activity.selectedGroupId = view.getId();
    }
}
