/*
 * Pager adapter whose tabs show icons. After a TabLayout has created its tabs, initCustomTabs
 * gives each one an inflated custom view, the factory's icon for that position and the factory's
 * tag. It then keeps those tabs so the inherited updateCount can find one by tag and set its count
 * bubble.
 */
package com.obtazo.curry.home;

import android.support.design.widget.TabLayout;
import android.support.v4.app.FragmentManager;
import android.view.LayoutInflater;
import android.view.View;

import com.obtazo.curry.R;

import java.util.ArrayList;
import java.util.List;

public class IconTabPagerAdapter<T> extends TabPagerAdapter<T> {
    /**
     * The same object the base class stores, kept here with the icon-capable type so getIconRes
     * can be called.
     */
    private final IconTabFragmentsFactory<T> factory;

    public IconTabPagerAdapter(FragmentManager fm, IconTabFragmentsFactory<T> factory) {
        super(fm, factory);
        this.factory = factory;
    }

    @Override
    public void initCustomTabs(final TabLayout tabLayout) {
        final List<TabLayout.Tab> tabViews = new ArrayList<>();
        // Runs over the factory's count, not the layout's, so any position the layout has no tab
        // for is skipped.
        for (int i = 0; i < factory.getCount(); i++) {
            TabLayout.Tab tab = tabLayout.getTabAt(i);
            if (tab != null) {
                View customView = LayoutInflater.from(tabLayout.getContext()).inflate(R.layout.item_home_tab, null, false);
                TabLayout.Tab tabView = tab.setCustomView(customView);
                tabView.setIcon(factory.getIconRes(i));
                tabView.setTag(factory.getTag(i));
                // Only position 0 starts with its custom view selected.
                if (i == 0) {
                    customView.setSelected(true);
                }
                tabViews.add(tabView);
            }
        }
        // Swapped in after the loop, so a repeated call keeps only the tabs of the current layout.
        this.tabViews.clear();
        this.tabViews.addAll(tabViews);
    }
}
