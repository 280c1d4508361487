/*
 * Callbacks for each Volley error type that VolleyErrorDispatcher tells apart, plus handleDefault
 * for any other VolleyError. Each may throw, and the exception reaches the caller of dispatch.
 */
package com.obtazo.volley.request;

import com.android.volley.AuthFailureError;
import com.android.volley.NetworkError;
import com.android.volley.NoConnectionError;
import com.android.volley.ParseError;
import com.android.volley.ServerError;
import com.android.volley.TimeoutError;
import com.android.volley.VolleyError;

public interface VolleyErrorHandler {
	void handleNoConnectionError(NoConnectionError ignore) throws Exception;

	void handleTimeoutError(TimeoutError ignore) throws Exception;

	void handleNetworkError(NetworkError ignore) throws Exception;

	void handleAuthFailureError(AuthFailureError ignore) throws Exception;

	void handleServerError(ServerError ignore) throws Exception;

	void handleParseError(ParseError ignore) throws Exception;

	/**
	 * Receives errors that match none of the specific types above.
	 */
	void handleDefault(VolleyError ignore) throws Exception;
}
