/*
 * Single entry point for converting messages: decode and encode go to JacksonMessageDataMapper.
 * fromReceiveText builds a MessageInfo from an incoming frame, and toSendText packs a message and
 * its encoded payload into an outgoing frame.
 */
package com.obtazo.curry.message.model;

import com.obtazo.curry.endpoint.frame.ReceiveText;
import com.obtazo.curry.endpoint.frame.SendText;

import java.util.Date;

public class MessageProcessor {

    private static MessageProcessor INSTANCE;

    /**
     * Created on the first call and reused afterwards.
     */
    public static MessageProcessor getInstance() {
        if (INSTANCE == null) {
            INSTANCE = new MessageProcessor();
        }
        return INSTANCE;
    }

    private MessageProcessor() {}

    public DomainMessage decode(String data, MessageInfo messageInfo) {
        return JacksonMessageDataMapper.getInstance().decode(data, messageInfo);
    }

    public String encode(IDomainMessage domainMessage) {
        return JacksonMessageDataMapper.getInstance().encode(domainMessage);
    }

    public DomainMessage fromReceiveText(ReceiveText receiveText) {
        // A received frame carries the server's id, so it is marked as real rather than pseudo.
        MessageInfo messageInfo = new MessageInfo(receiveText.getMessageId(), receiveText.getDestination().getTopic(),
                new Date(receiveText.getSendTime()), receiveText.getSenderUid(), GeneratedServerId
                        .providedByServer(receiveText.getServerId()));
        return JacksonMessageDataMapper.getInstance().decode(receiveText.getData(), messageInfo);
    }

    public SendText toSendText(IDomainMessage domainMessage) {
        // The message's requirePush value is passed along with its id, destination and JSON
        // payload.
        return new SendText(domainMessage.getMessageId(), domainMessage.createDestination(), encode(domainMessage),
                domainMessage.requirePush());
    }
}
