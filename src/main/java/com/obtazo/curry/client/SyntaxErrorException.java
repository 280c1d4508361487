/*
 * Asynchronous-call failure for a syntax error, carrying only the resource id of its message.
 */
package com.obtazo.curry.client;

import com.obtazo.curry.R;

public class SyntaxErrorException extends AsyncException {

  private static final long serialVersionUID = -3947894506121550376L;

  public SyntaxErrorException() {
    super(R.string.syntax_error_exception);
  }

}
