/*
 * Immutable set of temporary credentials passed through the RPC layer as an IDataTransferObject:
 * an access key id, a secret key, a session token and a long expiration value. All four are set
 * once in the constructor and exposed only through getters. Equality and hashing cover all four
 * fields, with null strings counting as equal only to null.
 */
package com.obtazo.aws;

import com.obtazo.curry.rpc.IDataTransferObject;

public class AwsSessionCredentialsDto implements IDataTransferObject {
	private static final long serialVersionUID = -6174224536490322569L;
	private final String accessKeyId;
	private final String secretAccessKey;
	private final String sessionToken;
	/**
	 * Stored exactly as given; the expiration is never checked or compared against a clock here.
	 */
	private final long expiration;

	public AwsSessionCredentialsDto(String accessKeyId, String secretAccessKey,
			String sessionToken, long expiration) {
		this.accessKeyId = accessKeyId;
		this.secretAccessKey = secretAccessKey;
		this.sessionToken = sessionToken;
		this.expiration = expiration;
	}

	@Override
	public boolean equals(Object obj) {
		if (this == obj)
			return true;
		if (obj == null)
			return false;
		if (!(obj instanceof AwsSessionCredentialsDto))
			return false;
		// The cast is safe because of the instanceof test above, which also lets a subclass
		// instance compare equal.
		AwsSessionCredentialsDto other = (AwsSessionCredentialsDto) obj;
		if (accessKeyId == null) {
			if (other.accessKeyId != null)
				return false;
		} else if (!accessKeyId.equals(other.accessKeyId))
			return false;
		// The primitive expiration is compared directly, while each string field below goes
		// through a null-safe equals.
		if (expiration != other.expiration)
			return false;
		if (secretAccessKey == null) {
			if (other.secretAccessKey != null)
				return false;
		} else if (!secretAccessKey.equals(other.secretAccessKey))
			return false;
		if (sessionToken == null) {
			if (other.sessionToken != null)
				return false;
		} else if (!sessionToken.equals(other.sessionToken))
			return false;
		return true;
	}

	public String getAccessKeyId() {
		return accessKeyId;
	}

	public long getExpiration() {
		return expiration;
	}

	public String getSecretAccessKey() {
		return secretAccessKey;
	}

	public String getSessionToken() {
		return sessionToken;
	}

	@Override
	public int hashCode() {
		final int prime = 31;
		int result = 1;
		result = prime * result
				+ ((accessKeyId == null) ? 0 : accessKeyId.hashCode());
		// Folds the 64-bit expiration into an int by XOR-ing its high and low halves. For example,
		// expiration = 1L << 32 gives 0x1_0000_0001, which narrows to 1.
		result = prime * result + (int) (expiration ^ (expiration >>> 32));
		result = prime * result
				+ ((secretAccessKey == null) ? 0 : secretAccessKey.hashCode());
		result = prime * result
				+ ((sessionToken == null) ? 0 : sessionToken.hashCode());
		return result;
	}

	@Override
	public String toString() {
		return "AwsSessionCredentialDto [accessKeyId=" + accessKeyId
				+ ", secretAccessKey=" + secretAccessKey + ", sessionToken="
				+ sessionToken + ", expiration=" + expiration + "]";
	}

}
