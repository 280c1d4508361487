package com.obtazo.curry.forum.widget;

import android.content.Context;
import android.support.v4.content.ContextCompat;
import android.text.style.ForegroundColorSpan;

import com.obtazo.curry.R;

/**
 * Colors an "@name" mention and carries the mentioned account. An empty uid marks a highlight
 * only, with no account behind it.
 */
public class MentionSpan extends ForegroundColorSpan {
    private final String uid;
    private final String name;

    public MentionSpan(String uid, String name, Context context) {
        super(ContextCompat.getColor(context, R.color.color_accent));
        this.uid = uid;
        this.name = name;
    }

    public String getUid() {
        return uid;
    }

    public String getName() {
        return name;
    }
}
