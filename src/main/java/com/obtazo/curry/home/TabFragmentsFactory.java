/*
 * Supplies a page count, a fragment per position, and a two-way mapping between positions and
 * tags.
 */
package com.obtazo.curry.home;

import android.support.v4.app.Fragment;

public interface TabFragmentsFactory<T> {
    Fragment newInstance(int position);

    int getCount();

    int getPosition(T tag);

    T getTag(int position);
}
