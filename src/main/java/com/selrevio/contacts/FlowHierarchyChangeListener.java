/*
 * Adapts ViewGroup.OnHierarchyChangeListener to ContactsCallback. Additions are ignored, and each
 * removed child goes to ViewFlowRemoveView, so the callback can act on pages as they leave the
 * ViewFlow.
 */
package com.selrevio.contacts;

import android.view.View;
import android.view.ViewGroup;

/** Hands each page that a ViewFlow lets go to its ContactsCallback. */
public class FlowHierarchyChangeListener implements ViewGroup.OnHierarchyChangeListener {

    private final ContactsCallback callback;

    public FlowHierarchyChangeListener(ContactsCallback callback) {
        this.callback = callback;
    }

    @Override
    public void onChildViewAdded(View parent, View child) {
    }

    @Override
    public void onChildViewRemoved(View parent, View child) {
        callback.ViewFlowRemoveView(child);
    }
}
