/*
 * Value type naming an account as a parent uid plus an optional sub id, written as text in the
 * form parent!sub. Factory methods build the reserved sub ids, parseLenient and parseStrict turn
 * text back into instances, and toString does the reverse. Each capability check asks
 * SubIdType.detect to classify the sub id, then compares the result against a fixed set of kinds.
 * These checks are kept out of JSON by JsonIgnore.
 */
package com.obtazo.curry.model.account;

import com.fasterxml.jackson.annotation.JsonIgnore;
import com.obtazo.util.DesignContract;
import com.obtazo.util.StringLean;

import java.io.Serializable;

/**
	Composite Uid, a parent uid with an optional sub id.
	<br>Reserved sub ids:
	<ol>
	<li>{@link CompositeUid#ofSys}
	<li>{@link CompositeUid#ofUserProxy}
	<li>{@link CompositeUid#ofOpenApiAppSender}
	<li>{@link CompositeUid#ofPubChannelBroadcaster}
	</ol>
 */
public final class CompositeUid implements Serializable {

	/**
	 * Used both as the split pattern and in toString. String.split treats it as a regex, which is
	 * harmless for "!" but matters if it is ever changed.
	 */
	private static final String SEPARATOR = "!";

	private static final long serialVersionUID = -8181707582660638199L;

	/**
	 * Each call returns a new object; equal instances come from equality comparing both parts, not
	 * from sharing one instance.
	 */
	public static CompositeUid ofSys() {
		return new CompositeUid("SYS", "99999");
	}

	public static CompositeUid ofUserProxy(String uid) {
		return new CompositeUid(uid, "30000");
	}

	public static CompositeUid ofOpenApiAppSender(String parentUid) {
		return new CompositeUid(parentUid, "10000");
	}

	public static CompositeUid ofPubChannelBroadcaster(String broadcasterUid) {
		return new CompositeUid(broadcasterUid, "20000");
	}

	/** Lenient on subId
	 * <ul>
	 *   <li>If blank, return null
	 *   <li>If non-empty, split the result into two parts
	 *   <li>If any parts is missing, sub account id will be null
	 * </ul>
	 * */
	public static CompositeUid parseLenient(String rawUid) {
		CompositeUid uid = null;
		if (!StringLean.isBlank(rawUid)) {
			// split drops trailing empty strings, so "abc!" yields one part and a null sub id.
			// "!x" yields an empty parent uid. "a!b!c" has three parts and leaves the result null.
			String[] split = rawUid.split(SEPARATOR);
			if (split.length == 2) {
				uid = new CompositeUid(split[0], split[1]);
			} else if (split.length == 1) {
				uid = new CompositeUid(split[0], null);
			}
		}
		return uid;
	}

	public static CompositeUid parseStrict(String rawUid) {
		CompositeUid parseLenient = parseLenient(rawUid);
		// Leaves DesignContract.preCondition to reject text that parseLenient could not read, with
		// the raw text included in the message.
		DesignContract.preCondition(parseLenient != null, "malform uid:" + rawUid);
		return parseLenient;
	}

	private final String parentUid;
	
	private final String subAccountId;
	
	public CompositeUid(String parentUid, String subId) {
		this.parentUid = parentUid;
		this.subAccountId = subId;
	}

	@Override
	public boolean equals(Object obj) {
		if (this == obj) return true;
		if (obj == null) return false;
		if (getClass() != obj.getClass()) return false;
		CompositeUid other = (CompositeUid) obj;
		// Both parts must match null-safely, so "abc" with no sub id differs from "abc!30000".
		if (subAccountId == null) {
			if (other.subAccountId != null) return false;
		} else if (!subAccountId.equals(other.subAccountId)) return false;
		if (parentUid == null) {
			if (other.parentUid != null) return false;
		} else if (!parentUid.equals(other.parentUid)) return false;
		return true;
	}

	public String getParentUid() {
		return parentUid;
	}

	@JsonIgnore
	public String getSubId() {
		return subAccountId;
	}

	@JsonIgnore
	private SubIdType getSubIdType() {
		return SubIdType.detect(getSubId());
	}

	@Override
	public int hashCode() {
		final int prime = 31;
		int result = 1;
		result = prime * result + ((subAccountId == null) ? 0 : subAccountId.hashCode());
		result = prime * result + ((parentUid == null) ? 0 : parentUid.hashCode());
		return result;
	}

	@JsonIgnore
	public boolean isRequiringSinglePresence() {
		return getSubIdType() == SubIdType.SUB_ACCOUNT;
	}

	@JsonIgnore
	public boolean isSupportReceivingMessage() {
		SubIdType subIdType = getSubIdType();
		return subIdType == SubIdType.PARENT || subIdType == SubIdType.SUB_ACCOUNT;
	}
	
	@JsonIgnore
	public boolean isSupportReceivingPush() {
		return getSubIdType() == SubIdType.PARENT;
	}

	@JsonIgnore
	public boolean isSupportSenderNotInMember() {
		SubIdType subIdType = getSubIdType();
		return subIdType == SubIdType.OPEN_API_APP_SENDER ||
						subIdType == SubIdType.PUB_CHANNEL_BROADCASTER ||
						subIdType == SubIdType.USER_PROXY ||
						subIdType == SubIdType.SYS;
	}

	@JsonIgnore
	public boolean isSupportSessionKey() {
		return getSubIdType() == SubIdType.SUB_ACCOUNT;
	}

	@JsonIgnore
	public boolean isSupportUniqueDeviceId() {
		return getSubIdType() == SubIdType.PARENT;
	}

	@Override
	public String toString() {
		// A blank sub id is left out. ofSys() prints "SYS!99999", while a blank sub id prints only
		// the parent, and parseLenient reads that back with a null sub id.
		return !StringLean.isBlank(getSubId()) ?  parentUid + SEPARATOR + getSubId() : parentUid;
	}
	
}
