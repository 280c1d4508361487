/*
 * Binds a RemoteKeyPath and, when applied after a step that yields no value, calls the static
 * ForumDaemon._lambda$createAndUploadForumImage$219 and returns its result.
 */
package com.obtazo.curry.forum;

import com.obtazo.curry.storage.aws.RemoteKeyPath;
import com.obtazo.future.Function;

final class ForumDaemonCreateForumImageUploadFunction implements Function {
	private final RemoteKeyPath path;

	private ForumDaemonCreateForumImageUploadFunction(RemoteKeyPath path) {
		this.path = path;
	}

	public static Function lambdaFactory$(RemoteKeyPath path) {
		return new ForumDaemonCreateForumImageUploadFunction(path);
	}

	@Override
	public Object apply(Object in) throws Exception {
		// The Void cast rejects any non-null input.
		return ForumDaemon._lambda$createAndUploadForumImage$219(path, (Void) in);
	}
}
