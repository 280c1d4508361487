/*
 * Hosts SearchProfileUrlFragment and exposes the launching intent's data string as the add-friend
 * URL.
 */
package com.obtazo.curry.friend;

import com.obtazo.curry.BaseFragment;
import com.obtazo.curry.SingleFragmentActivity;

import org.apache.commons.lang3.StringUtils;

public class SearchProfileUrlActivity extends SingleFragmentActivity {

    /**
     * Null, empty or whitespace data counts as no URL.
     */
    public boolean hasFriendUrl() {
        return !StringUtils.isBlank(getIntent().getDataString());
    }

    public String getAddFriendUrl() {
        return getIntent().getDataString();
    }

    @Override
    protected Class<? extends BaseFragment> getFragment() {
        return SearchProfileUrlFragment.class;
    }

    @Override
    public boolean hasImageLoader() {
        return true;
    }
}
