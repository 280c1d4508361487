/*
 * A ChatIconDrawable whose inherited countLabelPadding is set to 75 after the superclass
 * constructor runs.
 */
package com.obtazo.curry.widget;

import android.content.Context;

public class HomeLogoDrawable extends ChatIconDrawable {

    public HomeLogoDrawable(Context context, int resId, long msgCount) {
        super(context, resId, msgCount);
        countLabelPadding = 75;
    }
}
