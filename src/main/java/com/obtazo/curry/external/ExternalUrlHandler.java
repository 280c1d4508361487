package com.obtazo.curry.external;

import android.net.Uri;

import com.obtazo.curry.util.Logger;

import java.util.LinkedList;
import java.util.List;
import java.util.Locale;

public class ExternalUrlHandler implements IExternalUrlHandler {

  static Logger debugLogger = Logger.getInstance(ExternalUrlHandler.class);

  /**
   * Order matters: ChannelHandler is asked before FallbackHandler, so a /channel link never
   * reaches the fallback.
   */
  private static List<IExternalUrlHandler> externalUrlHandlers = new LinkedList<>();
  static {
    externalUrlHandlers.add(new ChannelHandler());
    externalUrlHandlers.add(new FallbackHandler());
  }

  @Override
  public boolean canHandle(String url) {
    return findHandler(url) != null;
  }

  Class<? extends IExternalUrlHandler> findHandler(String uriString) {
    Class<? extends IExternalUrlHandler> result = null;
    final String curryGaExternal = "curryga://external";
    if (uriString.toLowerCase(Locale.US).startsWith(curryGaExternal)) {
      for (IExternalUrlHandler externalUrlHandler : externalUrlHandlers) {
        if (externalUrlHandler.canHandle(uriString)) {
          result = externalUrlHandler.getClass();
          break;
        }
      }
    }
    return result;
  }

  @Override
  public void handle(ExternalUrlHandlerActivity activity, Uri uri) {
    // Handle has no prefix check of its own; ExternalUrlHandlerActivity calls canHandle before
    // calling it.
    for (IExternalUrlHandler externalUrlHandler : externalUrlHandlers) {
      if (externalUrlHandler.canHandle(uri.toString())) {
        externalUrlHandler.handle(activity, uri);
        break;
      }
    }
  }

}
