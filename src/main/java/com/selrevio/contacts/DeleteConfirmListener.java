/*
 * On 是, deletes the contact on GalleryMain's current page, flags UleApplication.contactsChanged
 * and finishes GalleryMain.
 */
package com.selrevio.contacts;

import android.content.DialogInterface;

import com.selrevio.app.UleApplication;

/** 是 in the delete dialog: deletes the contact of the current page and closes the screen. */
class DeleteConfirmListener implements DialogInterface.OnClickListener {

    private final GalleryMain galleryMain;

    DeleteConfirmListener(GalleryMain galleryMain) {
        this.galleryMain = galleryMain;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        int position = galleryMain.viewFlow.getSelectedItemPosition();
        ContactUtils.deleteContact(galleryMain.getContentResolver(), galleryMain.contactIds[position]);
        // Mymp checks this flag on resume and reloads, so its cards drop the deleted contact.
        UleApplication.contactsChanged = true;
        galleryMain.finish();
    }
}
