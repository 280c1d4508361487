/*
 * Performs blocking HTTP GET, POST and file downloads over HttpURLConnection. Every request goes
 * through getHttpUrlConnection, which appends the URL-encoded parameters to the query string, adds
 * the headers and sets 20-second connect and read timeouts. get and post read the whole body as a
 * string, taking the error stream for status 400 and above, and return it with the status code
 * instead of throwing. download streams the body into a temp file from CurryFileService and then
 * copies it to the target.
 */
package com.obtazo.curry.http;

import com.obtazo.curry.storage.CurryFileService;
import com.obtazo.curry.util.Logger;
import com.obtazo.curry.util.RemoteAccessLog;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Collections;
import java.util.List;
import java.util.Map;

import org.apache.commons.io.FileUtils;
import org.apache.commons.io.IOUtils;
import org.apache.http.NameValuePair;
import org.apache.http.client.utils.URLEncodedUtils;

public class CurryHttpService implements ICurryHttpService {

    private static final String LOG_TAG = "HTTP";

    private static final Logger logger = Logger
            .getInstance(CurryHttpService.class);

    /**
     * Used for both the connect timeout and the read timeout, in milliseconds.
     */
    private static final int _20_SECONDS = 20000;

    private final CurryFileService curryFileService;

    private final RemoteAccessLog remoteAccessLog = RemoteAccessLog.RemoteAccessLogFactory.getLogger();

    public CurryHttpService(CurryFileService curryFileService) {
        this.curryFileService = curryFileService;
    }

    // download file via a temp file and write it into target file.
    public void download(String url, File target) throws IOException {
        remoteAccessLog.debug("DOWNLOAD:" + url, LOG_TAG);
        logger.debug("start download: " + url);
        InputStream input = null;
        FileOutputStream tempOutput = null;
        File tempFile = null;
        try {
            // The body goes to a temp file first, so the target is only written after the whole
            // body has been read.
            tempFile = curryFileService.getTempFile(target.getName() + ".temp");
            tempOutput = new FileOutputStream(tempFile);
            HttpURLConnection urlConnection = getHttpUrlConnection(url, Collections.<NameValuePair> emptyList(), Collections.<String, String> emptyMap());
            // Status 400 or above normally fails with IOException. An error response with a
            // positive length and an image content type is saved like a success. For example, a
            // 404 with image/png and length 1200 is kept, while a 404 with length -1 or a text
            // body throws.
            if (urlConnection.getResponseCode() >= 400) {
                // dirty, to return file not found image
                if (urlConnection.getContentLength() > 0 && urlConnection.getContentType().startsWith("image")) {
                    input = urlConnection.getErrorStream();
                } else {
                    throw new IOException("http response code error:" + urlConnection.getResponseCode() + " for url:" + url);
                }
            } else {
                input = urlConnection.getInputStream();
            }
            // Copies the temp file rather than renaming it; the temp file is deleted in finally
            // either way.
            IOUtils.copy(input, tempOutput);
            FileUtils.copyFile(tempFile, target);
            logger.debug("end download: " + url);
        } finally {
            IOUtils.closeQuietly(input);
            IOUtils.closeQuietly(tempOutput);
            // Runs on success and on failure, so the temp file does not outlive the call.
            FileUtils.deleteQuietly(tempFile);
        }
    }

    @Override
    public CurryHttpResult get(String url, List<? extends NameValuePair> params, Map<String, String> requestHeaders) throws IOException {
        remoteAccessLog.debug("GET:" + url, LOG_TAG);
        HttpURLConnection urlConnection = getHttpUrlConnection(url, params, requestHeaders);
        InputStream in = null;
        try {
            // Calling getResponseCode sends the request and waits for the status line.
            int responseCode = urlConnection.getResponseCode();
            // HttpURLConnection throws from getInputStream for these codes. The body is therefore
            // read from the error stream and returned with the code for the caller to judge.
            if (responseCode >= 400) {
                in = new BufferedInputStream(urlConnection.getErrorStream());
            } else {
                in = new BufferedInputStream(urlConnection.getInputStream());
            }
            String result = IOUtils.toString(in);
            return new CurryHttpResult(result, responseCode);
        } finally {
            IOUtils.closeQuietly(in);
            urlConnection.disconnect();
        }
    }

    private HttpURLConnection getHttpUrlConnection(String url, List<? extends NameValuePair> params, Map<String, String> requestHeaders) throws IOException {
        String urlWithParams;
        if (url.contains("?")) {
            urlWithParams = url + "&" + URLEncodedUtils.format(params, "UTF-8");
        } else {
            urlWithParams = url + "?" + URLEncodedUtils.format(params, "UTF-8");
        }
        URL httpUrl = new URL(urlWithParams);
        HttpURLConnection urlConnection = (HttpURLConnection)httpUrl.openConnection();
        // addRequestProperty keeps earlier values for the same key instead of replacing them.
        for (Map.Entry<String, String> header : requestHeaders.entrySet()) {
            urlConnection.addRequestProperty(header.getKey(), header.getValue());
        }
        urlConnection.setConnectTimeout(_20_SECONDS);
        urlConnection.setReadTimeout(_20_SECONDS);
        return urlConnection;
    }

    @Override
    public CurryHttpResult post(String url, List<? extends NameValuePair> params, Map<String, String> headers) throws IOException {
        remoteAccessLog.debug("POST:" + url, LOG_TAG);
        HttpURLConnection urlConnection = getHttpUrlConnection(url, params, headers);
        InputStream in = null;
        try {
            // Marks the connection for output. No body is written, so the parameters travel only
            // in the query string.
            urlConnection.setDoOutput(true);
            int responseCode = urlConnection.getResponseCode();
            if (responseCode >= 400) {
                in = new BufferedInputStream(urlConnection.getErrorStream());
            } else {
                in = new BufferedInputStream(urlConnection.getInputStream());
            }
            String content = IOUtils.toString(in);
            return new CurryHttpResult(content, responseCode);
        } finally {
            IOUtils.closeQuietly(in);
            urlConnection.disconnect();
        }
    }
}
