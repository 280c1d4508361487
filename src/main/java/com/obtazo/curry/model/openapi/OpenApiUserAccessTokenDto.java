/*
 * Holds one access token issued for a user and an OpenAPI app, together with its expiry time.
 * Jackson fills the values through the annotated constructor. This class does not check expiry; it
 * only carries expireTime. equals and hashCode use all four fields, so a renewed token for the
 * same user and app is a different value.
 */
package com.obtazo.curry.model.openapi;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.obtazo.curry.rpc.IDataTransferObject;

/**
 * The access token an OpenAPI app gets for the user.
 */
public class OpenApiUserAccessTokenDto implements IDataTransferObject {

	private static final long serialVersionUID = 2448511710409748223L;

	private final String uid;
	private final String openApiAppId;
	private final String accessToken;
	/**
	 * A long timestamp. If it is missing from the JSON it becomes 0 by Jackson's default for
	 * primitives.
	 */
	private final long expireTime;

	@JsonCreator
	public OpenApiUserAccessTokenDto(@JsonProperty("uid") String uid
			, @JsonProperty("openApiAppId") String openApiAppId
			, @JsonProperty("accessToken") String accessToken
			, @JsonProperty("expireTime") long expireTime) {
		this.uid = uid;
		this.openApiAppId = openApiAppId;
		this.accessToken = accessToken;
		// The token string is stored exactly as received; nothing here trims or validates it.
		this.expireTime = expireTime;
	}

	public String getUid() {
		return uid;
	}

	public String getOpenApiAppId() {
		return openApiAppId;
	}

	public String getAccessToken() {
		return accessToken;
	}

	public long getExpireTime() {
		return expireTime;
	}

	@Override
	public boolean equals(Object o) {
		if (this == o) return true;
		if (o == null || getClass() != o.getClass()) return false;

		OpenApiUserAccessTokenDto that = (OpenApiUserAccessTokenDto) o;

		// The primitive expiry is compared first, so tokens with different times are rejected
		// before any string comparison.
		if (expireTime != that.expireTime) return false;
		if (uid != null ? !uid.equals(that.uid) : that.uid != null) return false;
		if (openApiAppId != null ? !openApiAppId.equals(that.openApiAppId) : that.openApiAppId != null) return false;
		if (accessToken != null ? !accessToken.equals(that.accessToken) : that.accessToken != null) return false;

		return true;
	}

	@Override
	public int hashCode() {
		int result = uid != null ? uid.hashCode() : 0;
		result = 31 * result + (openApiAppId != null ? openApiAppId.hashCode() : 0);
		result = 31 * result + (accessToken != null ? accessToken.hashCode() : 0);
		result = 31 * result + (int) (expireTime ^ (expireTime >>> 32));
		return result;
	}

	@Override
	public String toString() {
		return "OpenApiUserAccessTokenDto{" +
				"uid='" + uid + '\'' +
				", openApiAppId='" + openApiAppId + '\'' +
				", accessToken='" + accessToken + '\'' +
				", expireTime=" + expireTime +
				'}';
	}
}
