/*
 * Builds the menu anew each time it opens, based on the page Mymp's ViewFlow shows.
 */
package com.selrevio.app;

import android.view.ContextMenu;
import android.view.Menu;
import android.view.View;

/** The card menu: edit, delete and share on a card page, and always the ways to a new card. */
class ContextMenuCreateListener implements View.OnCreateContextMenuListener {

    private final Mymp mymp;

    ContextMenuCreateListener(Mymp mymp) {
        this.mymp = mymp;
    }

    @Override
    public void onCreateContextMenu(ContextMenu menu, View view, ContextMenu.ContextMenuInfo menuInfo) {
        // The last adapter index is the plus page, which has no card to edit, delete or share.
        if (mymp.viewFlow.getSelectedItemPosition() != mymp.adapter.getCount() - 1) {
            menu.add(0, Menu.FIRST, 0, "编辑");
            menu.add(0, Menu.FIRST + 1, 0, "删除");
            menu.add(0, Menu.FIRST + 2, 0, "共享");
        }
        // These items appear on every page, including the plus page; the item ids are how the
        // chosen item is told apart.
        menu.add(0, 12, 0, "拍名片");
        menu.add(0, 13, 0, "从相册选取名片封面");
        menu.add(0, 15, 0, "新建名片");
    }
}
