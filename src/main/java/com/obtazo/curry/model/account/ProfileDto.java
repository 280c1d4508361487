/*
 * Holds the signed-in user's profile as Jackson reads it from JSON through the annotated
 * constructor: identity, linked social ids, the RPC access token and a thumbnail. Every field is
 * final and set once. equals and hashCode both take all thirteen fields, so two profiles that
 * differ only in the access token are unequal and may hash apart.
 */
package com.obtazo.curry.model.account;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.obtazo.curry.model.thumbor.ThumbnailUrl;
import com.obtazo.curry.rpc.IDataTransferObject;

/**
 * The signed-in user's own profile, returned by registration and login. Unlike AccountDto it
 * carries the private fields and the RPC access token, which Pref.setProfile stores.
 */
public class ProfileDto implements IDataTransferObject {

	private static final long serialVersionUID = -2181186967550892184L;

	private final String uid;
	private final String nickname;
	private final String username;
	private final boolean guest;
	private final String phone;
	private final String fbuid;
	private final String googleUserId;
	/**
	 * A boxed Long, unlike the primitive createTime, so an absent Twitter id stays null instead of
	 * becoming 0.
	 */
	private final Long twitterId;
	private final String email;
	private final String rpcAccessToken;
	private final String currygaId;
	private final ThumbnailUrl thumbnailUrl;
	private final long createTime;

	/**
	 * Each JSON property maps to the parameter of the same name; an absent reference property
	 * arrives as null and is stored as null, since nothing here checks or defaults it.
	 */
	@JsonCreator
	public ProfileDto(@JsonProperty("uid") String uid
			, @JsonProperty("nickname") String nickname
			, @JsonProperty("username") String username
			, @JsonProperty("guest") boolean guest
			, @JsonProperty("phone") String phone
			, @JsonProperty("fbuid") String fbuid
			, @JsonProperty("googleUserId") String googleUserId
			, @JsonProperty("twitterId") Long twitterId
			, @JsonProperty("email") String email
			, @JsonProperty("rpcAccessToken") String rpcAccessToken
			, @JsonProperty("currygaId") String currygaId
			, @JsonProperty("thumbnailUrl") ThumbnailUrl thumbnailUrl
			, @JsonProperty("createTime") long createTime) {
		this.uid = uid;
		this.nickname = nickname;
		this.username = username;
		this.guest = guest;
		this.phone = phone;
		this.fbuid = fbuid;
		this.googleUserId = googleUserId;
		this.twitterId = twitterId;
		this.email = email;
		this.rpcAccessToken = rpcAccessToken;
		this.currygaId = currygaId;
		this.thumbnailUrl = thumbnailUrl;
		this.createTime = createTime;
	}

	public String getUid() {
		return uid;
	}

	public String getNickname() {
		return nickname;
	}

	public String getUsername() {
		return username;
	}

	public boolean isGuest() {
		return guest;
	}

	public String getPhone() {
		return phone;
	}

	public String getFbuid() {
		return fbuid;
	}

	public String getGoogleUserId() {
		return googleUserId;
	}

	public Long getTwitterId() {
		return twitterId;
	}

	public String getEmail() {
		return email;
	}

	public String getRpcAccessToken() {
		return rpcAccessToken;
	}

	public String getCurrygaId() {
		return currygaId;
	}

	public ThumbnailUrl getThumbnailUrl() {
		return thumbnailUrl;
	}

	public long getCreateTime() {
		return createTime;
	}

	/**
	 * Compares the two primitive fields first, then each of the eleven reference fields with null
	 * equal only to null; thumbnailUrl relies on ThumbnailUrl's own equals.
	 */
	@Override
	public boolean equals(Object o) {
		if (this == o) return true;
		if (o == null || getClass() != o.getClass()) return false;

		ProfileDto that = (ProfileDto) o;

		if (guest != that.guest) return false;
		if (createTime != that.createTime) return false;
		if (uid != null ? !uid.equals(that.uid) : that.uid != null) return false;
		if (nickname != null ? !nickname.equals(that.nickname) : that.nickname != null) return false;
		if (username != null ? !username.equals(that.username) : that.username != null) return false;
		if (phone != null ? !phone.equals(that.phone) : that.phone != null) return false;
		if (fbuid != null ? !fbuid.equals(that.fbuid) : that.fbuid != null) return false;
		if (googleUserId != null ? !googleUserId.equals(that.googleUserId) : that.googleUserId != null) return false;
		if (twitterId != null ? !twitterId.equals(that.twitterId) : that.twitterId != null) return false;
		if (email != null ? !email.equals(that.email) : that.email != null) return false;
		if (rpcAccessToken != null ? !rpcAccessToken.equals(that.rpcAccessToken) : that.rpcAccessToken != null) return false;
		if (currygaId != null ? !currygaId.equals(that.currygaId) : that.currygaId != null) return false;
		if (thumbnailUrl != null ? !thumbnailUrl.equals(that.thumbnailUrl) : that.thumbnailUrl != null) return false;

		return true;
	}

	@Override
	public int hashCode() {
		// Folds the thirteen fields in declaration order with the factor 31, a null field counting
		// as 0; any field added to equals must be added here too so equal profiles keep equal
		// hashes.
		int result = uid != null ? uid.hashCode() : 0;
		result = 31 * result + (nickname != null ? nickname.hashCode() : 0);
		result = 31 * result + (username != null ? username.hashCode() : 0);
		// guest counts as 1 when true and 0 when false.
		result = 31 * result + (guest ? 1 : 0);
		result = 31 * result + (phone != null ? phone.hashCode() : 0);
		result = 31 * result + (fbuid != null ? fbuid.hashCode() : 0);
		result = 31 * result + (googleUserId != null ? googleUserId.hashCode() : 0);
		result = 31 * result + (twitterId != null ? twitterId.hashCode() : 0);
		result = 31 * result + (email != null ? email.hashCode() : 0);
		result = 31 * result + (rpcAccessToken != null ? rpcAccessToken.hashCode() : 0);
		result = 31 * result + (currygaId != null ? currygaId.hashCode() : 0);
		result = 31 * result + (thumbnailUrl != null ? thumbnailUrl.hashCode() : 0);
		// Mixes the upper 32 bits of createTime into the lower ones before the int cast; for
		// createTime 0x100000002 the shift gives 1, the XOR gives 0x100000003 and the cast keeps
		// 3.
		result = 31 * result + (int) (createTime ^ (createTime >>> 32));
		return result;
	}
}
