/*
 * Asynchronous-call failure for a timeout, carrying only its message resource id.
 */
package com.obtazo.curry.client;

import com.obtazo.curry.R;

public class TimeOutException extends AsyncException {

  private static final long serialVersionUID = 5207980789310910815L;

  public TimeOutException() {
    super(R.string.timeout_error_exception);
  }

}
