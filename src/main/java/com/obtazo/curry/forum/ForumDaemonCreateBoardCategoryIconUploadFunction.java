/*
 * Defers a call to the static ForumDaemon._lambda$createAndUploadBoardCategoryIcon$218 with one
 * bound RemoteKeyPath until the previous step completes.
 */
package com.obtazo.curry.forum;

import com.obtazo.curry.storage.aws.RemoteKeyPath;
import com.obtazo.future.Function;

final class ForumDaemonCreateBoardCategoryIconUploadFunction implements Function {
	private final RemoteKeyPath path;

	private ForumDaemonCreateBoardCategoryIconUploadFunction(RemoteKeyPath path) {
		this.path = path;
	}

	public static Function lambdaFactory$(RemoteKeyPath path) {
		return new ForumDaemonCreateBoardCategoryIconUploadFunction(path);
	}

	@Override
	public Object apply(Object in) throws Exception {
		// The Void cast accepts only null.
		return ForumDaemon._lambda$createAndUploadBoardCategoryIcon$218(path, (Void) in);
	}
}
