/*
 * An immutable, serializable address of an S3 object as an endpoint plus a key path. It compares
 * by both fields, which lets CurryS3Service find and remove entries in its in-progress lists. It
 * also builds an upload URL and a CDN URL through S3EndPointPicker.
 */
package com.obtazo.curry.storage.aws;

import java.io.Serializable;

public class RemoteKeyPath implements Serializable{
	private static final long serialVersionUID = 5168640311080413789L;
	
	private final String s3EndPoint;
	private final String keyPath;

	public static RemoteKeyPath createDefaultRegionKeyPath(final String keyPath) {
		// Default endpoint used when no region is given.
		return new RemoteKeyPath("s3.amazonaws.com", keyPath);
	}

	public static RemoteKeyPath createRegionKeyPath(final String s3EndPoint, final String keyPath) {
		return new RemoteKeyPath(s3EndPoint, keyPath);
	}

	private RemoteKeyPath(String s3EndPoint, String keyPath) {
		this.s3EndPoint = s3EndPoint;
		this.keyPath = keyPath;
	}

	@Override
	public boolean equals(Object obj) {
		if (this == obj)
			return true;
		if (obj instanceof RemoteKeyPath) {
			RemoteKeyPath that = (RemoteKeyPath) obj;
			// Both fields must match, and hashCode combines the same two fields, so equal paths
			// hash alike.
			if (this.keyPath.equals(that.keyPath) && this.s3EndPoint.equals(that.s3EndPoint)) {
				return true;
			}
		}
		return false;
	}

	public String getKeyPath() {
		return keyPath;
	}

	public String getS3EndPoint() {
		return s3EndPoint;
	}

	@Override
	public int hashCode() {
		final int prime = 31;
		int result = 1;
		result = prime * result + ((keyPath == null) ? 0 : keyPath.hashCode());
		result = prime * result + ((s3EndPoint == null) ? 0 : s3EndPoint.hashCode());
		return result;
	}
	
	public String toUploadUrl(){
		StringBuilder sb = new StringBuilder();
		// The result is the endpoint URL, then "/bucket/", then the key path.
		sb.append(S3EndPointPicker.getEndPointUrl(s3EndPoint));
		sb.append("/");
		sb.append(S3EndPointPicker.getBucket(s3EndPoint));
		sb.append("/");
		sb.append(keyPath);
		return sb.toString();
	}
	
	public String toCdnUrl(){
		StringBuilder sb = new StringBuilder();
		sb.append("http://");
		sb.append(S3EndPointPicker.getCdnHost(s3EndPoint));
		sb.append("/");
		sb.append(keyPath);
		return sb.toString();
	}

	@Override
	public String toString() {
		return "RemoteKeyPath [s3EndPoint=" + s3EndPoint + ", keyPath=" + keyPath + "]";
	}

}
