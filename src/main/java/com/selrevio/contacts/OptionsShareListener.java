package com.selrevio.contacts;

import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;

import java.io.File;

/** 共享 in the QR dialog: shares the saved CardContact.jpg as an image. */
class OptionsShareListener implements DialogInterface.OnClickListener {

    private final GalleryMain galleryMain;

    OptionsShareListener(GalleryMain galleryMain) {
        this.galleryMain = galleryMain;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        Intent share = new Intent(Intent.ACTION_SEND);
        share.setType("image/png");
        share.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(new File(galleryMain.saveDir, "CardContact.jpg")));
        galleryMain.startActivity(Intent.createChooser(share, "共享"));
    }
}
