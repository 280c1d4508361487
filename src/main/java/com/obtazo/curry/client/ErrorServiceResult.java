/*
 * Service result that wraps an exception and always reports itself as an error.
 */
package com.obtazo.curry.client;

public class ErrorServiceResult extends ServiceResult<Exception> {

	public ErrorServiceResult(final Exception result) {
		super(result);
	}

	@Override
	public Exception getResult() {
		return result;
	}

	@Override
	public boolean isError() {
		return true;
	}
}
