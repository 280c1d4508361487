/*
 * Wraps either an Account or a ChatGroup, with exactly one of them set by the chosen factory, so
 * calling code can treat a contact and a chat the same way. Each accessor checks which one is set
 * and forwards to it.
 */
package com.obtazo.curry.group.model;

import com.obtazo.curry.CurryManagers;
import com.obtazo.curry.friend.model.Account;
import com.obtazo.curry.util.UrlImageVm;

public class ChatGroupAccount {
	private Account account;
	private ChatGroup chatGroup;

	public static ChatGroupAccount createInstance(Account account) {
		return new ChatGroupAccount(account);
	}

	public static ChatGroupAccount createInstance(ChatGroup chatGroup) {
		return new ChatGroupAccount(chatGroup);
	}
	
	private ChatGroupAccount(Account account) {
		this.account = account;
		this.chatGroup = null;
	}
	
	private ChatGroupAccount(ChatGroup chatGroup) {
		this.account = null;
		this.chatGroup = chatGroup;
	}
	
	public boolean isNewFriend() {
		return isAccount() ? account.isNewFriend() : chatGroup.isNewFriend();
	}
	
	public String getName() {
		return isAccount() ? account.getName() : chatGroup.getTitle();
	}
	
	public UrlImageVm getIconImageUrl() {
		return isAccount() ? CurryManagers.accountDaemon.createUrl(account) : CurryManagers.chatGroupDaemon.createUrl(chatGroup);
	}
	
	public boolean isAccount() {
		return account != null;
	}
	
	public boolean isOneToOne() {
		// A wrapped account always counts as one-to-one.
		return account != null || chatGroup.isOneToOne();
	}

	public String getTopic() {
		// For an account the name is returned in place of a topic.
		return account != null ? account.getName() : chatGroup.getTopic();
	}

	public String getId() {
		// For a chat group this is the first member's id, so the group needs at least one member,
		// or get(0) throws IndexOutOfBoundsException.
		return account != null ? account.getId() : chatGroup.getMembers().get(0).getId();
	}
}
