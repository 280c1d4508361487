package com.obtazo.curry.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ListView;

/**
 * The chat message list, inflated from its layout. Callers use only the ListView API.
 */
public class ListViewWithSizeChangedListener extends ListView {

    public ListViewWithSizeChangedListener(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
