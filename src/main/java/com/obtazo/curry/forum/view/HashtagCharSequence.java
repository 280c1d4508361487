/*
 * Wraps a hashtag string as a CharSequence and passes length, charAt, subSequence and toString
 * straight to it. The hashtag adapter returns one of these when a suggestion is chosen.
 */
package com.obtazo.curry.forum.view;

import android.support.annotation.NonNull;

public class HashtagCharSequence implements CharSequence {
    private String hashtag;

    public HashtagCharSequence(String target) {
        hashtag = target;
    }

    @Override
    public int length() {
        return hashtag.length();
    }

    @Override
    public char charAt(int index) {
        return hashtag.charAt(index);
    }

    @Override
    public CharSequence subSequence(int start, int end) {
        return hashtag.subSequence(start, end);
    }

    @Override
    @NonNull
    public String toString() {
        return hashtag;
    }

    public String getHashtag() {
        return hashtag;
    }
}
