/*
 * Unchecked error with a message and an optional cause, which IDomainExceptionMapper's encode and
 * decode declare.
 */
package com.obtazo.curry.model;

/**
 * <b>Cannot find mapping for exception param.</b>
 */
public class ExceptionMappingException extends RuntimeException {

	private static final long serialVersionUID = -307144296039587346L;

	public ExceptionMappingException(String message) {
		super(message);
	}

	public ExceptionMappingException(String message, Throwable cause) {
        super(message, cause);
	}

}
