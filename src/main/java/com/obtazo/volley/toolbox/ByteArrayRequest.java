/*
 * Fetches a url with GET and completes with the response body as raw bytes, without any decoding.
 */
package com.obtazo.volley.toolbox;

import com.android.volley.NetworkResponse;
import com.android.volley.Response;
import com.android.volley.toolbox.HttpHeaderParser;
import com.obtazo.volley.request.CompletableRequest;

/**
 * GET request whose result is the response body as it came.
 */
public class ByteArrayRequest extends CompletableRequest<byte[]> {

    public ByteArrayRequest(String url) {
        super(Method.GET, url);
    }

    @Override
    protected Response<byte[]> parseNetworkResponse(NetworkResponse response) {
        // The parsed cache headers let Volley's cache store and reuse these bytes.
        return Response.success(response.data, HttpHeaderParser.parseCacheHeaders(response));
    }
}
