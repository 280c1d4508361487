/*
 * Maps a RemoteKeyPath to its upload URL by calling its own toUploadUrl, with no daemon involved,
 * and reuses one shared stateless instance.
 */
package com.obtazo.curry.forum;

import com.obtazo.curry.storage.aws.RemoteKeyPath;
import com.obtazo.future.Function;

final class ForumDaemonRemoteKeyPathUploadUrlFunction implements Function {
	private static final ForumDaemonRemoteKeyPathUploadUrlFunction instance = new ForumDaemonRemoteKeyPathUploadUrlFunction();

	private ForumDaemonRemoteKeyPathUploadUrlFunction() {
	}

	public static Function lambdaFactory$() {
		return instance;
	}

	@Override
	public Object apply(Object in) {
		// A null input throws NullPointerException here.
		return ((RemoteKeyPath) in).toUploadUrl();
	}
}
