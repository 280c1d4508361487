/*
 * Group event message announcing that a member was added to a chat group, carrying the group topic
 * and the added friend's uid. It is created by the sender through createBySender, which marks it
 * read and sending, and rebuilt from JSON through the private constructor. It never counts as
 * reportable, copyable or push-worthy, and exports as a localized italic line.
 */
package com.obtazo.curry.message.model;

import android.content.Context;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.annotation.JsonTypeInfo;
import com.obtazo.curry.R;

@JsonTypeInfo(use = JsonTypeInfo.Id.NAME)
public class AddChatGroupMemberMessage extends DomainMessage {
    private static final long serialVersionUID = -6695961393568394215L;
    private final String topic;
    private final String friendUid;

    /**
     * this is the only one public api can be used to create message object.
     */
    public static AddChatGroupMemberMessage createBySender(String topic, String friendUid) {
        // initial marks the new message as read and in SENDING state, which the JSON path skips so
        // stored state is kept.
        AddChatGroupMemberMessage msg = new AddChatGroupMemberMessage(topic, friendUid);
        msg.initial();
        return msg;
    }

    @JsonCreator
    private AddChatGroupMemberMessage(@JsonProperty("topic") String topic, @JsonProperty("friendUid") String friendUid) {
        this.topic = topic;
        this.friendUid = friendUid;
    }

    @Override
    public boolean isReportable(String myUid) {
        return false;
    }

    @Override
    public String getBackupMessage(Context context) {
        // Wrapped in the italic-font class that the export header styles; the member's uid is not
        // included in the exported text.
        StringBuilder buf = new StringBuilder().append("<span class=\"italic-font\">")
                .append(context.getString(R.string.export_msg_add_chat_group_member))
                .append("</span>");
        return buf.toString();
    }

    @JsonProperty
    public String getFriendUid() {
        return friendUid;
    }

    @Override
    public MessageItemViewType getItemViewType(String myUid) {
        return MessageItemViewType.ADD_CHAT_GROUP_MEMBER;
    }

    @Override
    public String getNotificationMsg(Context context, Object... args) {
        // The caller's args fill the localized format string's placeholders, which the resource
        // name suggests include the group name.
        return context.getString(R.string.msg_add_chat_group_member_with_group_name, args);
    }

    @JsonProperty
    public String getTopic() {
        return topic;
    }

    @Override
    public boolean isCopyable() {
        return false;
    }

    @Override
    public boolean requirePush() {
        return false;
    }
}
