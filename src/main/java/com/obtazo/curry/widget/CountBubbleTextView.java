package com.obtazo.curry.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.TextView;

/**
 * Count badge as a TextView; its look comes from the layout. A count of zero hides it. Counts
 * above 10 show "10+", the same cutoff as CountBubbleView and CountDrawable.
 */
public class CountBubbleTextView extends TextView {

    public CountBubbleTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setCount(long count) {
        if (count == 0) {
            setVisibility(View.GONE);
        } else {
            setText(count > 10 ? "10+" : String.valueOf(count));
            setVisibility(View.VISIBLE);
        }
    }
}
