package com.obtazo.volley.request;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.Map;

/**
 * Composes prefix + path, and for GET adds the params as the query string, e.g.
 * "https://host/rpc-api/accountService/find?a=1&q=x+y". Other methods send their params in the body,
 * so their URL carries none. Subclasses only supply the prefix.
 */
public abstract class UrlPrefixComposer implements UrlComposer {

	protected abstract String createUrlPrefix(RequestInfo requestInfo);

	@Override
	public String compose(RequestInfo requestInfo) {
		StringBuilder url = new StringBuilder(createUrlPrefix(requestInfo));
		url.append(requestInfo.getPath());
		Map<String, String> params = requestInfo.getParams();
		if (requestInfo.isHttpGet() && !params.isEmpty()) {
			// Keys and values are form-encoded in UTF-8, in the map's order (sorted by key).
			char separator = '?';
			for (Map.Entry<String, String> param : params.entrySet()) {
				url.append(separator).append(encode(param.getKey())).append('=').append(encode(param.getValue()));
				separator = '&';
			}
		}
		return url.toString();
	}

	private static String encode(String text) {
		try {
			return URLEncoder.encode(text, "UTF-8");
		} catch (UnsupportedEncodingException e) {
			throw new RuntimeException("unexpected", e);
		}
	}
}
