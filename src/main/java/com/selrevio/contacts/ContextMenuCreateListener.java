/*
 * Adds edit, delete and QR items, with ids 1, 2 and 3, every time the menu opens, whatever the
 * page.
 */
package com.selrevio.contacts;

import android.view.ContextMenu;
import android.view.Menu;
import android.view.View;

/** The menu button's menu: the same items as the options menu. */
class ContextMenuCreateListener implements View.OnCreateContextMenuListener {

    /**
     * The GalleryMain argument is not kept.
     */
    ContextMenuCreateListener(GalleryMain galleryMain) {
    }

    @Override
    public void onCreateContextMenu(ContextMenu menu, View view, ContextMenu.ContextMenuInfo menuInfo) {
        menu.add(Menu.NONE, 1, Menu.NONE, "编辑");
        menu.add(Menu.NONE, 2, Menu.NONE, "删除");
        menu.add(Menu.NONE, 3, Menu.NONE, "QR二维码");
    }
}
