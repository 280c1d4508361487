/*
 * Models a plain text chat message with optional mentioned names, built by senders through
 * createBySender or by Jackson from the content and mentionNames properties. It supplies the
 * HTML-escaped export form, the notification line and clipboard copy.
 */
package com.obtazo.curry.message.model;

import android.content.Context;
import android.text.ClipboardManager;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.annotation.JsonTypeInfo;
import com.obtazo.util.DesignContract;

import java.util.Collections;
import java.util.List;

import org.apache.commons.lang3.StringEscapeUtils;

@JsonTypeInfo(use = JsonTypeInfo.Id.NAME)
public class TextMessage extends DomainMessage {

  private static final long serialVersionUID = -7234439519810623892L;

  public static TextMessage createBySender(String content,
      List<String> mentionNames) {
    TextMessage textMessage = new TextMessage(content, mentionNames);
    textMessage.initial();
    return textMessage;
  }

  public static String atMentionName(String otherName) {
    // Builds the mention token by prefixing "@", so "Ann" becomes "@Ann".
    return "@" + otherName;
  }

  private final String content;

  private final List<String> mentionNames;

  @JsonCreator
  private TextMessage(@JsonProperty("content") String content,
      @JsonProperty("mentionNames") List<String> mentionNames) {
    DesignContract.preCondition(content != null, "content should not be null");
    this.content = content;
    // A null or absent mentionNames is replaced with an immutable empty list, so getMentionNames
    // never returns null; a supplied list is kept as passed.
    this.mentionNames = mentionNames != null ? mentionNames : Collections.<String> emptyList();
  }

  @JsonProperty
  public List<String> getMentionNames() {
    return mentionNames;
  }

  @Override
  public String getBackupMessage(Context c) {
    // Escapes HTML4 entities, so the text a<b exports as a&lt;b.
    return StringEscapeUtils.escapeHtml4(getContent());
  }

  @JsonProperty
  public String getContent() {
    return content;
  }

  @Override
  public MessageItemViewType getItemViewType(String myUid) {
    return isSender(myUid) ? MessageItemViewType.TEXT_SELF : MessageItemViewType.TEXT_OTHER;
  }

  @Override
  public String getNotificationMsg(Context c, Object... objects) {
    // Callers must pass at least one argument; the first, whatever its type, is printed before " :
    // " and the content.
    return objects[0] + " : " + getContent();
  }

  /**
   * Puts the text on the clipboard.
   */
  public void copy(Context context) {
    ClipboardManager clipboard = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
    clipboard.setText(getContent());
  }

  @Override
  public boolean isCopyable() {
    return true;
  }

  @Override
  public String toString() {
    return "TextMessage [content=" + content + "]";
  }

}
