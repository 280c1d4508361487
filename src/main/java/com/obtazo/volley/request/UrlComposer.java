/*
 * Turns a request's settings into the full URL it is sent to.
 */
package com.obtazo.volley.request;

public interface UrlComposer {
	String compose(RequestInfo requestInfo);
}
