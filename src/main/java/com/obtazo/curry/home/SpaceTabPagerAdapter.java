/*
 * Pager adapter for a PagerSlidingTabStrip that builds fragments, titles and tab views from a
 * title factory. The strip asks getCustomTabView for each position. The first request for a
 * position inflates a tab layout, tags it with the factory's tag and sets its title, and later
 * requests reuse the cached view. updateCount then finds a cached view by tag and sets the unread
 * count bubble inside it.
 */
package com.obtazo.curry.home;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.astuetz.PagerSlidingTabStrip;
import com.obtazo.curry.HomeActivity;
import com.obtazo.curry.R;
import com.obtazo.curry.widget.CountBubbleTextView;

import java.util.ArrayList;
import java.util.List;

public class SpaceTabPagerAdapter extends FragmentStatePagerAdapter implements PagerSlidingTabStrip.CustomTabProvider {
    private TitleTabFragmentsFactory factory;
    /**
     * Cached tab views indexed by position; entries are only ever appended.
     */
    private List<View> tabViews;

    public SpaceTabPagerAdapter(FragmentManager fm, TitleTabFragmentsFactory factory) {
        super(fm);
        this.factory = factory;
        tabViews = new ArrayList<>();
    }

    @Override
    public CharSequence getPageTitle(int position) {
        return factory.getPageTitle(position);
    }

    @Override
    public int getCount() {
        return factory.getCount();
    }

    @Override
    public Fragment getItem(int position) {
        return factory.newInstance(position);
    }

    /**
     * Maps a HomeActivity.HomeTab to its page position through the factory.
     */
    public int getItemPosition(HomeActivity.HomeTab tab) {
        return factory.getPosition(tab);
    }

    @Override
    public View getCustomTabView(ViewGroup viewGroup, int i) {
        View customTabView;
        // Positions must arrive in order 0, 1, 2 and so on. The new view is appended at index
        // size(), so get(i) only finds it when i equals the old size.
        if (tabViews.size() > i) {
            customTabView = tabViews.get(i);
        } else {
            View tabView = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.item_home_toolbar_tab, viewGroup, false);
            tabView.setTag(factory.getTag(i));
            tabViews.add(tabView);
            TextView tabTitle = (TextView)tabView.findViewById(R.id.tabTitle);
            tabTitle.setText(getPageTitle(i));
            customTabView = tabViews.get(i);
        }
        return customTabView;
    }

    /**
     * Sets the count on the first cached tab whose tag equals the given tag, then stops. An
     * unknown tag, or a tab not yet built, changes nothing. tag must not be null, because equals
     * is called on it.
     */
    public void updateCount(Object tag, long count) {
        for (View tabView: tabViews) {
            if (tag.equals(tabView.getTag())) {
                CountBubbleTextView tabUnreadCount = (CountBubbleTextView)tabView.findViewById(R.id.tabUnreadCount);
                tabUnreadCount.setCount(count);
                return;
            }
        }
    }
}
