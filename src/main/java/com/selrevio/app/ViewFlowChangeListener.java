/*
 * Each time Mymp's ViewFlow switches page, sets toggleButton's tag to 1 or 0 and its background to
 * match, depending on whether that index is Mymp.checkedPosition.
 */
package com.selrevio.app;

import android.view.View;

import com.selrevio.contacts.ViewFlow;

/** Shows on each page whether it is the chosen card. */
class ViewFlowChangeListener implements ViewFlow.ViewSwitchListener {

    private final Mymp mymp;

    ViewFlowChangeListener(Mymp mymp) {
        this.mymp = mymp;
    }

    @Override
    public void onSwitched(View view, int position) {
        // A checkedPosition of -1 matches no page, so every page then shows as unchosen.
        boolean chosen = position == mymp.checkedPosition;
        mymp.toggleButton.setTag(chosen ? 1 : 0);
        mymp.toggleButton.setBackgroundResource(chosen ? R.drawable.choose_switch_bg : R.drawable.default_switch_bg);
    }
}
