package backend;

import com.fasterxml.jackson.databind.node.ObjectNode;
import com.sun.net.httpserver.HttpExchange;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.URI;
import java.net.URISyntaxException;
import java.security.SecureRandom;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Stand-in for bit.ly, which the app's util.BitlyService calls: the v3 shorten API, GET
 * "/v3/shorten?login=&apiKey=&longUrl=&format=json", answers {"status_code":200,"status_txt":"OK",
 * "data":{"url","hash","global_hash","long_url","new_hash"}} with a short URL on this server, the same
 * one each time for the same long URL; a GET of the short URL ("http://host:port/<hash>") redirects
 * (301) to the long URL. A missing or non-absolute longUrl answers bit.ly's error body (status_code
 * 500, "MISSING_ARG_URI" or "INVALID_URI") with HTTP 200, as bit.ly does.
 * <p>
 * Pointing the app at it: the system property curry.bitly.apiUrl = apiUrl() (read by BitlyService).
 */
public final class BitlyApi extends HttpStandIn {

	public static final String API_URL_PROPERTY = "curry.bitly.apiUrl";

	private static final String HASH_CHARACTERS = "0123456789abcdefghijklmnopqrstuvwxyzABCDEFGHIJKLMNOPQRSTUVWXYZ";
	private static final int HASH_LENGTH = 7;

	private final SecureRandom random = new SecureRandom();
	private final Map<String, String> longUrlsByHash = new ConcurrentHashMap<String, String>();
	private final Map<String, String> hashesByLongUrl = new ConcurrentHashMap<String, String>();

	BitlyApi(InetSocketAddress address) throws IOException {
		super(address);
	}

	/**
	 * e.g. "http://127.0.0.1:4784", the value for the system property curry.bitly.apiUrl; short
	 * URLs start with it too.
	 */
	public String apiUrl() {
		return baseUrl();
	}

	@Override
	void handle(HttpExchange exchange) throws Exception {
		String path = exchange.getRequestURI().getPath();
		if (path.equals("/v3/shorten")) {
			PlainHttp.sendJson(exchange, 200, shorten(PlainHttp.query(exchange).get("longUrl")));
		} else if (longUrlsByHash.containsKey(path.substring(1))) {
			PlainHttp.redirect(exchange, 301, longUrlsByHash.get(path.substring(1)));
		} else {
			PlainHttp.sendText(exchange, 404, "text/plain", "Not found");
		}
	}

	private ObjectNode shorten(String longUrl) {
		ObjectNode answer = Json.MAPPER.createObjectNode();
		if (longUrl == null || longUrl.isEmpty()) {
			return error(answer, "MISSING_ARG_URI");
		}
		if (!isAbsolute(longUrl)) {
			return error(answer, "INVALID_URI");
		}
		boolean newHash;
		String hash;
		synchronized (this) {
			hash = hashesByLongUrl.get(longUrl);
			newHash = hash == null;
			if (newHash) {
				do {
					StringBuilder chars = new StringBuilder();
					for (int i = 0; i < HASH_LENGTH; i++) {
						chars.append(HASH_CHARACTERS.charAt(random.nextInt(HASH_CHARACTERS.length())));
					}
					hash = chars.toString();
				} while (longUrlsByHash.containsKey(hash));
				longUrlsByHash.put(hash, longUrl);
				hashesByLongUrl.put(longUrl, hash);
			}
		}
		answer.put("status_code", 200);
		answer.put("status_txt", "OK");
		ObjectNode data = answer.putObject("data");
		data.put("url", apiUrl() + "/" + hash);
		data.put("hash", hash);
		data.put("global_hash", hash);
		data.put("long_url", longUrl);
		data.put("new_hash", newHash ? 1 : 0);
		return answer;
	}

	private static boolean isAbsolute(String url) {
		try {
			return new URI(url).isAbsolute();
		} catch (URISyntaxException e) {
			return false;
		}
	}

	private static ObjectNode error(ObjectNode answer, String statusText) {
		answer.put("status_code", 500);
		answer.put("status_txt", statusText);
		answer.putArray("data");
		return answer;
	}
}
