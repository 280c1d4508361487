/*
 * Value object that carries one redeem event's id, localized text, start and end times, published
 * flag, gamilyPoint value and icon as JSON through Jackson. Jackson builds it through the
 * annotated constructor, matching each JSON key to the parameter of the same name, and reads it
 * back through the getters. equals and hashCode both use the same seven fields, so equal instances
 * always hash alike.
 */
package com.obtazo.curry.model.redeem;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.obtazo.curry.model.thumbor.ThumbnailUrl;
import com.obtazo.curry.rpc.IDataTransferObject;

public class RedeemEventDto implements IDataTransferObject {
	private final String redeemEventId;

	private final RedeemEventI18nDto i18nDto;

	private final long startTime;

	private final long endTime;

	private final boolean published;

	private final long gamilyPoint;

	private final ThumbnailUrl iconUrl;

	/**
	 * Parameters are matched by JSON key, not by position, so key order in the input does not
	 * matter; a key missing from the JSON leaves a reference field null and a primitive at 0 or
	 * false.
	 */
	@JsonCreator
	public RedeemEventDto(@JsonProperty("redeemEventId") String redeemEventId,
	                      @JsonProperty("i18nDto") RedeemEventI18nDto i18nDto,
	                      @JsonProperty("startTime") long startTime,
	                      @JsonProperty("endTime") long endTime,
	                      @JsonProperty("published") boolean published,
	                      @JsonProperty("gamilyPoint") long gamilyPoint,
	                      @JsonProperty("iconUrl") ThumbnailUrl iconUrl) {
		this.redeemEventId = redeemEventId;
		this.i18nDto = i18nDto;
		this.startTime = startTime;
		this.endTime = endTime;
		this.published = published;
		this.gamilyPoint = gamilyPoint;
		this.iconUrl = iconUrl;
	}

	@Override
	public boolean equals(Object o) {
		if (this == o) return true;
		if (o == null || getClass() != o.getClass()) return false;
		RedeemEventDto that = (RedeemEventDto) o;
		// The four primitive fields are compared first as a cheap early exit; the three reference
		// fields then use a null-safe equals, so two nulls count as a match.
		return startTime == that.startTime && endTime == that.endTime && published == that.published && gamilyPoint == that.gamilyPoint && (redeemEventId != null ? redeemEventId.equals(that.redeemEventId) : that.redeemEventId == null) && (i18nDto != null ? i18nDto.equals(that.i18nDto) : that.i18nDto == null) && (iconUrl != null ? iconUrl.equals(that.iconUrl) : that.iconUrl == null);
	}

	@Override
	public int hashCode() {
		int result = redeemEventId != null			? redeemEventId.hashCode()			: 0;
		result = 31 * result + (i18nDto != null		? i18nDto.hashCode()				: 0);
		// XOR with the value shifted right by 32 folds the upper half into the int, the same
		// reduction Long.hashCode uses; e.g. a startTime of 1L<<32 contributes 1 instead of 0.
		result = 31 * result + (int) (startTime ^ (startTime >>> 32));
		result = 31 * result + (int) (endTime ^ (endTime >>> 32));
		result = 31 * result + (published ? 1 : 0);
		result = 31 * result + (int) (gamilyPoint ^ (gamilyPoint >>> 32));
		result = 31 * result + (iconUrl != null		? iconUrl.hashCode()				: 0);
		return result;
	}

	@Override
	public String toString() {
		return "RedeemEventDto{" +
				"redeemEventId='" + redeemEventId + '\'' +
				", i18nDto=" + i18nDto +
				", startTime=" + startTime +
				", endTime=" + endTime +
				", published=" + published +
				", gamilyPoint=" + gamilyPoint +
				", iconUrl=" + iconUrl +
				'}';
	}

	public String getRedeemEventId() {
		return redeemEventId;
	}

	public RedeemEventI18nDto getI18nDto() {
		return i18nDto;
	}

	public long getStartTime() {
		return startTime;
	}

	public long getEndTime() {
		return endTime;
	}

	public boolean isPublished() {
		return published;
	}

	public long getGamilyPoint() {
		return gamilyPoint;
	}

	public ThumbnailUrl getIconUrl() {
		return iconUrl;
	}
}
