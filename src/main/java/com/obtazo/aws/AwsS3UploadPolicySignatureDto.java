/*
 * Immutable holder for an access key id, a policy string and a signature, passed through the RPC
 * layer as an IDataTransferObject. The three values are fixed at construction and only read back
 * through getters. Equality and hashing both use all three fields and treat two nulls as equal, so
 * two instances built from the same strings are interchangeable.
 */
package com.obtazo.aws;

import com.obtazo.curry.rpc.IDataTransferObject;

public class AwsS3UploadPolicySignatureDto implements IDataTransferObject {
	private static final long serialVersionUID = -4804517253406574560L;
	private final String accessKeyId;
	private final String policy;
	private final String signature;
	
	public AwsS3UploadPolicySignatureDto(String accessKeyId,
			String policy,
			String signature) {
		this.accessKeyId = accessKeyId;
		this.policy = policy;
		this.signature = signature;
	}

	/**
	 * Compares accessKeyId, policy and signature in turn, each null-safe: a null field matches
	 * only a null field. The instanceof test also accepts subclasses.
	 */
	@Override
	public boolean equals(Object obj) {
		if (this == obj)
			return true;
		if (obj == null)
			return false;
		if (!(obj instanceof AwsS3UploadPolicySignatureDto))
			return false;
		AwsS3UploadPolicySignatureDto other = (AwsS3UploadPolicySignatureDto) obj;
		if (accessKeyId == null) {
			if (other.accessKeyId != null)
				return false;
		} else if (!accessKeyId.equals(other.accessKeyId))
			return false;
		if (policy == null) {
			if (other.policy != null)
				return false;
		} else if (!policy.equals(other.policy))
			return false;
		if (signature == null) {
			if (other.signature != null)
				return false;
		} else if (!signature.equals(other.signature))
			return false;
		return true;
	}

	public String getAccessKeyId() {
		return accessKeyId;
	}

	public String getPolicy() {
		return policy;
	}

	public String getSignature() {
		return signature;
	}

	/**
	 * Uses the usual 31-multiplier fold over the same fields that equals compares, with null
	 * counted as 0, so equal objects get equal hashes. For example, all three null gives
	 * ((1*31+0)*31+0)*31+0 = 29791.
	 */
	@Override
	public int hashCode() {
		final int prime = 31;
		int result = 1;
		result = prime * result
				+ ((accessKeyId == null) ? 0 : accessKeyId.hashCode());
		result = prime * result + ((policy == null) ? 0 : policy.hashCode());
		result = prime * result
				+ ((signature == null) ? 0 : signature.hashCode());
		return result;
	}

	@Override
	public String toString() {
		return "AwsS3UploadPolicySignatureDto [accessKeyId=" + accessKeyId
				+ ", policy=" + policy + ", signature=" + signature + "]";
	}
}
