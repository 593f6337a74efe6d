/*
 * Starts a phone call to the first entry of GalleryMain's phoneNumbers when the view is clicked.
 */
package com.selrevio.contacts;

import android.content.Intent;
import android.net.Uri;
import android.view.View;

/** Calls the contact's first number. */
class PrimaryPhoneClickListener implements View.OnClickListener {

    private final GalleryMain galleryMain;

    PrimaryPhoneClickListener(GalleryMain galleryMain) {
        this.galleryMain = galleryMain;
    }

    @Override
    public void onClick(View view) {
        // The list is read at click time, so it must hold at least one entry then, and the cast
        // requires that entry to be a String.
        galleryMain.startActivity(new Intent(Intent.ACTION_CALL,
                Uri.fromParts("tel", (String) galleryMain.phoneNumbers.get(0), null)));
    }
}
