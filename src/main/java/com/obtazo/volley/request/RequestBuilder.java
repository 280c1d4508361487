/*
 * Collects HTTP request settings through chained with* calls and turns them into a Volley request
 * whose response body is decoded from JSON or mapped from raw bytes. Each build overload composes
 * the URL at once: a RequestInfoImpl view of the builder goes to the configured UrlComposer or to
 * DefaultUrlComposer, and the result is passed to a new JacksonRequest. The built request is an
 * inner object that reads the builder's headers, params, JSON body, cookie handler, priority and
 * cache flags only when Volley asks for them. Changing the builder after build therefore alters
 * requests already built, except for their URL and retry policy.
 */
package com.obtazo.volley.request;

import android.text.TextUtils;

import com.android.volley.AuthFailureError;
import com.android.volley.Cache;
import com.android.volley.NetworkResponse;
import com.android.volley.ParseError;
import com.android.volley.Request.Method;
import com.android.volley.Request.Priority;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.RetryPolicy;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.HttpHeaderParser;
import com.fasterxml.jackson.core.type.TypeReference;
import com.obtazo.curry.client.mapper.ResultMapper;
import com.obtazo.curry.json.SimpleJsonMapper;
import com.obtazo.curry.util.Logger;
import com.obtazo.future.Futures;
import com.obtazo.future.IFuture;

import java.io.IOException;
import java.lang.reflect.Array;
import java.net.CookieHandler;
import java.net.URI;
import java.net.URISyntaxException;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Map.Entry;
import java.util.TreeMap;
import java.util.concurrent.Future;

/**
 * request builder</br>
 * 1/ to avoid json result not exist cause decode to null</br>
 * 2/ url component and compose strategy
 */
public class RequestBuilder {
	private static final Logger logger = Logger.getInstance(RequestBuilder.class);

	/**
	 * Null until the first header is added; each send copies it into a fresh map, so restored
	 * cookies never end up here.
	 */
	private Map<String, String> headers;
	/**
	 * A TreeMap once created, so keys stay sorted; values are already joined strings, and they go
	 * out as form params only for POST.
	 */
	private Map<String, String> params;
	/**
	 * Null means no port is appended to the URL.
	 */
	private Integer port;
	private String host;
	private int method = Method.GET;
	/**
	 * Stays empty or starts with a slash, as withPath enforces.
	 */
	private String path = "";
	private Priority priority = Priority.NORMAL;
	private boolean allowCache;
	/**
	 * Needs GET with caching on, which is checked when a request is built, and only requestAsync
	 * accepts it.
	 */
	private boolean allowStaleIfError;
	private Object jsonBody;
	/**
	 * Null means the scheme is derived from the method and cache flag; see isRequireSecure.
	 */
	private Boolean requireSecure;
	/**
	 * Null keeps the request's own default retry policy.
	 */
	private RetryPolicy retryPolicy;
	private final RequestQueue requestQueue;
	private CookieHandler cookieHandler;
	/**
	 * Null selects DefaultUrlComposer.
	 */
	private UrlComposer urlComposer;

	/**
	 * Asks the cookie handler which headers to send for this URL and writes the first value of
	 * each non-empty header into the given map, replacing any header of the same name. URI and I/O
	 * failures are swallowed, so the request then goes out without cookies.
	 */
	private void restoreCookieIfNeeded(String url,
	                                   Map<String, String> targetRequestHeader) {
		if (cookieHandler != null) {
			try {
				Map<String, List<String>> cookies = cookieHandler.get(new URI(url),
						Collections.<String, List<String>>emptyMap());
				for (Entry<String, List<String>> cookie : cookies.entrySet()) {

					if (cookie.getValue() == null || cookie.getValue().isEmpty()) {
						continue;
					}

					targetRequestHeader.put(cookie.getKey(), cookie.getValue().get(0));
				}
			} catch (IOException | URISyntaxException ignore) {
			}
		}
	}

