/*
 * Shared stateless Function that returns toUploadUrl of a RemoteKeyPath input, behaving like
 * ToUploadUrlLambda but as a separate instance.
 */
package com.obtazo.curry.forum;

import com.obtazo.curry.storage.aws.RemoteKeyPath;
import com.obtazo.future.Function;

final class ToUploadUrlLambda2 implements Function{
	/**
	 * Created once when the class loads and returned by every lambdaFactory$ call.
	 */
	private static final ToUploadUrlLambda2 instance = new ToUploadUrlLambda2();

	private ToUploadUrlLambda2(){}

	public static Function lambdaFactory$(){
		return instance;
	}

	public Object apply(Object input){
		return ((RemoteKeyPath)input).toUploadUrl();
	}

}
