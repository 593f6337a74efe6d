/*
 * Binds FlowHierarchyChangeListener to Mymp, so Mymp is the callback told of each page removed.
 */
package com.selrevio.app;

import com.selrevio.contacts.FlowHierarchyChangeListener;

/** Hands each page that Mymp's ViewFlow lets go to Mymp.ViewFlowRemoveView. */
class HierarchyChangeListener extends FlowHierarchyChangeListener {

    HierarchyChangeListener(Mymp mymp) {
        super(mymp);
    }
}
