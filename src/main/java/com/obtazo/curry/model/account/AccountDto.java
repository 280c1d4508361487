/*
 * Transfer object for an account's names, flags, update time, an id string and a ThumbnailUrl,
 * built by Jackson through the annotated constructor. Identity rests on the uid alone: equals and
 * hashCode ignore every other field. So two instances with the same uid but different nicknames
 * are equal, and a hash set keeps only one of them. toAccountThumbnail narrows the object to its
 * uid and thumbnail.
 */
package com.obtazo.curry.model.account;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.obtazo.curry.model.thumbor.ThumbnailUrl;
import com.obtazo.curry.rpc.IDataTransferObject;

public class AccountDto implements IDataTransferObject {
	
	private static final long serialVersionUID = -1070251101770867586L;
	
	private final String uid;
	
	private final String nickname;
	
	private final String username;
	
	private final boolean iconExists;
	
	private final long lastUpdateTime;
	
	private final boolean isBroadcaster;
	
	private final String currygaId;

	private final ThumbnailUrl thumbnailUrl;
	
	@JsonCreator
	public AccountDto(@JsonProperty("uid") String uid, 
			@JsonProperty("nickname") String nickname, 
			@JsonProperty("username") String username,
			@JsonProperty("iconExists") boolean iconExists, 
			@JsonProperty("lastUpdateTime") long lastUpdateTime, 
			@JsonProperty("isBroadcaster") boolean isBroadcaster,
			@JsonProperty("currygaId") String currygaId,
			@JsonProperty("thumbnailUrl") ThumbnailUrl thumbnailUrl){
		this.uid = uid;
		this.nickname = nickname;
		this.username = username;
		this.iconExists = iconExists;
		this.lastUpdateTime = lastUpdateTime;
		this.isBroadcaster = isBroadcaster;
		this.currygaId = currygaId;
		this.thumbnailUrl = thumbnailUrl;
	}

	public ThumbnailUrl getThumbnailUrl() {
		return thumbnailUrl;
	}

	@Override
	public boolean equals(Object obj) {
		if (this == obj) return true;
		if (obj == null) return false;
		if (getClass() != obj.getClass()) return false;
		AccountDto other = (AccountDto) obj;
		// Only the uid is compared, and null uids match each other, so two DTOs with null uids are
		// equal whatever else they hold.
		if (uid == null) {
			if (other.uid != null) return false;
		} else if (!uid.equals(other.uid)) return false;
		return true;
	}

	public long getLastUpdateTime() {
		return lastUpdateTime;
	}

	public String getNickname() {
		return nickname;
	}

	public String getUid() {
		return uid;
	}

	public String getUsername() {
		return username;
	}

	@Override
	public int hashCode() {
		final int prime = 31;
		int result = 1;
		// Uses the same single field as equals, giving 31 for a null uid.
		result = prime * result + ((uid == null) ? 0 : uid.hashCode());
		return result;
	}

	public boolean isBroadcaster() {
		return isBroadcaster;
	}
	
	public boolean isIconExists() {
		return iconExists;
	}

	@Override
	public String toString() {
		// Prints all eight fields, though only the uid decides equality.
		return "AccountDto{" + "uid='" + uid + '\'' + ", nickname='" + nickname + '\'' + ", username='" + username + '\'' + ", iconExists=" + iconExists + ", lastUpdateTime=" + lastUpdateTime + ", isBroadcaster=" + isBroadcaster + ", currygaId='" + currygaId + '\'' + ", thumbnailUrl=" + thumbnailUrl + '}';
	}

	public String getCurrygaId() {
		return currygaId;
	}

	/**
	 * Passes the same ThumbnailUrl reference, which AccountThumbnail stores directly, so both
	 * objects point at one instance.
	 */
	public AccountThumbnail toAccountThumbnail() {
		return new AccountThumbnail(uid, thumbnailUrl);
	}
}
