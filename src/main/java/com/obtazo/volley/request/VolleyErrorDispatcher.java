/*
 * Routes a Volley error to the single handler method for its most specific known type and falls
 * back to handleDefault for anything else. The order matters: in Volley, NoConnectionError is a
 * subtype of NetworkError, so it is tested first, or it would reach handleNetworkError. Any
 * exception the handler throws passes straight to the caller of dispatch.
 */
package com.obtazo.volley.request;

import com.android.volley.AuthFailureError;
import com.android.volley.NetworkError;
import com.android.volley.NoConnectionError;
import com.android.volley.ParseError;
import com.android.volley.ServerError;
import com.android.volley.TimeoutError;
import com.android.volley.VolleyError;

public class VolleyErrorDispatcher {

	private final VolleyErrorHandler handler;

	public VolleyErrorDispatcher(VolleyErrorHandler handler) {
		this.handler = handler;
	}

	public void dispatch(final VolleyError error) throws Exception {
		if (error instanceof NoConnectionError) {
			handler.handleNoConnectionError((NoConnectionError) error);
		} else if (error instanceof TimeoutError) {
			handler.handleTimeoutError((TimeoutError) error);
		} else if (error instanceof NetworkError) {
			handler.handleNetworkError((NetworkError) error);
		} else if (error instanceof AuthFailureError) {
			handler.handleAuthFailureError((AuthFailureError) error);
		} else if (error instanceof ServerError) {
			handler.handleServerError((ServerError) error);
		} else if (error instanceof ParseError) {
			handler.handleParseError((ParseError) error);
		} else {
			handler.handleDefault(error);
		}
	}

}
