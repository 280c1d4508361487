/*
 * Holds a message whose payload could not be read as a known type, keeping the raw content so it
 * can be stored and serialized again. It renders as fixed localized text for export and
 * notifications, is never copyable, and requirePush returns false.
 */
package com.obtazo.curry.message.model;

import android.content.Context;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.annotation.JsonTypeInfo;
import com.obtazo.curry.R;

@JsonTypeInfo(use = JsonTypeInfo.Id.NAME)
public class UnknownMessage extends DomainMessage {

  private static final long serialVersionUID = -7234439519810623892L;

  public static UnknownMessage fallback(String originalContent, MessageInfo messageInfo) {
    // fallback attaches the given MessageInfo directly and does not call initial(), unlike the
    // createBySender factories of the other message types.
    UnknownMessage unknownMessage = new UnknownMessage(originalContent);
    unknownMessage.setMessageInfo(messageInfo);
    return unknownMessage;
  }

  private final String originalContent;

  @JsonCreator
   UnknownMessage(@JsonProperty("originalContent") String originalContent) {
    // No null check is made here, so originalContent may be null.
    this.originalContent = originalContent;
  }

  @Override
  public String getBackupMessage(Context c) {
    return "<span class=\"italic-font\">" + c.getString(R.string.export_msg_unknown) + "</span>";
  }

  @Override
  public MessageItemViewType getItemViewType(String myUid) {
    return isSender(myUid) ? MessageItemViewType.UNKNOWN_SELF : MessageItemViewType.UNKNOWN_OTHER;
  }

  @Override
  public String getNotificationMsg(Context c, Object... objects) {
    return c.getString(R.string.unknown_message);
  }

  @JsonProperty
  public String getOriginalContent() {
    return originalContent;
  }

  @Override
  public boolean isCopyable() {
    return false;
  }

  @Override
  public boolean requirePush() {
    return false;
  }

  @Override
  public String toString() {
    return "UnknownMessage [originalContent=" + originalContent + "]";
  }

}
