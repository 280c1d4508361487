/*
 * Immutable serializable value holding a campaign's identifiers, product name, package code,
 * thumbnail path and creation time. Jackson builds it through the annotated constructor and writes
 * it back through the annotated getters. Equality and hashing cover all six fields, and isExpired
 * judges age against one day, so the same campaign recorded at two different times gives two
 * unequal records.
 */
package com.obtazo.curry.sticker.model;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonProperty;

import java.io.Serializable;

public class AdwaysCampaignRecord implements Serializable{

	private static final long serialVersionUID = -7601434294539582963L;
	/**
	 * One day in milliseconds: 24*60*60*1000 = 86,400,000, which fits in an int and is widened
	 * when compared with the long age in isExpired.
	 */
	private static final int EXPIRE_IN_ONE_DAY = 24 * 60 * 60 * 1000;
	
	/**
	 * Read by isExpired as milliseconds since the epoch, since it is subtracted from
	 * System.currentTimeMillis().
	 */
	private final long createTime;
	private final String campaignId;
	private final String productId;
	private final String productName;
	private final String packageCode;
	private final String thumbnailPath;
	@JsonCreator
	public AdwaysCampaignRecord(@JsonProperty("campaignId")String campaignId, 
								@JsonProperty("productId") String productId, 
								@JsonProperty("productName") String productName, 
								@JsonProperty("packageCode")String packageCode, 
								@JsonProperty("thumbnailPath") String thumbnailPath,
								@JsonProperty("createTime") long createTime) {
		this.campaignId = campaignId;
		this.productId = productId;
		this.productName = productName;
		this.packageCode = packageCode;
		this.thumbnailPath = thumbnailPath;
		this.createTime = createTime;
	}
	/* (non-Javadoc)
	 * @see java.lang.Object#equals(java.lang.Object)
	 */
	@Override
	public boolean equals(Object obj) {
		if (this == obj) {
			return true;
		}
		if (obj == null) {
			return false;
		}
		if (getClass() != obj.getClass()) {
			return false;
		}
		AdwaysCampaignRecord other = (AdwaysCampaignRecord) obj;
		// Each reference field is compared null-safely, so two null values count as equal and null
		// never matches a non-null value.
		if (campaignId == null) {
			if (other.campaignId != null) {
				return false;
			}
		} else if (!campaignId.equals(other.campaignId)) {
			return false;
		}
		if (createTime != other.createTime) {
			return false;
		}
		if (packageCode == null) {
			if (other.packageCode != null) {
				return false;
			}
		} else if (!packageCode.equals(other.packageCode)) {
			return false;
		}
		if (productId == null) {
			if (other.productId != null) {
				return false;
			}
		} else if (!productId.equals(other.productId)) {
			return false;
		}
		if (productName == null) {
			if (other.productName != null) {
				return false;
			}
		} else if (!productName.equals(other.productName)) {
			return false;
		}
		if (thumbnailPath == null) {
			if (other.thumbnailPath != null) {
				return false;
			}
		} else if (!thumbnailPath.equals(other.thumbnailPath)) {
			return false;
		}
		return true;
	} 
	/**
	 * @return the campaignId
	 */
	@JsonProperty
	public String getCampaignId() {
		return campaignId;
	}
	/**
	 * @return the createTime
	 */
	@JsonProperty
	public long getCreateTime() {
		return createTime;
	}
	/**
	 * @return the packageCode
	 */
	@JsonProperty
	public String getPackageCode() {
		return packageCode;
	}
	/**
	 * @return the productId
	 */
	@JsonProperty
	public String getProductId() {
		return productId;
	}
	/**
	 * @return the productName
	 */
	@JsonProperty
	public String getProductName() {
		return productName;
	}
	
	@JsonProperty
	public String getThumbnailPath() {
		return thumbnailPath;
	}
	/* (non-Javadoc)
	 * @see java.lang.Object#hashCode()
	 */
	@Override
	public int hashCode() {
		final int prime = 31;
		int result = 1;
		// Uses the same six fields as equals, so records that are equal always hash equally.
		result = prime * result
				+ ((campaignId == null) ? 0 : campaignId.hashCode());
		// Folds the high and low 32 bits of the long into one int, the same mixing Long.hashCode
		// applies.
		result = prime * result + (int) (createTime ^ (createTime >>> 32));
		result = prime * result
				+ ((packageCode == null) ? 0 : packageCode.hashCode());
		result = prime * result
				+ ((productId == null) ? 0 : productId.hashCode());
		result = prime * result
				+ ((productName == null) ? 0 : productName.hashCode());
		result = prime * result
				+ ((thumbnailPath == null) ? 0 : thumbnailPath.hashCode());
		return result;
	}
	
	public boolean isExpired() {
		// The comparison is strict: an age of exactly 86,400,000 ms is not expired, while
		// 90,000,000 ms is. A createTime in the future gives a negative age and never counts as
		// expired.
		return (System.currentTimeMillis() - getCreateTime()) > EXPIRE_IN_ONE_DAY;
	}
	/* (non-Javadoc)
	 * @see java.lang.Object#toString()
	 */
	@Override
	public String toString() {
		return "AdwaysCampaignRecord [campaignId=" + campaignId
				+ ", productId=" + productId + ", productName=" + productName
				+ ", packageCode=" + packageCode + ", thumbnailPath="
				+ thumbnailPath + ", createTime=" + createTime + "]";
	}
	
}
