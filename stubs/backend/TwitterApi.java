package backend;

import com.fasterxml.jackson.databind.node.ObjectNode;
import com.sun.net.httpserver.HttpExchange;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.security.SecureRandom;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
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
 * Signatures are not checked. An unknown or used token answers 401.
 * <p>
 * Pointing the app at it: the system properties of twitter4jProperties() (twitter4j reads them when
 * it makes its first configuration).
 */
public final class TwitterApi extends HttpStandIn {

	private static final String DEFAULT_SCREEN_NAME = "twitter_user";
	private static final Pattern OAUTH_HEADER_PARAM = Pattern.compile("(\\w+)=\"([^\"]*)\"");

	/**
	 * A Twitter user made on this machine.
	 */
	public static final class User {
		public final long id;
		public final String screenName;
		public final String name;
		final Date createdAt = new Date();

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
		}
		return user;
	}

	@Override
	void handle(HttpExchange exchange) throws Exception {
		String path = exchange.getRequestURI().getPath();
		String method = exchange.getRequestMethod();
		Map<String, String> params = oauthParams(exchange);
		if (method.equals("POST") && path.equals("/oauth/request_token")) {
			String token = token();
			requestTokens.put(token, new RequestToken(params.get("oauth_callback")));
			sendForm(exchange, "oauth_token=" + token + "&oauth_token_secret=" + token() + "&oauth_callback_confirmed=true");
		} else if (method.equals("GET") && (path.equals("/oauth/authorize") || path.equals("/oauth/authenticate"))) {
			authorize(exchange, params);
		} else if (method.equals("POST") && path.equals("/oauth/access_token")) {
			accessToken(exchange, params);
		} else if (method.equals("GET") && path.equals("/1.1/account/verify_credentials.json")) {
			User user = params.get("oauth_token") == null ? null : usersByAccessToken.get(params.get("oauth_token"));
			if (user == null) {
				sendApiError(exchange, 89, "Invalid or expired token.");
			} else {
				PlainHttp.sendJson(exchange, 200, userJson(user));
			}
		} else {
			PlainHttp.sendText(exchange, 404, "text/plain", "Sorry, that page does not exist");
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
	private static Map<String, String> oauthParams(HttpExchange exchange) throws IOException {
		Map<String, String> params = PlainHttp.query(exchange);
		String contentType = exchange.getRequestHeaders().getFirst("Content-Type");
		byte[] body = exchange.getRequestBody().readAllBytes();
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

	private static ObjectNode userJson(User user) {
		ObjectNode json = Json.MAPPER.createObjectNode();
		json.put("id", user.id);
		json.put("id_str", String.valueOf(user.id));
		json.put("name", user.name);
		json.put("screen_name", user.screenName);
		json.put("created_at", new SimpleDateFormat("EEE MMM dd HH:mm:ss Z yyyy", Locale.ENGLISH).format(user.createdAt));
		return json;
	}

	private static void sendForm(HttpExchange exchange, String form) throws IOException {
		PlainHttp.sendText(exchange, 200, "text/html", form);
	}

	/**
	 * Twitter's REST error: 401 {"errors":[{"code","message"}]}.
	 */
	private static void sendApiError(HttpExchange exchange, int code, String message) throws IOException {
		ObjectNode answer = Json.MAPPER.createObjectNode();
		ObjectNode error = answer.putArray("errors").addObject();
		error.put("code", code);
		error.put("message", message);
		PlainHttp.sendJson(exchange, 401, answer);
	}
}
