/*
 * Hosts CreateBoardVotingFragment inside the single-fragment activity shell, with an image loader
 * enabled and the voting title. CreateIntent.of returns an explicit Intent to launch it.
 */
package com.obtazo.curry.forum;

import android.content.Context;
import android.content.Intent;

import com.obtazo.curry.BaseFragment;
import com.obtazo.curry.R;
import com.obtazo.curry.SingleFragmentActivity;

public class CreateBoardVotingActivity extends SingleFragmentActivity {

	@Override
	protected Class<? extends BaseFragment> getFragment() {
		return CreateBoardVotingFragment.class;
	}
	
	@Override
	public boolean hasImageLoader() {
		return true;
	}
	
	@Override
	protected int getTitleResId() {
		return R.string.create_board_voting_title;
	}

	/**
	 * Gives callers one place to build the launch Intent; it adds no extras.
	 */
	public static class CreateIntent {
		public static Intent of(Context context){
			return new Intent(context, CreateBoardVotingActivity.class);
		}
	}

}
