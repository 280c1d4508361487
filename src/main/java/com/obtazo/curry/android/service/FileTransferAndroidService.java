/*
 * Runs S3 uploads, downloads, extra-file downloads and deletes in the background and reports each
 * one to the caller's ResultReceiver. onStartCommand runs first on the main thread: it rejects
 * duplicate and throttled requests, registers uploads and downloads in transferTasks, sends 0%
 * progress, and carries out cancels and media scans at once. Accepted intents go to
 * onHandleIntent, which runs them one at a time on the IntentService worker thread, fetches
 * session credentials and starts the transfer. Extra-file downloads instead run on a separate
 * ten-thread pool. Progress listeners update and remove tasks and notify receivers, and bound
 * clients read the task map through LocalBinder.
 */
package com.obtazo.curry.android.service;

import android.app.IntentService;
import android.content.Intent;
import android.os.Binder;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.ResultReceiver;

import com.amazon.auth.CurryBasicSessionCredentials;
import com.obtazo.aws.AwsSessionCredentialsDto;
import com.obtazo.curry.CurryManagers;
import com.obtazo.curry.client.AsyncException;
import com.obtazo.curry.storage.aws.CurryS3Service;
import com.obtazo.curry.storage.aws.DataTransferProgressListener;
import com.obtazo.curry.storage.aws.RemoteKeyPath;
import com.obtazo.curry.util.Logger;
import com.obtazo.util.DesignContract;

import java.io.File;
import java.util.ArrayList;
import java.util.EnumSet;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

public class FileTransferAndroidService extends IntentService {

  private final CurryS3Service s3Service = CurryS3Service.getInstance();
  public static final String FROM = "from";
  public static final String TO = "to";
  /**
   * Intent extra holding the upload cache time in seconds; an upload without it gets 0.
   */
  public static final String CACHE_SECONDS = "cache_seconds";
  /**
   * Intent extra holding the ResultReceiver; the upload, download, extra-file, cancel and delete
   * paths send their result codes to it.
   */
  public static final String CALLBACK = "callback";
  /**
   * TRANSMITTING carries a percent in BUNDLE_PROGRESS_INT. FAILED may carry an ERROR_CODE extra.
   * DUPLICATE means the same path is already in flight.
   */
  public static final int CODE_COMPLETE = 1;
  public static final int CODE_TRANSMITTING = 2;
  public static final int CODE_FAILED = 3;
  public static final int CODE_DUPLICATE = 4;
  /**
   * The value is an int percent from 0 to 100, scaled from the 0..1 fraction that listeners
   * report.
   */
  public static final String BUNDLE_PROGRESS_INT = "PROGRESS";
  private final IBinder binder = new LocalBinder();
  /**
   * Set in onCreate on the main thread, so anything posted to it runs on the main looper.
   */
  private Handler handler;
  private final FileTransferInfoImpl fileTransferInfoImpl = new FileTransferInfoImpl();

  /**
   * Returned from onBind, so a bound client can query the transfers this service instance tracks.
   */
  public class LocalBinder extends Binder {

    public FileTransferInfo getFileTransferInfo() {
      return fileTransferInfoImpl;
    }

  }

  /**
   * Every listing goes through listTargetFilePath, so cancelled tasks are never reported.
   */
  private class FileTransferInfoImpl implements FileTransferInfo {

    @Override
    public List<RemoteKeyPath> listAll() {
      return listTargetFilePath(EnumSet.allOf(FileTransferAction.class));
    }

    @Override
    public List<RemoteKeyPath> listDownloading() {
      return listTargetFilePath(EnumSet.of(FileTransferAction.DOWNLOAD));
    }

    @Override
    public List<RemoteKeyPath> listUploading() {
      return listTargetFilePath(EnumSet.of(FileTransferAction.UPLOAD));
    }

