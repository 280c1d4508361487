/*
 * A TextView that starts GONE and appears at once on show, while hide swaps the text and then
 * hides the view after 500 ms.
 */
package com.obtazo.curry.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

public class ExpandableTextView extends TextView {
    private boolean hide;

    public ExpandableTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setVisibility(GONE);
        hide = true;
    }

    public void hide(int resId) {
        this.setText(resId);
        if (!hide) {
            hide = true;
            postDelayed(() -> {
                // The flag is checked again here so that a show call within the 500 ms cancels the
                // pending hide.
                if (hide) {
                    setVisibility(GONE);
                }
            }, 500);
        }
    }

    public void show(int resId) {
        this.setText(resId);
        if (hide) {
            hide = false;
            setVisibility(VISIBLE);
        }
    }
}
