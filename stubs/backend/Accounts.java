package backend;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.node.ObjectNode;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Base64;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Pattern;

/**
 * Part of the stand-in for the app's backend (see Backend): accounts, their access tokens and
 * device ids; the sign-ups of accountService (e-mail, phone, Facebook, Google, the developer's
 * debug phone), the user's own ID with its password (createCurrygaId), and the activations of
 * activeService. The PINs that prepareEmailValidation "mails" and requestPincodeWithSmsEx "texts"
 * are made here at random; a test reads them with mailedPincode and textedPincode, as a user reads
 * the mail or the SMS. Creating a profile for an e-mail, phone number, Facebook or Google user that
 * already has one signs that account in on the new device, with a new token. A Facebook sign-up is
 * checked with Facebook's Graph API (the FacebookGraph stand-in: the token must be the user's), a
 * Google one by the claims of its ID token.
 */
public final class Accounts {

	private static final class Account {
		final String uid;
		final String username;
		final String nickname;
		final long createTime;
		String email;
		String phone;
		String fbuid;
		String googleUserId;
		String currygaId;
		String currygaPassword;
		String device;
		String token;
		long lastActivationTime;

		Account(String uid, String username, String nickname, long createTime) {
			this.uid = uid;
			this.username = username;
			this.nickname = nickname;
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

	/** A phone number the stand-in accepts: its digits, an optional leading "+", 6 to 15 digits. */
	private static final Pattern PHONE = Pattern.compile("\\+?[0-9]{6,15}");
	/** The user's own ID: 4 to 20 lower-case letters, digits, "." and "_", starting with a letter. */
	private static final Pattern CURRYGA_ID = Pattern.compile("[a-z][a-z0-9._]{3,19}");
	/** The number a debug phone tail is appended to. */
	private static final String DEBUG_PHONE_PREFIX = "+999000";

	private final SecureRandom random = new SecureRandom();
	private final Map<String, Account> byUid = new HashMap<String, Account>();
	private final Map<String, Account> byEmail = new HashMap<String, Account>();
	private final Map<String, Account> byToken = new HashMap<String, Account>();
	private final Map<String, EmailPincode> pincodesByEmail = new HashMap<String, EmailPincode>();
	private final Map<String, Account> byPhone = new HashMap<String, Account>();
	private final Map<String, String> pincodesByPhone = new HashMap<String, String>();
	private final Map<String, Account> byFbuid = new HashMap<String, Account>();
	private final Map<String, Account> byGoogleUserId = new HashMap<String, Account>();
	private final Map<String, Account> byUsername = new HashMap<String, Account>();
	private final Map<String, Account> byCurrygaId = new HashMap<String, Account>();
	private String facebookGraphUrl;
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
		rpc.register("/accountService/requestPincodeWithSmsEx", call -> {
			textPincode(call.requireParam("rawPhoneNumber"), call.param("defaultCountryCode"));
			return null;
		});
		rpc.register("/accountService/getPincode", call -> Json.data(
				pincodeOfPhone(call.requireParam("rawPhoneNumber"), call.param("defaultCountryCode"))));
		rpc.register("/accountService/createProfileWithPhone", call -> createProfileWithPhone(call.requireParam("pincode"),
				call.requireParam("rawPhoneNumber"), call.param("defaultCountryCode"), call.param("device"), call.param("nickname")));
		rpc.register("/accountService/createProfileWithPhoneDebug", call ->
				createProfileWithPhoneDebug(call.requireParam("debugPhoneNumberTail"), call.param("device")));
		rpc.register("/accountService/createProfileWithFacebook", call ->
				createProfileWithFacebook(call.requireParam("fbuid"), call.requireParam("accessToken"), call.param("device")));
		rpc.register("/accountService/createProfileWithGoogle", call ->
				createProfileWithGoogle(call.requireParam("googleIdToken"), call.param("device")));
		rpc.register("/accountService/createCurrygaId", call -> {
			createCurrygaId(call.uid(), call.requireParam("currygaId"), call.requireParam("password"));
			return null;
		});
		rpc.register("/accountService/updateCurrygaIdPassword", call -> {
			updateCurrygaIdPassword(call.uid(), call.requireParam("password"));
			return null;
		});
		rpc.register("/activeService/submitActivation", call -> {
			submitActivation(call.uid());
			return null;
		});
		rpc.register("/accountService/findProfile", call -> findProfile(call.uid()));
		rpc.register("/accountService/findAccountByUid", call -> {
			call.uid();
			ObjectNode account = accountDto(call.requireParam("uid"));
			if (account == null) {
				throw RpcError.domain("AccountNotFoundException", "username", null);
			}
			return account;
		});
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
	 * The PIN last texted to the phone number (as requestPincodeWithSmsEx got it, with its
	 * country code) and not yet used, or null.
	 */
	public synchronized String textedPincode(String rawPhoneNumber, String defaultCountryCode) {
		return pincodesByPhone.get(phoneKey(rawPhoneNumber, defaultCountryCode));
	}

	/**
	 * When uid last reported itself active (activeService/submitActivation), or 0 if never.
	 */
	public synchronized long lastActivationTime(String uid) {
		Account account = byUid.get(uid);
		return account == null ? 0 : account.lastActivationTime;
	}

	/**
	 * Whether password is the one set for uid's own ID.
	 */
	public synchronized boolean isCurrygaIdPassword(String uid, String password) {
		Account account = byUid.get(uid);
		return account != null && account.currygaPassword != null && account.currygaPassword.equals(password);
	}

	/**
	 * Facebook sign-ups are checked with the Graph API at graphUrl (e.g. FacebookGraph.graphUrl()).
	 */
	void checkFacebookAt(String graphUrl) {
		facebookGraphUrl = graphUrl;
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
		if (account.currygaId != null) {
			dto.put("currygaId", account.currygaId);
		}
		ObjectNode thumbnail = dto.putObject("thumbnailUrl");
		for (String size : new String[] { "original", "small", "small2", "medium" }) {
			thumbnail.put(size, "");
		}
		return dto;
	}

	/** The nickname of uid's account. */
	synchronized String nickname(String uid) {
		return byUid.get(uid).nickname;
	}

	synchronized String uidOfToken(String token) {
		Account account = byToken.get(token);
		return account == null ? null : account.uid;
	}

	synchronized String uidOfUsername(String username) {
		Account account = byUsername.get(username);
		return account == null ? null : account.uid;
	}

	synchronized String uidOfCurrygaId(String currygaId) {
		Account account = byCurrygaId.get(currygaId);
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
			account = newAccount(email.substring(0, email.indexOf('@')));
			account.email = email;
			byEmail.put(email, account);
		}
		signIn(account, device);
		return profile(account);
	}

