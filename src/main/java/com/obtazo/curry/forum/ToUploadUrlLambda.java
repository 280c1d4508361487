/*
 * Stateless, shared Function that maps a RemoteKeyPath input to the value of its toUploadUrl
 * method.
 */
package com.obtazo.curry.forum;

import com.obtazo.curry.storage.aws.RemoteKeyPath;
import com.obtazo.future.Function;

final class ToUploadUrlLambda implements Function{
	private static final ToUploadUrlLambda instance = new ToUploadUrlLambda();

	private ToUploadUrlLambda(){}

	public static Function lambdaFactory$(){
		return instance;
	}

	public Object apply(Object input){
		// A null input throws NullPointerException, and another type throws ClassCastException.
		return ((RemoteKeyPath)input).toUploadUrl();
	}

}
