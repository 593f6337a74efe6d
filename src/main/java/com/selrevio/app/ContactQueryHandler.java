/*
 * Runs when the background query ends: the cursor's first column becomes Mymp.contactIds,
 * Mymp.checkedPosition is recomputed from Mymp.selectedId, the adapter is rebuilt, and the loaded
 * flag is set. The flag is volatile, so a read from another thread sees the latest value.
 */
package com.selrevio.app;

import android.content.AsyncQueryHandler;
import android.content.Context;
import android.database.Cursor;

/**
 * Loads the card ids of Mymp's group in the background and hands them to Mymp. The chosen card
 * keeps its choice by id, so that it stays chosen at its new index, or is unchosen when it is gone.
 */
class ContactQueryHandler extends AsyncQueryHandler {

    private final Mymp mymp;
    private volatile boolean loaded = false;

    ContactQueryHandler(Context context, Mymp mymp) {
        super(context.getContentResolver());
        this.mymp = mymp;
    }

    void setLoaded(boolean loaded) {
        this.loaded = loaded;
    }

    boolean isLoaded() {
        return loaded;
    }

    @Override
    protected void onQueryComplete(int token, Object cookie, Cursor cursor) {
        // A null cursor gives an empty array, so the loop below never touches it.
        long[] ids = new long[cursor == null ? 0 : cursor.getCount()];
        for (int i = 0; i < ids.length && cursor.moveToPosition(i); i++) {
            ids[i] = cursor.getLong(0);
        }
        if (mymp.contactIds != null) {
            // After the first load the choice on screen counts, not the one stored at the start.
            mymp.selectedId = mymp.checkedPosition >= 0 ? mymp.contactIds[mymp.checkedPosition] : -1L;
        }
        // For example, old ids {5, 8, 9} with checkedPosition 1 give selectedId 8. New ids {5, 9,
        // 8} then give checkedPosition 2, and if 8 is gone it stays -1.
        mymp.checkedPosition = -1;
        for (int i = 0; i < ids.length; i++) {
            if (ids[i] == mymp.selectedId) {
                mymp.checkedPosition = i;
            }
        }
        mymp.contactIds = ids;
        mymp.refreshAdapter(ids);
        setLoaded(true);
        if (cursor != null) {
            cursor.close();
        }
    }
}
