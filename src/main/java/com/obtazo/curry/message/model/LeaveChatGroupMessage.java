/*
 * Message recording that a member left a chat group, carrying the group topic. It is not copyable,
 * not reportable and not pushed, and it renders as the LEAVE_CHAT_GROUP item. The sender builds it
 * through createBySender, while decoding goes through the Jackson constructor.
 */
package com.obtazo.curry.message.model;

import android.content.Context;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.annotation.JsonTypeInfo;
import com.obtazo.curry.R;

@JsonTypeInfo(use = JsonTypeInfo.Id.NAME)
public class LeaveChatGroupMessage extends DomainMessage {

    public static LeaveChatGroupMessage createBySender(final String topic) {
        LeaveChatGroupMessage msg = new LeaveChatGroupMessage(topic);
        // Decoded copies are built by the constructor below without this step.
        msg.initial();
        return msg;
    }

    private static final long serialVersionUID = 186158624024465411L;

    private final String topic;

    @JsonCreator
    private LeaveChatGroupMessage(@JsonProperty("topic") String topic) {
        this.topic = topic;
    }

    @Override
    public boolean isCopyable() {
        return false;
    }

    @Override
    public String getBackupMessage(Context context) {
        return "<span class=\"italic-font\">" + context.getString(R.string.export_msg_leave_chat_group) + "</span>";
    }

    @Override
    public MessageItemViewType getItemViewType(final String myUid) {
        return MessageItemViewType.LEAVE_CHAT_GROUP;
    }

    /**
     * 通知用
     */
    @Override
    public String getNotificationMsg(Context context, Object... details) {
        // The details are format arguments for the localized string, so their count and order must
        // match its placeholders.
        return context.getString(R.string.msg_leave_chat_group_with_group_name, details);
    }

    @JsonProperty
    public String getTopic() {
        return topic;
    }

    @Override
    public boolean requirePush() {
        return false;
    }

    @Override
    public boolean isReportable(String myUid) {
        return false;
    }
}
