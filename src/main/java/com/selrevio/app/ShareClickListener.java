/*
 * Binds OptionsShareListener to Mymp, with the file twocode.png in Mymp's qrDir and the share
 * title string.
 */
package com.selrevio.app;

import com.selrevio.contacts.OptionsShareListener;

import java.io.File;

/** 分享 in the QR dialog: shares the saved twocode.png as an image. */
class ShareClickListener extends OptionsShareListener {

    ShareClickListener(Mymp mymp) {
        super(mymp, new File(mymp.qrDir, "twocode.png"), mymp.getString(R.string.mymp_sharetitle));
    }
}
