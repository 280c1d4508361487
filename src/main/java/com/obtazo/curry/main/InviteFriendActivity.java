/*
 * Single-fragment screen that supplies InviteFriendView as its fragment and the invite string
 * resource as its title.
 */
package com.obtazo.curry.main;

import com.obtazo.curry.BaseFragment;
import com.obtazo.curry.R;
import com.obtazo.curry.SingleFragmentActivity;

public class InviteFriendActivity extends SingleFragmentActivity {

	@Override
	protected int getTitleResId() {
		return R.string.invite_add_pal;
	}

	@Override
	protected Class<? extends BaseFragment> getFragment() {
		return InviteFriendView.class;
	}

}
