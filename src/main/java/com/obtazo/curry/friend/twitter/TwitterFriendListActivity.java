package com.obtazo.curry.friend.twitter;

import com.obtazo.curry.BaseFragment;
import com.obtazo.curry.R;
import com.obtazo.curry.SingleFragmentActivity;

/**
 * Single-fragment host for the Twitter friend list; reached from the invite screen once a Twitter
 * credential is stored.
 */
public class TwitterFriendListActivity extends SingleFragmentActivity {

  @Override
  protected Class<? extends BaseFragment> getFragment() {
    return TwitterFriendListFragment.class;
  }

  @Override
  protected int getTitleResId() {
    return R.string.find_friends_on_twitter;
  }

  @Override
  public boolean hasImageLoader() {
    return true;
  }
}
