/*
 * Immutable login frame carrying a user id, a device string, the client's CurryVersion and a
 * sequence id. The JSON creator checks uid and clientVersion through DesignContract and turns a
 * missing sequenceId into 0. As a result, every Login holds a non-null sequence id. Equality and
 * hashing compare all four fields.
 */
package com.obtazo.curry.endpoint.frame;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.annotation.JsonTypeInfo;
import com.obtazo.curry.CurryVersion;
import com.obtazo.util.DesignContract;

@JsonTypeInfo(use = JsonTypeInfo.Id.NAME) 
public final class Login implements IEpFrame {
	
	private static final long serialVersionUID = 1L;
	
	private final String uid;
	
	private final String device;
	
	private final CurryVersion clientVersion;
	
	private final Long sequenceId;
	
	@JsonCreator
	public Login(@JsonProperty("uid") String uid, @JsonProperty("device") String device, @JsonProperty("clientVersion") CurryVersion clientVersion, @JsonProperty("sequenceId") Long sequenceId) {
		// Both checks run before any field is assigned. device is not checked and may be null.
		DesignContract.preCondition(uid!=null, "uid should not be null");
		DesignContract.preCondition(clientVersion!=null, "version should not be null");
		
		this.uid = uid;
		// A null or absent sequenceId becomes 0L, so getSequenceId never returns null.
		this.sequenceId = sequenceId == null ? 0L : sequenceId;
		this.device = device;
		this.clientVersion = clientVersion;
	}

	@Override
	public boolean equals(Object obj) {
		if (this == obj)
			return true;
		if (obj == null)
			return false;
		// Because the class is final, instanceof matches only Login itself.
		if (!(obj instanceof Login))
			return false;
		Login other = (Login) obj;
		if (clientVersion == null) {
			if (other.clientVersion != null)
				return false;
		} else if (!clientVersion.equals(other.clientVersion))
			return false;
		if (device == null) {
			if (other.device != null)
				return false;
		} else if (!device.equals(other.device))
			return false;
		if (sequenceId == null) {
			if (other.sequenceId != null)
				return false;
		} else if (!sequenceId.equals(other.sequenceId))
			return false;
		if (uid == null) {
			if (other.uid != null)
				return false;
		} else if (!uid.equals(other.uid))
			return false;
		return true;
	}

	public CurryVersion getClientVersion() {
		return clientVersion;
	}

	public String getDevice() {
		return device;
	}

	public Long getSequenceId() {
		return sequenceId;
	}

	public String getUid() {
		return uid;
	}

	@Override
	public int hashCode() {
		final int prime = 31;
		int result = 1;
		result = prime * result + ((clientVersion == null) ? 0 : clientVersion.hashCode());
		result = prime * result + ((device == null) ? 0 : device.hashCode());
		result = prime * result + ((sequenceId == null) ? 0 : sequenceId.hashCode());
		result = prime * result + ((uid == null) ? 0 : uid.hashCode());
		return result;
	}

	@Override
	public String toString() {
		return "Login [uid=" + uid + ", device=" + device + ", clientVersion=" + clientVersion + ", sequenceId=" + sequenceId + "]";
	}
	
}
