/*
 * Pairs a follower's account with the flag telling whether the user follows it back, read from
 * JSON through the annotated constructor and compared on both fields.
 */
package com.obtazo.curry.model.follow;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.obtazo.curry.model.account.AccountDto;
import com.obtazo.curry.rpc.IDataTransferObject;

/**
 * One follower, with whether the user follows that account back.
 */
public class FollowerInfoDto implements IDataTransferObject {

	private static final long serialVersionUID = 463277602244415373L;

	private final AccountDto account;
	private final boolean following;

	@JsonCreator
	public FollowerInfoDto(@JsonProperty("account") AccountDto account, @JsonProperty("following") boolean following) {
		this.account = account;
		this.following = following;
	}

	public AccountDto getAccount() {
		return account;
	}

	public boolean isFollowing() {
		return following;
	}

	/**
	 * The flag is checked first; the account is compared with AccountDto's own equals, with null
	 * equal only to null.
	 */
	@Override
	public boolean equals(Object o) {
		if (this == o) return true;
		if (o == null || getClass() != o.getClass()) return false;

		FollowerInfoDto that = (FollowerInfoDto) o;

		if (following != that.following) return false;
		if (account != null ? !account.equals(that.account) : that.account != null) return false;

		return true;
	}

	@Override
	public int hashCode() {
		// A null account counts as 0, so a null account with following true hashes to 31*0+1 = 1.
		int result = account != null ? account.hashCode() : 0;
		result = 31 * result + (following ? 1 : 0);
		return result;
	}

	@Override
	public String toString() {
		return "FollowerInfoDto{" +
				"account=" + account +
				", following=" + following +
				'}';
	}
}
