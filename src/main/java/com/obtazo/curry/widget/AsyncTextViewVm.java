package com.obtazo.curry.widget;

import android.widget.TextView;

import com.obtazo.future.IFuture;

import org.apache.commons.lang3.ObjectUtils;

/**
 * Binds a text that arrives asynchronously to a recycled TextView. Each binding carries a key, and
 * text that arrives after the view was rebound to another key is dropped.
 */
public class AsyncTextViewVm<K> {
    private final TextView textView;
    private K currentKey;

    public AsyncTextViewVm(TextView textView) {
        this.textView = textView;
    }

    public TextView getTextView() {
        return textView;
    }

    public void setTextSize(int unit, float size) {
        textView.setTextSize(unit, size);
    }

    /**
     * Same as bindAsync(key, text, false).
     */
    public void bindAsync(K key, IFuture<? extends CharSequence> text) {
        bindAsync(key, text, false);
    }

    /**
     * A new key clears the view until its text arrives, unless loaded is set: then the text shown
     * stays until the new one replaces it. Rebinding the same key never clears.
     */
    public void bindAsync(K key, IFuture<? extends CharSequence> text, boolean loaded) {
        boolean isNew = !ObjectUtils.equals(currentKey, key);
        currentKey = key;
        if (isNew && !loaded) {
            textView.setText(null);
        }
        final K snapshot = key;
        text.consume(it -> {
            if (ObjectUtils.equals(snapshot, currentKey)) {
                textView.setText(it);
            }
        });
    }
}
