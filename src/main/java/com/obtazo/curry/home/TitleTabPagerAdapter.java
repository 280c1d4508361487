/*
 * Pager adapter whose page titles come from the title factory, while the count, fragments and tab
 * tags come from the base class.
 */
package com.obtazo.curry.home;

import android.support.v4.app.FragmentManager;

public class TitleTabPagerAdapter<T> extends TabPagerAdapter<T> {
    private final TitleTabFragmentsFactory<T> factory;

    public TitleTabPagerAdapter(FragmentManager fm, TitleTabFragmentsFactory<T> factory) {
        super(fm, factory);
        this.factory = factory;
    }

    @Override
    public CharSequence getPageTitle(int position) {
        return factory.getPageTitle(position);
    }
}