	/**
	 * The cookie handler takes a list per header name while Volley's response map holds one value
	 * per name, so each value is wrapped in a one-element list. Failures are swallowed so that
	 * response parsing still goes on.
	 */
	private void storeCookieIfNeeded(final String url,
	                                 Map<String, String> responseHeaders) {
		if (cookieHandler == null || responseHeaders == null) {
			return;
		}

		Map<String, List<String>> headersMap = new HashMap<String, List<String>>();
		for (Entry<String, String> header : responseHeaders.entrySet()) {
			headersMap.put(header.getKey(), Collections.singletonList(header
					.getValue()));
		}

		try {
			cookieHandler.put(new URI(url), headersMap);
		} catch (IOException | URISyntaxException ignore) {
		}
	}

	/**
	 * The default cache flag holds until withHttpGetAllowCache or withHttpGetNoCache replaces it.
	 */
	public RequestBuilder(RequestQueue requestQueue, boolean defaultHttpAllowCache) {
		this.requestQueue = requestQueue;
		this.allowCache = defaultHttpAllowCache;
	}

	public <T> Requestable<T> build(Class<T> returnTypeClass) {
		return build(returnTypeClass, null);
	}

	/**
	 * nullReturnValue is what the request yields when the response body is missing or empty.
	 */
	public <T> Requestable<T> build(Class<T> returnTypeClass, T nullReturnValue) {
		// Each overload sets exactly one decoding input and leaves the others null, and the URL is
		// composed here, so later host or path changes do not reach this request.
		return new JacksonRequest<T>(method, buildFullUrl(), nullReturnValue, null, returnTypeClass, null, retryPolicy,
				(ByteMapper<T>) null);
	}

	public <T> Requestable<T> build(ResultMapper<T> returnTypeMapper, T nullReturnValue) {
		return new JacksonRequest<T>(method, buildFullUrl(), nullReturnValue, null, null, returnTypeMapper, retryPolicy,
				(ByteMapper<T>) null);
	}

	public <T> Requestable<T> build(ResultMapper<T> returnTypeMapper) {
		return new JacksonRequest<T>(method, buildFullUrl(), null, null, null, returnTypeMapper, retryPolicy,
				(ByteMapper<T>) null);
	}

	/**
	 * A byte mapper receives the raw body with no JSON parsing.
	 */
	public <T> Requestable<T> build(ByteMapper<T> returnTypeMapper, T nullReturnValue) {
		return new JacksonRequest<T>(method, buildFullUrl(), nullReturnValue, null, null, null, retryPolicy,
				returnTypeMapper);
	}

	public <T> Requestable<T> build(ByteMapper<T> returnTypeMapper) {
		return new JacksonRequest<T>(method, buildFullUrl(), null, null, null, null, retryPolicy, returnTypeMapper);
	}

	public <T> Requestable<T> build(
			TypeReference<T> returnTypeReference) {
		return build(returnTypeReference, null);
	}

	public <T> Requestable<T> build(
			TypeReference<T> returnTypeReference, T nullReturnValue) {
		return new JacksonRequest<T>(method, buildFullUrl(), nullReturnValue, returnTypeReference, null, null,
				retryPolicy, (ByteMapper<T>) null);
	}

	/**
	 * Creating RequestInfoImpl checks the path and body rules first, so a bad configuration fails
	 * at build time rather than at send time.
	 */
	private String buildFullUrl() {
		RequestInfoImpl requestInfo = new RequestInfoImpl();
		if (urlComposer == null) {
			return new DefaultUrlComposer().compose(requestInfo);
		}
		return urlComposer.compose(requestInfo);
	}

	public RequestBuilder withAddHeader(String headerName, String headerValue) {
		if (headers == null) {
			headers = new HashMap<String, String>();
		}
		headers.put(headerName, headerValue);
		return this;
	}

	public RequestBuilder withCookieHandler(CookieHandler cookieHandler) {
		this.cookieHandler = cookieHandler;
		return this;
	}

	public RequestBuilder withAddHeaders(Map<String, String> headers) {
		if (this.headers == null) {
			this.headers = new HashMap<String, String>();
		}
		this.headers.putAll(headers);
		return this;
	}

