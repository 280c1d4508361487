package com.obtazo.curry.forum.widget;

import android.content.Context;
import android.support.v4.content.ContextCompat;
import android.text.style.ForegroundColorSpan;

import com.obtazo.curry.R;

/**
 * Colors a "#tag" typed or shown in forum text with the accent color. Editors find their own tags
 * again with getSpans(..., HashtagSpan.class).
 */
public class HashtagSpan extends ForegroundColorSpan {

    public HashtagSpan(Context context) {
        super(ContextCompat.getColor(context, R.color.color_accent));
    }
}
