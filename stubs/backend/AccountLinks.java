package backend;

import com.fasterxml.jackson.databind.node.ObjectNode;

import java.util.HashMap;
import java.util.Map;

/**
 * Part of the stand-in for the app's backend (see Backend): the Twitter ids linked to accounts
 * (accountService connectTwitter, disconnectTwitter, listAccountsByTwitterIds) and the shareable
 * profile URL (findProfileUrl). Accounts themselves live in Accounts.
 */
public final class AccountLinks {

	static final String PROFILE_URL_PREFIX = "https://share.example/u/";

	private final Accounts accounts;
	private final Map<String, Long> twitterIdByUid = new HashMap<String, Long>();
	private final Map<Long, String> uidByTwitterId = new HashMap<Long, String>();

	AccountLinks(Accounts accounts) {
		this.accounts = accounts;
	}

	void registerTo(RpcServer rpc) {
		rpc.register("/accountService/connectTwitter", call -> {
			connectTwitter(call.uid(), Long.parseLong(call.requireParam("twitterId")));
			return null;
		});
		rpc.register("/accountService/disconnectTwitter", call -> {
			disconnectTwitter(call.uid());
			return null;
		});
		rpc.register("/accountService/listAccountsByTwitterIds", call -> {
			call.uid();
			ObjectNode result = Json.MAPPER.createObjectNode();
			for (String twitterId : call.listParam("twitterIds")) {
				String uid = uidOfTwitterId(Long.parseLong(twitterId));
				ObjectNode account = uid == null ? null : accounts.accountDto(uid);
				if (account != null) {
					result.set(twitterId, account);
				}
			}
			return result;
		});
		rpc.register("/accountService/findProfileUrl", call -> {
			call.uid();
			ObjectNode account = accounts.accountDto(call.requireParam("uid"));
			if (account == null) {
				throw RpcError.domain("AccountNotFoundException", "uid", call.param("uid"));
			}
			return Json.data(PROFILE_URL_PREFIX + account.get("username").asText());
		});
	}

	/**
	 * The Twitter id linked to uid, or null.
	 */
	public synchronized Long twitterIdOf(String uid) {
		return twitterIdByUid.get(uid);
	}

	/**
	 * Links twitterId to uid; a Twitter id belongs to one account at a time, so an earlier link of
	 * either side is dropped.
	 */
	public synchronized void connectTwitter(String uid, long twitterId) {
		disconnectTwitter(uid);
		String formerUid = uidByTwitterId.remove(twitterId);
		if (formerUid != null) {
			twitterIdByUid.remove(formerUid);
		}
		twitterIdByUid.put(uid, twitterId);
		uidByTwitterId.put(twitterId, uid);
	}

	private synchronized void disconnectTwitter(String uid) {
		Long twitterId = twitterIdByUid.remove(uid);
		if (twitterId != null) {
			uidByTwitterId.remove(twitterId);
		}
	}

	private synchronized String uidOfTwitterId(long twitterId) {
		return uidByTwitterId.get(twitterId);
	}
}