    @Override
    public void triggerBroadcastProgress() {
      synchronized (transferTasks) {
        for (TransferTask transferTask : transferTasks.values()) {
          if (!transferTask.isCancelled()) {
            sendProgressMessage(transferTask.getPercentage(), transferTask.getReceiver());
          }
        }
      }
    }
  }

  /**
   * Constant names are matched against the intent action string. CANCEL_* and SCAN_MEDIA are
   * finished in onStartCommand, while DELETE and the transfer actions are queued for
   * onHandleIntent.
   */
  public enum FileTransferAction {
    DOWNLOAD, UPLOAD, CANCEL_UPLOAD, CANCEL_DOWNLOAD, DOWNLOAD_EXTRA_FILE, SCAN_MEDIA, DELETE;

    /**
     * Builds a new list on each call; onStartCommand uses it to reject unknown actions before
     * valueOf, which would throw on them.
     */
    public static List<String> toStrings() {
      List<String> actionValues = new ArrayList<String>();
      for (FileTransferAction action : values()) {
        actionValues.add(action.name());
      }
      return actionValues;
    }

  }

  /**
   * Maps a download key path or an extra file path to the time in ms it was last accepted. It is
   * static, so it outlives a single service instance, and it is only touched from onStartCommand.
   */
  private static final Map<String, Long> DOWNLOAD_THROTTLER = new HashMap<>();

  private static ExecutorService createExtraDownloadExecutor() {
    // Ten fixed threads feed from an unbounded queue, so extra downloads past ten wait instead of
    // being rejected. Core threads time out after 60 s idle.
    ThreadPoolExecutor executor =
        new ThreadPoolExecutor(10, 10, 60, TimeUnit.SECONDS, new LinkedBlockingQueue<Runnable>());
    executor.allowCoreThreadTimeOut(true);
    return executor;
  }

  private enum FileTransferState {
    QUEUE, RUNNING
  }

  /**
   * Per-path record of an upload or download. The cancel flag and state are read and written under
   * the task's own monitor, and percentage is written from listeners while the transferTasks lock
   * is held.
   */
  private static class TransferTask {
    private double percentage;

    private boolean canceled = false;
    /**
     * Stays QUEUE until upload/download picks the task up on the worker thread; cancel uses this
     * to decide whether an S3 transfer must be aborted.
     */
    private FileTransferState state = FileTransferState.QUEUE;

    private final FileTransferAction action;
    private final ResultReceiver receiver;

    public TransferTask(FileTransferAction action, ResultReceiver receiver) {
      this.action = action;
      this.receiver = receiver;
    }

    public FileTransferAction getAction() {
      return action;
    }


    public double getPercentage() {
      return percentage;
    }

    public ResultReceiver getReceiver() {
      return receiver;
    }

    public synchronized boolean isQueued() {
      return state == FileTransferState.QUEUE;
    }

    public synchronized boolean isCancelled() {
      return canceled;
    }

    @Override
    public String toString() {
      return "TransferTask [action=" + action + ", canceled=" + canceled + "]";
    }

    public synchronized void cancel() {
      canceled = true;
    }

    public synchronized void running() {
      state = FileTransferState.RUNNING;
    }

    public void updatePercentage(double percentage) {
      this.percentage = percentage;
    }
  }

  /**
   * Entries exist only for UPLOAD and DOWNLOAD, from acceptance in onStartCommand until
   * endTransferTask or onFailed removes them. A missing entry tells later steps to do nothing.
   */
  private final Map<RemoteKeyPath, TransferTask> transferTasks = new HashMap<>();
  
  /**
   * Paths of extra-file downloads in flight; it only guards against duplicates and holds no
   * progress.
   */
  private final Set<String> extraFileTransferTasks = new HashSet<>();
  
  private final Logger logger = Logger.getInstance();
  /**
   * Created per service instance and used only by downloadExtraFile.
   */
  private final ExecutorService extraDownloadExecutor = createExtraDownloadExecutor();
  
  // -------------------------------------------------------------------------
  // Constructor
  // -------------------------------------------------------------------------

