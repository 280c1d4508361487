package com.obtazo.curry.model.account;

import com.obtazo.util.StringLean;

/**
 * What the sub id of a CompositeUid stands for. The reserved codes are those of the CompositeUid
 * factories.
 */
public enum SubIdType {
	PARENT, SUB_ACCOUNT, SYS, USER_PROXY, OPEN_API_APP_SENDER, PUB_CHANNEL_BROADCASTER;

	/**
	 * A null or blank sub id is the parent itself. Any code that is not reserved is a sub account.
	 */
	public static SubIdType detect(String subId) {
		if (StringLean.isBlank(subId)) {
			return PARENT;
		}
		switch (subId) {
			case "99999":
				return SYS;
			case "30000":
				return USER_PROXY;
			case "10000":
				return OPEN_API_APP_SENDER;
			case "20000":
				return PUB_CHANNEL_BROADCASTER;
			default:
				return SUB_ACCOUNT;
		}
	}
}
