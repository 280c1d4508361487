/*
 * Base pager adapter for a TabLayout whose count and fragments come from a tab factory. The
 * layout's tabs must exist before initCustomTabs runs. That call gives each tab a custom view and
 * the factory's tag. Only afterwards can updateCount find a tab by tag and set its unread count
 * bubble.
 */
package com.obtazo.curry.home;

import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.view.LayoutInflater;
import android.view.View;

import com.obtazo.curry.R;
import com.obtazo.curry.widget.CountBubbleTextView;

import java.util.ArrayList;
import java.util.List;

abstract public class TabPagerAdapter<T> extends FragmentStatePagerAdapter {
    private TabFragmentsFactory<T> factory;
    /**
     * Filled by initCustomTabs in position order, with null tabs skipped; subclasses replace its
     * contents the same way.
     */
    protected List<TabLayout.Tab> tabViews;

    public TabPagerAdapter(FragmentManager fm, TabFragmentsFactory<T> factory) {
        super(fm);
        this.factory = factory;
        tabViews = new ArrayList<>();
    }

    @Override
    public int getCount() {
        return factory.getCount();
    }

    @Override
    public Fragment getItem(int position) {
        return factory.newInstance(position);
    }

    public int getItemPositionFromFactory(T tag) {
        return factory.getPosition(tag);
    }

    /**
     * Uses the first tab whose tag equals tag. It returns quietly when none matches, for example
     * before initCustomTabs has run.
     */
    public void updateCount(Object tag, long count) {
        for (TabLayout.Tab tabView: tabViews) {
            if (tag.equals(tabView.getTag())) {
                CountBubbleTextView tabUnreadCount = (CountBubbleTextView)tabView.getCustomView().findViewById(R.id.tabUnreadCount);
                tabUnreadCount.setCount(count);
                return;
            }
        }
    }

    public void initCustomTabs(final TabLayout tabLayout) {
        final List<TabLayout.Tab> tabViews = new ArrayList<>();
        for (int i = 0; i < factory.getCount(); i++) {
            TabLayout.Tab tab = tabLayout.getTabAt(i);
            if (tab != null) {
                View customView = LayoutInflater.from(tabLayout.getContext()).inflate(R.layout.item_guild_tab, null, false);
                // setCustomView and setTag each return the tab itself, so the chain yields the
                // same tab.
                TabLayout.Tab tabWithCustomView = tab.setCustomView(customView).setTag(factory.getTag(i));
                if (i == 0) {
                    customView.setSelected(true);
                }
                tabViews.add(tabWithCustomView);
            }
        }
        // Built in a local list first and then swapped in, so a repeated call drops tabs from an
        // earlier layout.
        this.tabViews.clear();
        this.tabViews.addAll(tabViews);
    }
}
