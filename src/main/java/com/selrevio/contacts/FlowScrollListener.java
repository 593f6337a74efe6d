/*
 * Forwards each switch of GalleryMain's ViewFlow to GalleryMain.showContact, with the page view
 * and its index, so GalleryMain can fill in the shown contact.
 */
package com.selrevio.contacts;

import android.view.View;

/** Shows the contact of each page that GalleryMain's ViewFlow settles on. */
class FlowScrollListener implements ViewFlow.ViewSwitchListener {

    private final GalleryMain galleryMain;

    FlowScrollListener(GalleryMain galleryMain) {
        this.galleryMain = galleryMain;
    }

    @Override
    public void onSwitched(View view, int position) {
        galleryMain.showContact(view, position);
    }
}
