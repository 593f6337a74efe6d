/*
 * Reuses the contacts package's OptionsDeleteCancelListener for Mymp and adds nothing of its own.
 */
package com.selrevio.app;

/** 否 in the delete dialog of the context menu: only closes the dialog. */
class ContextDeleteCancelListener extends com.selrevio.contacts.OptionsDeleteCancelListener {

    ContextDeleteCancelListener(Mymp mymp) {
        super(mymp);
    }
}
