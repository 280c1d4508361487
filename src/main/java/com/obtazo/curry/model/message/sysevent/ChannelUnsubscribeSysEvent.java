/*
 * Event for leaving a broadcaster's channel, holding the broadcaster's uid and nickname. The
 * @JsonTypeInfo NAME setting makes Jackson write the simple class name into an "@type" property.
 * SysEventMapper reads that property back and resolves the name within this package, so the class
 * must stay in this package under this name for stored events to decode.
 */
package com.obtazo.curry.model.message.sysevent;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.annotation.JsonTypeInfo;

/**
 * 取消订阅频道的状态同步
 */
@JsonTypeInfo(use = JsonTypeInfo.Id.NAME)
public class ChannelUnsubscribeSysEvent implements SysEvent {

	private final String broadcasterUid;
	private final String broadcasterNickname;

	@JsonCreator
	public ChannelUnsubscribeSysEvent(@JsonProperty("broadcasterUid") String broadcasterUid,
	                                  @JsonProperty("broadcasterNickname") String broadcasterNickname) {
		this.broadcasterUid = broadcasterUid;
		this.broadcasterNickname = broadcasterNickname;
	}

	public String getBroadcasterNickname() {
		return broadcasterNickname;
	}

	@Override
	public String toString() {
		return "ChannelUnsubscribeSysEvent{" +
				"broadcasterUid='" + broadcasterUid + '\'' +
				", broadcasterNickname='" + broadcasterNickname + '\'' +
				'}';
	}

	@Override
	public boolean equals(Object o) {
		if (this == o) return true;
		if (o == null || getClass() != o.getClass()) return false;

		ChannelUnsubscribeSysEvent that = (ChannelUnsubscribeSysEvent) o;

		// Two events match only when both the uid and the nickname match, so a broadcaster with a
		// changed nickname produces a different value.
		if (broadcasterUid != null ? !broadcasterUid.equals(that.broadcasterUid) : that.broadcasterUid != null)
			return false;
		return !(broadcasterNickname != null ? !broadcasterNickname.equals(that.broadcasterNickname) : that.broadcasterNickname != null);

	}

	@Override
	public int hashCode() {
		// With both fields null the hash is 0; with only a nickname set it is 31 * 0 plus that
		// nickname's hash.
		int result = broadcasterUid != null ? broadcasterUid.hashCode() : 0;
		result = 31 * result + (broadcasterNickname != null ? broadcasterNickname.hashCode() : 0);
		return result;
	}

	public String getBroadcasterUid() {
		return broadcasterUid;
	}
}
