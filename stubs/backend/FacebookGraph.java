package backend;

import com.fasterxml.jackson.databind.node.ObjectNode;
import com.sun.net.httpserver.HttpExchange;

import java.awt.Color;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.net.InetSocketAddress;
import java.security.SecureRandom;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.imageio.ImageIO;

/**
 * Stand-in for Facebook's Graph API, the part the app reaches through the Facebook SDK: GET
 * "/[v2.6/]me?fields=…&access_token=…" answers the requested fields of the user the token was
 * issued to (id, name, first_name, last_name, gender, birthday, locale, link and
 * picture[.width(w).height(h)]; fields the user has not given are left out, as Graph does), and
 * "/<id>/picture?width=&height=" is that user's picture (a PNG). Users and their access tokens are
 * made on this machine by addUser; Facebook's login screen answers them through
 * com.facebook.login.FacebookLoginStandIn. Any other call answers a Graph error.
 * <p>
 * The SDK's Graph URL is fixed to "https://graph.facebook.com"; redirectFacebookSdk() sends it here
 * (see FacebookSdkRedirect).
 */
public final class FacebookGraph extends HttpStandIn {

	private static final Pattern ME_PATH = Pattern.compile("/(v\\d+\\.\\d+/)?me");
	private static final Pattern PICTURE_PATH = Pattern.compile("/(v\\d+\\.\\d+/)?(\\d+)/picture");
	private static final Pattern PICTURE_SIZE = Pattern.compile("\\.(width|height)\\((\\d+)\\)");
	private static final int DEFAULT_PICTURE_SIZE = 50;

	/**
	 * A Facebook user made on this machine. gender ("male", "female"), birthday ("MM/DD/YYYY") and
	 * locale ("en_US") are null when the user has not given them.
	 */
	public static final class User {
		public final String id;
		public final String name;
		public final String gender;
		public final String birthday;
		public final String locale;
		/** The access token the login screen hands the app for this user. */
		public final String accessToken;

		User(String id, String name, String gender, String birthday, String locale, String accessToken) {
			this.id = id;
			this.name = name;
			this.gender = gender;
			this.birthday = birthday;
			this.locale = locale;
			this.accessToken = accessToken;
		}
	}

	private final SecureRandom random = new SecureRandom();
	private final Map<String, User> usersByToken = new ConcurrentHashMap<String, User>();
	private final Map<String, User> usersById = new ConcurrentHashMap<String, User>();

	FacebookGraph(InetSocketAddress address) throws IOException {
		super(address);
	}

	/**
	 * e.g. "http://127.0.0.1:4783", what the Graph URL "https://graph.facebook.com" becomes.
	 */
	public String graphUrl() {
		return baseUrl();
	}

	/**
	 * Sends the Facebook SDK's Graph requests of this JVM here (FacebookSdkRedirect).
	 */
	public void redirectFacebookSdk() throws IOException {
		FacebookSdkRedirect.redirectTo(graphUrl());
	}

	public User addUser(String name, String gender, String birthday, String locale) {
		String id;
		do {
			id = String.valueOf(100000000000000L + (random.nextLong() >>> 1) % 900000000000000L);
		} while (usersById.containsKey(id));
		String token = "EAA" + Long.toString(random.nextLong() >>> 1, 36) + Long.toString(random.nextLong() >>> 1, 36)
				+ Long.toString(random.nextLong() >>> 1, 36);
		User user = new User(id, name, gender, birthday, locale, token);
		usersById.put(id, user);
		usersByToken.put(token, user);
		return user;
	}

