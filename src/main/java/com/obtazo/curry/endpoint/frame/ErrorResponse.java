/*
 * Immutable frame carrying an error as an exception class name and a message, either of which may
 * be null. It is built either from JSON fields or from a Throwable, and equality compares the two
 * strings.
 */
package com.obtazo.curry.endpoint.frame;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.annotation.JsonTypeInfo;

@JsonTypeInfo(use = JsonTypeInfo.Id.NAME)
public final class ErrorResponse implements IEpFrame {
	
	private static final long serialVersionUID = -4278212620642297123L;
	
	private final String exception;
	
	private final String message;
	
	@JsonCreator
	public ErrorResponse(@JsonProperty("exception") String exception, @JsonProperty("message") String message) {
		this.exception = exception;
		this.message = message;
	}
	
	/**
	 * Keeps only the fully qualified class name of e, for example "java.io.IOException". The
	 * message and stack trace of e are dropped, and a null e throws NullPointerException.
	 */
	public ErrorResponse(Throwable e, String message) {
		this.exception = e.getClass().getName();
		this.message = message;
	}

	@Override
	public boolean equals(Object obj) {
		if (this == obj)
			return true;
		if (obj == null)
			return false;
		// Uses instanceof rather than a class check; because the class is final, both tests give
		// the same answer.
		if (!(obj instanceof ErrorResponse))
			return false;
		ErrorResponse other = (ErrorResponse) obj;
		if (exception == null) {
			if (other.exception != null)
				return false;
		} else if (!exception.equals(other.exception))
			return false;
		if (message == null) {
			if (other.message != null)
				return false;
		} else if (!message.equals(other.message))
			return false;
		return true;
	}

	public String getException() {
		return exception;
	}

	public String getMessage() {
		return message;
	}

	@Override
	public int hashCode() {
		final int prime = 31;
		int result = 1;
		result = prime * result + ((exception == null) ? 0 : exception.hashCode());
		result = prime * result + ((message == null) ? 0 : message.hashCode());
		return result;
	}

	@Override
	public String toString() {
		return "ErrorResponse [exception=" + exception + ", message=" + message + "]";
	}
	
}
