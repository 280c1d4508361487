/*
 * Immutable frame that names where a message goes: a topic, where null means a system event, plus
 * an optional set of names in only. Jackson builds it through the two-argument creator. Equality
 * and hashing use both fields.
 */
package com.obtazo.curry.endpoint.frame;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.annotation.JsonTypeInfo;

import java.util.Collections;
import java.util.HashSet;
import java.util.Set;

@JsonTypeInfo(use = JsonTypeInfo.Id.NAME)
public final class Destination implements IEpFrame {

	private static final long serialVersionUID = -9065517893911350616L;

	/**
	 * Returned by forSysEvent. Because equals compares fields, any Destination with a null topic
	 * and a null only equals this instance.
	 */
	private static final Destination SYS_EVENT = new Destination(null);

	public static Destination forSysEvent() {
		return SYS_EVENT;
	}

	// topic - can be null which indicates the system event
	private final String topic;

	/**
	 * Stays null when unset. A non-empty set passed to the creator is copied, so later changes to
	 * the caller's set do not reach this frame.
	 */
	private final Set<String> only;

	public Destination(String topic) {
		this.topic = topic;
		this.only = null;
	}

	@JsonCreator
	public Destination(@JsonProperty("topic") String topic, @JsonProperty("only") Set<String> only) {
		this.topic = topic;
		// Null stays null, an empty set becomes the shared immutable empty set, and any other set
		// is copied into a new HashSet.
		this.only = only == null ? null : only.isEmpty() ? Collections.emptySet() : new HashSet<String>(only);
	}

	@Override
	public boolean equals(Object obj) {
		if (this == obj)
			return true;
		if (obj == null)
			return false;
		if (getClass() != obj.getClass())
			return false;
		Destination other = (Destination) obj;
		if (only == null) {
			if (other.only != null)
				return false;
		} else if (!only.equals(other.only))
			return false;
		if (topic == null) {
			if (other.topic != null)
				return false;
		} else if (!topic.equals(other.topic))
			return false;
		return true;
	}

	public Set<String> getOnly() {
		return only;
	}

	public String getTopic() {
		return topic;
	}

	@Override
	public int hashCode() {
		final int prime = 31;
		int result = 1;
		result = prime * result + ((only == null) ? 0 : only.hashCode());
		result = prime * result + ((topic == null) ? 0 : topic.hashCode());
		return result;
	}

	public boolean hasOnly() {
		// Returns false for both a null and an empty set, although equals treats those two as
		// different.
		return only != null && !only.isEmpty();
	}

	public boolean hasTopic() {
		return topic != null;
	}

	/**
	 * Keeps this derived flag out of the JSON, since the mapper also detects is-getters.
	 */
	@JsonIgnore
	public boolean isSysEvent() {
		return topic == null;
	}

	@Override
	public String toString() {
		return "Destination [topic=" + topic + ", only=" + only + "]";
	}

}
