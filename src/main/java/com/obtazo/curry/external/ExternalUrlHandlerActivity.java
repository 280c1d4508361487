/*
 * Entry screen for external links once the user is logged in. It finishes at once when there is no
 * intent, no data URI, or a URI no handler accepts. Otherwise it shows its layout and passes the
 * URI to ExternalUrlHandler, whose chosen handler may finish it when done.
 */
package com.obtazo.curry.external;

import android.net.Uri;
import android.os.Bundle;

import com.obtazo.curry.BaseFragmentActivity;
import com.obtazo.curry.R;

public class ExternalUrlHandlerActivity extends BaseFragmentActivity {

  @Override
  protected void onLoggedInCreate(Bundle savedInstanceState) {

    if (getIntent() == null) {
      finish();
      return;
    }

    Uri uri = getIntent().getData();
    if (uri == null) {
      finish();
      return;
    }

    ExternalUrlHandler ex = new ExternalUrlHandler();
    if (!ex.canHandle(uri.toString())) {
      finish();
      return;
    }

    setContentView(R.layout.activity_external_url_handler);
    ex.handle(this, uri);
  }

}
