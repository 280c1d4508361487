/*
 * Holds the metadata around a message's payload: id, chat group topic, creation time, sender uid
 * and server id. Local messages get it from createMessageInfo, and createContentValues turns it
 * into a database row. Identity rests on the id alone.
 */
package com.obtazo.curry.message.model;

import android.content.ContentValues;

import java.io.Serializable;
import java.util.Date;
import java.util.UUID;

public class MessageInfo implements Serializable {
    private static final long serialVersionUID = 5814561716049757265L;

    public static MessageInfo createMessageInfo(String topic, String uid) {
        // Uses a fresh random UUID, the current time and a pseudo server id made from the current
        // time.
        return new MessageInfo(UUID.randomUUID().toString(), topic, new Date(), uid, GeneratedServerId.nextPseudo());
    }

    private final String id;
    private final String chatGroupTopic;
    private final Date createTime;
    private final String senderUid;
    private final GeneratedServerId serverId;

    public MessageInfo(String id, String chatGroupTopic, Date createTime, String senderUid, GeneratedServerId serverId) {
        this.id = id;
        this.chatGroupTopic = chatGroupTopic;
        this.createTime = createTime;
        this.senderUid = senderUid;
        this.serverId = serverId;
    }

    public GeneratedServerId getServerId() {
        return serverId;
    }

    public ContentValues createContentValues() {
        ContentValues values = new ContentValues();
        values.put("MSG_ID", getId());
        values.put("MSG_CHAT_GROUP_TOPIC", getChatGroupTopic());
        // Time is stored as epoch milliseconds; a null createTime or serverId throws here.
        values.put("MSG_CREATE_TIME", getCreateTime().getTime());
        values.put("MSG_SENDER_UID", getSenderId());
        // Each resolve method throws on the other kind, so the flag check picks the only call that
        // succeeds; for example, a real id 42 gives MSG_SERVER_ID 42 and MSG_SERVER_ID_PSEUDO 0.
        if (serverId.isPseudo()) {
            values.put("MSG_SERVER_ID_PSEUDO", 1);
            values.put("MSG_SERVER_ID", serverId.resolvePseudoServerId());
        } else {
            values.put("MSG_SERVER_ID", serverId.resolveRealServerId());
            values.put("MSG_SERVER_ID_PSEUDO", 0);
        }
        return values;
    }

    @Override
    public final boolean equals(Object obj) {
        if (this == obj) {
            return true;
        } else if (obj == null) {
            return false;
        } else if (getClass() != obj.getClass()) {
            return false;
        }
        MessageInfo other = (MessageInfo) obj;
        // Two infos are equal whenever their ids match, even if topic, time or server id differ;
        // hashCode follows the same rule.
        if (id == null) {
            if (other.id != null) {
                return false;
            }
        } else if (!id.equals(other.id)) {
            return false;
        }
        return true;
    }

    public String getChatGroupTopic() {
        return chatGroupTopic;
    }

    public Date getCreateTime() {
        return createTime;
    }

    public String getId() {
        return id;
    }

    /**
     * @return 送信者のUIDを返す。
     */
    public String getSenderId() {
        return senderUid;
    }

    @Override
    public final int hashCode() {
        final int prime = 31;
        int result = 1;
        result = prime * result + ((id == null) ? 0 : id.hashCode());
        return result;
    }

    public boolean isSender(String uid) {
        // Throws if senderUid is null; a null uid argument gives false.
        return senderUid.equals(uid);
    }
}