  public FileTransferAndroidService() {
    // The name given to the IntentService worker thread.
    super(FileTransferAndroidService.class.getSimpleName());
  }

  // -------------------------------------------------------------------------
  // Overrides service base
  // -------------------------------------------------------------------------

  @Override
  public IBinder onBind(Intent intent) {
    return binder;
  }

  @Override
  public void onCreate() {
    super.onCreate();
    handler = new Handler();
  }

  @Override
  public int onStartCommand(Intent intent, int flags, int startId) {

    // A null intent or one without an action is ignored; START_NOT_STICKY keeps the system from
    // redelivering it.
    if (intent == null || intent.getAction() == null) {
      return START_NOT_STICKY;
    }
    String actionName = intent.getAction();
    List<String> actionValues = FileTransferAction.toStrings();
    if (!actionValues.contains(actionName)) {
      return START_NOT_STICKY;
    }
    FileTransferAction action = FileTransferAction.valueOf(actionName);
    DesignContract.preCondition(action != null);
    // Read for every action; the transfer, cancel and delete paths send to it without a null
    // check.
    ResultReceiver receiver = intent.getParcelableExtra(CALLBACK);

    switch (action) {
      case UPLOAD:
        RemoteKeyPath to = (RemoteKeyPath) intent.getSerializableExtra(TO);
        TransferTask transferTask = findTask(to);
        // The path is already registered, so the caller gets CODE_DUPLICATE and nothing is queued.
        if (transferTask != null) {
          receiver.send(CODE_DUPLICATE, null);
          return START_NOT_STICKY;
        }
        // Reports 0% at once so the caller sees the transfer before the worker thread reaches it.
        sendProgressMessage(0, receiver);
        addTransferTask(to, FileTransferAction.UPLOAD,receiver);
        break;
      case DOWNLOAD:
        RemoteKeyPath from = (RemoteKeyPath) intent.getSerializableExtra(FROM);
        // The throttle is checked before the duplicate check and returns without notifying the
        // receiver. A key accepted 30 s ago is silently dropped; one accepted 61 s ago is purged
        // and allowed.
        if (checkWithinOneMinute(from.getKeyPath())){
            return START_NOT_STICKY;
        }
        transferTask = findTask(from);
        if (transferTask != null) {
          receiver.send(CODE_DUPLICATE, null);
          return START_NOT_STICKY;
        }
        sendProgressMessage(0, receiver);
        addTransferTask(from, FileTransferAction.DOWNLOAD,receiver);
        // The time is stamped only after the task is registered, so rejected duplicates do not
        // restart the one-minute window.
        DOWNLOAD_THROTTLER.put(from.getKeyPath(), System.currentTimeMillis());
        break;
      case DOWNLOAD_EXTRA_FILE:
          String filePath = intent.getStringExtra(FROM);
          // For extra files the duplicate check comes before the throttle, the reverse of
          // DOWNLOAD.
          synchronized (extraFileTransferTasks) {
            if (extraFileTransferTasks.contains(filePath)) {
              receiver.send(CODE_DUPLICATE, null);
              return START_NOT_STICKY;
            }
          }
          if (checkWithinOneMinute(filePath)){
              return START_NOT_STICKY;
          }
          sendProgressMessage(0, receiver);
          addExtraTransferTask(filePath, FileTransferAction.DOWNLOAD_EXTRA_FILE,receiver, ExtraFileType.valueOf(intent.getStringExtra("com.obtazo.curry.chat.model.ExtraFileTransferEvent.EXTRA_FILE_TYPE")));
          DOWNLOAD_THROTTLER.put(filePath, System.currentTimeMillis());
          break;
      // Cancels act here on the main thread instead of being queued behind the running intent,
      // which they may need to stop.
      case CANCEL_UPLOAD:
        to = (RemoteKeyPath) intent.getSerializableExtra(TO);
        cancel(action, to);
        return START_NOT_STICKY;
      case CANCEL_DOWNLOAD:
        from = (RemoteKeyPath) intent.getSerializableExtra(FROM);
        cancel(action, from);
        return START_NOT_STICKY;
      case SCAN_MEDIA:
        final File scanTarget = (File) intent.getSerializableExtra(FROM);
        // The media scan is posted to the main-thread handler and never reaches onHandleIntent.
        handler.post(new Runnable() {

          @Override
          public void run() {
            CurryManagers.curryFileService.triggerMediaScannerIfRequired(scanTarget);
          }
        });
        return START_NOT_STICKY;
    }
    // Only the cases that break (UPLOAD, DOWNLOAD, DOWNLOAD_EXTRA_FILE) and the unhandled DELETE
    // reach super, which queues the intent for onHandleIntent.
    return super.onStartCommand(intent, flags, startId);
  }
  

