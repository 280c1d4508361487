/*
 * Handles deep links whose path starts with /channel by subscribing to a public channel in the
 * background and then closing the hosting activity. canHandle parses the URL and tests its path.
 * handle runs the subscription in an RpcAsyncTask tied to the activity. The activity is finished
 * on success and on an AsyncException. On a DomainException it is finished only when that is a
 * PubChannelSubscribeException, which also shows a localized toast.
 */
package com.obtazo.curry.external;

import android.net.Uri;

import com.obtazo.curry.CurryManagers;
import com.obtazo.curry.client.AsyncException;
import com.obtazo.curry.model.DomainException;
import com.obtazo.curry.model.PubChannelSubscribeException;
import com.obtazo.curry.util.CurryUIs;
import com.obtazo.curry.util.RpcAsyncTask;

import java.net.URI;
import java.net.URISyntaxException;

class ChannelHandler implements IExternalUrlHandler {

  @Override
  public boolean canHandle(String url) {
    boolean result = false;
    try {
      result = new URI(url).getPath().startsWith("/channel");
    } catch (URISyntaxException e) {
    }
    return result;
  }

  @Override
  public void handle(final ExternalUrlHandlerActivity activity, final Uri uri) {
    new RpcAsyncTask<Void, Void, Void>(activity) {

      @Override
      protected Void doInBackground(Void... params) throws AsyncException, DomainException {
        ExternalUrlHandler.debugLogger.debug("PubChannelService.subscribeFromUrl:" + uri);
        // The full URI string, scheme and query included, is passed, not just the path.
        CurryManagers.pubChannelService.subscribeFromUrl(uri.toString());
        return null;
      }

      @Override
      protected void postExecuteFail(DomainException e) {
        ExternalUrlHandler.debugLogger.error("PubChannelService.subscribeFromUrl", e);
        // Other DomainException types are only logged, and the activity stays open.
        if (e instanceof PubChannelSubscribeException) {
          CurryUIs.showToastFromI18nKey(activity, e.getI18nKey());
          activity.finish();
        }
      }

      @Override
      protected void postExecute() {
      }

      @Override
      protected void postExecuteSuccess(Void result) {
        ExternalUrlHandler.debugLogger.debug("PubChannelService.subscribeFromUrl:" + uri + " Success");
        activity.finish();
      }

      @Override
      protected void postExecuteFail(AsyncException e) {
        activity.finish();
      }
    }.execute();
  }
}
