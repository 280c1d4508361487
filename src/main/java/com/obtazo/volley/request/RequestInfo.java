/*
 * A read-only view of a pending request's host, port, path, params, headers, method and cache and
 * scheme flags, handed to a UrlComposer to build the request URL.
 */
package com.obtazo.volley.request;

import com.android.volley.Request;

import java.util.Map;

public interface RequestInfo {
	public String getHeader(String key);

	public String getHost();

	public String getParam(String key);

	public Map<String, String> getParams();

	public String getPath();

	public Integer getPort();

	public Request.Priority getPriority();

	public boolean isAllowCache();

	public boolean isAllowStaleIfError();

	public boolean isHttpGet();

	public boolean isHttpPost();

	public boolean isJsonBody();

	public boolean isRequireSecure();
}
