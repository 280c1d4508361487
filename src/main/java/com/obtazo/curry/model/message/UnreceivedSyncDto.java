/*
 * Immutable sync result holding a map from string keys to Long values, a checkpoint string and a
 * total count, all bound from JSON by the annotated constructor. The map is stored as the
 * reference passed in. Equality compares the total first, then the map by its entries, then the
 * checkpoint.
 */
package com.obtazo.curry.model.message;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.obtazo.curry.rpc.IDataTransferObject;

import java.util.Map;

/**
 * 和服务器同步未接收的消息的数据结构
 */
public class UnreceivedSyncDto implements IDataTransferObject {

	private final Map<String, Long> topics;
	private final String checkPoint;
	/**
	 * The total is kept as its own value; this class computes nothing from topics, so it does not
	 * have to equal the sum of the map's values.
	 */
	private final long totalUnreceivedCount;

	@JsonCreator
	public UnreceivedSyncDto(@JsonProperty("topics") Map<String, Long> topics,
	                         @JsonProperty("checkPoint") String checkPoint,
	                         @JsonProperty("totalUnreceivedCount") long totalUnreceivedCount) {
		this.topics = topics;
		this.checkPoint = checkPoint;
		this.totalUnreceivedCount = totalUnreceivedCount;
	}

	@Override
	public String toString() {
		return "UnreceivedSyncDto{" +
				"topics=" + topics +
				", checkPoint='" + checkPoint + '\'' +
				", totalUnreceivedCount=" + totalUnreceivedCount +
				'}';
	}

	@Override
	public boolean equals(Object o) {
		if (this == o) return true;
		if (o == null || getClass() != o.getClass()) return false;

		UnreceivedSyncDto that = (UnreceivedSyncDto) o;

		if (totalUnreceivedCount != that.totalUnreceivedCount) return false;
		// Map.equals compares the mappings and ignores iteration order, so two maps with the same
		// entries match whatever their implementation.
		if (topics != null ? !topics.equals(that.topics) : that.topics != null) return false;
		return !(checkPoint != null ? !checkPoint.equals(that.checkPoint) : that.checkPoint != null);

	}

	@Override
	public int hashCode() {
		// A map's hashCode is the sum of its entry hashes, so it agrees with the order-free
		// equality above.
		int result = topics != null ? topics.hashCode() : 0;
		result = 31 * result + (checkPoint != null ? checkPoint.hashCode() : 0);
		result = 31 * result + (int) (totalUnreceivedCount ^ (totalUnreceivedCount >>> 32));
		return result;
	}

	public Map<String, Long> getTopics() {
		return topics;
	}

	public String getCheckPoint() {
		return checkPoint;
	}

	public long getTotalUnreceivedCount() {
		return totalUnreceivedCount;
	}
}
