package backend;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.node.ArrayNode;
import com.fasterxml.jackson.databind.node.ObjectNode;
import com.sun.net.httpserver.HttpExchange;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.security.SecureRandom;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Stand-in for Twitter's sign-in (OAuth 1.0a) as the app's twitter4j 4.0.7 (the real library) goes
 * through it, with users made on this machine:
 * <ul>
 * <li>POST "/oauth/request_token" (oauth_callback in the OAuth header) answers
 * "oauth_token=&oauth_token_secret=&oauth_callback_confirmed=true";</li>
 * <li>GET "/oauth/authorize?oauth_token=" (or "/oauth/authenticate") is the user signing in and
 * allowing the app: as the user of the screen_name parameter (Twitter's page takes it to fill in the
 * name; "twitter_user" without it). It redirects (302) to the callback with oauth_token and
 * oauth_verifier, or for the callback "oob" shows the verifier (the PIN) as text;</li>
 * <li>POST "/oauth/access_token" (oauth_token in the header, oauth_verifier in the header or the
 * form) answers "oauth_token=&oauth_token_secret=&user_id=&screen_name="; the access token starts
 * with "&lt;user id&gt;-", as Twitter's do;</li>
 * <li>GET "/1.1/account/verify_credentials.json" answers the user of the access token.</li>
 * </ul>
 * It keeps who follows whom among its users and answers for the user of the access token (Twitter's
 * v1.1 JSON): "friends/ids.json" and "followers/ids.json" (all ids in one page),
 * "users/lookup.json?user_id=1,2" (404 when none is known), "friendships/show.json?source_id=&target_id=",
 * POST "friendships/create.json?user_id=", POST "statuses/update.json" (status) and POST
 * "direct_messages/events/new.json" (403 unless the recipient follows the sender); the tweets and the
 * direct messages received are kept on the user. "/profile_images/&lt;id&gt;/normal.png" is the user's
 * picture.
 * Signatures are not checked. An unknown or used token answers 401.
 * <p>
 * Pointing the app at it: the system properties of twitter4jProperties() (twitter4j reads them when
 * it makes its first configuration).
 */
public final class TwitterApi extends HttpStandIn {

	private static final String DEFAULT_SCREEN_NAME = "twitter_user";
	private static final Pattern OAUTH_HEADER_PARAM = Pattern.compile("(\\w+)=\"([^\"]*)\"");
	private static final Pattern PICTURE_PATH = Pattern.compile("/profile_images/(\\d+)/normal\\.png");

	/**
	 * A Twitter user made on this machine.
	 */
	public static final class User {
		public final long id;
		public final String screenName;
		public final String name;
		final Date createdAt = new Date();
		final Set<Long> following = new LinkedHashSet<Long>();
		/** The texts this user tweeted. */
		public final List<String> tweets = new CopyOnWriteArrayList<String>();
		/** The texts of the direct messages this user received. */
		public final List<String> directMessages = new CopyOnWriteArrayList<String>();

		User(long id, String screenName, String name) {
			this.id = id;
			this.screenName = screenName;
			this.name = name;
		}
	}

	/** A request token from its request to its exchange for an access token. */
	private static final class RequestToken {
		final String callback;
		User user;
		String verifier;

		RequestToken(String callback) {
			this.callback = callback;
		}
	}

	private final SecureRandom random = new SecureRandom();
	private final Map<String, User> usersByScreenName = new ConcurrentHashMap<String, User>();
	private final Map<Long, User> usersById = new ConcurrentHashMap<Long, User>();
	private final Map<String, RequestToken> requestTokens = new ConcurrentHashMap<String, RequestToken>();
	private final Map<String, User> usersByAccessToken = new ConcurrentHashMap<String, User>();

	TwitterApi(InetSocketAddress address) throws IOException {
		super(address);
	}

	/**
	 * e.g. "http://127.0.0.1:4786"
	 */
	public String urlPrefix() {
		return baseUrl();
	}

