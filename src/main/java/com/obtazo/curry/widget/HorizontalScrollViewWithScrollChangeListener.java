/*
 * Scroll positions pass from the framework's onScrollChanged callback, through the base view's own
 * handling, to whichever listener the last setOnScrollListener call stored. Only one listener is
 * held, so a second call replaces the first, and with none stored the view scrolls like a plain
 * HorizontalScrollView.
 */
package com.obtazo.curry.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.HorizontalScrollView;

/**
 * HorizontalScrollView that reports every scroll position change to one listener.
 */
public class HorizontalScrollViewWithScrollChangeListener extends HorizontalScrollView {

    public interface OnScrollListener {
        void onScrollChanged(int l, int t, int oldl, int oldt);
    }

    private OnScrollListener onScrollListener;

    public HorizontalScrollViewWithScrollChangeListener(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Replaces the previous listener; null removes it.
     */
    public void setOnScrollListener(OnScrollListener onScrollListener) {
        this.onScrollListener = onScrollListener;
    }

    @Override
    protected void onScrollChanged(int l, int t, int oldl, int oldt) {
        // The base view handles the new position first, so the listener runs after the view's own
        // scroll bookkeeping is done.
        super.onScrollChanged(l, t, oldl, oldt);
        if (onScrollListener != null) {
            onScrollListener.onScrollChanged(l, t, oldl, oldt);
        }
    }
}
