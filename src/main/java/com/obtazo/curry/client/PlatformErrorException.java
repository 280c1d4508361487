/*
 * Asynchronous-call failure signalling a platform error, carrying only the resource id of its
 * message text.
 */
package com.obtazo.curry.client;

import com.obtazo.curry.R;

public class PlatformErrorException extends AsyncException {

  private static final long serialVersionUID = 4068103094074156416L;

  public PlatformErrorException() {
    super(R.string.platform_error_exception);
  }

}
