/*
 * Wraps a decoded chat status with the topic it arrived on, the sender's uid and the send time.
 * All fields are final and set once in the constructor.
 */
package com.obtazo.curry.status.model;

import java.io.Serializable;

public class ReceivedStatus implements Serializable {
	private static final long serialVersionUID = 1856776486034813047L;
	
	/**
	 * The wrapped status is itself Serializable through IChatStatus, which lets this holder
	 * serialize.
	 */
	private final IChatStatus chatStatus;
	private final String senderUid;
	private final long sendTime;
	private final String topic;
	
	
	public ReceivedStatus(String topic, String senderUid, IChatStatus chatStatus, long sendTime) {
		this.topic = topic;
		this.senderUid = senderUid;
		this.sendTime = sendTime;
		this.chatStatus = chatStatus;
	}
	
	public IChatStatus getChatStatus() {
		return this.chatStatus;
	}
	
	public String getSenderUid() {
		return this.senderUid;
	}
	
	public long getSendTime() {
		return sendTime;
	}
	
	public String getTopic() {
		return this.topic;
	}
}
