/*
 * Immutable pairing of a checkpoint string with a list of OfflineSysEventDto entries, created by
 * Jackson through the annotated constructor. The list is stored as the reference passed in, so
 * getEvents returns that same list, and any later change to it also changes equals and hashCode.
 */
package com.obtazo.curry.model.message;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.obtazo.curry.rpc.IDataTransferObject;

import java.util.List;

/**
 * 和服务器同步离线消息的传输对象
 */
public class OfflineSyncDto implements IDataTransferObject {

	private final String checkPoint;
	private final List<OfflineSysEventDto> events;

	@JsonCreator
	public OfflineSyncDto(@JsonProperty("checkPoint") String checkPoint,
						  @JsonProperty("events") List<OfflineSysEventDto> events) {
		this.checkPoint = checkPoint;
		this.events = events;
	}

	public String getCheckPoint() {
		return checkPoint;
	}

	public List<OfflineSysEventDto> getEvents() {
		return events;
	}

	@Override
	public boolean equals(Object o) {
		if (this == o) return true;
		if (o == null || getClass() != o.getClass()) return false;

		OfflineSyncDto that = (OfflineSyncDto) o;

		if (checkPoint != null ? !checkPoint.equals(that.checkPoint) : that.checkPoint != null) return false;
		// List.equals compares elements one by one in order, so the same events in a different
		// order are not equal.
		return !(events != null ? !events.equals(that.events) : that.events != null);

	}

	@Override
	public int hashCode() {
		int result = checkPoint != null ? checkPoint.hashCode() : 0;
		result = 31 * result + (events != null ? events.hashCode() : 0);
		return result;
	}

	@Override
	public String toString() {
		return "OfflineSyncDto{" +
				"checkPoint='" + checkPoint + '\'' +
				", events=" + events +
				'}';
	}
}
