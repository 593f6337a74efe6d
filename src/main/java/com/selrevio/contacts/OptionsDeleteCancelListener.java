/*
 * Handles the negative button of a delete confirmation by only closing the dialog, so nothing is
 * deleted.
 */
package com.selrevio.contacts;

import android.content.Context;
import android.content.DialogInterface;

/** 否 in a delete dialog: only closes the dialog. */
public class OptionsDeleteCancelListener implements DialogInterface.OnClickListener {

    /**
     * The context is accepted but never stored or used.
     */
    public OptionsDeleteCancelListener(Context context) {
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        dialog.dismiss();
    }
}
