/*
 * Sends file-transfer commands to FileTransferAndroidService as intents and turns the service's
 * replies back into listener calls. Each command builds an intent from an action name and extras
 * such as from, to and callback, then starts the service. The callback is a TransferResultReceiver
 * whose handler comes from one shared, reference-counted ThreadHandlerProvider, so listener calls
 * run on that background thread, not the caller's. The future-returning uploads wrap a listener
 * around a Completer, and uploadKeyPaths uploads a batch one file after another, scaling each
 * file's 0–100 progress by its share of the total bytes.
 */
package com.obtazo.curry.android.service;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.ResultReceiver;

import com.obtazo.curry.CurryManagers;
import com.obtazo.curry.R;
import com.obtazo.curry.android.BroadcastManager;
import com.obtazo.curry.message.model.AbstractMediaMessage;
import com.obtazo.curry.storage.CurryFileService;
import com.obtazo.curry.storage.LocalKeyPath;
import com.obtazo.curry.storage.aws.DataTransferProgressListener.ErrorCode;
import com.obtazo.curry.storage.aws.RemoteKeyPath;
import com.obtazo.future.Completer;
import com.obtazo.future.Futures;
import com.obtazo.future.IFuture;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public class FileTransferManager {

    /**
     * One provider per manager, shared by every receiver it creates; its thread lives while
     * acquisitions outnumber releases.
     */
    private final ThreadHandlerProvider threadHandlerProvider = new ThreadHandlerProvider();
    private final Context context;
    private final CurryFileService curryFileService;
    private final BroadcastManager broadcastService;

    public FileTransferManager(final Context context, final CurryFileService curryFileService, final BroadcastManager broadcastService) {
        // Keeps the application context, so the caller's context is not held by the manager or by
        // later intents.
        this.context = context.getApplicationContext();
        this.curryFileService = curryFileService;
        this.broadcastService = broadcastService;
    }

    /**
     * No callback is attached, so cancelling acquires no handler and gives no listener feedback.
     */
    public void cancelDownload(final RemoteKeyPath from) {
        Intent serviceIntent = new Intent(this.context, FileTransferAndroidService.class);
        serviceIntent.setAction(FileTransferAndroidService.FileTransferAction.CANCEL_DOWNLOAD.name());
        serviceIntent.putExtra("from", from);
        this.context.startService(serviceIntent);
    }

    /**
     * Like cancelDownload, this attaches no callback, so no handler is acquired.
     */
    public void cancelUpload(final RemoteKeyPath to) {
        Intent serviceIntent = new Intent(this.context, FileTransferAndroidService.class);
        serviceIntent.setAction(FileTransferAndroidService.FileTransferAction.CANCEL_UPLOAD.name());
        serviceIntent.putExtra("to", to);
        this.context.startService(serviceIntent);
    }

    public void discard(RemoteKeyPath to, final FileTransferListener fileTransferListener) {
        Intent serviceIntent = new Intent(this.context, FileTransferAndroidService.class);
        serviceIntent.setAction(FileTransferAndroidService.FileTransferAction.DELETE.name());
        serviceIntent.putExtra("to", to);
        serviceIntent.putExtra("callback", new TransferResultReceiver(this.threadHandlerProvider, fileTransferListener));
        this.context.startService(serviceIntent);
    }

    /**
     * The extra file type is sent as its enum name, and from is a plain String, not a
     * RemoteKeyPath.
     */
    public void downloadExtraFile(final ExtraFileType extraFileType, final String from, final File to, final FileTransferListener fileTransferListener) {
        Intent serviceIntent = new Intent(this.context, FileTransferAndroidService.class);
        serviceIntent.setAction(FileTransferAndroidService.FileTransferAction.DOWNLOAD_EXTRA_FILE.name());
        serviceIntent.putExtra("com.obtazo.curry.chat.model.ExtraFileTransferEvent.EXTRA_FILE_TYPE", extraFileType.name());
        serviceIntent.putExtra("from", from);
        serviceIntent.putExtra("to", to);
        serviceIntent.putExtra("callback", new TransferResultReceiver(this.threadHandlerProvider, fileTransferListener));
        this.context.startService(serviceIntent);
    }

    public void downloadKeyPath(RemoteKeyPath from, LocalKeyPath to, final FileTransferListener fileTransferListener) {
        Intent serviceIntent = new Intent(this.context, FileTransferAndroidService.class);
        serviceIntent.setAction(FileTransferAndroidService.FileTransferAction.DOWNLOAD.name());
        serviceIntent.putExtra("from", from);
        // Resolves the local key path to a File in this process, so the service receives a
        // concrete destination file.
        serviceIntent.putExtra("to", to.toFile(this.curryFileService));
        serviceIntent.putExtra("callback", new TransferResultReceiver(this.threadHandlerProvider, fileTransferListener));
        this.context.startService(serviceIntent);
    }

    public void uploadKeyPath(File from, RemoteKeyPath to, final FileTransferListener fileTransferListener) {
        uploadKeyPath(from, to, 0, fileTransferListener);
    }

    /**
     * Every upload overload ends here, and cache_seconds is always sent, as 0 when the caller gave
     * none.
     */
    private void uploadKeyPath(File from, RemoteKeyPath to, final int cacheSeconds, final FileTransferListener fileTransferListener) {
        Intent serviceIntent = new Intent(this.context, FileTransferAndroidService.class);
        serviceIntent.setAction(FileTransferAndroidService.FileTransferAction.UPLOAD.name());
        serviceIntent.putExtra("from", from);
        serviceIntent.putExtra("cache_seconds", cacheSeconds);
        serviceIntent.putExtra("to", to);
        serviceIntent.putExtra("callback", new TransferResultReceiver(this.threadHandlerProvider, fileTransferListener));
        this.context.startService(serviceIntent);
    }

    public void uploadKeyPath(LocalKeyPath from, RemoteKeyPath to, final FileTransferListener fileTransferListener) {
        uploadKeyPath(this.curryFileService.getKeyPathFile(from), to, fileTransferListener);
    }

    /**
     * Progress is ignored, a failure completes the future with an IOException named after the
     * error code, and the isComplete checks make a second terminal callback a no-op.
     */
    public IFuture<Void> uploadKeyPath(File from, RemoteKeyPath to, final int cacheSeconds) {
        final Completer<Void> completer = Futures.createCompleter();

        uploadKeyPath(from, to, cacheSeconds, new FileTransferListener() {

            @Override
            public void onProgress(int progress) {
            }

            @Override
            public void onFailed(ErrorCode errorCode) {
                if (completer.isComplete()){
                    return;
                }
                completer.completeError(new IOException(errorCode.name()));
            }

            @Override
            public void onComplete() {
                if (completer.isComplete()){
                    return;
                }
                completer.complete(null);
            }
        });

        return completer.getFuture();
    }

    /**
     * Works like the File overload, but resolves the key path through curryFileService first and
     * handles a missing error code.
     */
    public IFuture<Void> uploadKeyPath(LocalKeyPath from, RemoteKeyPath to, final int cacheSeconds) {
        final Completer<Void> completer = Futures.createCompleter();

        uploadKeyPath(from, to, cacheSeconds, new FileTransferListener() {

            @Override
            public void onProgress(int progress) {
            }

            @Override
            public void onFailed(ErrorCode errorCode) {
                if (completer.isComplete()){
                    return;
                }
                IOException e;
                // A null code arrives when the failure bundle has no ERROR_CODE, since
                // getSerializable then returns null, so the localized retry-later text is used.
                if (errorCode == null || errorCode.name() == null){
                    e = new IOException(context.getString(R.string.error_please_try_later));
                } else {
                    e = new IOException(errorCode.name());
                }
                completer.completeError(e);
            }

            @Override
            public void onComplete() {
                if (completer.isComplete()){
                    return;
                }
                completer.complete(null);
            }
        });

        return completer.getFuture();
    }

    public void uploadKeyPath(LocalKeyPath from, RemoteKeyPath to, final int cacheSeconds, final FileTransferListener fileTransferListener) {
        uploadKeyPath(this.curryFileService.getKeyPathFile(from), to, cacheSeconds, fileTransferListener);
    }

    /**
     * The batch's own list is consumed by uploadThenSend, so an UploadBatch serves one call only,
     * and it must hold at least one pair, because remove(0) throws on an empty list.
     */
    public void uploadKeyPaths(List<? extends AbstractMediaMessage> messages, UploadBatch uploadBatch, final FileTransferListener fileTransferListener) {
        long totalLength = 0;

        for (UploadPair upload : uploadBatch.uploads) {
            totalLength += this.curryFileService.getKeyPathFileSize(upload.localKeyPath);
        }

        // Example: files of 300 and 100 bytes get ratios 0.75 and 0.25. If every size is 0,
        // 0.0/0.0 gives NaN, and (int) of NaN is 0, so progress stays at the running total.
        for (UploadPair upload : uploadBatch.uploads){
            long length = this.curryFileService.getKeyPathFileSize(upload.localKeyPath);
            upload.updateRatio((double) length / (double)totalLength);
        }

        // Sets every remote path's progress to 0 before any upload starts, so waiting files show
        // as started.
        for (UploadPair upload : uploadBatch.uploads) {
            this.broadcastService.broadcastTransferProgress(upload.getRemoteKeyPath(), 0);
        }

        uploadThenSend(messages, uploadBatch.uploads, 0, fileTransferListener);
    }

    /**
     * totalProgress is the batch-wide percentage already finished by earlier files. Each
     * completion calls this again with the remaining list.
     */
    private void uploadThenSend(final List<? extends AbstractMediaMessage> messages, final List<UploadPair> uploads, final int totalProgress, final FileTransferListener fileTransferListener) {

        // Takes the pair out of the shared list, so the next call sees one fewer.
        final UploadPair pair = uploads.remove(0);
        uploadKeyPath(pair.getLocalKeyPath(), pair.getRemoteKeyPath(), new FileTransferListener() {
            @Override
            public void onProgress(int partialProgess) {
                // Example: after a 0.75 file (75 done), a 0.25 file at 40 gives 75 + 10 = 85. Only
                // the broadcast gets this; the outer listener gets no progress calls.
                int realProgress = totalProgress + (int) (pair.getRatio() * partialProgess);
                FileTransferManager.this.broadcastService.broadcastTransferProgress(pair.getRemoteKeyPath(), realProgress);
            }

            @Override
            public void onFailed(ErrorCode errorCode) {
                // A failure ends the chain: the remaining pairs are not uploaded, every message of
                // the batch is reported as unsent, and the outer listener gets the code.
                FileTransferManager.this.broadcastService.broadcastTransferFail(pair.getRemoteKeyPath());
                CurryManagers.notifyManager.notifyMessageSendFailed(messages);
                fileTransferListener.onFailed(errorCode);
            }

            @Override
            public void onComplete() {
                if (uploads.size() > 0) {
                    // Each file's share is truncated to an int, so three equal files add 33 each
                    // and reach 99, not 100.
                    int completeProgress = totalProgress + (int) (pair.getRatio() * 100D);
                    uploadThenSend(messages, uploads, completeProgress, fileTransferListener);
                } else {
                    // Only the last pair's path gets the complete broadcast. Earlier paths keep
                    // their last progress value.
                    fileTransferListener.onComplete();
                    FileTransferManager.this.broadcastService.broadcastTransferComplete(pair.getRemoteKeyPath());
                }
            }
        });
    }

    /**
     * Calls arrive on the manager's handler thread. onComplete and onFailed are terminal, after
     * which the receiver gives its handler back.
     */
    public interface FileTransferListener {
        public void onProgress(int progress);

        public void onFailed(ErrorCode errorCode);

        public void onComplete();
    }

    /**
     * Each callback does nothing, so a subclass can override just the ones it needs.
     */
    public static class DefaultFileTransferListener implements FileTransferListener {

        @Override
        public void onProgress(int progress) {
        }

        @Override
        public void onFailed(ErrorCode errorCode) {

        }

        @Override
        public void onComplete() {

        }

    }

    /**
     * Travels inside the intent. The service's replies are posted to the handler acquired at
     * construction and handled here by result code.
     */
    private static class TransferResultReceiver extends ResultReceiver {
        private final ThreadHandlerProvider threadHandlerProvider;
        private final FileTransferListener fileTransferListener;

        public TransferResultReceiver(final ThreadHandlerProvider threadHandlerProvider, final FileTransferListener fileTransferListener) {
            // Acquiring at construction means every receiver holds the thread until a reply with
            // code 1, 3 or 4 arrives. A receiver that never gets one keeps the thread running.
            super(threadHandlerProvider.acquireHandler());
            this.threadHandlerProvider = threadHandlerProvider;
            this.fileTransferListener = fileTransferListener;
        }

        @Override
        protected void onReceiveResult(int resultCode, Bundle resultData) {

            switch (resultCode) {
                // Codes: 1 is complete, 2 is progress from the PROGRESS int, 3 is failure with a
                // serialized ErrorCode, and 4 releases the handler without notifying. Code 2 keeps
                // the handler, since more replies follow, and unknown codes are ignored.
                case 1:
                    this.fileTransferListener.onComplete();
                    this.threadHandlerProvider.releaseHandler();
                    break;
                case 2:
                    this.fileTransferListener.onProgress(resultData.getInt("PROGRESS"));
                    break;
                case 3:
                    final ErrorCode errorCode = (ErrorCode) resultData.getSerializable("ERROR_CODE");
                    // An invalid-token failure clears the stored session credentials before the
                    // listener is told.
                    if (ErrorCode.INVALID_TOKEN == errorCode){
                        CurryManagers.pref.clearAwsSessionCredentials();
                    }
                    this.fileTransferListener.onFailed(errorCode);
                    this.threadHandlerProvider.releaseHandler();
                    break;
                case 4:
                    // The listener sees neither completion nor failure in this case.
                    this.threadHandlerProvider.releaseHandler();
                    break;
            }
        }
    }

    /**
     * Pairs keep insertion order, which is the order they are uploaded in.
     */
    public static class UploadBatch {
        private final List<UploadPair> uploads = new ArrayList<>();

        public void addUpload(LocalKeyPath localKeyPath, RemoteKeyPath remoteKeyPath) {
            this.uploads.add(new UploadPair(localKeyPath, remoteKeyPath));
        }

    }

    private static class UploadPair {
        private final LocalKeyPath localKeyPath;
        private final RemoteKeyPath remoteKeyPath;
        /**
         * This file's share of the batch's total bytes, set before the chain starts. It is 0 until
         * then.
         */
        private double ratio;

        private UploadPair(LocalKeyPath localKeyPath, RemoteKeyPath remoteKeyPath) {
            this.localKeyPath = localKeyPath;
            this.remoteKeyPath = remoteKeyPath;
        }

        public LocalKeyPath getLocalKeyPath() {
            return localKeyPath;
        }

        public double getRatio() {
            return ratio;
        }

        public RemoteKeyPath getRemoteKeyPath() {
            return remoteKeyPath;
        }

        public void updateRatio(double ratio) {
            this.ratio = ratio;
        }
    }

    /**
     * Holds one HandlerThread by count: the first acquire starts it, later acquires reuse it, and
     * the release that drops the count from 1 quits it. Both methods are synchronized because
     * receivers are created on caller threads and released on the handler thread.
     */
    private static class ThreadHandlerProvider {
        private HandlerThread handlerThread;
        private Handler handler;
        private int count;

        public synchronized Handler acquireHandler() {
            if (this.count == 0) {
                // A fresh thread is made each time the count rises from 0, so a transfer started
                // after the last release gets a new thread.
                this.handlerThread = new HandlerThread("FileTransferManager#ThreadHandlerProvider");
                this.handlerThread.start();
                this.handler = new Handler(this.handlerThread.getLooper());
            }
            this.count++;
            return this.handler;
        }

        public synchronized void releaseHandler() {
            if (this.count == 1) {
                this.handler = null;
                // Clearing the fields lets the next acquire build a new thread. The count is
                // decremented after this in every case.
                this.handlerThread.quit();
                this.handlerThread = null;
            }
            this.count--;
        }

    }
}
