/*
 * Narrower security error with its own message resource; as a SecurityErrorException subtype,
 * handlers catching the base type also catch it.
 */
package com.obtazo.curry.client;

import com.obtazo.curry.R;

public class SecurityErrorForbidGuestException extends SecurityErrorException {

  private static final long serialVersionUID = 753415868124801328L;

  public SecurityErrorForbidGuestException() {
    super(R.string.security_error_forbid_guest_exception);
  }

}
