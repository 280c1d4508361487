/*
 * Checked exception for failed Facebook calls, whose four constructors each pass their arguments
 * straight to Exception.
 */
package com.obtazo.curry.facebook;

public class FacebookRpcException extends Exception {

  private static final long serialVersionUID = -6082921621377814204L;

  public FacebookRpcException() {
    super();
  }

  public FacebookRpcException(String detailMessage) {
    super(detailMessage);
  }

  public FacebookRpcException(String detailMessage, Throwable throwable) {
    super(detailMessage, throwable);
  }

  public FacebookRpcException(Throwable throwable) {
    super(throwable);
  }
}
