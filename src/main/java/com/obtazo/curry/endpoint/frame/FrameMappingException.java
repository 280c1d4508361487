/*
 * Unchecked exception that frame mappers throw when JSON encoding or decoding fails, optionally
 * wrapping the underlying cause.
 */
package com.obtazo.curry.endpoint.frame;

/**
 * a runtime exception when serialize/deserialize curry frames
 *
 */
public class FrameMappingException extends RuntimeException {

	private static final long serialVersionUID = -307144296039587346L;

	public FrameMappingException(String message, Throwable cause) {
		super(message, cause);
	}

	public FrameMappingException(String message) {
		super(message);
	}

}
