/*
 * Runs blocking CurryHttpService calls on background pools and hands back futures. File downloads
 * run on a pool created with a limit of three. Each download broadcasts success or failure with
 * the caller's image hash code before completing its future. API GETs use a separate pool created
 * with a limit of one. A concurrent map of in-flight URLs makes a second download of the same URL
 * fail at once until the first one ends.
 */
package com.obtazo.curry.http;

import com.obtazo.curry.android.BroadcastManager;
import com.obtazo.curry.util.ExecutorFactory;
import com.obtazo.curry.util.Logger;
import com.obtazo.curry.util.urlimage.UrlFileType;
import com.obtazo.future.Completer;
import com.obtazo.future.Futures;
import com.obtazo.future.IFuture;

import java.io.File;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;

import org.apache.http.NameValuePair;

public class AsyncHttpClient {

    private static final Logger logger = Logger
            .getInstance(AsyncHttpClient.class);

    private final CurryHttpService curryHttpService;

    private final BroadcastManager broadcaster;

    private final ExecutorService downloadFileExecutorService;
    // one connection per server
    private final ExecutorService apiExecutorService;

    /**
     * URLs with a download in progress. The Boolean is never read; only the presence of the key
     * matters.
     */
    private final ConcurrentHashMap<String, Boolean> downloadingUrls = new ConcurrentHashMap<String, Boolean>();

    public AsyncHttpClient(CurryHttpService curryHttpService, BroadcastManager broadcaster) {
        this.curryHttpService = curryHttpService;
        this.broadcaster = broadcaster;
        downloadFileExecutorService = ExecutorFactory.newMaxThreadPool("async-http-client-download", 3);
        apiExecutorService = ExecutorFactory.newMaxThreadPool("async-http-client-api", 1);
    }

    public IFuture<File> startDownloadWithFuture(final String url, final UrlFileType urlFileType, final int imageHashCode) {
        // putIfAbsent returns the earlier value when the URL is already queued or running. The
        // second request then fails with DownloadDuplicateException without reaching the pool.
        if (downloadingUrls.putIfAbsent(url, true) != null) {
            return Futures.error(new DownloadDuplicateException());
        }
        final Completer<File> completer = Futures.createCompleter();
        downloadFileExecutorService.execute(() -> {
            try {
                File target = urlFileType.getFile(url);
                curryHttpService.download(url, target);
                // The broadcast is sent before the future completes, on the success path and the
                // failure path alike.
                broadcaster.broadcastUrlFileDownloadComplete(urlFileType, imageHashCode);
                completer.complete(target);
            } catch (Exception e) {
                logger.error("AsyncHttpClient.startDownload() failed, URL: " + url, e);
                broadcaster.broadcastUrlFileDownloadFailed(urlFileType, imageHashCode);
                completer.completeError(e);
            } finally {
                // Removed in finally whether the download succeeds or throws, so the same URL can
                // be requested again afterwards.
                downloadingUrls.remove(url);
            }
        });
        return completer.getFuture();
    }

    public IFuture<CurryHttpResult> get(final String url, final List<? extends NameValuePair> params, final Map<String, String> requestHeaders) {
        final Completer<CurryHttpResult> completer = Futures.createCompleter();
        // HTTP error statuses arrive as a normal result carrying the response code. Only
        // exceptions, such as I/O failures, complete the future with an error.
        apiExecutorService.execute(() -> {
            try {
                CurryHttpResult result = curryHttpService.get(url, params, requestHeaders);
                completer.complete(result);
            } catch (Exception e) {
                logger.error("AsyncHttpClient.get() failed, URL: " + url, e);
                completer.completeError(e);
            }
        });
        return completer.getFuture();
    }
}
