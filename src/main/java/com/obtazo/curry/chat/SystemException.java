package com.obtazo.curry.chat;

/**
 * A request failed for system reasons: network, server or protocol (an AsyncException), as
 * opposed to a BizException.
 */
public class SystemException extends Exception {

	private static final long serialVersionUID = -2530194858829430735L;

	public SystemException(Throwable cause) {
		super(cause);
	}
}
