/*
 * AsyncException carrying the network_error_exception string resource, with or without an
 * underlying cause.
 */
package com.obtazo.curry.client;

import com.obtazo.curry.R;

public class NetworkErrorException extends AsyncException {

	private static final long serialVersionUID = -8902972602435068796L;

	public NetworkErrorException() {
		super(R.string.network_error_exception);
	}

	public NetworkErrorException(Throwable cause) {
		super(R.string.network_error_exception, cause);
	}
}