	/**
	 * A null value removes the key. Iterables and arrays are joined with commas, so a List of
	 * "a","b" gives "a,b" and an int[] of 1,2 gives "1,2"; any other value uses toString.
	 */
	public RequestBuilder withAddParam(String param, Object value) {
		if (params == null) {
			params = new TreeMap<String, String>();
		}
		if (value == null) {
			params.remove(param);
		} else if (value instanceof Iterable) {
			params.put(param, TextUtils.join(",", (Iterable) value));
		} else if (value.getClass().isArray()) {
			params.put(param, TextUtils.join(",", toObjectArray(value)));
		} else {
			params.put(param, value.toString());
		}

		return this;
	}

	/**
	 * Reflection also reads primitive arrays, boxing each element, which TextUtils.join needs as
	 * Object[].
	 */
	private static Object[] toObjectArray(Object array) {
		Object[] result = new Object[Array.getLength(array)];
		for (int i = 0; i < result.length; i++) {
			result[i] = Array.get(array, i);
		}
		return result;
	}

	/**
	 * Entries from the given map overwrite existing keys, and their values are stored as given,
	 * without joining.
	 */
	public RequestBuilder withAddParams(Map<String, String> params) {
		if (this.params == null) {
			this.params = new TreeMap<String, String>();
		}
		this.params.putAll(params);
		return this;
	}

	public RequestBuilder withHost(String host) {
		this.host = host;
		return this;
	}

	/**
	 * Both GET setters set the method and the cache flag together, replacing the constructor
	 * default.
	 */
	public RequestBuilder withHttpGetAllowCache() {
		this.method = Method.GET;
		this.allowCache = true;
		return this;
	}

	public RequestBuilder withHttpGetNoCache() {
		this.method = Method.GET;
		this.allowCache = false;
		return this;
	}

	/**
	 * Leaves allowCache as it is; cache entries are still parsed only for GET responses.
	 */
	public RequestBuilder withHttpPost() {
		this.method = Method.POST;
		return this;
	}

	public RequestBuilder withAllowStaleIfError() {
		this.allowStaleIfError = true;
		return this;
	}

	public RequestBuilder withJsonBody(Object dto) {
		this.jsonBody = dto;
		return this;
	}

	public RequestBuilder withPath(String pathStartWithSlash) {
		// path must be empty or start with a slash
		if (pathStartWithSlash.length() > 0 && !pathStartWithSlash.startsWith("/")) {
			throw new IllegalArgumentException("path must start with slash '/' - " + pathStartWithSlash);
		}
		this.path = pathStartWithSlash;
		return this;
	}

	public RequestBuilder withPort(int port) {
		this.port = port;
		return this;
	}

	public RequestBuilder withPriority(Priority priority) {
		this.priority = priority;
		return this;
	}

	public RequestBuilder withRetryPolicy(RetryPolicy retryPolicy) {
		this.retryPolicy = retryPolicy;
		return this;
	}

	/**
	 * Overrides the scheme choice that isRequireSecure would otherwise derive.
	 */
	public RequestBuilder withRequireSecure(boolean requireSecure) {
		this.requireSecure = Boolean.valueOf(requireSecure);
		return this;
	}

	public RequestBuilder withUrlComposer(UrlComposer urlComposer) {
		this.urlComposer = urlComposer;
		return this;
	}

	/**
	 * A read-only live view of the builder's fields for a UrlComposer, holding no copies; its
	 * constructor rejects a null path and a JSON body on any method other than POST.
	 */
	private class RequestInfoImpl implements RequestInfo {

		@SuppressWarnings("null")
		public RequestInfoImpl() {
			if (path == null) {
				throw new NullPointerException("path should not be null");
			}
			if (jsonBody != null && method != Method.POST) {
				throw new IllegalArgumentException("jsonBody must use Method.POST");
			}
		}

		@Override
		public String getHeader(String key) {
			return headers == null ? null : headers.get(key);
		}

		@Override
		public String getHost() {
			return host;
		}

		@Override
		public String getParam(String key) {
			return params == null ? null : params.get(key);
		}

		@Override
		public Map<String, String> getParams() {
			// Wrapped read-only, so a composer cannot change the builder's params.
			return params == null ? Collections.<String, String>emptyMap() : Collections.unmodifiableMap(params);
		}

		@Override
		public String getPath() {
			return path;
		}

		@Override
		public Integer getPort() {
			return port;
		}

