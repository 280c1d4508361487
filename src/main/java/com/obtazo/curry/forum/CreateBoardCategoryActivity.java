/*
 * Hosts CreateBoardCategoryFragment in a single-fragment activity that has an image loader, and
 * sets a fixed toolbar title after the base creation runs.
 */
package com.obtazo.curry.forum;

import android.os.Bundle;

import com.obtazo.curry.BaseFragment;
import com.obtazo.curry.SingleFragmentActivity;

public class CreateBoardCategoryActivity extends SingleFragmentActivity {
  @Override
  protected Class<? extends BaseFragment> getFragment() {
    return CreateBoardCategoryFragment.class;
  }

  @Override
  public boolean hasImageLoader() {
    return true;
  }

  @Override
  protected void onLoggedInCreate(Bundle savedInstanceState) {
    super.onLoggedInCreate(savedInstanceState);
    setToolBarTitle("Create board category");
  }
}
