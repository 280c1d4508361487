/*
 * Holds the three fields common to every notice, used by SystemNoticeDtoMapper whenever a
 * payload's type cannot be resolved or decoding fails. It serialises under its own type id, so it
 * can be encoded and decoded again like any other DTO. Equality and hashing cover all three
 * fields.
 */
package com.obtazo.curry.notice;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.annotation.JsonTypeInfo;

@JsonTypeInfo(use = JsonTypeInfo.Id.NAME)
public class UnknownNoticeDto implements ISystemNoticeDto {

	private static final long serialVersionUID = 75849716534360502L;
	
	private final String systemId;
	private final long   publishTime;
	private final String title;

	@JsonCreator
	public UnknownNoticeDto(
			@JsonProperty("title") String title,
			@JsonProperty("systemId") String systemId,
			@JsonProperty("publishTime") long publishTime) {
		super();
		this.systemId = systemId;
		this.publishTime = publishTime;
		this.title = title;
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

	@Override
	public String toString() {
		return "UnknownNoticeDto [systemId=" + systemId + ", publishTime="
				+ publishTime + ", title=" + title + "]";
	}

	/**
	 * Compares publishTime first, then systemId and title. Two null strings count as equal.
	 */
	@Override
	public boolean equals(Object obj) {
		if (this == obj)
			return true;
		if (obj == null)
			return false;
		if (getClass() != obj.getClass())
			return false;
		UnknownNoticeDto other = (UnknownNoticeDto) obj;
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

	/**
	 * Uses the same mixing as the other DTOs over three fields. With publishTime 0 and both
	 * strings null, the result is 31^3 = 29791.
	 */
	@Override
	public int hashCode() {
		final int prime = 31;
		int result = 1;
		result = prime * result + (int) (publishTime ^ (publishTime >>> 32));
		result = prime * result
				+ ((systemId == null) ? 0 : systemId.hashCode());
		result = prime * result + ((title == null) ? 0 : title.hashCode());
		return result;
	}
	

}
