/*
 * Turns every adapter item into a child page of the scroll layout and passes page changes on to a
 * ViewSwitchListener. setAdapter registers an observer, so any data change rebuilds all pages and
 * keeps the current screen index. Each rebuild sets a flag that makes the next layout pass report
 * the current page, so the listener gets a page that has been measured and placed.
 */
package com.selrevio.contacts;

import android.content.Context;
import android.database.DataSetObserver;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Adapter;

import com.selrevio.app.MyScrollLayout;
import com.selrevio.app.PageChangeListener;

/**
 * Pages from an Adapter, held as children in adapter order, one page wide. It reports each page
 * it settles on, and the first one once it is laid out.
 */
public class ViewFlow extends MyScrollLayout implements PageChangeListener {

    public interface ViewSwitchListener {
        void onSwitched(View view, int position);
    }

    public ContactsCallback callback;
    private Adapter adapter;
    private ViewSwitchListener viewSwitchListener;
    private boolean reportOnLayout = false;
    /**
     * Rebuilds from the index shown before the change, so the reader stays on the same position
     * when items change.
     */
    private final DataSetObserver observer = new DataSetObserver() {
        @Override
        public void onChanged() {
            buildPages(getSelectedItemPosition());
        }
    };

    public ViewFlow(Context context, AttributeSet attrs) {
        super(context, attrs);
        setPageChangeListener(this);
    }

    public void setAdapter(Adapter adapter, int position) {
        // Unregisters from the old adapter so that its later changes no longer rebuild these
        // pages.
        if (this.adapter != null) {
            this.adapter.unregisterDataSetObserver(observer);
        }
        this.adapter = adapter;
        adapter.registerDataSetObserver(observer);
        buildPages(position);
    }

    private void buildPages(int position) {
        // Every rebuild drops all pages and asks the adapter for new views, passing no view to
        // reuse, so the cost grows with the item count.
        removeAllViews();
        for (int i = 0; i < adapter.getCount(); i++) {
            addView(adapter.getView(i, null, this));
        }
        setCurrentScreen(position);
        reportOnLayout = true;
        requestLayout();
    }

    public int getSelectedItemPosition() {
        return getCurrentScreen();
    }

    public void setOnViewSwitchListener(ViewSwitchListener listener) {
        viewSwitchListener = listener;
    }

    /**
     * Called by MyScrollLayout when it settles on a page, since the constructor registers this
     * object, and also from onLayout after a rebuild.
     */
    @Override
    public void onPageChanged(int currentPage) {
        if (viewSwitchListener != null) {
            viewSwitchListener.onSwitched(getChildAt(currentPage), currentPage);
        }
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        super.onLayout(changed, l, t, r, b);
        if (reportOnLayout) {
            // Cleared before reporting, so a layout that the listener triggers does not report the
            // page a second time.
            reportOnLayout = false;
            onPageChanged(getSelectedItemPosition());
        }
    }
}
