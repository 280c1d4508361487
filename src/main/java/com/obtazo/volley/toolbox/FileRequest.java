package com.obtazo.volley.toolbox;

import com.android.volley.NetworkResponse;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.HttpHeaderParser;
import com.obtazo.volley.request.CompletableRequest;

import org.apache.commons.io.FileUtils;

import java.io.File;
import java.io.IOException;

/**
 * GET request that writes the response body to the target file, replacing its content, and
 * completes with that file. Missing parent folders are created. A failed write fails the request.
 */
public class FileRequest extends CompletableRequest<File> {
    private final File target;

    public FileRequest(String url, File target) {
        super(Method.GET, url);
        this.target = target;
    }

    @Override
    protected Response<File> parseNetworkResponse(NetworkResponse response) {
        try {
            // runs on the network thread, so the write does not block the main thread
            FileUtils.writeByteArrayToFile(target, response.data);
            return Response.success(target, HttpHeaderParser.parseCacheHeaders(response));
        } catch (IOException e) {
            return Response.error(new VolleyError(e));
        }
    }
}
