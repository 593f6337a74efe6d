/*
 * Opens a compose screen addressed to every key of GalleryMain's emails map. ACTION_SENDTO with a
 * bare mailto: Uri limits the choice to apps that handle mailto, and EXTRA_EMAIL carries the
 * recipients.
 */
package com.selrevio.contacts;

import android.content.Intent;
import android.net.Uri;
import android.view.View;

/** Writes a mail to the contact's addresses. */
class EmailClickListener implements View.OnClickListener {

    private final GalleryMain galleryMain;

    EmailClickListener(GalleryMain galleryMain) {
        this.galleryMain = galleryMain;
    }

    @Override
    public void onClick(View view) {
        Intent intent = new Intent(Intent.ACTION_SENDTO, Uri.parse("mailto:"));
        intent.putExtra(Intent.EXTRA_EMAIL, (String[]) galleryMain.emails.keySet().toArray(new String[0]));
        galleryMain.startActivity(intent);
    }
}
