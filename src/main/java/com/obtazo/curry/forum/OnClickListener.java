/*
 * Click callback that passes the bound model item instead of a View.
 */
package com.obtazo.curry.forum;

public interface OnClickListener<T> {
    void onClick(T o);
}
