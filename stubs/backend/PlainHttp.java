package backend;

import com.fasterxml.jackson.core.JsonProcessingException;
import com.sun.net.httpserver.HttpExchange;

import java.io.IOException;
import java.io.OutputStream;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;

/**
 * Part of the stand-ins beside the backend (see Backend): reading and answering the requests of the
 * small HTTP servers that stand in for outside services (FacebookGraph, TwitterApi, BitlyApi,
 * YoutubeDataApi).
 */
final class PlainHttp {

	/**
	 * The pairs of "k=v&k2=v2" (URL-encoded, UTF-8); null or "" gives none.
	 */
	static Map<String, String> form(String form) {
		Map<String, String> params = new HashMap<String, String>();
		if (form != null && !form.isEmpty()) {
			for (String pair : form.split("&")) {
				int eq = pair.indexOf('=');
				String name = eq < 0 ? pair : pair.substring(0, eq);
				String value = eq < 0 ? "" : pair.substring(eq + 1);
				params.put(URLDecoder.decode(name, StandardCharsets.UTF_8), URLDecoder.decode(value, StandardCharsets.UTF_8));
			}
		}
		return params;
	}

	static Map<String, String> query(HttpExchange exchange) {
		return form(exchange.getRequestURI().getRawQuery());
	}

	static void sendJson(HttpExchange exchange, int status, Object body) throws IOException {
		send(exchange, status, "application/json; charset=UTF-8", json(body));
	}

	static void sendText(HttpExchange exchange, int status, String contentType, String body) throws IOException {
		send(exchange, status, contentType + "; charset=UTF-8", body.getBytes(StandardCharsets.UTF_8));
	}

	static void send(HttpExchange exchange, int status, String contentType, byte[] body) throws IOException {
		exchange.getResponseHeaders().set("Content-Type", contentType);
		exchange.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
		if (body.length > 0) {
			try (OutputStream out = exchange.getResponseBody()) {
				out.write(body);
			}
		}
		exchange.close();
	}

	/**
	 * A redirect to location with an empty body.
	 */
	static void redirect(HttpExchange exchange, int status, String location) throws IOException {
		exchange.getResponseHeaders().set("Location", location);
		exchange.sendResponseHeaders(status, -1);
		exchange.close();
	}

	/**
	 * The answer to a failure of the stand-in itself: 500 with the exception as text.
	 */
	static void sendFailure(HttpExchange exchange, Exception e) throws IOException {
		e.printStackTrace();
		sendText(exchange, 500, "text/plain", String.valueOf(e));
	}

	private static byte[] json(Object body) throws JsonProcessingException {
		return Json.MAPPER.writeValueAsBytes(body);
	}

	private PlainHttp() {
	}
}
