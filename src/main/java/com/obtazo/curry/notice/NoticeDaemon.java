/*
 * Runs the periodic import of system notices. At most once every 24 hours it fetches notices in a
 * background RPC task, and after that it hides notices already read. The task's result comes back
 * through a Completer future: success triggers the expiry step, and an AsyncException is ignored.
 * The last-run time is kept in the scheduler under the ListSystemNoticesTask key and is written
 * only on success, so a failed import is tried again on the next call.
 */
package com.obtazo.curry.notice;

import android.content.Context;

import com.obtazo.curry.CurryManagers;
import com.obtazo.curry.background.ListSystemNoticesTask;
import com.obtazo.curry.client.AsyncException;
import com.obtazo.curry.notice.model.ImportNoticeResult;
import com.obtazo.curry.util.RpcAsyncTask;
import com.obtazo.future.Completer;
import com.obtazo.future.Futures;
import com.obtazo.future.IFuture;

/**
 * 處理系統 Notice 的匯入與過期作業
 */
public class NoticeDaemon{

  private final Context context;
  
  public NoticeDaemon(Context context) {
    
    this.context = context;
    
  }
  
  public void tryRefreshImportAndExpireSystemNotices() {
    long lastTime = CurryManagers.scheduler.getScheduleTaskLastRunTime(new ListSystemNoticesTask()
        .getKey());
    // refresh at most once a day
    if (System.currentTimeMillis() - lastTime > 86400000L) {
      // The expiry step runs only after the import future completes normally.
      CurryManagers.noticeDaemon.importSystemNoticesFromServer()
          .consume((Void ignore)->{
              CurryManagers.noticeDaemon.expireReadSystemNoticesFromDB();
          })
          .consumeError(AsyncException.class, (ae)->{
              //ignore
          });
    }
  }

  private IFuture<Void> importSystemNoticesFromServer() {
    final Completer<Void> completer = Futures.createCompleter();
    new RpcAsyncTask<Void, Void, ImportNoticeResult>(context, false) {

      @Override
      protected void onPreExecute() {}

      @Override
      protected ImportNoticeResult doInBackground(Void... ignore) throws AsyncException {
        return CurryManagers.noticeManager.importSystemNoticesFromServer();
      }

      @Override
      protected void postExecuteSuccess(ImportNoticeResult result) {
        // A null or empty result skips the broadcast and the status-bar notification, but the run
        // time below is still recorded.
        if (result != null && !result.isEmpty()) {
          // message table changed!
          CurryManagers.broadcastManager.broadcastNoticeViewUpdate();
          // show notification on status bar
          CurryManagers.notifyManager.notifyNotices(result);
          // sticker shop
          for (INotice notice : result.getNewNotices()) {
            // A single StickerThumbnailNotice among the new notices is enough to flag the shop as
            // updated, so the loop stops at the first one.
            if (notice.isType(StickerThumbnailNotice.class)) {
              CurryManagers.pref.setStickerShopUpdated(true);
              break;
            }
          }
        }
        //when success write this task execution time
        CurryManagers.scheduler.setScheduleTaskLastRunTime(new ListSystemNoticesTask().getKey(),
            System.currentTimeMillis());
        // Completing the future is what lets tryRefreshImportAndExpireSystemNotices go on to hide
        // read notices.
        completer.complete(null);
      }

      @Override
      protected void postExecuteFail(AsyncException exception) {
        // On failure the last-run time is left unchanged, so the one-day check passes again next
        // time.
        completer.completeError(exception);
      }

      @Override
      protected void postExecute() {}

    }.execute();
    
    return completer.getFuture();
  }

  private void expireReadSystemNoticesFromDB() {
    // hide read notices from the notice list
    CurryManagers.noticeManager.expireReadNoticesToHide();
  }

  /**
   * Reads the id synchronously and wraps it in an already completed future.
   */
  public IFuture<Long> getLastNoticeId() {
    long id = CurryManagers.noticeManager.getLastNoticeId();
    return Futures.value(id);
  }

}
