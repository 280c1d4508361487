package backend;

import com.fasterxml.jackson.databind.JsonNode;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.function.Function;

/**
 * Part of the stand-in for the app's backend (see Backend): the RPC-REST server. Requests go to
 * "<prefix>/<service>/<method>", where the prefix is "http://host:port/rpc-api"; each path has the
 * handler registered for it. Answers are JSON with no cache headers; errors map as in SERVER.md
 * §1.4: RpcError gives its status (400 domain exception, 401), an unknown path 404, any other
 * failure 500.
 */
public final class RpcServer {

	static final String CONTEXT = "/rpc-api";
	static final String ACCESS_TOKEN_HEADER = "X-CURRY-RPC-ACCESS-TOKEN";

	private final HttpServer httpServer;
	private final ExecutorService executor = Executors.newCachedThreadPool();
	private final Map<String, RpcHandler> handlers = new ConcurrentHashMap<String, RpcHandler>();
	private final Function<String, String> uidOfToken;

	RpcServer(InetSocketAddress address, Function<String, String> uidOfToken) throws IOException {
		this.uidOfToken = uidOfToken;
		httpServer = HttpServer.create(address, 0);
		httpServer.setExecutor(executor);
		httpServer.createContext(CONTEXT + "/", this::handle);
	}

	/**
	 * path is "/<service>/<method>", as the app's withPath gives it.
	 */
	public void register(String path, RpcHandler handler) {
		handlers.put(path, handler);
	}

	/**
	 * e.g. "http://127.0.0.1:4780/rpc-api"
	 */
	public String urlPrefix() {
		InetSocketAddress address = httpServer.getAddress();
		return "http://" + address.getAddress().getHostAddress() + ":" + address.getPort() + CONTEXT;
	}

	void start() {
		httpServer.start();
	}

	void stop() {
		httpServer.stop(0);
		executor.shutdownNow();
	}

	private void handle(HttpExchange exchange) throws IOException {
		String path = exchange.getRequestURI().getPath().substring(CONTEXT.length());
		try {
			RpcHandler handler = handlers.get(path);
			if (handler == null) {
				throw RpcError.notFound(path);
			}
			Object result = handler.handle(parse(exchange, path));
			byte[] body = result == null ? new byte[0] : Json.MAPPER.writeValueAsBytes(result);
			send(exchange, 200, "application/json", body);
		} catch (RpcError e) {
			send(exchange, e.status, e.contentType, e.body.getBytes(StandardCharsets.UTF_8));
		} catch (Exception e) {
			e.printStackTrace();
			send(exchange, 500, "text/plain; charset=UTF-8", String.valueOf(e).getBytes(StandardCharsets.UTF_8));
		}
	}

	private RpcCall parse(HttpExchange exchange, String path) throws IOException {
		Map<String, String> params = new HashMap<String, String>();
		addForm(exchange.getRequestURI().getRawQuery(), params);
		byte[] body = exchange.getRequestBody().readAllBytes();
		String contentType = exchange.getRequestHeaders().getFirst("Content-Type");
		JsonNode json = null;
		if (contentType != null && contentType.startsWith("application/x-www-form-urlencoded")) {
			addForm(new String(body, StandardCharsets.UTF_8), params);
		} else if (contentType != null && contentType.startsWith("application/json") && body.length > 0) {
			json = Json.MAPPER.readTree(body);
		}
		String token = exchange.getRequestHeaders().getFirst(ACCESS_TOKEN_HEADER);
		return new RpcCall(path, params, json, token, uidOfToken);
	}

	/**
	 * Adds the pairs of "k=v&k2=v2" (URL-encoded, UTF-8).
	 */
	private static void addForm(String form, Map<String, String> params) {
		if (form == null || form.isEmpty()) {
			return;
		}
		for (String pair : form.split("&")) {
			int eq = pair.indexOf('=');
			String name = eq < 0 ? pair : pair.substring(0, eq);
			String value = eq < 0 ? "" : pair.substring(eq + 1);
			params.put(URLDecoder.decode(name, StandardCharsets.UTF_8), URLDecoder.decode(value, StandardCharsets.UTF_8));
		}
	}

	private static void send(HttpExchange exchange, int status, String contentType, byte[] body) throws IOException {
		exchange.getResponseHeaders().set("Content-Type", contentType);
		exchange.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
		if (body.length > 0) {
			try (OutputStream out = exchange.getResponseBody()) {
				out.write(body);
			}
		}
		exchange.close();
	}
}
