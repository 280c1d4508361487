/*
 * Contract for a chat message that is stored, rendered and sent. MessageProcessor.toSendText
 * builds an outgoing frame from getMessageId, createDestination and requirePush.
 * DomainMessageSource calls isSender with the stored user id to decide unread state, notification
 * and analytics.
 */
package com.obtazo.curry.message.model;

import android.content.Context;

import com.obtazo.curry.endpoint.frame.Destination;
import com.obtazo.curry.model.forum.AccountAliasKey;

import java.io.Serializable;
import java.util.Date;

public interface IDomainMessage extends Serializable {

    public boolean isCopyable();

    public boolean requirePush();

    public Date getCreateTime();

    public String getChatGroupTopic();

    public String getBackupMessage(Context context);

    public MessageItemViewType getItemViewType(String myUid);

    public String getNotificationMsg(Context context, Object... details);

    public long getReadCount();

    public boolean isSendSuccess();

    public boolean isSendFailed();

    public String getMessageId();

    public String getForumBoardId();

    public boolean isPastableToBoard();

    public AccountAliasKey toSenderAliasKey();

    public String getSenderId();

    public boolean isSender(String otherUid);

    public boolean isReportable(String myUid);

    /**
     * Calling isPseudo on the result tells whether the number was made locally or supplied by the
     * server.
     */
    public GeneratedServerId getServerId();

    public Destination createDestination();

}
