/*
 * Routes its own clicks through onClick, which forwards them to clickListener only while the view
 * is enabled; setDisabled also swaps the image.
 */
package com.selrevio.app;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;

/**
 * An image button that can be disabled: while disabled it shows its disabled image and its
 * listener does not fire.
 */
public class UleAppImageView extends ImageView implements View.OnClickListener {

    private boolean disabled = false;
    /**
     * This value is read when setDisabled runs, so set it first; a later change shows only on the
     * next setDisabled(true).
     */
    private int disabledResource = 0;
    private OnClickListener clickListener;

    public UleAppImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOnClickListener(this);
    }

    public void setDisabled(boolean disabled) {
        this.disabled = disabled;
        // Enabling sets resource 0, which leaves no resource image shown.
        setImageResource(disabled ? disabledResource : 0);
    }

    public void setDisabledResource(int disabledResource) {
        this.disabledResource = disabledResource;
    }

    public void setClickListener(OnClickListener listener) {
        clickListener = listener;
    }

    /** A listener that opens a menu; like the click listener, it fires only while enabled. */
    public void setMenuListener(OnClickListener listener) {
        // This shares the single clickListener slot, so it replaces any click listener set before.
        setClickListener(listener);
    }

    @Override
    public void onClick(View view) {
        if (!disabled && clickListener != null) {
            clickListener.onClick(view);
        }
    }
}
