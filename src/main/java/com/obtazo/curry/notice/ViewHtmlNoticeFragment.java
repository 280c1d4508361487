/*
 * Looks up a stored notice by the id in its arguments and renders its HTML body in a web view. The
 * lookup goes through the shared noticeManager. Content is loaded only when the record is an
 * HtmlNotice, so any other type, or no record at all, leaves the page blank.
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

public class ViewHtmlNoticeFragment extends BaseFragment {

	private WebView htmlNoticeWebView;

	/**
	 * Bundle.getLong returns 0 when the key is absent. A null arguments bundle throws here.
	 */
	protected static long getNoticeId(Bundle arguments) {
		return arguments.getLong(ViewHtmlNoticeActivity.HTML_NOTICE_ID);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View fragmentView = inflater.inflate(R.layout.fragment_view_html_notice, container, false);
		long noticeId = getNoticeId(getArguments());
		BaseNotice baseNotice = CurryManagers.noticeManager.findById(noticeId);
		htmlNoticeWebView = (WebView) fragmentView.findViewById(R.id.htmlNoticeWebView);
		// instanceof is false for null, so an unknown or deleted id shows an empty view instead of
		// failing.
		if (baseNotice instanceof HtmlNotice) {
			HtmlNotice htmlNotice = (HtmlNotice)baseNotice;
			// The body is handed to the web view as an in-memory UTF-8 string rather than fetched
			// from a URL.
			htmlNoticeWebView.loadDataWithBaseURL("", htmlNotice.getHtmlContent(), "text/html", "UTF-8", "");
		}
		return fragmentView;
	}
	
}
