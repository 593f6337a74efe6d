/*
 * Deletes the card on Mymp's current page when 是 is pressed, then reloads the cards and returns to
 * that same index.
 */
package com.selrevio.app;

import android.content.DialogInterface;

import com.selrevio.contacts.ContactUtils;

/** 是 in the delete dialog: deletes the card of the current page and reloads the list there. */
class ConfirmDeleteListener implements DialogInterface.OnClickListener {

    private final Mymp mymp;

    ConfirmDeleteListener(Mymp mymp) {
        this.mymp = mymp;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        // The plus page's index equals contactIds.length and is out of range here; the card menu
        // offers delete only off that page.
        int position = mymp.viewFlow.getSelectedItemPosition();
        ContactUtils.deleteContact(mymp.getContentResolver(), mymp.contactIds[position]);
        mymp.currentPosition = position;
        mymp.reloadContacts();
    }
}
