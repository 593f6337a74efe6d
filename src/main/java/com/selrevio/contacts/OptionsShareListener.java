/*
 * Starts a chooser for an ACTION_SEND intent that attaches a saved QR image file as a stream, from
 * the activity given. The GalleryMain constructor fixes the file to CardContact.jpg in its saveDir
 * and the title to 共享. The protected constructor lets a caller pass another activity, file and
 * title.
 */
package com.selrevio.contacts;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;

import java.io.File;

/** 共享 in the QR dialog: shares the saved CardContact.jpg as an image. */
public class OptionsShareListener implements DialogInterface.OnClickListener {

    private final Activity activity;
    private final File image;
    private final String title;

    OptionsShareListener(GalleryMain galleryMain) {
        // saveDir is read once, when the listener is built, so a later change of it does not
        // change the file shared.
        this(galleryMain, new File(galleryMain.saveDir, "CardContact.jpg"), "共享");
    }

    /** Shares that saved QR image, with that chooser title. */
    protected OptionsShareListener(Activity activity, File image, String title) {
        this.activity = activity;
        this.image = image;
        this.title = title;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        Intent share = new Intent(Intent.ACTION_SEND);
        share.setType("image/png");
        // Uri.fromFile gives a file: uri to the image's path, so the file has to exist when the
        // receiving app opens the stream.
        share.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(image));
        activity.startActivity(Intent.createChooser(share, title));
    }
}
