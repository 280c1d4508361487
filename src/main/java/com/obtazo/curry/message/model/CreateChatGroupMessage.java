/*
 * Group event message announcing that a chat group was created, holding only the group topic.
 * Senders build it with createBySender, which marks it read and sending, while the private Jackson
 * constructor restores it from JSON. It is never reportable or copyable and exports as a localized
 * italic line; unlike the member-added event it keeps the base push default.
 */
package com.obtazo.curry.message.model;

import android.content.Context;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.annotation.JsonTypeInfo;
import com.obtazo.curry.R;

@JsonTypeInfo(use = JsonTypeInfo.Id.NAME)
public class CreateChatGroupMessage extends DomainMessage {
    private static final long serialVersionUID = -6695961393568394215L;
    private final String topic;

    /*
     * this is the only one public api can be used to create message object.
     */
    public static CreateChatGroupMessage createBySender(String topic) {
        // initial marks the message read and SENDING before it is handed to the sender.
        CreateChatGroupMessage msg = new CreateChatGroupMessage(topic);
        msg.initial();
        return msg;
    }

    @JsonCreator
    private CreateChatGroupMessage(@JsonProperty("topic") String topic) {
        this.topic = topic;
    }

    @Override
    public boolean isReportable(String myUid) {
        return false;
    }

    @Override
    public String getBackupMessage(Context context) {
        // Uses the export stylesheet's italic-font class so group events stand apart from chat
        // text.
        StringBuilder buf = new StringBuilder().append("<span class=\"italic-font\">")
                .append(context.getString(R.string.export_msg_create_chat_group))
                .append("</span>");
        return buf.toString();
    }

    @Override
    public MessageItemViewType getItemViewType(String myUid) {
        return MessageItemViewType.CREATE_CHAT_GROUP;
    }

    @Override
    public String getNotificationMsg(Context context, Object... args) {
        // Args are passed straight into the localized format string.
        return context.getString(R.string.msg_create_chat_group_with_group_name, args);
    }

    @JsonProperty
    public String getTopic() {
        return topic;
    }

    @Override
    public boolean isCopyable() {
        return false;
    }
}
