/*
 * Asynchronous-call failure for an unrecognised error code, whose message comes from a string
 * resource.
 */
package com.obtazo.curry.client;

import com.obtazo.curry.R;

public class NoSuchErrorCodeException extends AsyncException {

  private static final long serialVersionUID = -3910693899488191307L;

  public NoSuchErrorCodeException() {
    super(R.string.no_such_error_code_exception);
  }

}
