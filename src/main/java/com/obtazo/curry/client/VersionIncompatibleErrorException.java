/*
 * Asynchronous-call failure for an incompatible version, carrying only the resource id of its
 * message.
 */
package com.obtazo.curry.client;

import com.obtazo.curry.R;

public class VersionIncompatibleErrorException extends AsyncException {

  private static final long serialVersionUID = -8115704342831214465L;

  public VersionIncompatibleErrorException() {
    super(R.string.version_incompatible_error_exception);
  }

}
