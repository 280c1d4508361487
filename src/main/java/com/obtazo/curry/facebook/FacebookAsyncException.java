/*
 * Async failure for Facebook calls that passes the error_facebook string resource to
 * AsyncException as its message.
 */
package com.obtazo.curry.facebook;

import com.obtazo.curry.R;
import com.obtazo.curry.client.AsyncException;

public class FacebookAsyncException extends AsyncException {

  private static final long serialVersionUID = -6082921621377814204L;

  public FacebookAsyncException() {
    super(R.string.error_facebook);
  }
}