	/**
	 * "+886912345678", or "TW:0912345678" for a number given without its country prefix.
	 */
	private static String phoneKey(String rawPhoneNumber, String defaultCountryCode) {
		String phone = rawPhoneNumber.replaceAll("[\\s-]", "");
		return phone.startsWith("+") ? phone : defaultCountryCode + ":" + phone;
	}

	private synchronized void textPincode(String rawPhoneNumber, String defaultCountryCode) {
		if (!PHONE.matcher(rawPhoneNumber.replaceAll("[\\s-]", "")).matches()) {
			throw RpcError.domain("InvalidPhoneNumberException", "rawPhoneNumber", rawPhoneNumber);
		}
		pincodesByPhone.put(phoneKey(rawPhoneNumber, defaultCountryCode), String.format("%04d", random.nextInt(10000)));
	}

	/**
	 * The PIN of the number, the one a text would carry; made here if none was texted yet.
	 */
	private synchronized String pincodeOfPhone(String rawPhoneNumber, String defaultCountryCode) {
		String key = phoneKey(rawPhoneNumber, defaultCountryCode);
		if (!pincodesByPhone.containsKey(key)) {
			textPincode(rawPhoneNumber, defaultCountryCode);
		}
		return pincodesByPhone.get(key);
	}

	private synchronized ObjectNode createProfileWithPhone(String pincode, String rawPhoneNumber, String defaultCountryCode,
			String device, String nickname) {
		String key = phoneKey(rawPhoneNumber, defaultCountryCode);
		if (!pincode.equals(pincodesByPhone.get(key))) {
			throw RpcError.domain("InvalidPincodeException", "pincode", pincode);
		}
		pincodesByPhone.remove(key);
		return signInByPhone(key, nickname, device);
	}

	private synchronized ObjectNode createProfileWithPhoneDebug(String debugPhoneNumberTail, String device) {
		return signInByPhone(DEBUG_PHONE_PREFIX + debugPhoneNumberTail, "debug " + debugPhoneNumberTail, device);
	}

	private ObjectNode signInByPhone(String phone, String nickname, String device) {
		Account account = byPhone.get(phone);
		if (account == null) {
			account = newAccount(nickname == null || nickname.trim().isEmpty() ? phone : nickname);
			account.phone = phone;
			byPhone.put(phone, account);
		}
		signIn(account, device);
		return profile(account);
	}

