/*
 * Wraps a root view that is already inflated and exposes four of its child views as fields, looked
 * up once in the constructor so callers never search the tree again.
 */
package com.obtazo.curry.databinding;

import android.support.design.widget.FloatingActionButton;
import android.support.design.widget.TabLayout;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.Toolbar;
import android.view.View;

import com.obtazo.curry.R;

/**
 * Views of layout activity_manage_group, looked up once by id.
 */
public class ActivityManageGroupBinding {
    public final FloatingActionButton fab;
    public final Toolbar toolBar;
    public final TabLayout tabLayout;
    public final ViewPager pager;
    private final View root;

    /**
     * Each lookup is cast to its widget type, so a view with that id but of another type throws
     * ClassCastException here, and an id not in the tree leaves its field null.
     */
    private ActivityManageGroupBinding(View root) {
        this.root = root;
        fab = (FloatingActionButton) root.findViewById(R.id.fab);
        toolBar = (Toolbar) root.findViewById(R.id.toolBar);
        tabLayout = (TabLayout) root.findViewById(R.id.tabLayout);
        pager = (ViewPager) root.findViewById(R.id.pager);
    }

    public static ActivityManageGroupBinding bind(View root) {
        return new ActivityManageGroupBinding(root);
    }

    public View getRoot() {
        return root;
    }
}
