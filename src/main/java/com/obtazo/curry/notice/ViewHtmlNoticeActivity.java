/*
 * Screen that hosts ViewHtmlNoticeFragment under the HTML notice title. createIntent stores the
 * notice id under HTML_NOTICE_ID, the same key the fragment reads from its arguments.
 */
package com.obtazo.curry.notice;

import android.content.Context;
import android.content.Intent;

import com.obtazo.curry.BaseFragment;
import com.obtazo.curry.R;
import com.obtazo.curry.SingleFragmentActivity;

public class ViewHtmlNoticeActivity extends SingleFragmentActivity {
	
	/**
	 * Package-private so the fragment shares this key. If one side is changed alone, the
	 * fragment's lookup falls back to id 0.
	 */
	static final String HTML_NOTICE_ID = "HTML_NOTICE_ID";
	
	public static Intent createIntent(Context context, long noticeId) {
		Intent intent = new Intent(context, ViewHtmlNoticeActivity.class);
		intent.putExtra(HTML_NOTICE_ID, noticeId);
		return intent;
	}

	@Override
	protected Class<? extends BaseFragment> getFragment() {
		return ViewHtmlNoticeFragment.class;
	}

	@Override
	protected int getTitleResId() {
		return R.string.notice_html_title;
	}

}
