/*
 * The callback that snapToScreen calls with the clamped page index.
 */
package com.selrevio.app;

/** Told of each page that a MyScrollLayout settles on. */
public interface PageChangeListener {
    void onPageChanged(int currentPage);
}
