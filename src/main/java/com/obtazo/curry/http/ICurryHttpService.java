/*
 * Blocking HTTP GET and POST that take query parameters and headers, return a CurryHttpResult, and
 * may throw IOException.
 */
package com.obtazo.curry.http;

import java.io.IOException;
import java.util.List;
import java.util.Map;

import org.apache.http.NameValuePair;

public interface ICurryHttpService {

    CurryHttpResult get(String url, List<? extends NameValuePair> params, Map<String, String> requestHeaders) throws IOException;

    CurryHttpResult post(String url, List<? extends NameValuePair> params, Map<String, String> headers) throws IOException;
}