	@Override
	void handle(HttpExchange exchange) throws Exception {
		String path = exchange.getRequestURI().getPath();
		Map<String, String> params = PlainHttp.query(exchange);
		Matcher picture = PICTURE_PATH.matcher(path);
		if ("GET".equals(exchange.getRequestMethod()) && ME_PATH.matcher(path).matches()) {
			User user = params.get("access_token") == null ? null : usersByToken.get(params.get("access_token"));
			if (user == null) {
				sendError(exchange, 190, "OAuthException", "Invalid OAuth access token.");
			} else {
				PlainHttp.sendJson(exchange, 200, me(user, params.get("fields")));
			}
		} else if ("GET".equals(exchange.getRequestMethod()) && picture.matches() && usersById.containsKey(picture.group(2))) {
			int width = params.containsKey("width") ? Integer.parseInt(params.get("width")) : DEFAULT_PICTURE_SIZE;
			int height = params.containsKey("height") ? Integer.parseInt(params.get("height")) : DEFAULT_PICTURE_SIZE;
			PlainHttp.send(exchange, 200, "image/png", picture(picture.group(2), width, height));
		} else {
			sendError(exchange, 100, "GraphMethodException", "Unsupported " + exchange.getRequestMethod().toLowerCase() + " request.");
		}
	}

	/**
	 * fields: "id,name,picture.width(250).height(250)"; none gives id and name, as Graph does.
	 */
	private ObjectNode me(User user, String fields) {
		ObjectNode me = Json.MAPPER.createObjectNode();
		for (String field : fields == null ? new String[] { "id", "name" } : fields.split(",")) {
			String name = field.contains(".") ? field.substring(0, field.indexOf('.')) : field;
			switch (name) {
			case "id":
				me.put("id", user.id);
				break;
			case "name":
				me.put("name", user.name);
				break;
			case "first_name":
				me.put("first_name", user.name.contains(" ") ? user.name.substring(0, user.name.indexOf(' ')) : user.name);
				break;
			case "last_name":
				putIfGiven(me, "last_name", user.name.contains(" ") ? user.name.substring(user.name.lastIndexOf(' ') + 1) : null);
				break;
			case "link":
				me.put("link", "https://www.facebook.com/app_scoped_user_id/" + user.id + "/");
				break;
			case "gender":
				putIfGiven(me, "gender", user.gender);
				break;
			case "birthday":
				putIfGiven(me, "birthday", user.birthday);
				break;
			case "locale":
				putIfGiven(me, "locale", user.locale);
				break;
			case "picture":
				int width = DEFAULT_PICTURE_SIZE;
				int height = DEFAULT_PICTURE_SIZE;
				Matcher size = PICTURE_SIZE.matcher(field);
				while (size.find()) {
					if (size.group(1).equals("width")) {
						width = Integer.parseInt(size.group(2));
					} else {
						height = Integer.parseInt(size.group(2));
					}
				}
				ObjectNode data = me.putObject("picture").putObject("data");
				data.put("height", height);
				data.put("is_silhouette", false);
				data.put("url", graphUrl() + "/" + user.id + "/picture?width=" + width + "&height=" + height);
				data.put("width", width);
				break;
			default:
				// a field this stand-in does not keep, such as one the user granted no permission for
				break;
			}
		}
		return me;
	}

	private static void putIfGiven(ObjectNode node, String name, String value) {
		if (value != null) {
			node.put(name, value);
		}
	}

	/**
	 * A plain square of a colour taken from the user id.
	 */
	static byte[] picture(String id, int width, int height) throws IOException {
		BufferedImage image = new BufferedImage(width, height, BufferedImage.TYPE_INT_RGB);
		int rgb = new Color(id.hashCode()).getRGB();
		for (int y = 0; y < height; y++) {
			for (int x = 0; x < width; x++) {
				image.setRGB(x, y, rgb);
			}
		}
		ByteArrayOutputStream png = new ByteArrayOutputStream();
		ImageIO.write(image, "png", png);
		return png.toByteArray();
	}

	/**
	 * Graph's error answer: 400 {"error":{"message","type","code"}}.
	 */
	private static void sendError(HttpExchange exchange, int code, String type, String message) throws IOException {
		ObjectNode answer = Json.MAPPER.createObjectNode();
		ObjectNode error = answer.putObject("error");
		error.put("message", message);
		error.put("type", type);
		error.put("code", code);
		PlainHttp.sendJson(exchange, 400, answer);
	}
}
