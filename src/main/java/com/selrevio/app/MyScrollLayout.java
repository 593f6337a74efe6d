/*
 * A pager view group. Its children sit in a row, each one as wide as the layout, and touch drags
 * scroll it. On release, snapToScreen picks the page and tells the PageChangeListener.
 * currentScreen is the only page state; onLayout and setCurrentScreen both scroll to currentScreen
 * times the width.
 */
package com.selrevio.app;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;

/**
 * Lays its children side by side, one page wide. A drag of over half a page or a fling moves one
 * page; the layout snaps to it and reports the page it settles on.
 */
public class MyScrollLayout extends ViewGroup {

    /**
     * A fling faster than this in either direction turns the page, even on a short drag.
     */
    private static final int FLING_VELOCITY = 600; // pixels a second
    private int currentScreen = 0;
    private PageChangeListener pageChangeListener;
    private VelocityTracker velocityTracker;
    /**
     * downX is where the gesture began and serves both the release decision and the intercept
     * slop; lastX is the previous move point, used for incremental scrolling.
     */
    private float downX;
    private float lastX;
    private final int touchSlop;

    public MyScrollLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    public void setPageChangeListener(PageChangeListener listener) {
        pageChangeListener = listener;
    }

    public int getCurrentScreen() {
        return currentScreen;
    }

    /** Sets the page without reporting it; the next layout scrolls there. */
    protected void setCurrentScreen(int page) {
        // The page is clamped into range: with 5 pages, -1 becomes 0 and 7 becomes 4. With no
        // children the upper bound is -1, and max makes the result 0.
        currentScreen = Math.max(0, Math.min(page, getChildCount() - 1));
        // Before the first layout getWidth() is 0, so it is onLayout's own scroll that puts the
        // page in place.
        scrollTo(currentScreen * getWidth(), 0);
    }

    /** Moves to the page, at once, and reports it. */
    public void snapToScreen(int page) {
        setCurrentScreen(page);
        if (pageChangeListener != null) {
            // This fires even when the page did not change, as after a short drag that springs
            // back.
            pageChangeListener.onPageChanged(currentScreen);
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        for (int i = 0; i < getChildCount(); i++) {
            // Each child is measured with the layout's own specs.
            getChildAt(i).measure(widthMeasureSpec, heightMeasureSpec);
        }
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        int width = r - l;
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            // Child i spans x from i*width to (i+1)*width: with a width of 480, child 2 sits at
            // 960 to 1440.
            child.layout(i * width, 0, (i + 1) * width, child.getMeasuredHeight());
        }
        scrollTo(currentScreen * width, 0);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        // DOWN is fed to onTouchEvent to record downX, but returning false lets the child still
        // receive the tap.
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            onTouchEvent(event);
            return false;
        }
        // A horizontal move past touchSlop takes over the gesture, and onTouchEvent then gets the
        // rest of it.
        return event.getAction() == MotionEvent.ACTION_MOVE && Math.abs(event.getX() - downX) > touchSlop;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (velocityTracker == null) {
            velocityTracker = VelocityTracker.obtain();
        }
        velocityTracker.addMovement(event);
        switch (event.getAction()) {
        case MotionEvent.ACTION_DOWN:
            downX = lastX = event.getX();
            break;
        case MotionEvent.ACTION_MOVE:
            scrollBy((int) (lastX - event.getX()), 0);
            lastX = event.getX();
            break;
        case MotionEvent.ACTION_UP:
        case MotionEvent.ACTION_CANCEL:
            velocityTracker.computeCurrentVelocity(1000);
            float velocity = velocityTracker.getXVelocity();
            // This is positive when the finger moved left: with a width of 480, a 250 px leftward
            // drag passes 240 and goes to the next page.
            float moved = downX - event.getX();
            int page = currentScreen;
            // Velocity is in pixels per second after computeCurrentVelocity(1000). A leftward
            // fling is negative, so -700 also moves forward.
            if (moved > getWidth() / 2f || velocity < -FLING_VELOCITY) {
                // There is no bound here; the clamp in setCurrentScreen keeps the first and last
                // pages at the edges.
                page++;
            } else if (-moved > getWidth() / 2f || velocity > FLING_VELOCITY) {
                page--;
            }
            snapToScreen(page);
            // The tracker is recycled and nulled so the next gesture obtains a fresh one.
            velocityTracker.recycle();
            velocityTracker = null;
            break;
        default:
            break;
        }
        return true;
    }
}
