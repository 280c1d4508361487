/*
 * Shows a stored version notice's HTML body in a web view, looked up by the id in the fragment
 * arguments through the shared noticeManager. It reuses the HTML notice layout and its
 * htmlNoticeWebView id. Nothing is loaded unless the record is a VersionNotice.
 */
package com.obtazo.curry.notice;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;

import com.obtazo.curry.BaseFragment;
import com.obtazo.curry.CurryManagers;
import com.obtazo.curry.R;

public class ViewVersionNoticeFragment extends BaseFragment {

	private WebView noticeWebView;

	/**
	 * getLong falls back to 0 when the key is missing. A null bundle throws.
	 */
	protected static long getNoticeId(Bundle arguments) {
		return arguments.getLong(ViewVersionNoticeActivity.VERSION_NOTICE_ID);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View fragmentView = inflater.inflate(R.layout.fragment_view_html_notice, container, false);
		long noticeId = getNoticeId(getArguments());
		BaseNotice baseNotice = CurryManagers.noticeManager.findById(noticeId);
		noticeWebView = (WebView) fragmentView.findViewById(R.id.htmlNoticeWebView);
		// A null or non-version record fails this test, leaving the view blank.
		if (baseNotice instanceof VersionNotice) {
			VersionNotice versionNotice = (VersionNotice)baseNotice;
			noticeWebView.loadDataWithBaseURL("", versionNotice.getHtmlContent(), "text/html", "UTF-8", "");
		}
		return fragmentView;
	}
	
}
