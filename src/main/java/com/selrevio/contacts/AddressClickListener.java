/*
 * Starts a map view with GalleryMain's address as a geo search query. Uri.encode escapes spaces
 * and reserved characters so the whole address stays the q value.
 */
package com.selrevio.contacts;

import android.content.Intent;
import android.net.Uri;
import android.view.View;

/** Shows the contact's address on a map. */
class AddressClickListener implements View.OnClickListener {

    private final GalleryMain galleryMain;

    AddressClickListener(GalleryMain galleryMain) {
        this.galleryMain = galleryMain;
    }

    @Override
    public void onClick(View view) {
        galleryMain.startActivity(new Intent(Intent.ACTION_VIEW,
                Uri.parse("geo:0,0?q=" + Uri.encode(galleryMain.address))));
    }
}
