/*
 * Immutable frame carrying an id string and a server time as a long. Equality requires both the id
 * and serverTime to match.
 */
package com.obtazo.curry.endpoint.frame;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.annotation.JsonTypeInfo;

@JsonTypeInfo(use = JsonTypeInfo.Id.NAME)
public final class HeartbeatResponse implements IEpFrame {
	
	private static final long serialVersionUID = -7321776998405275022L;
	
	private final String id;
	
	private final long serverTime;

	/**
	 * serverTime is a primitive, so JSON without that property yields 0 rather than null.
	 */
	@JsonCreator
	public HeartbeatResponse(@JsonProperty("id") String id, @JsonProperty("serverTime") long serverTime) {
		this.id = id;
		this.serverTime = serverTime;
	}

	@Override
	public boolean equals(Object obj) {
		if (this == obj)
			return true;
		if (obj == null)
			return false;
		if (getClass() != obj.getClass())
			return false;
		HeartbeatResponse other = (HeartbeatResponse) obj;
		if (id == null) {
			if (other.id != null)
				return false;
		} else if (!id.equals(other.id))
			return false;
		if (serverTime != other.serverTime)
			return false;
		return true;
	}

	public String getId() {
		return id;
	}

	public long getServerTime() {
		return serverTime;
	}

	@Override
	public int hashCode() {
		final int prime = 31;
		int result = 1;
		result = prime * result + ((id == null) ? 0 : id.hashCode());
		// Folds the 64-bit time into an int by XORing its upper and lower halves, as Long.hashCode
		// does. For example, 2^32 + 1 gives 1 XOR 1, which is 0.
		result = prime * result + (int) (serverTime ^ (serverTime >>> 32));
		return result;
	}

	@Override
	public String toString() {
		return "HeartbeatResponse [id=" + id + ", serverTime=" + serverTime + "]";
	}

}
