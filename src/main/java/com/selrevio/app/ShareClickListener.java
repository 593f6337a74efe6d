package com.selrevio.app;

import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;

import java.io.File;

/** 分享 in the QR dialog: shares the saved twocode.png as an image. */
class ShareClickListener implements DialogInterface.OnClickListener {

    private final Mymp mymp;

    ShareClickListener(Mymp mymp) {
        this.mymp = mymp;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        Intent share = new Intent(Intent.ACTION_SEND);
        share.setType("image/png");
        share.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(new File(mymp.qrDir, "twocode.png")));
        mymp.startActivity(Intent.createChooser(share, mymp.getString(R.string.mymp_sharetitle)));
    }
}
