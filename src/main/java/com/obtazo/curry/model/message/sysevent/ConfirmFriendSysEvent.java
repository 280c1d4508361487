/*
 * Event confirming a friend addition, holding the friend's uid and nickname plus a broadcaster
 * flag. Like the other events in this package, it is written and read with an "@type" property set
 * to its simple class name.
 */
package com.obtazo.curry.model.message.sysevent;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.annotation.JsonTypeInfo;

/**
 * 确认添加好友
 */
@JsonTypeInfo(use = JsonTypeInfo.Id.NAME)
public class ConfirmFriendSysEvent implements SysEvent {

	private final boolean broadcaster;
	private final String friendUid;
	private final String friendNickname;

	/**
	 * Java callers must pass uid, flag and nickname in that order, which differs from the field
	 * order; JSON binds by property name, so the order of JSON fields does not matter.
	 */
	@JsonCreator
	public ConfirmFriendSysEvent(@JsonProperty("friendUid") String friendUid,
	                             @JsonProperty("broadcaster") boolean broadcaster,
	                             @JsonProperty("friendNickname") String friendNickname) {
		this.broadcaster = broadcaster;
		this.friendUid = friendUid;
		this.friendNickname = friendNickname;
	}

	public String getFriendNickname() {
		return friendNickname;
	}

	@Override
	public boolean equals(Object o) {
		if (this == o) return true;
		if (o == null || getClass() != o.getClass()) return false;

		ConfirmFriendSysEvent that = (ConfirmFriendSysEvent) o;

		if (broadcaster != that.broadcaster) return false;
		if (friendUid != null ? !friendUid.equals(that.friendUid) : that.friendUid != null) return false;
		return !(friendNickname != null ? !friendNickname.equals(that.friendNickname) : that.friendNickname != null);

	}

	@Override
	public int hashCode() {
		// Worked hash: broadcaster true with both strings null gives 1, then 31 * 1 = 31, then 31
		// * 31 = 961.
		int result = broadcaster ? 1 : 0;
		result = 31 * result + (friendUid != null ? friendUid.hashCode() : 0);
		result = 31 * result + (friendNickname != null ? friendNickname.hashCode() : 0);
		return result;
	}

	@Override
	public String toString() {
		return "ConfirmFriendSysEvent{" +
				"broadcaster=" + broadcaster +
				", friendUid='" + friendUid + '\'' +
				", friendNickname='" + friendNickname + '\'' +
				'}';
	}

	/**
	 * isBroadcaster uses the boolean getter form, so Jackson writes the flag under the name
	 * broadcaster.
	 */
	public boolean isBroadcaster() {
		return broadcaster;
	}

	public String getFriendUid() {
		return friendUid;
	}
}