  @Override
  protected void onHandleIntent(Intent intent) {
    // Runs on the worker thread. Credentials are looked up for every intent, and a null result or
    // an AsyncException ends any registered task as failed so the path can be requested again.
    String actionName = intent.getAction();
    FileTransferAction action = FileTransferAction.valueOf(actionName);
    DesignContract.preCondition(action != null);
    ResultReceiver receiver = intent.getParcelableExtra(CALLBACK);
    AwsSessionCredentialsDto credentialDto;
    try {
      credentialDto = getAwsSessionCredentials();
      if (credentialDto == null) {
        failBeforeTransfer(intent, action, receiver);
        return;
      }
    } catch (AsyncException e) {
      logger.debug("getSessionCredentials error:" + e.getMessage());
      failBeforeTransfer(intent, action, receiver);
      return;
    }
    switch (action) {
      case UPLOAD: {
        File from = (File) intent.getSerializableExtra(FROM);
        RemoteKeyPath to = (RemoteKeyPath) intent.getSerializableExtra(TO);
        int cacheSeconds = intent.getIntExtra(CACHE_SECONDS, 0);
        upload(from, to, cacheSeconds, receiver, credentialDto);
        break;
      }
      case DOWNLOAD: {
        RemoteKeyPath from = (RemoteKeyPath) intent.getSerializableExtra(FROM);
        File to = (File) intent.getSerializableExtra(TO);
        download(from, to, receiver, credentialDto);
        break;
      }
      case DOWNLOAD_EXTRA_FILE: {
        String filePath = intent.getStringExtra(FROM);
        File to = (File) intent.getSerializableExtra(TO);
        ExtraFileType extraFileType = ExtraFileType.valueOf(intent.getStringExtra("com.obtazo.curry.chat.model.ExtraFileTransferEvent.EXTRA_FILE_TYPE"));
        // The start broadcast goes out here, but the download itself runs on
        // extraDownloadExecutor, so this worker thread returns immediately.
        CurryManagers.broadcastManager.broadcastExtraFileDownloadStart(extraFileType);
        downloadExtraFile(filePath, to, receiver, credentialDto);
        break;
      }
      case DELETE: {
        RemoteKeyPath to = (RemoteKeyPath) intent.getSerializableExtra(TO);
        delete(to, receiver, credentialDto);
        break;
      }
      case CANCEL_UPLOAD:
      case CANCEL_DOWNLOAD:
      case SCAN_MEDIA:
      default:
        return;
    }
  }

  /**
   * Removes the entry registered in onStartCommand and reports CODE_FAILED. DELETE has no entry,
   * so only the receiver is notified.
   */
  private void failBeforeTransfer(Intent intent, FileTransferAction action, ResultReceiver receiver) {
    switch (action) {
      case UPLOAD:
        endTransferTask((RemoteKeyPath) intent.getSerializableExtra(TO), CODE_FAILED, receiver, null);
        break;
      case DOWNLOAD:
        endTransferTask((RemoteKeyPath) intent.getSerializableExtra(FROM), CODE_FAILED, receiver, null);
        break;
      case DOWNLOAD_EXTRA_FILE:
        endExtraTransferTask(intent.getStringExtra(FROM), CODE_FAILED, receiver, null);
        break;
      default:
        receiver.send(CODE_FAILED, new Bundle());
    }
  }

