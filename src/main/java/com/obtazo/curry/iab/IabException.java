package com.obtazo.curry.iab;

/**
 * Thrown by synchronous billing calls ({@link IabHelper#queryInventory}) with the failed result.
 */
public class IabException extends Exception {
	private final IabResult result;

	public IabException(IabResult result) {
		this(result, null);
	}

	public IabException(int response, String message) {
		this(new IabResult(response, message), null);
	}

	public IabException(IabResult result, Exception cause) {
		super(result.getMessage(), cause);
		this.result = result;
	}

	public IabResult getResult() {
		return result;
	}
}
