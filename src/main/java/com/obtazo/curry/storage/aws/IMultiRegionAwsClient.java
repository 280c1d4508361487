/*
 * Deletes, fetches and stores S3 objects addressed by endpoint plus key path; the store also takes
 * cache seconds and a progress listener.
 */
package com.obtazo.curry.storage.aws;

import com.amazonaws.services.s3.model.ProgressListener;
import com.amazonaws.services.s3.model.S3Object;

import java.io.File;

public interface IMultiRegionAwsClient {
	void deleteObject(RemoteKeyPath remoteKeyPath);
	S3Object getObject(RemoteKeyPath remoteKeyPath);
	void putObject(RemoteKeyPath newPath, File file, int cacheSeconds,
			ProgressListener progressListener);
}
