/*
 * Opens the clicked view's context menu through the Activity; the menu items come from whatever
 * creates that view's context menu.
 */
package com.selrevio.contacts;

import android.app.Activity;
import android.view.View;

/** A menu button: opens its context menu. */
public class ButtonClickListener implements View.OnClickListener {

    private final Activity activity;

    public ButtonClickListener(Activity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View view) {
        activity.openContextMenu(view);
    }
}
