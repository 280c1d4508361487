/*
 * Immutable description of a client application known to the forum: platform, package or bundle
 * identifier, country, name, linked board ids, an app collection id, an iOS process name and a
 * creation time. Jackson builds it through the annotated constructor. @JsonTypeInfo makes Jackson
 * write the concrete class name into the JSON and use it again when reading. equals, hashCode and
 * toString cover all eight fields.
 */
package com.obtazo.curry.model.forum;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.annotation.JsonTypeInfo;
import com.obtazo.curry.rpc.IDataTransferObject;

import java.util.Set;

@JsonTypeInfo(use= JsonTypeInfo.Id.CLASS)
public class ForumApplicationDto implements IDataTransferObject {
	/**
	 * Pinned version id used by Java serialization. Changing it makes previously serialized forms
	 * of this class unreadable.
	 */
	private static final long serialVersionUID = -5692595520834881875L;

	private final String platform;
	private final String bundlePackage; // android's package identifier or ios's bundle identifier
	private final String country;
	private final String name;
	/**
	 * The set is stored exactly as passed, so it is shared with the caller and with anyone holding
	 * the result of getBoardIds.
	 */
	private final Set<String> boardIds;
	private final String appCollectionId;
	private final String iosProcessName;
	private final long createTime;

	@JsonCreator
	public ForumApplicationDto(@JsonProperty("platform") String platform
			                 , @JsonProperty("bundlePackage") String bundlePackage
			                 , @JsonProperty("country") String country
			                 , @JsonProperty("name") String name
							 , @JsonProperty("boardIds") Set<String> boardIds
							 , @JsonProperty("appCollectionId") String appCollectionId
							 , @JsonProperty("iosProcessName") String iosProcessName
							 , @JsonProperty("createTime") long createTime) {
		this.platform = platform;
		this.bundlePackage = bundlePackage;
		this.country = country;
		this.name = name;
		this.boardIds = boardIds;
		this.appCollectionId = appCollectionId;
		this.iosProcessName = iosProcessName;
		this.createTime = createTime;
	}

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        ForumApplicationDto that = (ForumApplicationDto) o;

        // createTime is compared first, then each object field with null matching only null.
        // boardIds uses Set.equals, so two applications listing the same boards in any order are
        // equal.
        if (createTime != that.createTime) return false;
        if (appCollectionId != null ? !appCollectionId.equals(that.appCollectionId) : that.appCollectionId != null)
            return false;
        if (boardIds != null ? !boardIds.equals(that.boardIds) : that.boardIds != null) return false;
        if (bundlePackage != null ? !bundlePackage.equals(that.bundlePackage) : that.bundlePackage != null)
            return false;
        if (country != null ? !country.equals(that.country) : that.country != null) return false;
        if (iosProcessName != null ? !iosProcessName.equals(that.iosProcessName) : that.iosProcessName != null)
            return false;
        if (name != null ? !name.equals(that.name) : that.name != null) return false;
        if (platform != null ? !platform.equals(that.platform) : that.platform != null) return false;

        return true;
    }

    @Override
    public String toString() {
        return "ForumApplicationDto{" +
                "platform='" + platform + '\'' +
                ", bundlePackage='" + bundlePackage + '\'' +
                ", country='" + country + '\'' +
                ", name='" + name + '\'' +
                ", boardIds=" + boardIds +
                ", appCollectionId='" + appCollectionId + '\'' +
                ", iosProcessName='" + iosProcessName + '\'' +
                ", createTime=" + createTime +
                '}';
    }

    @Override
    public int hashCode() {
        int result = platform != null ? platform.hashCode() : 0;
        result = 31 * result + (bundlePackage != null ? bundlePackage.hashCode() : 0);
        result = 31 * result + (country != null ? country.hashCode() : 0);
        result = 31 * result + (name != null ? name.hashCode() : 0);
        result = 31 * result + (boardIds != null ? boardIds.hashCode() : 0);
        result = 31 * result + (appCollectionId != null ? appCollectionId.hashCode() : 0);
        result = 31 * result + (iosProcessName != null ? iosProcessName.hashCode() : 0);
        // Folds the long as Long.hashCode does. For example, createTime 2^32 + 1 gives (2^32 + 1)
        // ^ 1 = 2^32, which becomes 0 when cast to int.
        result = 31 * result + (int) (createTime ^ (createTime >>> 32));
        return result;
    }

    public String getPlatform() {
		return platform;
	}

	public String getBundlePackage() {
		return bundlePackage;
	}

	public String getCountry() {
		return country;
	}

	public String getName() {
		return name;
	}

    /**
     * Returns the stored set itself, so changes made through it also change this object's equals
     * and hashCode results.
     */
    public Set<String> getBoardIds() {
        return boardIds;
    }

    public String getAppCollectionId() {
		return appCollectionId;
	}

	public String getIosProcessName() {
		return iosProcessName;
	}

	public long getCreateTime() {
		return createTime;
	}
}
