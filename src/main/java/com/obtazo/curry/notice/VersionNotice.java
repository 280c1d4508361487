/*
 * Builds a notice about an app version, carrying HTML content, a version string and an importance
 * flag, from values or from a VersionSystemNoticeDto. It serialises through Jackson. A click opens
 * ViewVersionNoticeActivity with this notice's id.
 */
package com.obtazo.curry.notice;

import android.content.Context;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.annotation.JsonTypeInfo;
import com.obtazo.curry.CurryVersion;

@JsonTypeInfo(use = JsonTypeInfo.Id.NAME)
public class VersionNotice extends BaseSystemNotice {
	public static VersionNotice create(final String title, 
			final String systemId, 
			final long noticeTime, 
			final String htmlContent, 
			final String curryVersion, 
			final boolean important) {
		return new VersionNotice(title, systemId, noticeTime, htmlContent, curryVersion, important);
	}

	public static VersionNotice create(final VersionSystemNoticeDto dto) {
		return create(dto.getTitle(), 
				dto.getSystemId(), 
				dto.getPublishTime(),
				dto.getHtmlContent(),
				dto.getCurryVersion(),
				dto.isImportant());
	}
	
	/**
	 * Like UrlNotice, it takes its time from a JSON property named "noticeTime".
	 */
	@JsonCreator
	private VersionNotice(
			@JsonProperty("title") final String title, 
			@JsonProperty("systemId") final String systemId, 
			@JsonProperty("noticeTime") final long noticeTime,
			@JsonProperty("htmlContent") final String htmlContent,
			@JsonProperty("curryVersion") final String curryVersion,
			@JsonProperty("important") final boolean important) {
		super(title, systemId, noticeTime);
		this.htmlContent = htmlContent;
		this.curryVersion = curryVersion;
		this.important = important;
	}
	
	@JsonProperty
	public String getHtmlContent() {
		return this.htmlContent;
	}
	
	@JsonProperty
	public String getCurryVersion() {
		return this.curryVersion;
	}

	@JsonProperty
	public boolean isImportant() {
		return this.important;
	}
	
	private final String htmlContent;
	private final String curryVersion;
	private final boolean important;

	/**
	 * Passes only getId() to the activity, so the activity must find the content by that id
	 * itself.
	 */
	@Override
	public void onNoticeClick(Context context) {
		context.startActivity(ViewVersionNoticeActivity.createIntent(context, getId()));
	}
	

	/**
	 * Parses the stored version string with CurryVersion.fromString each time it is called. The
	 * result is not cached.
	 */
	public CurryVersion resolveCurryVersion() {
		return CurryVersion.fromString(getCurryVersion());
	}
	
}
