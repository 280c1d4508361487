/*
 * Contract for one deep-link handler: canHandle decides on the URL string, and handle acts on the
 * same link.
 */
package com.obtazo.curry.external;

import android.net.Uri;

interface IExternalUrlHandler {
  boolean canHandle(String url);

  void handle(ExternalUrlHandlerActivity activity, Uri uri);
}
