/*
 * Opens a message composer addressed to the first entry of GalleryMain's phoneNumbers on click.
 */
package com.selrevio.contacts;

import android.content.Intent;
import android.net.Uri;
import android.view.View;

/** Writes an SMS to the contact's first number. */
class SecondaryPhoneClickListener implements View.OnClickListener {

    private final GalleryMain galleryMain;

    SecondaryPhoneClickListener(GalleryMain galleryMain) {
        this.galleryMain = galleryMain;
    }

    @Override
    public void onClick(View view) {
        // ACTION_SENDTO with an smsto uri addresses only messaging apps. The list is read at click
        // time, and its first entry must be a String.
        galleryMain.startActivity(new Intent(Intent.ACTION_SENDTO,
                Uri.fromParts("smsto", (String) galleryMain.phoneNumbers.get(0), null)));
    }
}
