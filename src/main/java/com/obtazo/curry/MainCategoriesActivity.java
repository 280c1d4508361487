/*
 * Hosts ExploreFragment as a single-fragment screen titled with the forum board category string.
 */
package com.obtazo.curry;

import com.obtazo.curry.explore.ExploreFragment;

public class MainCategoriesActivity extends SingleFragmentActivity {
    @Override
    protected Class<? extends BaseFragment> getFragment() {
        return ExploreFragment.class;
    }

    @Override
    protected int getTitleResId() {
        return R.string.forum_board_category;
    }
}