	/**
	 * The system properties that send twitter4j here, by name.
	 */
	public Map<String, String> twitter4jProperties() {
		Map<String, String> properties = new LinkedHashMap<String, String>();
		properties.put("twitter4j.oauth.requestTokenURL", urlPrefix() + "/oauth/request_token");
		properties.put("twitter4j.oauth.authorizationURL", urlPrefix() + "/oauth/authorize");
		properties.put("twitter4j.oauth.authenticationURL", urlPrefix() + "/oauth/authenticate");
		properties.put("twitter4j.oauth.accessTokenURL", urlPrefix() + "/oauth/access_token");
		properties.put("twitter4j.restBaseURL", urlPrefix() + "/1.1/");
		return properties;
	}

	/**
	 * The user of screenName, made (with screenName as its name) on the first call.
	 */
	public synchronized User user(String screenName) {
		User user = usersByScreenName.get(screenName);
		if (user == null) {
			user = new User(1000000L + (random.nextLong() >>> 1) % 999999999000000L, screenName, screenName);
			usersByScreenName.put(screenName, user);
			usersById.put(user.id, user);
		}
		return user;
	}

	/**
	 * follower follows followed, as on Twitter's follow button.
	 */
	public synchronized void follow(User follower, User followed) {
		follower.following.add(followed.id);
	}

	@Override
	void handle(HttpExchange exchange) throws Exception {
		String path = exchange.getRequestURI().getPath();
		String method = exchange.getRequestMethod();
		byte[] body = exchange.getRequestBody().readAllBytes();
		Map<String, String> params = oauthParams(exchange, body);
		Matcher picture = PICTURE_PATH.matcher(path);
		if (method.equals("POST") && path.equals("/oauth/request_token")) {
			String token = token();
			requestTokens.put(token, new RequestToken(params.get("oauth_callback")));
			sendForm(exchange, "oauth_token=" + token + "&oauth_token_secret=" + token() + "&oauth_callback_confirmed=true");
		} else if (method.equals("GET") && (path.equals("/oauth/authorize") || path.equals("/oauth/authenticate"))) {
			authorize(exchange, params);
		} else if (method.equals("POST") && path.equals("/oauth/access_token")) {
			accessToken(exchange, params);
		} else if (path.startsWith("/1.1/")) {
			User user = params.get("oauth_token") == null ? null : usersByAccessToken.get(params.get("oauth_token"));
			if (user == null) {
				sendApiError(exchange, 401, 89, "Invalid or expired token.");
			} else {
				api(exchange, method + " " + path.substring(5), user, params, body);
			}
		} else if (method.equals("GET") && picture.matches() && usersById.containsKey(Long.parseLong(picture.group(1)))) {
			PlainHttp.send(exchange, 200, "image/png", FacebookGraph.picture(picture.group(1), 48, 48));
		} else {
			PlainHttp.sendText(exchange, 404, "text/plain", "Sorry, that page does not exist");
		}
	}

