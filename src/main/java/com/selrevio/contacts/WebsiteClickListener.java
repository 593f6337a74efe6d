/*
 * Opens GalleryMain's websiteUrl in whatever app handles ACTION_VIEW for it.
 */
package com.selrevio.contacts;

import android.content.Intent;
import android.net.Uri;
import android.view.View;

/** Opens the contact's website. */
class WebsiteClickListener implements View.OnClickListener {

    private final GalleryMain galleryMain;

    WebsiteClickListener(GalleryMain galleryMain) {
        this.galleryMain = galleryMain;
    }

    @Override
    public void onClick(View view) {
        // The url is read at click time. Uri.parse adds no scheme, so the stored text needs one,
        // such as http:, for an app to match it.
        galleryMain.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(galleryMain.websiteUrl)));
    }
}
