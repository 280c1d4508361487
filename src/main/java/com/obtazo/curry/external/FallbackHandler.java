package com.obtazo.curry.external;

import android.net.Uri;

import com.obtazo.curry.HomeActivity;

/**
 * Catch-all, last in ExternalUrlHandler's chain: claims every external URL no other handler
 * took and opens the home screen instead.
 */
class FallbackHandler implements IExternalUrlHandler {

  @Override
  public boolean canHandle(String url) {
    return true;
  }

  @Override
  public void handle(ExternalUrlHandlerActivity activity, Uri uri) {
    ExternalUrlHandler.debugLogger.debug("no handler for external url:" + uri);
    activity.startActivity(HomeActivity.CreateIntent.of(activity, FallbackHandler.class.getSimpleName()));
    activity.finish();
  }
}