	private ObjectNode createProfileWithFacebook(String fbuid, String accessToken, String device) {
		JsonNode me = facebookMe(accessToken);
		if (me == null || !fbuid.equals(me.path("id").asText())) {
			throw RpcError.domain("FacebookAuthenticationException", "accessToken", accessToken, "fbuid", fbuid);
		}
		synchronized (this) {
			Account account = byFbuid.get(fbuid);
			if (account == null) {
				account = newAccount(me.path("name").asText(fbuid));
				account.fbuid = fbuid;
				byFbuid.put(fbuid, account);
			}
			signIn(account, device);
			return profile(account);
		}
	}

	/**
	 * The Graph user the token was issued to ({"id","name"}), or null if Graph refuses the token.
	 */
	private JsonNode facebookMe(String accessToken) {
		try {
			HttpURLConnection connection = (HttpURLConnection) new URL(facebookGraphUrl + "/me?fields=id,name&access_token="
					+ URLEncoder.encode(accessToken, StandardCharsets.UTF_8)).openConnection();
			if (connection.getResponseCode() != 200) {
				return null;
			}
			try (InputStream in = connection.getInputStream()) {
				return Json.MAPPER.readTree(in);
			}
		} catch (IOException e) {
			throw new IllegalStateException("Facebook Graph not reached", e);
		}
	}

	/**
	 * The ID token is a JWT; its claims must be Google's (iss), not expired, and name the user (sub).
	 */
	private synchronized ObjectNode createProfileWithGoogle(String googleIdToken, String device) {
		JsonNode claims;
		try {
			String[] parts = googleIdToken.split("\\.");
			claims = Json.MAPPER.readTree(Base64.getUrlDecoder().decode(parts[1]));
		} catch (IOException | RuntimeException e) {
			claims = Json.MAPPER.createObjectNode();
		}
		String issuer = claims.path("iss").asText();
		String subject = claims.path("sub").asText();
		if (!(issuer.equals("https://accounts.google.com") || issuer.equals("accounts.google.com")) || subject.isEmpty()
				|| claims.path("exp").asLong() * 1000 < System.currentTimeMillis()) {
			throw RpcError.domain("GoogleAuthenticationException");
		}
		Account account = byGoogleUserId.get(subject);
		if (account == null) {
			account = newAccount(claims.path("name").asText(subject));
			account.googleUserId = subject;
			account.email = claims.hasNonNull("email") ? claims.get("email").asText() : null;
			byGoogleUserId.put(subject, account);
		}
		signIn(account, device);
		return profile(account);
	}

	/**
	 * An account gets one ID, which no other account has.
	 */
	private synchronized void createCurrygaId(String uid, String currygaId, String password) {
		Account account = byUid.get(uid);
		if (!CURRYGA_ID.matcher(currygaId).matches() || account.currygaId != null) {
			throw RpcError.domain("InvalidCurrygaIdException", "currygaId", currygaId);
		}
		if (byCurrygaId.containsKey(currygaId)) {
			throw RpcError.domain("CurrygaIdAlreadyInUseException", "currygaId", currygaId);
		}
		account.currygaId = currygaId;
		account.currygaPassword = password;
		byCurrygaId.put(currygaId, account);
	}

	private synchronized void updateCurrygaIdPassword(String uid, String password) {
		Account account = byUid.get(uid);
		if (account.currygaId == null) {
			throw RpcError.domain("InvalidCurrygaIdException", "currygaId", null);
		}
		account.currygaPassword = password;
	}

	private synchronized void submitActivation(String uid) {
		byUid.get(uid).lastActivationTime = System.currentTimeMillis();
	}

	private Account newAccount(String nickname) {
		Account account = new Account(newId(), "u" + (++usernameCounter), nickname, System.currentTimeMillis());
		byUid.put(account.uid, account);
		byUsername.put(account.username, account);
		return account;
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
	 * The JSON of the app's ProfileDto, with a thumbnail with no picture, as accountDto.
	 */
	private static ObjectNode profile(Account account) {
		ObjectNode profile = Json.MAPPER.createObjectNode();
		profile.put("uid", account.uid);
		profile.put("nickname", account.nickname);
		profile.put("username", account.username);
		profile.put("guest", false);
		profile.put("email", account.email);
		profile.put("phone", account.phone);
		profile.put("fbuid", account.fbuid);
		profile.put("googleUserId", account.googleUserId);
		profile.put("currygaId", account.currygaId);
		profile.put("rpcAccessToken", account.token);
		profile.put("createTime", account.createTime);
		ObjectNode thumbnail = profile.putObject("thumbnailUrl");
		for (String size : new String[] { "original", "small", "small2", "medium" }) {
			thumbnail.put(size, "");
		}
		return profile;
	}

	private String newId() {
		return Long.toString(random.nextLong() >>> 1, 36);
	}
}
