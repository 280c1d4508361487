/*
 * Function holding a RemoteKeyPath that, given a Void input, returns
 * ForumDaemon._lambda$uploadAliasIcon$286(path, input).
 */
package com.obtazo.curry.forum;

import com.obtazo.curry.storage.aws.RemoteKeyPath;
import com.obtazo.future.Function;

final class UploadAliasIconLambda implements Function{
	/**
	 * The key path is fixed by lambdaFactory$, and apply takes no data from its input.
	 */
	private final RemoteKeyPath path;

	private UploadAliasIconLambda(RemoteKeyPath path) {
		this.path = path;
	}

	public static Function lambdaFactory$(RemoteKeyPath path){
		return new UploadAliasIconLambda(path);
	}
	
	
	public Object apply(Object input) throws Exception {
		return ForumDaemon._lambda$uploadAliasIcon$286(path, (Void)input);
	}

}
