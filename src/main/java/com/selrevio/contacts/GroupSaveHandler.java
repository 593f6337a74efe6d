/*
 * Receives the save thread's messages on the main looper, so the dialog and the Activity are
 * touched only from the UI thread.
 */
package com.selrevio.contacts;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.selrevio.app.UleApplication;

/** Shows the save's steps in the progress dialog, and closes it and the screen when done. */
class GroupSaveHandler extends Handler {

    static final int STEP = 1;
    static final int DONE = 2;
    private final GroupActivity activity;

    GroupSaveHandler(GroupActivity activity) {
        super(Looper.getMainLooper());
        this.activity = activity;
    }

    @Override
    public void handleMessage(Message message) {
        if (message.what == STEP) {
            // arg1 is the running step count, from 1 up to the dialog's max.
            activity.progressDialog.setProgress(message.arg1);
        } else if (message.what == DONE) {
            activity.progressDialog.dismiss();
            activity.isSaving = false;
            // Setting this lets Mymp reload its cards when it resumes.
            UleApplication.contactsChanged = true;
            activity.finish();
        }
    }
}
