/*
 * Receives progress fractions during a transfer, then its completion or a failure code.
 */
package com.obtazo.curry.storage.aws;

public interface DataTransferProgressListener {
	
	static enum ErrorCode{
		INVALID_TOKEN,TRANSFER_ERROR,NO_SUCH_KEY,UNKNOWN;
	}
	
	public void onDataTransfered(double progressRate);
	public void onComplete();
	public void onFailed(ErrorCode errorCode);
}
