/*
 * Pairs an account with its friend state, kept as a raw name, and the state it had before a block,
 * all set once by Jackson. The two helper checks compare friendState with fixed names, so an
 * unknown or null state makes both false rather than throwing. Both helpers are marked
 * @JsonIgnore, so they add no fields to the JSON that is written.
 */
package com.obtazo.curry.model.friend;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.obtazo.curry.model.account.AccountDto;
import com.obtazo.curry.rpc.IDataTransferObject;

/**
 * An account with the friend state the server keeps for it. The states are names of
 * friend.model.Account.FriendState.
 */
public class FriendDto implements IDataTransferObject {

	private static final long serialVersionUID = -2681800041338981384L;

	private final AccountDto account;
	/**
	 * Because this is a plain string, any state name deserializes, including names this class
	 * never tests for.
	 */
	private final String friendState;
	private final String friendStateBeforeBlock;

	@JsonCreator
	public FriendDto(@JsonProperty("account") AccountDto account
			, @JsonProperty("friendState") String friendState
			, @JsonProperty("friendStateBeforeBlock") String friendStateBeforeBlock) {
		this.account = account;
		this.friendState = friendState;
		this.friendStateBeforeBlock = friendStateBeforeBlock;
	}

	public AccountDto getAccount() {
		return account;
	}

	public String getFriendState() {
		return friendState;
	}

	public String getFriendStateBeforeBlock() {
		return friendStateBeforeBlock;
	}

	@JsonIgnore
	public boolean isWaitAccept() {
		// The constant is the receiver of equals, so a null friendState returns false instead of
		// throwing a NullPointerException.
		return "WAIT_ACCEPT".equals(friendState);
	}

	@JsonIgnore
	public boolean isFriend() {
		return "FRIEND".equals(friendState);
	}

	@Override
	public boolean equals(Object o) {
		if (this == o) return true;
		if (o == null || getClass() != o.getClass()) return false;

		FriendDto that = (FriendDto) o;

		// account is compared with AccountDto's own equals, and two null accounts count as equal.
		if (account != null ? !account.equals(that.account) : that.account != null) return false;
		if (friendState != null ? !friendState.equals(that.friendState) : that.friendState != null) return false;
		if (friendStateBeforeBlock != null ? !friendStateBeforeBlock.equals(that.friendStateBeforeBlock) : that.friendStateBeforeBlock != null) return false;

		return true;
	}

	@Override
	public int hashCode() {
		int result = account != null ? account.hashCode() : 0;
		result = 31 * result + (friendState != null ? friendState.hashCode() : 0);
		result = 31 * result + (friendStateBeforeBlock != null ? friendStateBeforeBlock.hashCode() : 0);
		return result;
	}

	@Override
	public String toString() {
		return "FriendDto{" +
				"account=" + account +
				", friendState='" + friendState + '\'' +
				", friendStateBeforeBlock='" + friendStateBeforeBlock + '\'' +
				'}';
	}
}
