/*
 * Reuses ButtonClickListener for Mymp: a click opens the clicked view's context menu.
 */
package com.selrevio.app;

import com.selrevio.contacts.ButtonClickListener;

/** The more button: opens its context menu. */
class ImageViewMenuListener extends ButtonClickListener {

    ImageViewMenuListener(Mymp mymp) {
        super(mymp);
    }
}
