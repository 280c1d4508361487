/*
 * Long-click callback for a model item that returns a boolean result.
 */
package com.obtazo.curry.forum;

public interface OnLongClickListener<T> {
    boolean onLongClick(T o);
}
