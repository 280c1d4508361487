/*
 * Extends the tab factory so each position also supplies an icon resource.
 */
package com.obtazo.curry.home;

public interface IconTabFragmentsFactory<T> extends TabFragmentsFactory<T> {
    int getIconRes(int position);
}
