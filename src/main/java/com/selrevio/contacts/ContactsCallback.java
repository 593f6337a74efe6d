/*
 * The callback that FlowHierarchyChangeListener calls with each child view that leaves its parent.
 */
package com.selrevio.contacts;

import android.view.View;

/** Told of each page view that a ViewFlow lets go. */
public interface ContactsCallback {
    void ViewFlowRemoveView(View view);
}
