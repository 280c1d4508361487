package backend;

import com.fasterxml.jackson.databind.node.ObjectNode;

import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Part of the stand-in for the app's backend (see Backend): accounts, their access tokens and
 * device ids, and the e-mail sign-up of accountService. The PIN that prepareEmailValidation
 * "mails" is made here at random; a test reads it with mailedPincode, as a user reads the mail.
 * Creating a profile for an e-mail that already has one signs that account in on the new device,
 * with a new token.
 */
public final class Accounts {

	private static final class Account {
		final String uid;
		final String username;
		final String nickname;
		final String email;
		final long createTime;
		String device;
		String token;

		Account(String uid, String username, String nickname, String email, long createTime) {
			this.uid = uid;
			this.username = username;
			this.nickname = nickname;
			this.email = email;
			this.createTime = createTime;
		}
	}

	private static final class EmailPincode {
		final String pincode;
		final String device;

		EmailPincode(String pincode, String device) {
			this.pincode = pincode;
			this.device = device;
		}
	}

	private final SecureRandom random = new SecureRandom();
	private final Map<String, Account> byUid = new HashMap<String, Account>();
	private final Map<String, Account> byEmail = new HashMap<String, Account>();
	private final Map<String, Account> byToken = new HashMap<String, Account>();
	private final Map<String, EmailPincode> pincodesByEmail = new HashMap<String, EmailPincode>();
	private int usernameCounter = 1000;

	void registerTo(RpcServer rpc) {
		rpc.register("/accountService/prepareEmailValidation", call -> {
			prepareEmailValidation(call.requireParam("email"), call.param("device"));
			return null;
		});
		rpc.register("/accountService/validateEmailPincode", call -> Json.data(
				validPincode(call.requireParam("email"), call.param("device"), call.requireParam("pincode"))));
		rpc.register("/accountService/createProfileWithEmail", call ->
				createProfileWithEmail(call.requireParam("email"), call.param("device"), call.requireParam("pincode")));
		rpc.register("/accountService/findProfile", call -> findProfile(call.uid()));
		rpc.register("/accountService/listAccountsByUids", call -> {
			call.uid();
			List<ObjectNode> accounts = new ArrayList<ObjectNode>();
			for (String uid : call.listParam("uids")) {
				ObjectNode account = accountDto(uid);
				if (account != null) {
					accounts.add(account);
				}
			}
			return accounts;
		});
	}

	/**
	 * The PIN last mailed to email by prepareEmailValidation, or null if none was.
	 */
	public synchronized String mailedPincode(String email) {
		EmailPincode pincode = pincodesByEmail.get(email);
		return pincode == null ? null : pincode.pincode;
	}

	/**
	 * The device id the account last registered with: the key of its LiteSecure handshake.
	 */
	public synchronized String deviceOf(String uid) {
		Account account = byUid.get(uid);
		return account == null ? null : account.device;
	}

	/**
	 * The JSON of the app's AccountDto for uid (uid, nickname, username, and a thumbnail with no
	 * picture, which the app stores with every account), or null for no such account.
	 */
	synchronized ObjectNode accountDto(String uid) {
		Account account = byUid.get(uid);
		if (account == null) {
			return null;
		}
		ObjectNode dto = Json.MAPPER.createObjectNode();
		dto.put("uid", account.uid);
		dto.put("nickname", account.nickname);
		dto.put("username", account.username);
		ObjectNode thumbnail = dto.putObject("thumbnailUrl");
		for (String size : new String[] { "original", "small", "small2", "medium" }) {
			thumbnail.put(size, "");
		}
		return dto;
	}

	synchronized String uidOfToken(String token) {
		Account account = byToken.get(token);
		return account == null ? null : account.uid;
	}

	private synchronized void prepareEmailValidation(String email, String device) {
		if (!email.matches("[^@\\s]+@[^@\\s]+")) {
			throw RpcError.domain("InvalidEmailException", "email", email);
		}
		pincodesByEmail.put(email, new EmailPincode(String.format("%04d", random.nextInt(10000)), device));
	}

	private synchronized boolean validPincode(String email, String device, String pincode) {
		EmailPincode mailed = pincodesByEmail.get(email);
		return mailed != null && mailed.pincode.equals(pincode) && String.valueOf(mailed.device).equals(String.valueOf(device));
	}

	private synchronized ObjectNode createProfileWithEmail(String email, String device, String pincode) {
		if (!validPincode(email, device, pincode)) {
			throw RpcError.domain("InvalidPincodeException", "pincode", pincode);
		}
		pincodesByEmail.remove(email);
		Account account = byEmail.get(email);
		if (account == null) {
			account = new Account(newId(), "u" + (++usernameCounter), email.substring(0, email.indexOf('@')), email,
					System.currentTimeMillis());
			byUid.put(account.uid, account);
			byEmail.put(email, account);
		}
		signIn(account, device);
		return profile(account);
	}

	private synchronized ObjectNode findProfile(String uid) {
		return profile(byUid.get(uid));
	}

	/**
	 * The device becomes the account's, and a new token replaces the old one.
	 */
	private void signIn(Account account, String device) {
		if (account.token != null) {
			byToken.remove(account.token);
		}
		account.device = device;
		account.token = newId() + newId();
		byToken.put(account.token, account);
	}

	/**
	 * The JSON of the app's ProfileDto; properties without a value are left out.
	 */
	private static ObjectNode profile(Account account) {
		ObjectNode profile = Json.MAPPER.createObjectNode();
		profile.put("uid", account.uid);
		profile.put("nickname", account.nickname);
		profile.put("username", account.username);
		profile.put("guest", false);
		profile.put("email", account.email);
		profile.put("rpcAccessToken", account.token);
		profile.put("createTime", account.createTime);
		return profile;
	}

	private String newId() {
		return Long.toString(random.nextLong() >>> 1, 36);
	}
}
