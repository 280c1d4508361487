package com.obtazo.curry.user.model;

import com.obtazo.curry.android.BroadcastManager;
import com.obtazo.curry.android.service.FileTransferManager;
import com.obtazo.curry.client.AsyncException;
import com.obtazo.curry.client.service.AccountService;
import com.obtazo.curry.model.account.AccountDto;
import com.obtazo.curry.storage.CurryFileService;
import com.obtazo.curry.util.Pref;
import com.obtazo.volley.VolleyEnv;

import java.util.List;
import java.util.Map;

/**
 * The signed-in user's own account operations. Both calls block, so callers run them in the
 * background.
 */
public class UserManager {

	private final AccountService accountService;

	public UserManager(Pref pref, AccountService accountService, CurryFileService curryFileService,
			FileTransferManager fileTransferManager, BroadcastManager broadcastManager, VolleyEnv volleyEnv) {
		this.accountService = accountService;
	}

	/**
	 * The app accounts of the given Twitter ids, keyed by Twitter id; ids without an account are
	 * not in the map.
	 */
	public Map<Long, AccountDto> listAccountsByTwitterIds(List<Long> twitterIds) throws AsyncException {
		return accountService.listAccountsByTwitterIds(twitterIds);
	}

	/**
	 * Links the signed-in account to this Twitter id on the server.
	 */
	public void connectTwitter(long twitterId, String lang) throws AsyncException {
		accountService.connectTwitter(twitterId, lang);
	}

	/**
	 * Unlinks Twitter on the server only; the caller clears the stored Twitter login afterwards.
	 */
	public void disconnectTwitter() throws AsyncException {
		accountService.disconnectTwitter();
	}
}
