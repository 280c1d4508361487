/*
 * Builds a notice that opens a web address when clicked, either from raw values or from a
 * UrlSystemNoticeDto, and round-trips it through Jackson. The DTO's publishTime becomes this
 * notice's noticeTime.
 */
package com.obtazo.curry.notice;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.annotation.JsonTypeInfo;

@JsonTypeInfo(use = JsonTypeInfo.Id.NAME)
public class UrlNotice extends BaseSystemNotice {
	
	public static UrlNotice create(final String title, final String systemId, final long noticeTime, final String url) {
		return new UrlNotice(title, systemId, noticeTime, url);
	}
	
	public static UrlNotice create(final UrlSystemNoticeDto dto) {
		return create(dto.getTitle(), 
				dto.getSystemId(), 
				dto.getPublishTime(),
				dto.getUrl());
	}
	
	/**
	 * The time is read from a JSON property named "noticeTime", not "publishTime", so the stored
	 * form of a notice differs from the DTO's form.
	 */
	@JsonCreator
	private UrlNotice(@JsonProperty("title") final String title,
			@JsonProperty("systemId") final String systemId,
			@JsonProperty("noticeTime") final long noticeTime,
			@JsonProperty("url") final String url) {
		super(title, systemId, noticeTime);
		this.url = url;
	}
	
	@JsonProperty
	public String getUrl() {
		return this.url;
	}
	
	private final String url;


	/**
	 * Hands the stored URL to whatever activity handles ACTION_VIEW for it.
	 */
	@Override
	public void onNoticeClick(Context context) {
		final Intent view = new Intent(Intent.ACTION_VIEW, Uri.parse(getUrl()));
		context.startActivity(view);
	}

}
