/*
 * Immutable frame carrying a single id string, which may be null. Equality and hash code depend
 * only on id, so two heartbeats with the same id are equal.
 */
package com.obtazo.curry.endpoint.frame;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.annotation.JsonTypeInfo;

@JsonTypeInfo(use = JsonTypeInfo.Id.NAME)
public final class Heartbeat implements IEpFrame {
	
	private static final long serialVersionUID = 7086655365749679121L;

	private final String id;
	
	/**
	 * Jackson calls this creator with the "id" property and passes null when that property is
	 * absent.
	 */
	@JsonCreator
	public Heartbeat(@JsonProperty("id") String id) {
		this.id = id;
	}

	@Override
	public boolean equals(Object obj) {
		if (this == obj)
			return true;
		if (obj == null)
			return false;
		if (getClass() != obj.getClass())
			return false;
		Heartbeat other = (Heartbeat) obj;
		if (id == null) {
			if (other.id != null)
				return false;
		} else if (!id.equals(other.id))
			return false;
		return true;
	}

	public String getId() {
		return id;
	}

	@Override
	public int hashCode() {
		final int prime = 31;
		int result = 1;
		result = prime * result + ((id == null) ? 0 : id.hashCode());
		return result;
	}

	@Override
	public String toString() {
		return "Heartbeat [id=" + id + "]";
	}
	
}
