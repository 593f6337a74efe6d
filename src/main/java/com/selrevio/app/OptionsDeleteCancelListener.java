/*
 * Reuses the contacts package's OptionsDeleteCancelListener for Mymp and adds nothing of its own.
 */
package com.selrevio.app;

/** 否 in the delete dialog of the options menu: only closes the dialog. */
class OptionsDeleteCancelListener extends com.selrevio.contacts.OptionsDeleteCancelListener {

    OptionsDeleteCancelListener(Mymp mymp) {
        super(mymp);
    }
}
