/*
 * Runs S3 delete, get and put calls against the endpoint named in each RemoteKeyPath. It keeps one
 * SDK client per endpoint string, created on first use and reused afterwards. Every client signs
 * through the single credentials provider given at construction. The bucket comes from
 * S3EndPointPicker for that endpoint, and the key path is used unchanged as the object key.
 * Uploads are made public-read, with a content type from the resolver and an optional
 * cache-control header.
 */
package com.obtazo.curry.storage.aws;

import com.amazonaws.auth.AWSCredentialsProvider;
import com.amazonaws.services.s3.AmazonS3Client;
import com.amazonaws.services.s3.S3ClientOptions;
import com.amazonaws.services.s3.model.CannedAccessControlList;
import com.amazonaws.services.s3.model.DeleteObjectRequest;
import com.amazonaws.services.s3.model.GetObjectRequest;
import com.amazonaws.services.s3.model.ObjectMetadata;
import com.amazonaws.services.s3.model.ProgressListener;
import com.amazonaws.services.s3.model.PutObjectRequest;
import com.amazonaws.services.s3.model.S3Object;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

import org.apache.commons.lang3.StringUtils;

public class MultiRegionAwsClientImpl implements IMultiRegionAwsClient {
	/**
	 * Read and written only inside the synchronized findOrCreateAmazonS3Client, so concurrent
	 * first calls for one endpoint create a single client.
	 */
	private final Map<String, AmazonS3Client> rawAmazonS3Clients = new HashMap<String, AmazonS3Client>();
	private final AWSCredentialsProvider awsCredentialsProvider;
	private final IContentTypeResolver contentTypeResolver;
	
	public MultiRegionAwsClientImpl(AWSCredentialsProvider awsCredentialsProvider, IContentTypeResolver contentTypeResolver) {
		this.awsCredentialsProvider = awsCredentialsProvider;
		this.contentTypeResolver = contentTypeResolver;
	}
	
	@Override
	public void deleteObject(RemoteKeyPath remoteKeyPath) {
		AmazonS3Client amazonS3Client = findOrCreateAmazonS3Client(remoteKeyPath.getS3EndPoint());
		DeleteObjectRequest deleteObjRequest = new DeleteObjectRequest(S3EndPointPicker.getBucket(remoteKeyPath.getS3EndPoint()), remoteKeyPath.getKeyPath());
		amazonS3Client.deleteObject(deleteObjRequest);
	}

	private synchronized AmazonS3Client findOrCreateAmazonS3Client(String endPoint) {
		AmazonS3Client amazonS3Client = rawAmazonS3Clients.get(endPoint);
		if(amazonS3Client == null) {
			amazonS3Client = new AmazonS3Client(awsCredentialsProvider);
			// A set system property "curry.s3.endpoint" (e.g. a local stand-in S3) replaces every
			// endpoint; the bucket then goes in the path.
			String endPointOverride = System.getProperty("curry.s3.endpoint");
			if (endPointOverride != null) {
				amazonS3Client.setEndpoint(endPointOverride);
				S3ClientOptions options = new S3ClientOptions();
				options.setPathStyleAccess(true);
				amazonS3Client.setS3ClientOptions(options);
			} else {
				amazonS3Client.setEndpoint(endPoint);
			}
			// Stored under the original endpoint even when the override applies, so each distinct
			// endpoint still gets its own client, all pointed at the override.
			rawAmazonS3Clients.put(endPoint, amazonS3Client);
		}
		return amazonS3Client;
	}

	@Override
	public S3Object getObject(RemoteKeyPath remoteKeyPath) {
		AmazonS3Client amazonS3Client = findOrCreateAmazonS3Client(remoteKeyPath.getS3EndPoint());
		GetObjectRequest objectRequest = new GetObjectRequest(S3EndPointPicker.getBucket(remoteKeyPath.getS3EndPoint()), remoteKeyPath.getKeyPath());
		return amazonS3Client.getObject(objectRequest);
	}

	@Override
	public void putObject(RemoteKeyPath remoteKeyPath, File srcFile, int cacheSecondsWhenPublic, ProgressListener progressListener) {
		AmazonS3Client amazonS3Client = findOrCreateAmazonS3Client(remoteKeyPath.getS3EndPoint());
		PutObjectRequest putObjectRequest = new PutObjectRequest(S3EndPointPicker.getBucket(remoteKeyPath.getS3EndPoint()),
				remoteKeyPath.getKeyPath(), srcFile);
		// Every upload is readable by anyone.
		putObjectRequest.setCannedAcl(CannedAccessControlList.PublicRead);
		putObjectRequest.setProgressListener(progressListener);

		ObjectMetadata objectMetadata = new ObjectMetadata();
		String mimeType = contentTypeResolver.resolve(remoteKeyPath.getKeyPath());
		// isBlank is true for null, empty and whitespace-only results, and any of these leaves the
		// content type unset.
		if(!StringUtils.isBlank(mimeType)){
			objectMetadata.setContentType(mimeType);	
		}
		
		// For example, 3600 sends "max-age=3600"; zero or a negative value sends no Cache-Control
		// header.
		if(cacheSecondsWhenPublic > 0){
			objectMetadata.setCacheControl("max-age=" + cacheSecondsWhenPublic);
		}
		putObjectRequest.setMetadata(objectMetadata);
		
		// Exceptions from the SDK propagate to the caller, where CurryS3Service maps them to
		// listener error codes.
		amazonS3Client.putObject(putObjectRequest);

	}

}
