/*
 * Extends the tab factory so each position also supplies a page title.
 */
package com.obtazo.curry.home;

public interface TitleTabFragmentsFactory<T> extends TabFragmentsFactory<T> {
    CharSequence getPageTitle(int position);
}
