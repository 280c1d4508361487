/*
 * Immutable frame that tells the client to stop the connection. It carries a numeric stop code, a
 * required error text and the server's version. Code outside this package can create one only
 * through presenceOverride, while Jackson uses the package-private annotated constructor. The
 * constructor requires a code of at least zero, a non-blank error and a non-null version, so every
 * instance carries all three.
 */
package com.obtazo.curry.endpoint.frame;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.annotation.JsonTypeInfo;
import com.obtazo.curry.CurryVersion;
import com.obtazo.util.DesignContract;
import com.obtazo.util.StringLean;

@JsonTypeInfo(use = JsonTypeInfo.Id.NAME)
public class StopConnection implements IEpFrame {
	private static final long serialVersionUID = 6702284311556988135L;

	/**
	 * Always uses code 0, taken from StopConnectionType.PRESENCE_OVERRIDED; the caller supplies
	 * only the error text and the version.
	 */
	public static StopConnection presenceOverride(String error, CurryVersion serverVersion) {
		return new StopConnection(StopConnectionType.PRESENCE_OVERRIDED.getCode(), error, serverVersion);
	}
	
	private final int code;
	private final String error;
	private final CurryVersion serverVersion;
	
	@JsonCreator
	StopConnection(@JsonProperty("code") int code, @JsonProperty("error") String error,
						@JsonProperty("serverVersion") CurryVersion serverVersion) {
		DesignContract.preCondition(code >= 0, "code should >=0");
		DesignContract.preCondition(!StringLean.isBlank(error), "error is required");
		DesignContract.preCondition(serverVersion != null, "serverVersion is required");
		
		this.code = code;
		this.error = error;
		this.serverVersion = serverVersion;
	}
	
	@Override
	public boolean equals(Object obj) {
		if (this == obj) {
			return true;
		}
		if (obj == null) {
			return false;
		}
		// This uses instanceof rather than a class match, so an instance of a subclass with the
		// same three fields compares equal.
		if (!(obj instanceof StopConnection)) {
			return false;
		}
		StopConnection other = (StopConnection) obj;
		if (code != other.code) {
			return false;
		}
		if (error == null) {
			if (other.error != null) {
				return false;
			}
		}
		else if (!error.equals(other.error)) {
			return false;
		}
		if (serverVersion == null) {
			if (other.serverVersion != null) {
				return false;
			}
		}
		else if (!serverVersion.equals(other.serverVersion)) {
			return false;
		}
		return true;
	}
	
	public int getCode() {
		return code;
	}
	
	public String getError() {
		return error;
	}
	
	public CurryVersion getServerVersion() {
		return serverVersion;
	}
	
	@Override
	public int hashCode() {
		final int prime = 31;
		int result = 1;
		// The int code enters the hash directly, and error and serverVersion add their own hashes,
		// with null counting as 0.
		result = prime * result + code;
		result = prime * result + ((error == null) ? 0 : error.hashCode());
		result = prime * result + ((serverVersion == null) ? 0 : serverVersion.hashCode());
		return result;
	}
	
	@Override
	public String toString() {
		return "StopConnection [serverVersion=" + serverVersion + ", code=" + code + ", error=" + error + "]";
	}
	
}
