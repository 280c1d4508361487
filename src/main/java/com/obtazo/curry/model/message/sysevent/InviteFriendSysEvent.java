/*
 * Event for adding a friend, holding the friend's uid and nickname. It is serialized with an
 * "@type" property set to its simple class name, which lets SysEventMapper restore it.
 */
package com.obtazo.curry.model.message.sysevent;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.annotation.JsonTypeInfo;

/**
 * 添加好友的系统事件
 */
@JsonTypeInfo(use = JsonTypeInfo.Id.NAME)
public class InviteFriendSysEvent implements SysEvent {

	private final String friendUid;
	private final String friendNickname;

	@JsonCreator
	public InviteFriendSysEvent(@JsonProperty("friendUid") String friendUid,
			@JsonProperty("friendNickname") String friendNickname) {
		this.friendUid = friendUid;
		this.friendNickname = friendNickname;
	}

	@Override
	public String toString() {
		return "InviteFriendSysEvent{" +
				"friendUid='" + friendUid + '\'' +
				", friendNickname='" + friendNickname + '\'' +
				'}';
	}

	public String getFriendNickname() {
		return friendNickname;
	}

	@Override
	public boolean equals(Object o) {
		if (this == o) return true;
		if (o == null || getClass() != o.getClass()) return false;

		InviteFriendSysEvent that = (InviteFriendSysEvent) o;

		// Both comparisons handle null: a null field matches only a null field.
		if (friendUid != null ? !friendUid.equals(that.friendUid) : that.friendUid != null) return false;
		return !(friendNickname != null ? !friendNickname.equals(that.friendNickname) : that.friendNickname != null);

	}

	@Override
	public int hashCode() {
		// With uid "a" (hash 97) and a null nickname, the result is 31 * 97 + 0 = 3007.
		int result = friendUid != null ? friendUid.hashCode() : 0;
		result = 31 * result + (friendNickname != null ? friendNickname.hashCode() : 0);
		return result;
	}

	public String getFriendUid() {
		return friendUid;
	}
}