	private synchronized void api(HttpExchange exchange, String call, User user, Map<String, String> params, byte[] body) throws IOException {
		switch (call) {
		case "GET account/verify_credentials.json":
			PlainHttp.sendJson(exchange, 200, userJson(user));
			break;
		case "GET friends/ids.json":
			PlainHttp.sendJson(exchange, 200, idsJson(user.following));
			break;
		case "GET followers/ids.json":
			List<Long> followers = new ArrayList<Long>();
			for (User other : usersById.values()) {
				if (other.following.contains(user.id)) {
					followers.add(other.id);
				}
			}
			PlainHttp.sendJson(exchange, 200, idsJson(followers));
			break;
		case "GET users/lookup.json":
			ArrayNode users = Json.MAPPER.createArrayNode();
			for (String id : params.get("user_id").split(",")) {
				if (!id.isEmpty() && usersById.containsKey(Long.valueOf(id))) {
					users.add(userJson(usersById.get(Long.valueOf(id))));
				}
			}
			if (users.size() == 0) {
				sendApiError(exchange, 404, 17, "No user matches for specified terms.");
			} else {
				PlainHttp.sendJson(exchange, 200, users);
			}
			break;
		case "GET friendships/show.json":
			showFriendship(exchange, usersById.get(Long.valueOf(params.get("source_id"))), usersById.get(Long.valueOf(params.get("target_id"))));
			break;
		case "POST friendships/create.json":
			User followed = usersById.get(Long.valueOf(params.get("user_id")));
			if (followed == null) {
				sendApiError(exchange, 404, 50, "User not found.");
			} else {
				user.following.add(followed.id);
				PlainHttp.sendJson(exchange, 200, userJson(followed));
			}
			break;
		case "POST statuses/update.json":
			user.tweets.add(params.get("status"));
			ObjectNode status = Json.MAPPER.createObjectNode();
			long id = random.nextLong() >>> 1;
			status.put("id", id);
			status.put("id_str", String.valueOf(id));
			status.put("text", params.get("status"));
			status.put("created_at", twitterDate(new Date()));
			status.set("user", userJson(user));
			PlainHttp.sendJson(exchange, 200, status);
			break;
		case "POST direct_messages/events/new.json":
			directMessage(exchange, user, Json.MAPPER.readTree(body).get("event").get("message_create"));
			break;
		default:
			PlainHttp.sendText(exchange, 404, "text/plain", "Sorry, that page does not exist");
		}
	}

	private void showFriendship(HttpExchange exchange, User source, User target) throws IOException {
		if (source == null || target == null) {
			sendApiError(exchange, 404, 50, "User not found.");
			return;
		}
		ObjectNode answer = Json.MAPPER.createObjectNode();
		ObjectNode relationship = answer.putObject("relationship");
		relationshipSide(relationship.putObject("source"), source, target).put("can_dm", target.following.contains(source.id));
		relationshipSide(relationship.putObject("target"), target, source);
		PlainHttp.sendJson(exchange, 200, answer);
	}

	private static ObjectNode relationshipSide(ObjectNode side, User user, User other) {
		side.put("id", user.id);
		side.put("id_str", String.valueOf(user.id));
		side.put("screen_name", user.screenName);
		side.put("following", user.following.contains(other.id));
		side.put("followed_by", other.following.contains(user.id));
		return side;
	}

	/**
	 * messageCreate: {"target":{"recipient_id"},"message_data":{"text"}}; answers the event as Twitter does.
	 */
	private void directMessage(HttpExchange exchange, User sender, JsonNode messageCreate) throws IOException {
		User recipient = usersById.get(messageCreate.get("target").get("recipient_id").asLong());
		if (recipient == null) {
			sendApiError(exchange, 404, 50, "User not found.");
		} else if (!recipient.following.contains(sender.id)) {
			sendApiError(exchange, 403, 349, "You cannot send messages to this user.");
		} else {
			String text = messageCreate.get("message_data").get("text").asText();
			recipient.directMessages.add(text);
			ObjectNode answer = Json.MAPPER.createObjectNode();
			ObjectNode event = answer.putObject("event");
			event.put("type", "message_create");
			event.put("id", String.valueOf(random.nextLong() >>> 1));
			event.put("created_timestamp", String.valueOf(System.currentTimeMillis()));
			ObjectNode created = event.putObject("message_create");
			created.putObject("target").put("recipient_id", String.valueOf(recipient.id));
			created.put("sender_id", String.valueOf(sender.id));
			created.putObject("message_data").put("text", text);
			PlainHttp.sendJson(exchange, 200, answer);
		}
	}

	private void authorize(HttpExchange exchange, Map<String, String> params) throws IOException {
		RequestToken requestToken = params.get("oauth_token") == null ? null : requestTokens.get(params.get("oauth_token"));
		if (requestToken == null) {
			PlainHttp.sendText(exchange, 401, "text/plain", "Invalid request token.");
			return;
		}
		String screenName = params.get("screen_name");
		requestToken.user = user(screenName == null || screenName.isEmpty() ? DEFAULT_SCREEN_NAME : screenName);
		requestToken.verifier = token();
		if (requestToken.callback == null || requestToken.callback.equals("oob")) {
			PlainHttp.sendText(exchange, 200, "text/plain", requestToken.verifier);
		} else {
			PlainHttp.redirect(exchange, 302, requestToken.callback + (requestToken.callback.contains("?") ? "&" : "?")
					+ "oauth_token=" + params.get("oauth_token") + "&oauth_verifier=" + requestToken.verifier);
		}
	}

