package com.obtazo.curry.forum.view;

import android.support.annotation.NonNull;

/**
 * CharSequence of a mentioned nickname that also carries the account's uid. Every CharSequence
 * call delegates to the name.
 */
public class MentionCharSequence implements CharSequence {
    private String name;
    private String uid;

    public MentionCharSequence(String name, String uid) {
        this.name = name;
        this.uid = uid;
    }

    @Override
    public int length() {
        return name.length();
    }

    @Override
    public char charAt(int index) {
        return name.charAt(index);
    }

    @Override
    public CharSequence subSequence(int start, int end) {
        return name.subSequence(start, end);
    }

    @Override
    @NonNull
    public String toString() {
        return name;
    }

    public String getName() {
        return name;
    }

    public String getUid() {
        return uid;
    }
}
