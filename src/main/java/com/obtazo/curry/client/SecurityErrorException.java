/*
 * Asynchronous-call failure for security errors, with its own default message resource.
 */
package com.obtazo.curry.client;

import com.obtazo.curry.R;

public class SecurityErrorException extends AsyncException {

  private static final long serialVersionUID = -552775868124801328L;

  /**
   * Lets subclasses supply a narrower message resource while staying catchable as this type.
   */
  protected SecurityErrorException(int messageResId) {
    super(messageResId);
  }

  public SecurityErrorException() {
    super(R.string.security_error_exception);
  }

}
