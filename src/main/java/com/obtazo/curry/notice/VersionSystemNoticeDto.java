/*
 * Immutable value object for a version notice as exchanged in JSON. Jackson builds it through the
 * annotated constructor and writes it back through the annotated getters. equals and hashCode both
 * cover all six fields, so two copies decoded from the same data are interchangeable in sets and
 * maps.
 */
package com.obtazo.curry.notice;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.annotation.JsonTypeInfo;

/**
 * With NAME ids, Jackson writes a type id next to the fields and reads it back, so a reader that
 * decodes through ISystemNoticeDto can pick this class.
 */
@JsonTypeInfo(use = JsonTypeInfo.Id.NAME)
public class VersionSystemNoticeDto implements ISystemNoticeDto {
	private static final long serialVersionUID = -4085754686389000659L;

	private final String title;
	private final String systemId;
	private final long publishTime;
	private final String htmlContent;
	private final String curryVersion;
	private final boolean important;

	/**
	 * Each property is bound by its JSON name. Under Jackson's defaults, a missing publishTime or
	 * important decodes as 0 or false rather than failing.
	 */
	@JsonCreator
	public VersionSystemNoticeDto(
			@JsonProperty("title") String title, 
			@JsonProperty("systemId") String systemId, 
			@JsonProperty("publishTime") long publishTime, 
			@JsonProperty("htmlContent") String htmlContent, 
			@JsonProperty("curryVersion") String curryVersion, 
			@JsonProperty("important") boolean important) {
		this.title = title;
		this.systemId = systemId;
		this.publishTime = publishTime;
		this.htmlContent = htmlContent;
		this.curryVersion = curryVersion;
		this.important = important;
	}

	@Override
	public boolean equals(Object obj) {
		if (this == obj)
			return true;
		if (obj == null)
			return false;
		if (getClass() != obj.getClass())
			return false;
		VersionSystemNoticeDto other = (VersionSystemNoticeDto) obj;
		if (htmlContent == null) {
			if (other.htmlContent != null)
				return false;
		} else if (!htmlContent.equals(other.htmlContent))
			return false;
		if (important != other.important)
			return false;
		if (curryVersion == null) {
			if (other.curryVersion != null)
				return false;
		} else if (!curryVersion.equals(other.curryVersion))
			return false;
		if (publishTime != other.publishTime)
			return false;
		if (systemId == null) {
			if (other.systemId != null)
				return false;
		} else if (!systemId.equals(other.systemId))
			return false;
		if (title == null) {
			if (other.title != null)
				return false;
		} else if (!title.equals(other.title))
			return false;
		return true;
	}

	@JsonProperty
	public String getHtmlContent() {
		return htmlContent;
	}
	
	@JsonProperty
	public String getCurryVersion() {
		return curryVersion;
	}

	@JsonProperty
	public long getPublishTime() {
		return publishTime;
	}

	@JsonProperty
	@Override
	public String getSystemId() {
		return systemId;
	}

	@JsonProperty
	@Override
	public String getTitle() {
		return title;
	}

	@Override
	public int hashCode() {
		// Built from the same six fields as equals, so equal objects always hash alike. 1231 and
		// 1237 are Boolean.hashCode's values, and publishTime folds its high and low 32 bits as
		// Long.hashCode does.
		final int prime = 31;
		int result = 1;
		result = prime * result + ((htmlContent == null) ? 0 : htmlContent.hashCode());
		result = prime * result + (important ? 1231 : 1237);
		result = prime * result + ((curryVersion == null) ? 0 : curryVersion.hashCode());
		result = prime * result + (int) (publishTime ^ (publishTime >>> 32));
		result = prime * result + ((systemId == null) ? 0 : systemId.hashCode());
		result = prime * result + ((title == null) ? 0 : title.hashCode());
		return result;
	}

	@JsonProperty
	public boolean isImportant() {
		return important;
	}

	@Override
	public String toString() {
		return "VersionSystemNoticeDto [title=" + title + ", systemId=" + systemId + ", publishTime=" + publishTime + ", htmlContent=" + htmlContent + ", curryVersion=" + curryVersion + ", important="
				+ important + "]";
	}

}
