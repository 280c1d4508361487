/*
 * Models the system message announcing a group chat's new icon, carrying the topic and icon URL as
 * JSON properties. Its view type does not depend on the viewer, it cannot be copied or reported,
 * and its notification text is a localized format filled with the caller's arguments.
 */
package com.obtazo.curry.message.model;

import android.content.Context;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.annotation.JsonTypeInfo;
import com.obtazo.curry.R;

@JsonTypeInfo(use = JsonTypeInfo.Id.NAME)
public class UpdateGroupIconMessage extends DomainMessage {

  private static final long serialVersionUID = -4008921710610620820L;

  public static UpdateGroupIconMessage createBySender(String topic, String iconUrl) {
    UpdateGroupIconMessage msg = new UpdateGroupIconMessage(topic, iconUrl);
    msg.initial();
    return msg;
  }

  private final String iconUrl;
  private final String topic;

  @JsonCreator
  private UpdateGroupIconMessage(@JsonProperty("topic") String topic, @JsonProperty("iconUrl") String iconUrl) {
    // Neither topic nor iconUrl is checked for null.
    this.topic = topic;
    this.iconUrl = iconUrl;
  }

  @Override
  public String getBackupMessage(Context c) {
    return "<span class=\"italic-font\">" + c.getString(R.string.export_msg_update_group_icon) + "</span>";
  }

  @Override
  public MessageItemViewType getItemViewType(String myUid) {
    // The same view type is returned whether or not myUid is the sender.
    return MessageItemViewType.UPDATE_CHAT_GROUP_ICON;
  }

  @Override
  public String getNotificationMsg(final Context c, final Object... objects) {
    return c.getString(R.string.msg_update_chat_group_icon_with_group_name, objects);
  }

  @JsonProperty
  public String getIconUrl() {
    return iconUrl;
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
    // Returns false for every senderId.
    return false;
  }
}
