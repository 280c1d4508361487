/*
 * AsyncException whose message is the interrupted_error_exception string resource, with no cause.
 */
package com.obtazo.curry.client;

import com.obtazo.curry.R;

public class InterruptedErrorException extends AsyncException {

	private static final long serialVersionUID = -7347643001892636630L;

	public InterruptedErrorException() {
		super(R.string.interrupted_error_exception);
	}
}
