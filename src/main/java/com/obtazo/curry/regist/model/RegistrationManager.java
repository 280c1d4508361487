/*
 * Supports registration by combining a local backup store with remote account, friend and
 * chat-group services. Most methods pass a call straight through to one of these four
 * collaborators, which are fixed in the constructor. createInvisibleOneToOneChatGroups adds its
 * own logic: it checks the store for each friend, asks the server only for friends that have no
 * local one-to-one group, and saves every group the server returns. findLocalMissingAccount also
 * filters uids, keeping those with no local account.
 */
package com.obtazo.curry.regist.model;

import com.obtazo.curry.client.AsyncException;
import com.obtazo.curry.client.service.AccountService;
import com.obtazo.curry.client.service.IChatGroupService;
import com.obtazo.curry.client.service.IFriendService;
import com.obtazo.curry.db.Backup;
import com.obtazo.curry.friend.model.Account;
import com.obtazo.curry.group.model.ChatGroup;
import com.obtazo.curry.model.InvalidPhoneNumberException;
import com.obtazo.curry.model.InvalidSmsNumberException;
import com.obtazo.curry.model.account.AccountDto;
import com.obtazo.curry.model.friend.FriendDto;
import com.obtazo.curry.model.group.ChatGroupDto;

import java.util.ArrayList;
import java.util.List;

public class RegistrationManager {

	private final Backup backup;
	private final AccountService accountService;
	private final IFriendService friendService;
	private final IChatGroupService chatGroupService;

	/**
	 * The account service arrives as networkAccountManager but is stored and used as
	 * accountService.
	 */
	public RegistrationManager(AccountService networkAccountManager,
			IFriendService friendService, IChatGroupService chatGroupService,
			Backup backup) {
		this.friendService = friendService;
		this.chatGroupService = chatGroupService;
		this.accountService = networkAccountManager;
		this.backup = backup;
	}

	public void createInvisibleOneToOneChatGroups(List<Account> friends,
			String myUid) throws AsyncException {
		List<String> groupMemberUids = new ArrayList<String>();
		for (Account a : friends) {
			ChatGroup chatGroup = backup.findOneToOneByAccount(a);
			// Only friends without a local one-to-one group are collected. For example, three
			// friends of whom one already has a group put two ids into the server request.
			if (chatGroup == null) {
				groupMemberUids.add(a.getId());
			}
		}

		// The remote call is skipped when the friend list is empty or every friend already has a
		// local group.
		if (!groupMemberUids.isEmpty()) {
			List<ChatGroupDto> chatGroupsFromServer = chatGroupService
					.findOrCreateOneToOneGroups(groupMemberUids);

			// Each group the server found or created is written to the store one at a time.
			for (ChatGroupDto chatGroupDto : chatGroupsFromServer) {
				this.backup.createChatGroup(chatGroupDto);
			}
		}

	}

	/**
	 * Returns, in input order, the uids the store cannot resolve. A uid that appears twice in the
	 * input appears twice in the result, and empty input gives an empty list.
	 */
	public List<String> findLocalMissingAccount(List<String> uids) {
		List<String> ret = new ArrayList<String>();
		for (String uid : uids) {
			Account a = backup.findAccountById(uid);
			if (a == null) {
				ret.add(uid);
			}
		}
		return ret;
	}

	public String getPincodeForSendSms(String myPhoneNumber,
			String isoCountryCode) throws AsyncException,
			InvalidPhoneNumberException {
		return this.accountService.getPincode(myPhoneNumber, isoCountryCode);
	}

	public boolean isBackupExists(String uid) {
		return this.backup.isBackupExists(uid);
	}

	public List<AccountDto> listAccountsByUids(
			List<String> uidsForAccountsProActivity) throws AsyncException {
		return this.accountService.listAccountsByUids(uidsForAccountsProActivity);
	}

	public List<FriendDto> listFriendsWithState() throws AsyncException {
		return friendService.listFriendsWithState();
	}

	public List<ChatGroupDto> listMultiChatGroupsFromServer()
			throws AsyncException {
		return chatGroupService.listMultiChatGroups();
	}

	public void requestPincode(String phoneNumber,
			String defaultCountryCodeISO3166, String mobileCountryCode,
			String mobileNetworkCode) throws AsyncException,
			InvalidPhoneNumberException, InvalidSmsNumberException {
		this.accountService.requestPincode(phoneNumber,
				defaultCountryCodeISO3166, mobileCountryCode, mobileNetworkCode);
	}

	public boolean restoreBackup(String uid) {
		return this.backup.restoreBackup(uid);
	}

	public void saveAccounts(List<Account> accounts) {
		this.backup.saveAllAccounts(accounts);
	}
	
	public List<Account> saveFriendsDataFromServer(
			List<FriendDto> friendsFromServer) {
		return backup.saveFriendData(friendsFromServer);
	}

	public List<ChatGroup> saveMultiChatGroups(
			List<ChatGroupDto> chatGroupsFromServer, String myUid) {
		return backup.saveMultiChatGroups(chatGroupsFromServer);
	}

	public void truncateCurryDb() {
		backup.truncateCurryDb();
	}
}
