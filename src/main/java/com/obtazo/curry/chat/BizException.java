package com.obtazo.curry.chat;

/**
 * The server refused a request on business grounds (a DomainException), as opposed to a
 * SystemException.
 */
public class BizException extends Exception {

	private static final long serialVersionUID = 4467260873394385178L;

	public BizException(Throwable cause) {
		super(cause);
	}
}