  private void addExtraTransferTask(String to, FileTransferAction action, ResultReceiver receiver, ExtraFileType extraFileType) {
    synchronized (extraFileTransferTasks) {
      if (! extraFileTransferTasks.contains(to)) {
        extraFileTransferTasks.add(to);
      }
    }
  }

  /**
   * put replaces any existing entry for the path; the UPLOAD and DOWNLOAD callers check findTask
   * first.
   */
  private void addTransferTask(RemoteKeyPath remoteKeyPath, FileTransferAction action,ResultReceiver receiver) {
    synchronized (transferTasks) {
      transferTasks.put(remoteKeyPath, new TransferTask(action, receiver));
    }
  }

  private boolean checkWithinOneMinute(String keyPath){
      // Purges each entry older than 60000 ms before the lookup, so the map only holds paths
      // accepted within the last minute.
      Iterator<Map.Entry<String, Long>> iterator = DOWNLOAD_THROTTLER.entrySet().iterator();
      while (iterator.hasNext()){
          Map.Entry<String, Long> entry = iterator.next();
          if (System.currentTimeMillis() - entry.getValue() > 60000){
              iterator.remove();
          }
      }
      
      return DOWNLOAD_THROTTLER.containsKey(keyPath);
  }
  
  // -------------------------------------------------------------------------
  // Action methods
  // -------------------------------------------------------------------------
  
  private void cancel(FileTransferAction sourceAction, RemoteKeyPath keyPath) {
    // Sets the cancel flag under the map lock. finally then removes the entry and sends
    // CODE_FAILED, even if an abort throws, and a repeat cancel finds no entry and does nothing.
    synchronized (transferTasks) {
      TransferTask transferTask = transferTasks.get(keyPath);
      if (transferTask != null && ! transferTask.isCancelled()) {
        transferTask.cancel();
        try {
          // A queued task has no S3 transfer yet; removing its entry is enough, because
          // upload/download return when the entry is missing.
          if (! transferTask.isQueued()) {
            switch (sourceAction) {
              case CANCEL_DOWNLOAD:
                s3Service.abortDownload(keyPath);
                break;
              case CANCEL_UPLOAD:
                s3Service.abortUpload(keyPath);
                break;
              default:
                throw new IllegalArgumentException();
            }
          }
        } finally {
          endTransferTask(keyPath, CODE_FAILED, transferTask.getReceiver(), null);
        }
      } 
    }
  }
  
  private TransferTask findTask(RemoteKeyPath keyPath) {
    synchronized (transferTasks) {
      return transferTasks.get(keyPath);
    }
  }

  /**
   * Any exception from the S3 delete is logged and reported as CODE_FAILED; on success the
   * receiver gets CODE_COMPLETE.
   */
  private void delete(RemoteKeyPath to, ResultReceiver receiver , AwsSessionCredentialsDto credentialDto) {
    try {
      s3Service.delete(to,new CurryBasicSessionCredentials(credentialDto.getAccessKeyId(), credentialDto.getSecretAccessKey(), credentialDto.getSessionToken(), credentialDto.getExpiration()));
      receiver.send(CODE_COMPLETE, new Bundle());
    } catch (Exception e) {
      logger.warn("delete keypath failed", e);
      receiver.send(CODE_FAILED, new Bundle());
    }
  }