		@Override
		public Priority getPriority() {
			return priority;
		}

		@Override
		public boolean isAllowCache() {
			return allowCache;
		}

		@Override
		public boolean isAllowStaleIfError() {
			return allowStaleIfError;
		}

		@Override
		public boolean isHttpGet() {
			return method == Method.GET;
		}

		@Override
		public boolean isHttpPost() {
			return method == Method.POST;
		}

		@Override
		public boolean isJsonBody() {
			return jsonBody != null;
		}

		/**
		 * An explicit withRequireSecure choice wins. Otherwise a cacheable GET uses plain HTTP and
		 * everything else uses HTTPS: a default GET with caching gives false, and a POST gives
		 * true.
		 */
		@Override
		public boolean isRequireSecure() {
			boolean bRequireSecure = true;
			if (requireSecure != null) {
				bRequireSecure = requireSecure.booleanValue();
			} else if (isHttpGet() && allowCache) {
				bRequireSecure = false;
			}
			return bRequireSecure;
		}

	}

	/**
	 * The URL and retry policy are fixed at construction, and checkConfig throws there if
	 * stale-if-error is set without a cacheable GET.
	 */
	class JacksonRequest<T> extends CompletableRequest<T> implements Requestable<T> {
		private final T nullReturnValue;
		private final TypeReference<T> typeReference;
		private final Class<T> typeClass;
		private final ResultMapper<T> resultMapper;
		private final ByteMapper<T> byteMapper;

		public JacksonRequest(int method, String url,
		                      T nullReturnValue,
		                      TypeReference<T> typeReference,
		                      Class<T> typeClass,
		                      ResultMapper<T> resultMapper,
		                      RetryPolicy retryPolicy,
		                      ByteMapper<T> byteMapper) {
			super(method, url);

			checkConfig(method);

			this.nullReturnValue = nullReturnValue;
			this.typeReference = typeReference;
			this.typeClass = typeClass;
			this.resultMapper = resultMapper;
			this.byteMapper = byteMapper;
			if (retryPolicy != null) {
				setRetryPolicy(retryPolicy);
			}
		}

		private void checkConfig(int method) {
			if (allowStaleIfError) {
				if (method != Method.GET) {
					throw new IllegalStateException("allowStaleIfError only work in http GET");
				}
				if (!allowCache) {
					throw new IllegalStateException("allowStaleIfError only work with allow cache enabled");
				}
			}
		}

		/**
		 * JSON I/O failures become a ParseError, which parseNetworkResponse turns into an error
		 * response.
		 */
		private T decodeNetworkResponseToJson(NetworkResponse response) throws ParseError {
			try {
				return decodeResponseDataToJson(response.data);
			} catch (IOException e) {
				logger.debug("decode json rpc response error", e);
				throw new ParseError(response);
			}
		}

		/**
		 * Tries the type reference, then the class, then the result mapper applied to the body
		 * read as a plain Object, then the byte mapper. Each build overload sets only one of
		 * these, and if none is set this throws IllegalStateException.
		 */
		private T decodeResponseDataToJson(byte[] data) throws IOException {
			T decodeResult;
			if (typeReference != null) {
				decodeResult = SimpleJsonMapper.getInstance().readValue(data, typeReference);
			} else if (typeClass != null) {
				decodeResult = SimpleJsonMapper.getInstance().readValue(data, typeClass);
			} else if (resultMapper != null) {
				decodeResult = resultMapper.map(SimpleJsonMapper.getInstance().readValue(data, Object.class));
			} else if (byteMapper != null) {
				decodeResult = byteMapper.map(data);
			} else {
				throw new IllegalStateException();
			}
			return decodeResult;
		}

		/**
		 * For POST, a JSON body replaces Volley's form-encoded params body.
		 */
		@Override
		public byte[] getBody() throws AuthFailureError {
			if (isPostJsonBody()) {
				return SimpleJsonMapper.getInstance().writeValueAsBytes(jsonBody);
			}
			return super.getBody();
		}

		@Override
		public String getBodyContentType() {
			if (isPostJsonBody()) {
				return "application/json";
			}
			return super.getBodyContentType();
		}

