/*
 * Immutable carrier for one offline event: a receiver uid, a data string and a sequence id, each
 * bound by name from JSON through the annotated constructor.
 */
package com.obtazo.curry.model.message;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.obtazo.curry.rpc.IDataTransferObject;

/**
 * 从服务器获取到的离线事件的传输对象
 */
public final class OfflineSysEventDto implements IDataTransferObject {

	private static final long serialVersionUID = -2057653151260922260L;

	private final String receiverUid;
	private final String data;
	private final String sequenceId;

	@JsonCreator
	public OfflineSysEventDto(@JsonProperty("receiverUid") String receiverUid,
							  @JsonProperty("data") String data,
							  @JsonProperty("sequenceId") String sequenceId) {
		// Values are assigned exactly as given, so a missing or null property stays null and
		// toString prints it as null.
		this.receiverUid = receiverUid;
		this.data = data;
		this.sequenceId = sequenceId;
	}

	public String getData() {
		return data;
	}

	public String getReceiverUid() {
		return receiverUid;
	}

	public String getSequenceId() {
		return sequenceId;
	}

	@Override
	public String toString() {
		return "OfflineSysEventDto{" +
				"receiverUid='" + receiverUid + '\'' +
				", data='" + data + '\'' +
				", sequenceId='" + sequenceId + '\'' +
				'}';
	}
}
