/*
 * Hosts AboutBoardVotingFragment in a single-fragment screen titled with the create-board string;
 * CREATE_BOARD_VOTING is the request code the fragment uses when starting voting creation and when
 * matching its result.
 */
package com.obtazo.curry.forum.voting;

import android.content.Context;
import android.content.Intent;

import com.obtazo.curry.BaseFragment;
import com.obtazo.curry.R;
import com.obtazo.curry.SingleFragmentActivity;

public class AboutBoardVotingActivity extends SingleFragmentActivity {
	public static final int CREATE_BOARD_VOTING = 1;
	public static class CreateIntent extends Intent {
		public CreateIntent(Context context) {
			super(context, AboutBoardVotingActivity.class);
		}
	}
	
	@Override
	protected int getTitleResId() {
		return R.string.apply_for_create_board_title;
	}
	
	@Override
	protected Class<? extends BaseFragment> getFragment() {
		return AboutBoardVotingFragment.class;
	}
}
