/*
 * Models the system message announcing a group chat's new name, carrying the topic and the new
 * name as JSON properties. Like the icon update, it shows one view type for everyone, cannot be
 * copied or reported, and exports as fixed localized italic text rather than the name itself.
 */
package com.obtazo.curry.message.model;

import android.content.Context;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.annotation.JsonTypeInfo;
import com.obtazo.curry.R;

@JsonTypeInfo(use = JsonTypeInfo.Id.NAME)
public class UpdateGroupNameMessage extends DomainMessage {

  private static final long serialVersionUID = -6695961393568394215L;

  public static UpdateGroupNameMessage createBySender(String topic, String name) {
    UpdateGroupNameMessage msg = new UpdateGroupNameMessage(topic, name);
    msg.initial();
    return msg;
  }

  private final String name;
  private final String topic;

  @JsonCreator
  private UpdateGroupNameMessage(@JsonProperty("topic") String topic, @JsonProperty("name") String name) {
    // Unlike text and sticker messages, no preCondition guards these values, so topic or name may
    // be null.
    this.topic = topic;
    this.name = name;
  }

  @Override
  public String getBackupMessage(Context c) {
    return "<span class=\"italic-font\">" + c.getString(R.string.export_msg_update_group_name) + "</span>";
  }

  @Override
  public MessageItemViewType getItemViewType(String myUid) {
    return MessageItemViewType.UPDATE_CHAT_GROUP_NAME;
  }

  @JsonProperty
  public String getName() {
    return name;
  }

  @Override
  public String getNotificationMsg(final Context c, final Object... objects) {
    // The caller's arguments fill the localized format as given, so their order must match the
    // resource's placeholders.
    return c.getString(R.string.msg_update_chat_group_name, objects);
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
  public boolean isReportable(String senderId) {
    return false;
  }

}
