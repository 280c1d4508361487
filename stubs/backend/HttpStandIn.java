package backend;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Part of the stand-ins beside the backend (see Backend): the small HTTP server that each stand-in for
 * an outside service (FacebookGraph, TwitterApi, BitlyApi, YoutubeDataApi) answers on. A failure of
 * the stand-in itself answers 500 with the exception as text.
 */
abstract class HttpStandIn {

	private final HttpServer httpServer;
	private final ExecutorService executor = Executors.newCachedThreadPool();

	HttpStandIn(InetSocketAddress address) throws IOException {
		httpServer = HttpServer.create(address, 0);
		httpServer.setExecutor(executor);
		httpServer.createContext("/", exchange -> {
			try {
				handle(exchange);
			} catch (Exception e) {
				PlainHttp.sendFailure(exchange, e);
			}
		});
	}

	/**
	 * e.g. "http://127.0.0.1:4784"
	 */
	final String baseUrl() {
		InetSocketAddress address = httpServer.getAddress();
		return "http://" + address.getAddress().getHostAddress() + ":" + address.getPort();
	}

	void start() {
		httpServer.start();
	}

	void stop() {
		httpServer.stop(0);
		executor.shutdownNow();
	}

	abstract void handle(HttpExchange exchange) throws Exception;
}
