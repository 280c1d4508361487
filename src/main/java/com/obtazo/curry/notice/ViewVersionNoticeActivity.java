/*
 * Screen that hosts ViewVersionNoticeFragment under the version notice title. createIntent stores
 * the notice id under VERSION_NOTICE_ID, the key the fragment reads from its arguments.
 */
package com.obtazo.curry.notice;

import android.content.Context;
import android.content.Intent;

import com.obtazo.curry.BaseFragment;
import com.obtazo.curry.R;
import com.obtazo.curry.SingleFragmentActivity;

public class ViewVersionNoticeActivity extends SingleFragmentActivity {
	
	/**
	 * Package-private so the fragment uses the same key. If it is changed on one side only, the
	 * lookup yields id 0.
	 */
	static final String VERSION_NOTICE_ID = "VERSION_NOTICE_ID";
	
	public static Intent createIntent(Context context, long noticeId) {
		Intent intent = new Intent(context, ViewVersionNoticeActivity.class);
		intent.putExtra(VERSION_NOTICE_ID, noticeId);
		return intent;
	}

	@Override
	protected Class<? extends BaseFragment> getFragment() {
		return ViewVersionNoticeFragment.class;
	}

	@Override
	protected int getTitleResId() {
		return R.string.notice_version_title;
	}

}