	private void accessToken(HttpExchange exchange, Map<String, String> params) throws IOException {
		String token = params.get("oauth_token");
		RequestToken requestToken = token == null ? null : requestTokens.get(token);
		if (requestToken == null || requestToken.verifier == null || !requestToken.verifier.equals(params.get("oauth_verifier"))) {
			PlainHttp.sendText(exchange, 401, "text/plain", "Invalid request token.");
			return;
		}
		requestTokens.remove(token);
		User user = requestToken.user;
		String accessToken = user.id + "-" + token();
		usersByAccessToken.put(accessToken, user);
		sendForm(exchange, "oauth_token=" + accessToken + "&oauth_token_secret=" + token() + "&user_id=" + user.id
				+ "&screen_name=" + URLEncoder.encode(user.screenName, StandardCharsets.UTF_8));
	}

	/**
	 * The OAuth parameters of the Authorization header, the query and, for a form post, the body.
	 */
	private static Map<String, String> oauthParams(HttpExchange exchange, byte[] body) throws IOException {
		Map<String, String> params = PlainHttp.query(exchange);
		String contentType = exchange.getRequestHeaders().getFirst("Content-Type");
		if (contentType != null && contentType.startsWith("application/x-www-form-urlencoded")) {
			params.putAll(PlainHttp.form(new String(body, StandardCharsets.UTF_8)));
		}
		String authorization = exchange.getRequestHeaders().getFirst("Authorization");
		if (authorization != null && authorization.startsWith("OAuth ")) {
			Matcher param = OAUTH_HEADER_PARAM.matcher(authorization);
			while (param.find()) {
				params.put(param.group(1), URLDecoder.decode(param.group(2), StandardCharsets.UTF_8));
			}
		}
		return params;
	}

	private String token() {
		return Long.toString(random.nextLong() >>> 1, 36) + Long.toString(random.nextLong() >>> 1, 36);
	}

	private ObjectNode userJson(User user) {
		ObjectNode json = Json.MAPPER.createObjectNode();
		json.put("id", user.id);
		json.put("id_str", String.valueOf(user.id));
		json.put("name", user.name);
		json.put("screen_name", user.screenName);
		json.put("created_at", twitterDate(user.createdAt));
		json.put("profile_image_url", urlPrefix() + "/profile_images/" + user.id + "/normal.png");
		json.put("profile_image_url_https", urlPrefix() + "/profile_images/" + user.id + "/normal.png");
		return json;
	}

	private static String twitterDate(Date date) {
		return new SimpleDateFormat("EEE MMM dd HH:mm:ss Z yyyy", Locale.ENGLISH).format(date);
	}

	/**
	 * Twitter's cursored ids: one page holding them all.
	 */
	private static ObjectNode idsJson(Collection<Long> ids) {
		ObjectNode json = Json.MAPPER.createObjectNode();
		ArrayNode array = json.putArray("ids");
		for (Long id : ids) {
			array.add(id);
		}
		json.put("next_cursor", 0).put("next_cursor_str", "0").put("previous_cursor", 0).put("previous_cursor_str", "0");
		return json;
	}

	private static void sendForm(HttpExchange exchange, String form) throws IOException {
		PlainHttp.sendText(exchange, 200, "text/html", form);
	}

	/**
	 * Twitter's REST error: {"errors":[{"code","message"}]}.
	 */
	private static void sendApiError(HttpExchange exchange, int status, int code, String message) throws IOException {
		ObjectNode answer = Json.MAPPER.createObjectNode();
		ObjectNode error = answer.putArray("errors").addObject();
		error.put("code", code);
		error.put("message", message);
		PlainHttp.sendJson(exchange, status, answer);
	}
}
