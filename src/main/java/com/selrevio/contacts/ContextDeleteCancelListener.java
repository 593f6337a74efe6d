/*
 * Uses OptionsDeleteCancelListener as it is for GalleryMain's context-menu delete dialog.
 */
package com.selrevio.contacts;

/** 否 in the delete dialog of the context menu: only closes the dialog. */
class ContextDeleteCancelListener extends OptionsDeleteCancelListener {

    ContextDeleteCancelListener(GalleryMain galleryMain) {
        super(galleryMain);
    }
}
