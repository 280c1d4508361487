package backend;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.Proxy;
import java.net.URL;
import java.net.URLConnection;
import java.net.URLStreamHandler;
import java.util.List;
import java.util.Map;

/**
 * Part of the stand-in for Facebook's Graph API (see FacebookGraph): the joint that sends the
 * Facebook SDK's Graph requests to it. The SDK builds its Graph URLs as "https://graph." +
 * FacebookSdk.getFacebookDomain(), so only the domain can be set, and on a JVM its GET requests
 * fail before they connect (it sets chunked streaming mode on a request without a body, which the
 * JDK's HttpURLConnection refuses). So the redirect sits in java.net: a URL stream handler for
 * "https" that opens URLs of the host graph.facebook.com as plain HTTP requests to the URL in the
 * system property curry.facebook.graphUrl (same path and query), and every other https URL as the
 * JDK does. The handler is installed once per JVM (URL.setURLStreamHandlerFactory) and reads the
 * property on each request, so a handler installed from another class loader (another Robolectric
 * sandbox) follows it too.
 */
final class FacebookSdkRedirect {

	static final String GRAPH_URL_PROPERTY = "curry.facebook.graphUrl";
	private static final String GRAPH_HOST = "graph.facebook.com";

	/**
	 * Points the Graph host at graphUrl (e.g. "http://127.0.0.1:4783") and installs the handler if
	 * this JVM has none yet. Throws IllegalStateException when another URL stream handler factory
	 * is installed, which would keep the SDK on the real host.
	 */
	static synchronized void redirectTo(String graphUrl) throws IOException {
		System.setProperty(GRAPH_URL_PROPERTY, graphUrl);
		URL probe = new URL("https://" + GRAPH_HOST + "/me");
		if (!isRedirected(probe.openConnection())) {
			// an https URL made before the factory keeps the JDK's own handler
			URL jdkHttps = new URL("https://" + GRAPH_HOST + "/");
			try {
				URL.setURLStreamHandlerFactory(protocol -> "https".equals(protocol) ? new Handler(jdkHttps) : null);
			} catch (Error e) {
				throw new IllegalStateException("another URLStreamHandlerFactory is installed in this JVM", e);
			}
		}
	}

	/**
	 * By class name, because a handler installed from another class loader makes instances of
	 * that loader's class.
	 */
	private static boolean isRedirected(URLConnection connection) {
		return connection.getClass().getName().equals(RedirectedConnection.class.getName());
	}

	private static final class Handler extends URLStreamHandler {

		private final URL jdkHttps;

		Handler(URL jdkHttps) {
			this.jdkHttps = jdkHttps;
		}

		@Override
		protected URLConnection openConnection(URL url) throws IOException {
			return openConnection(url, null);
		}

		@Override
		protected URLConnection openConnection(URL url, Proxy proxy) throws IOException {
			String graphUrl = System.getProperty(GRAPH_URL_PROPERTY);
			if (graphUrl != null && GRAPH_HOST.equalsIgnoreCase(url.getHost())) {
				return new RedirectedConnection(url, new URL(graphUrl + url.getFile()));
			}
			// a URL made in the context of an https URL of the same protocol takes that URL's handler
			URL jdkUrl = new URL(jdkHttps, url.toExternalForm());
			return proxy == null ? jdkUrl.openConnection() : jdkUrl.openConnection(proxy);
		}

		@Override
		protected int getDefaultPort() {
			return 443;
		}
	}

	/**
	 * An https connection whose request goes, on connect, to target over the JDK's HTTP client
	 * with the method, headers, body and timeouts set on it; the streaming mode is left out.
	 */
	private static final class RedirectedConnection extends HttpURLConnection {

		private final URL target;
		private HttpURLConnection delegate;

		RedirectedConnection(URL url, URL target) {
			super(url);
			this.target = target;
		}

		@Override
		public synchronized void connect() throws IOException {
			if (delegate != null) {
				return;
			}
			HttpURLConnection connection = (HttpURLConnection) target.openConnection();
			connection.setRequestMethod(getRequestMethod());
			connection.setDoOutput(getDoOutput());
			connection.setInstanceFollowRedirects(getInstanceFollowRedirects());
			connection.setConnectTimeout(getConnectTimeout());
			connection.setReadTimeout(getReadTimeout());
			connection.setUseCaches(false);
			for (Map.Entry<String, List<String>> header : getRequestProperties().entrySet()) {
				for (String value : header.getValue()) {
					connection.addRequestProperty(header.getKey(), value);
				}
			}
			delegate = connection;
			connected = true;
		}

		@Override
		public OutputStream getOutputStream() throws IOException {
			connect();
			return delegate.getOutputStream();
		}

		@Override
		public InputStream getInputStream() throws IOException {
			connect();
			return delegate.getInputStream();
		}

		@Override
		public InputStream getErrorStream() {
			return delegate == null ? null : delegate.getErrorStream();
		}

		@Override
		public int getResponseCode() throws IOException {
			connect();
			return delegate.getResponseCode();
		}

		@Override
		public String getResponseMessage() throws IOException {
			connect();
			return delegate.getResponseMessage();
		}

		@Override
		public String getHeaderField(String name) {
			return connectQuietly() ? delegate.getHeaderField(name) : null;
		}

		@Override
		public String getHeaderField(int n) {
			return connectQuietly() ? delegate.getHeaderField(n) : null;
		}

		@Override
		public String getHeaderFieldKey(int n) {
			return connectQuietly() ? delegate.getHeaderFieldKey(n) : null;
		}

		@Override
		public Map<String, List<String>> getHeaderFields() {
			return connectQuietly() ? delegate.getHeaderFields() : super.getHeaderFields();
		}

		@Override
		public void disconnect() {
			if (delegate != null) {
				delegate.disconnect();
			}
		}

		@Override
		public boolean usingProxy() {
			return false;
		}

		/**
		 * Header getters cannot throw: false when the request failed, as the JDK gives null then.
		 */
		private boolean connectQuietly() {
			try {
				connect();
				delegate.getResponseCode();
				return true;
			} catch (IOException e) {
				return false;
			}
		}
	}
}
