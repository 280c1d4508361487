/*
 * Downloads a public URL to a file in the background, one download at a time, and reports the
 * outcome to a listener. download ignores a URL that is already queued or running, tracked in
 * downloadKeyPaths, and otherwise hands a task to a single-thread executor. The task streams the
 * response into a temp file from CurryManagers.curryFileService, copies it to the result file, and
 * calls onComplete or onFailed on the executor thread. It then deletes the temp file and frees the
 * URL for later calls.
 */
package com.obtazo.curry.storage.aws;

import com.obtazo.curry.CurryManagers;
import com.obtazo.curry.util.Logger;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.net.URLConnection;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

import org.apache.commons.io.FileUtils;
import org.apache.commons.io.IOUtils;

public class S3PublicHttpClient {

    private final Logger logger = Logger.getInstance(S3PublicHttpClient.class);

    private static final int _20_SECONDS = 20 * 1000;

    /**
     * Keys are URLs whose download is queued or running; only the presence of a key matters, not
     * its value.
     */
    private final ConcurrentHashMap<String, Boolean> downloadKeyPaths = new ConcurrentHashMap<String, Boolean>();
    /**
     * Zero core threads, at most one thread and an unbounded queue: tasks run one after another,
     * and the idle thread ends after 60 seconds.
     */
    private final ExecutorService executorService = new ThreadPoolExecutor(0, 1,
        60L, TimeUnit.SECONDS, new LinkedBlockingQueue<Runnable>());

    public void download(final String urlString, final File resultFile, final DownloadResultListener listener) {
        logger.debug("download: " + urlString);
        // A second call for the same URL while one is pending returns without scheduling anything,
        // so its listener is never called.
        if (downloadKeyPaths.putIfAbsent(urlString, true) == null) {
            executorService.execute(new Runnable() {
                @Override
                public void run() {
                    File tempFile = CurryManagers.curryFileService.getTempFile(resultFile.getName() + ".tmp");
                    InputStream input = null;
                    FileOutputStream tempOutput = null;
                    try {
                        tempOutput = new FileOutputStream(tempFile);
                        URL url = new URL(urlString);

                        URLConnection connection = url.openConnection();
                        connection.setReadTimeout(_20_SECONDS);
                        connection.setConnectTimeout(_20_SECONDS);

                        input = connection.getInputStream();
                        IOUtils.copy(input, tempOutput);

                        // resultFile is written only after the whole body has reached the temp
                        // file.
                        FileUtils.copyFile(tempFile, resultFile);
                        listener.onComplete();
                    } catch (IOException e) {
                        logger.debug("download http url error:" + e);
                        FileUtils.deleteQuietly(tempFile);
                        listener.onFailed();
                    } catch (RuntimeException e) {
                        logger.debug("download http url error:" + e);
                        FileUtils.deleteQuietly(tempFile);
                        listener.onFailed();
                    } finally {
                        IOUtils.closeQuietly(input);
                        IOUtils.closeQuietly(tempOutput);
                        FileUtils.deleteQuietly(tempFile);
                        // Removing the key last lets the same URL be downloaded again once this
                        // attempt ends, whether it succeeded or failed.
                        downloadKeyPaths.remove(urlString);
                    }
                }
            });
        }
    }

    public interface DownloadResultListener {
        void onComplete();

        void onFailed();
    }
}
