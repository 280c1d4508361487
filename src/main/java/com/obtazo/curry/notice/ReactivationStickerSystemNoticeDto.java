/*
 * Holds the wire form of a reactivation sticker notice as read from or written to JSON by
 * SystemNoticeDtoMapper. All six fields are final and set only through the Jackson creator.
 * ReactivationStickerNotice.create reads them, taking thumbnails through resolveThumbnailUrls
 * rather than the raw list. Equality and hashing cover the same six fields, so two decodes of
 * identical JSON compare equal.
 */
package com.obtazo.curry.notice;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.annotation.JsonTypeInfo;

import java.util.ArrayList;
import java.util.List;

@JsonTypeInfo(use = JsonTypeInfo.Id.NAME)
public class ReactivationStickerSystemNoticeDto implements ISystemNoticeDto {
	private static final long serialVersionUID = 5707881696699136066L;

	private final String title;
	private final String systemId;
	private final long   publishTime;
	private final List<String> thumbnailUrls;
	private final String packageCode;
	private final String productId;
	
	@JsonCreator
	public ReactivationStickerSystemNoticeDto(
			@JsonProperty("title") String title,
			@JsonProperty("systemId") String systemId,
			@JsonProperty("publishTime") long publishTime,
			@JsonProperty("thumbnailUrls") List<String> thumbnailUrls,
			@JsonProperty("packageCode") String packageCode,
			@JsonProperty("productId") String productId) {
		super();
		this.title = title;
		this.systemId = systemId;
		this.publishTime = publishTime;
		this.thumbnailUrls = thumbnailUrls;
		this.packageCode = packageCode;
		this.productId = productId;
	}
	
	@Override
	@JsonProperty
	public String getTitle() {
		return title;
	}
	
	@Override
	@JsonProperty
	public String getSystemId() {
		return this.systemId;
	}
	
	@JsonProperty
	public long getPublishTime() {
		return publishTime;
	}
	
	@JsonProperty
    private List<String> getThumbnailUrls() {
		return thumbnailUrls;
	}
	
	 @JsonProperty
	public String getPackageCode() {
		return packageCode;
	}
	 
	 @JsonProperty
	public String getProductId() {
		return productId;
	}
	
	/**
	 * Returns a new list and leaves the stored one unchanged. The decoration is inserted before a
	 * trailing ".png" or ".jpg", for example "a/b.png" with "_s" becomes "a/b_s.png". A URL can
	 * end with only one of the two suffixes, so at most one of the two replacements applies, and a
	 * URL with neither is copied as is. The stored list must be non-null, or the loop throws
	 * NullPointerException.
	 */
	public List<String> resolveThumbnailUrls(String imageEndPathDecoration) {
		List<String> urls = new ArrayList<String>();
		for (String thumbnailUrl : thumbnailUrls) {
			urls.add(
					thumbnailUrl.replaceFirst("\\.png$", imageEndPathDecoration + "\\.png")
						.replaceFirst("\\.jpg$", imageEndPathDecoration + "\\.jpg"));
		}
		return urls;
	}

	@Override
	public String toString() {
		return "ReactivationStickerSystemNoticeDto [title=" + title + ", systemId=" + systemId
				+ ", publishTime=" + publishTime + ", thumbnailUrls=" + thumbnailUrls
				 + ", packageCode=" + packageCode + ", productId=" + productId + "]";
	}

	/**
	 * Fields are compared in the same order hashCode mixes them, and two null string or list
	 * fields count as equal.
	 */
	@Override
	public boolean equals(Object obj) {
		if (this == obj)
			return true;
		if (obj == null)
			return false;
		if (getClass() != obj.getClass())
			return false;
		ReactivationStickerSystemNoticeDto other = (ReactivationStickerSystemNoticeDto) obj;
		if (publishTime != other.publishTime)
			return false;
		if (packageCode == null) {
			if (other.packageCode != null)
				return false;
		} else if (!packageCode.equals(other.packageCode))
			return false;
		if (productId == null) {
			if (other.productId != null)
				return false;
		} else if (!productId.equals(other.productId))
			return false;
		if (systemId == null) {
			if (other.systemId != null)
				return false;
		} else if (!systemId.equals(other.systemId))
			return false;
		if (thumbnailUrls == null) {
			if (other.thumbnailUrls != null)
				return false;
		} else if (!thumbnailUrls.equals(other.thumbnailUrls))
			return false;
		if (title == null) {
			if (other.title != null)
				return false;
		} else if (!title.equals(other.title))
			return false;
		return true;
	}

	/**
	 * Folds the 64-bit publishTime into 32 bits by XORing its halves, then applies 31*result +
	 * field hash for each field. With publishTime 0 and every other field null, the result is 31^6
	 * = 887503681.
	 */
	@Override
	public int hashCode() {
		final int prime = 31;
		int result = 1;
		result = prime * result + (int) (publishTime ^ (publishTime >>> 32));
		result = prime * result + ((packageCode == null) ? 0 : packageCode.hashCode());
		result = prime * result + ((productId == null) ? 0 : productId.hashCode());
		result = prime * result + ((systemId == null) ? 0 : systemId.hashCode());
		result = prime * result + ((thumbnailUrls == null) ? 0 : thumbnailUrls.hashCode());
		result = prime * result + ((title == null) ? 0 : title.hashCode());
		return result;
	}
	
}
