/*
 * Catch-all asynchronous-call failure, carrying only the resource id of its message.
 */
package com.obtazo.curry.client;

import com.obtazo.curry.R;

public class UnknownException extends AsyncException {

  private static final long serialVersionUID = 6809193141389826451L;

  public UnknownException() {
    super(R.string.unknown_exception);
  }

}
