/*
 * Holds the JSON wire form of a URL notice: title, systemId, publishTime and target URL, all final
 * and set through the Jackson creator. SystemNoticeDtoMapper decodes it when "@type" names this
 * class, and UrlNotice.create reads it to build the clickable notice. It defines no equals or
 * hashCode, so instances compare by identity.
 */
package com.obtazo.curry.notice;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.annotation.JsonTypeInfo;

@JsonTypeInfo(use = JsonTypeInfo.Id.NAME)
public class UrlSystemNoticeDto implements ISystemNoticeDto {

	private static final long serialVersionUID = -3438871953799363001L;
	
	private final String title;
	private final String systemId;
	private final long   publishTime;
	private final String url;

	@JsonCreator
	public UrlSystemNoticeDto(
			@JsonProperty("title") final String title,
			@JsonProperty("systemId") final String systemId,
			@JsonProperty("publishTime") final long publishTime,
			@JsonProperty("url") final String url) {
		super();
		this.title = title;
		this.systemId = systemId;
		this.publishTime = publishTime;
		this.url = url;
	}
	
	@JsonProperty
	public long getPublishTime() {
		return publishTime;
	}
	
	@Override
	@JsonProperty
	public String getSystemId() {
		return this.systemId;
	}
	
	@Override
	@JsonProperty
	public String getTitle() {
		return title;
	}
	
	/**
	 * Returned as received. It is parsed into a Uri only when the notice is clicked.
	 */
	@JsonProperty
	public String getUrl() {
		return url;
	}

	@Override
	public String toString() {
		return "UrlSystemNoticeDto [title=" + title + ", systemId=" + systemId
				+ ", publishTime=" + publishTime + ", url=" + url + "]";
	}

}
