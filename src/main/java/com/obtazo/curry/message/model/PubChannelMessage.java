/*
 * Chat message model with body text, a notification line and an optional link label and URL, all
 * final and read and written by Jackson through the annotated constructor and getters. The
 * notification drives the export, last-message and push texts, and is used without trimming.
 */
package com.obtazo.curry.message.model;

import android.content.Context;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.annotation.JsonTypeInfo;

import org.apache.commons.lang3.StringEscapeUtils;
import org.apache.commons.lang3.StringUtils;

@JsonTypeInfo(use = JsonTypeInfo.Id.NAME)
public class PubChannelMessage extends DomainMessage {
	
	private static final long serialVersionUID = -7829521655996039845L;
	private final String text;
	private final String notification;
	private final String linkText;
	private final String linkUrl;

	@JsonCreator
	public PubChannelMessage(
			@JsonProperty("text") String text,
			@JsonProperty("notification") String notification,
			@JsonProperty("linkText") String linkText,
			@JsonProperty("linkUrl") String linkUrl
			)
	{
		this.text = text;
		this.notification = notification;
		this.linkText = linkText;
		this.linkUrl = linkUrl;
	}
	
	@Override
	public String getBackupMessage(Context context) {
		// escapeHtml4 returns null for null, so a missing notification exports as null.
		return StringEscapeUtils.escapeHtml4(getNotification());
	}
	
	@Override
	public MessageItemViewType getItemViewType(String senderUid) {
		return (isSender(senderUid) ? MessageItemViewType.PUB_CHANNEL_SELF : MessageItemViewType.PUB_CHANNEL_OTHER);
	}

	public String getLastMsgText(Context context, String... params) {
		return getNotification();
	}

	@JsonProperty
	public String getLinkText() {
		return linkText;
	}

	@JsonProperty
	public String getLinkUrl() {
		return linkUrl;
	}

	@JsonProperty
	public String getNotification() {
		return notification;
	}
	
	@Override
	public String getNotificationMsg(Context context, Object... params) {
		// params must hold at least one element; the notification is appended as is, so ("Sender",
		// null) yields "Sender : null".
		return (params[0] + " : " + getNotification());
	}

	@JsonProperty
	public String getText() {
		return text;
	}
	
	public boolean hasAppLink() {
		// The link counts as present only when its label has non-whitespace text, whatever linkUrl
		// holds.
		return !StringUtils.isBlank(linkText);
	}

	@Override
	public boolean isCopyable() {
		return false;
	}
	
	@Override
	public String toString() {
		return "PubChannelMessage [text=" + text + ", notification="
				+ notification + ", linkText=" + linkText + ", linkUrl="
				+ linkUrl + "]";
	}

}
