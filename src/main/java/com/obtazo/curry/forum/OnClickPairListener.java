/*
 * Click callback that hands the receiver two values at once.
 */
package com.obtazo.curry.forum;

public interface OnClickPairListener<T, R> {
    void onClick(T t, R r);
}
