/*
 * Checked exception that carries an Android string resource id for its error message, optionally
 * wrapping a cause.
 */
package com.obtazo.curry.client;

public class AsyncException extends Exception {

	private static final long serialVersionUID = -1482198916851599699L;

	private final int messageResId;
	
	public AsyncException(int messageResId) {
		this.messageResId = messageResId;
	}

	public AsyncException(int messageResId, Throwable e) {
		super(e);
		this.messageResId = messageResId;
	}
	
	public int getErrorMessageResId() {
		return messageResId;
	}
}