		/**
		 * Returns Volley's default headers only when there are neither builder headers nor a
		 * cookie handler.
		 */
		@Override
		public Map<String, String> getHeaders() throws AuthFailureError {
			Map<String, String> returnHeader = null;
			if (headers != null) {
				returnHeader = new HashMap<String, String>();
				returnHeader.putAll(headers);
			}

			if (cookieHandler != null) {
				if (returnHeader == null) {
					returnHeader = new HashMap<String, String>();
				}
				restoreCookieIfNeeded(getUrl(), returnHeader);
			}
			return returnHeader == null ? super.getHeaders() : returnHeader;
		}

		/**
		 * Other methods get null, so Volley sends no form body for them.
		 */
		@Override
		protected Map<String, String> getParams() throws AuthFailureError {
			return method == Method.POST ? RequestBuilder.this.params : null;
		}

		@Override
		public Priority getPriority() {
			return priority == null ? super.getPriority() : priority;
		}

		private boolean isPostJsonBody() {
			return method == Method.POST && jsonBody != null;
		}

		/**
		 * Cookies are stored before decoding, so they are kept even when decoding fails. A Void
		 * class yields null with no cache entry, and an empty body yields nullReturnValue without
		 * decoding. A cache entry is parsed from the headers only for GET with caching on.
		 */
		@Override
		protected Response<T> parseNetworkResponse(NetworkResponse response) {
			Response<T> retValue;
			try {
				storeCookieIfNeeded(getUrl(), response.headers);
				if (typeClass == Void.class) {
					retValue = Response.success(null, null);
				} else {
					T decodeResult = nullReturnValue;
					if (response.data != null && response.data.length > 0) {
						decodeResult = decodeNetworkResponseToJson(response);
					}

					Cache.Entry cacheEntry = allowCache && method == Method.GET
							? HttpHeaderParser.parseCacheHeaders(response)
							: null;

					retValue = Response.success(decodeResult, cacheEntry);
				}
			} catch (ParseError ignore) {
				retValue = Response.error(ignore);
			}

			return retValue;
		}

		/**
		 * A synchronous call has no cache fallback, so stale-if-error setups are refused here.
		 */
		@Override
		public Future<T> request() {
			if (allowStaleIfError) {
				throw new IllegalStateException("staleIfError only support async request, migrate your api call");
			}
			return execute(requestQueue);
		}

		/**
		 * Looks up the cached entry under this URL and decodes its body; expiry is not checked. No
		 * entry, an empty body or a decoding failure returns the original network error instead.
		 */
		final IFuture<T> handelStaleIfError(VolleyError e) {
			IFuture<T> retValue = null;
			Cache cache = requestQueue.getCache();
			Cache.Entry entry = cache.get(getUrl());
			if (entry != null && entry.data != null && entry.data.length > 0) {
				try {
					retValue = Futures.value(decodeResponseDataToJson(entry.data));
				} catch (IOException ignore) {
					retValue = Futures.error(e);
				}
			} else {
				retValue = Futures.error(e);
			}
			return retValue;

		}

		@Override
		public IFuture<T> requestAsync() {
			if (allowStaleIfError) {
				// Maps VolleyError failures through the cache fallback; all other settings behave
				// as in the plain async call.
				return executeAsync(requestQueue).flatMapError(VolleyError.class,
						(e) -> handelStaleIfError(e));
			}
			return executeAsync(requestQueue);
		}

		@Override
		public void invalidateCache() {
			// Passing true expires the entry fully, so the next request for this URL goes to the
			// network.
			requestQueue.getCache().invalidate(getUrl(), true);

		}

	}

	private static class DefaultUrlComposer extends UrlPrefixComposer {

		@Override
		protected String createUrlPrefix(RequestInfo requestInfo) {
			if (TextUtils.isEmpty(requestInfo.getHost())) {
				throw new IllegalArgumentException("no host configured");
			}
			StringBuilder url = new StringBuilder();
			if (requestInfo.isRequireSecure()) {
				url.append("https://");
			} else {
				url.append("http://");
			}
			url.append(requestInfo.getHost());
			if (requestInfo.getPort() != null) {
				url.append(":").append(requestInfo.getPort());
			}
			return url.toString();
		}
	}

}
