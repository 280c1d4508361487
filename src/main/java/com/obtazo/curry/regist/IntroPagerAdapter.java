/*
 * Supplies the four intro pages to a view pager. Only the last page is marked clickable, so only
 * it can move the user forward.
 */
package com.obtazo.curry.regist;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import com.obtazo.curry.R;

public class IntroPagerAdapter extends FragmentPagerAdapter {
    
    /**
     * Page order is array order, and getCount follows this length.
     */
    private int[] layoutIds = new int[] { R.layout.fragment_intro_1, R.layout.fragment_intro_2,
            R.layout.fragment_intro_3, R.layout.fragment_intro_4 };

    public IntroPagerAdapter(FragmentManager fm) {
        super(fm);
    }
    
    @Override
    public Fragment getItem(int position) {
        // A new fragment is built on each call, with its layout passed through arguments.
        IntroFragment introFragment = new IntroFragment();
        Bundle args = new Bundle();
        args.putInt("layoutResId", layoutIds[position]);
        
        // True only for the last index: with four layouts, position 3 gives 3+1 == 4.
        if ((position+1) == layoutIds.length) {
            args.putBoolean("clickAble", true);
        }
        introFragment.setArguments(args);

        return introFragment;
    }

    @Override
    public int getCount() {
        return layoutIds.length;
    }
}