  private void download(RemoteKeyPath from, File to, ResultReceiver receiver, AwsSessionCredentialsDto credentialDto) {
    // Decides under the lock: no entry means it was cancelled and removed, a cancelled flag ends
    // it as failed, otherwise it is marked RUNNING so a later cancel aborts S3.
    synchronized (transferTasks) {
      TransferTask transferTask = transferTasks.get(from);
      if (transferTask == null) {
        return;
      } else if (transferTask.isCancelled()) {
        endTransferTask(from, CODE_FAILED, receiver, null);
        return;
      } else {
        transferTask.running();
      }
    
    }
    // Called after the lock is released, so listener callbacks that take the same lock are not
    // held up by this synchronized block.
    s3Service.download(from, to, new FileTransferProgressListener(from, to, receiver), new CurryBasicSessionCredentials(credentialDto.getAccessKeyId(), credentialDto.getSecretAccessKey(), credentialDto.getSessionToken(), credentialDto.getExpiration()));
  }

  private void downloadExtraFile(final String from, final File to, final ResultReceiver receiver, final AwsSessionCredentialsDto credentialDto) {
    extraDownloadExecutor.submit(new Runnable() {

      @Override
      public void run() {
        // The string path becomes a default-region key. Progress and results go to
        // ExtraFileTransferProgressListener, which clears the path from extraFileTransferTasks.
        s3Service.download(RemoteKeyPath.createDefaultRegionKeyPath(from), to, new ExtraFileTransferProgressListener(from, receiver), new CurryBasicSessionCredentials(credentialDto.getAccessKeyId(), credentialDto.getSecretAccessKey(), credentialDto.getSessionToken(), credentialDto.getExpiration()));
      }
    });

  }

  private void endExtraTransferTask(String filePath, int result, ResultReceiver receiver, Bundle bundle) {
    // Removing the entry and notifying happen under one lock, so a new request for the same path
    // cannot be accepted before the caller hears the result.
    synchronized(extraFileTransferTasks) {
      extraFileTransferTasks.remove(filePath);
      receiver.send(result, bundle == null ? new Bundle() : bundle);
    }
  }

  private void endTransferTask(RemoteKeyPath keyPath, int result, ResultReceiver receiver, Bundle bundle) {
    // A null bundle is replaced by an empty one, so receivers always get a non-null Bundle.
    synchronized(transferTasks) {
      transferTasks.remove(keyPath);
      receiver.send(result, bundle == null ? new Bundle() : bundle);
    }
  }

  private List<RemoteKeyPath> listTargetFilePath(EnumSet<FileTransferAction> expectActions) {
    // Returns a snapshot copy made under the lock, so callers can iterate it while transfers
    // change the map.
    synchronized (transferTasks) {
      List<RemoteKeyPath> list= new ArrayList<>();
      for (Map.Entry<RemoteKeyPath, TransferTask> entry : transferTasks.entrySet()) {
        if (expectActions.contains(entry.getValue().getAction()) && ! entry.getValue().isCancelled()) {
          list.add(entry.getKey());
        }
      }
      return list;
    }
  }

  private AwsSessionCredentialsDto getAwsSessionCredentials() throws AsyncException {
    // Uses credentials cached in preferences. If none are cached it returns null when no account
    // exists; otherwise it fetches new ones, which may throw AsyncException, and saves them.
    AwsSessionCredentialsDto dto = CurryManagers.pref.getAwsSessionCredentials();
    if (dto == null) {
      if (! CurryManagers.pref.isAccountExists()) {
        return null;
      }
      dto = CurryManagers.awsSecurityService.getSessionCredentials();
      CurryManagers.pref.saveAwsSessionCredentials(dto);
    }
    return dto;
  }

  private void sendProgressMessage(double percentage, ResultReceiver receiver) {
    Bundle data = new Bundle();
    // The fraction is scaled and truncated: 0.375 becomes 37, and 1.0 becomes 100.
    data.putInt(BUNDLE_PROGRESS_INT, (int) (percentage * 100));
    receiver.send(CODE_TRANSMITTING, data);
  }
  
