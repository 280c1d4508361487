/*
 * Sends chat messages and status updates through an endpoint frame bridge, keeping each sent
 * message in waitSendAcks by id until it is cleared. The query and remove methods read that map,
 * and status frames get a random id and are never tracked.
 */
package com.obtazo.curry.client.service;

import com.obtazo.curry.android.BroadcastManager;
import com.obtazo.curry.endpoint.frame.SendLiteText;
import com.obtazo.curry.message.model.DomainMessage;
import com.obtazo.curry.message.model.MessageProcessor;
import com.obtazo.curry.status.model.ChatStatusMapper;
import com.obtazo.curry.status.model.IChatStatus;

import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

public class ChattingClient {
	private static final int TIMEOUT_INTERVAL = 1000 * 30; // 30 seconds
	private final ConcurrentHashMap<String, DomainMessage> waitSendAcks;
	private final EpFrameClientBridge epFrameClientBridge;
	private final MessageProcessor messageProcessor;
	private final BroadcastManager broadcastManager;

	public ChattingClient(EpFrameClientBridge epFrameClientBridge, MessageProcessor messageProcessor, BroadcastManager broadcastManager) {
		this.waitSendAcks = new ConcurrentHashMap<>();
		this.epFrameClientBridge = epFrameClientBridge;
		this.messageProcessor = messageProcessor;
		this.broadcastManager = broadcastManager;
	}

	public boolean isMessageResendable(String messageId) {
		DomainMessage domainMessage = waitSendAcks.get(messageId);
		// A message is resendable only while it is still pending and was created at most 30
		// seconds ago; for example one created 29,000 ms ago qualifies, one created 31,000 ms ago
		// does not.
		return domainMessage != null && System.currentTimeMillis() - domainMessage.getCreateTime().getTime() <= TIMEOUT_INTERVAL;
	}

	public boolean isWaitSendAck(String messageId) {
		return waitSendAcks.containsKey(messageId);
	}

	public boolean removeWaitSendAcks(String messageId) {
		// A pending entry is kept while its text is still in the bridge's send queue; the result
		// is true only when an entry was actually removed.
		return !this.epFrameClientBridge.isSendTextInSendQueue(messageId) && waitSendAcks.remove(messageId) != null;
	}

	public void sendMessage(DomainMessage domainMessage) {
		// order of following 2 statements is important
		waitSendAcks.put(domainMessage.getMessageId(), domainMessage);
		this.epFrameClientBridge.sendFrame(messageProcessor.toSendText(domainMessage));
	}
	
	public void sendStatus(
		String conversationId, 
		IChatStatus status) {
		
		String data = ChatStatusMapper.getInstance().encode(status);
		SendLiteText sendLiteText = new SendLiteText(
			UUID.randomUUID().toString(), 
			status.createDestination(conversationId), 
			data);
		this.epFrameClientBridge.sendFrame(sendLiteText);
	}


}
