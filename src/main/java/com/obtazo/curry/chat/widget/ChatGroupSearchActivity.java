package com.obtazo.curry.chat.widget;

import com.obtazo.curry.BaseFragment;
import com.obtazo.curry.SingleFragmentActivity;

/**
 * Hosts ChatGroupSearchFragment as the single fragment of this activity by returning its class
 * from getFragment.
 */
public class ChatGroupSearchActivity extends SingleFragmentActivity {

  @Override
  protected Class<? extends BaseFragment> getFragment() {
    return ChatGroupSearchFragment.class;
  }
}