  private void upload(File from, RemoteKeyPath to, int cacheSeconds, ResultReceiver receiver, AwsSessionCredentialsDto credentialDto) {
    // Uses the same checks under the lock as download. The listener gets the remote key first and
    // the local file second, the order its constructor expects.
    synchronized (transferTasks) {
      TransferTask transferTask = transferTasks.get(to);
      if (transferTask == null) {
        return;
      } else if (transferTask.isCancelled()) {
        endTransferTask(to, CODE_FAILED, receiver, null);
        return;
      } else {
        transferTask.running();
      }
    }
    s3Service.upload(to, from, cacheSeconds, new FileTransferProgressListener(to, from, receiver), new CurryBasicSessionCredentials(credentialDto.getAccessKeyId(), credentialDto.getSecretAccessKey(), credentialDto.getSessionToken(), credentialDto.getExpiration()));
  }

  /**
   * Callbacks for a tracked upload or download. Each one looks the task up by remote key under the
   * transferTasks lock and ignores a missing entry, which cancel or an earlier failure already
   * reported.
   */
  class FileTransferProgressListener implements DataTransferProgressListener {

    private final RemoteKeyPath remoteKeyPath;
    private final ResultReceiver receiver;
    private final File localFile;

    private FileTransferProgressListener(RemoteKeyPath remoteKeyPath, File localFile, ResultReceiver receiver) {
      this.remoteKeyPath = remoteKeyPath;
      this.localFile = localFile;
      this.receiver = receiver;
    }

    @Override
    public void onComplete() {
      synchronized (transferTasks) {
        TransferTask transferTask = transferTasks.get(remoteKeyPath);
        if (transferTask != null) {
          // If the task was cancelled the caller still gets CODE_FAILED. Otherwise it gets
          // CODE_COMPLETE and a media scan of the local file is posted to the main thread.
          transferTask.updatePercentage(1);
          if (transferTask.isCancelled()) {
            endTransferTask(remoteKeyPath, CODE_FAILED, receiver, null);
          } else {
            endTransferTask(remoteKeyPath, CODE_COMPLETE, receiver, null);
            handler.post(new Runnable() {

              @Override
              public void run() {
                CurryManagers.curryFileService.triggerMediaScannerIfRequired(localFile);
              }
            });
          }
        }
      }
    }

    @Override
    public void onDataTransfered(double percentage) {
      // Progress after a cancel is dropped. The message is sent outside the lock, using the
      // receiver held by the listener.
      synchronized (transferTasks) {
        TransferTask transferTask = transferTasks.get(remoteKeyPath);
  
        if (transferTask == null) {
          return;
        } else if (transferTask.isCancelled()) {
          return;
        } else {
          transferTask.updatePercentage(percentage);
        }
      }
      sendProgressMessage(percentage, receiver);
    }

    @Override
    public void onFailed(ErrorCode error) {
      synchronized (transferTasks) {
        // Removing the entry here ensures only one failure report per task. endTransferTask's
        // second remove does nothing, and it sends CODE_FAILED with the error code.
        TransferTask transferTask = transferTasks.remove(remoteKeyPath);
        if (transferTask != null) {
          Bundle bundle = new Bundle();
          bundle.putSerializable("ERROR_CODE", error);
          endTransferTask(remoteKeyPath, CODE_FAILED, receiver, bundle);
        }
      }
    }
    
  }
  
  
  /**
   * Tracks no percentage or cancel state, so every progress callback is forwarded and completion
   * or failure frees the path for a new request.
   */
  private class ExtraFileTransferProgressListener implements DataTransferProgressListener {
    private final String filePath;
    private final ResultReceiver receiver;
    private ExtraFileTransferProgressListener(String filePath, ResultReceiver receiver) {
      this.filePath = filePath;
      this.receiver = receiver;
    }

    @Override
    public void onComplete() {
        endExtraTransferTask(filePath, CODE_COMPLETE, receiver, null);
    }

    @Override
    public void onDataTransfered(double percentage) {
        sendProgressMessage(percentage, receiver);
    }

    @Override
    public void onFailed(ErrorCode error) {
        Bundle bundle = new Bundle();
        bundle.putSerializable("ERROR_CODE", error);
        endExtraTransferTask(filePath, CODE_FAILED, receiver, bundle);
    }
  }


}
