/*
 * Uses OptionsShareListener as it is, bound to GalleryMain, for the context menu.
 */
package com.selrevio.contacts;

/** 共享 in the QR dialog of the context menu: shares the saved CardContact.jpg as an image. */
class ContextShareListener extends OptionsShareListener {

    ContextShareListener(GalleryMain galleryMain) {
        super(galleryMain);
    }
}
