/*
 * Carries a RemoteKeyPath and Dimension into the static
 * ForumDaemon._lambda$createAndUploadArticlePicture$217, so it needs no daemon instance and only
 * waits for the previous step to finish.
 */
package com.obtazo.curry.forum;

import com.obtazo.curry.storage.aws.RemoteKeyPath;
import com.obtazo.curry.util.Dimension;
import com.obtazo.future.Function;

final class ForumDaemonCreateArticlePictureUploadFunction implements Function {
	private final RemoteKeyPath path;
	private final Dimension dimension;

	private ForumDaemonCreateArticlePictureUploadFunction(RemoteKeyPath path, Dimension dimension) {
		this.path = path;
		this.dimension = dimension;
	}

	public static Function lambdaFactory$(RemoteKeyPath path, Dimension dimension) {
		return new ForumDaemonCreateArticlePictureUploadFunction(path, dimension);
	}

	@Override
	public Object apply(Object in) throws Exception {
		// The input is cast to Void, so any non-null value from the previous step other than a
		// Void throws ClassCastException.
		return ForumDaemon._lambda$createAndUploadArticlePicture$217(path, dimension, (Void) in);
	}
}
