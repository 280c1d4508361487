/*
 * Chat message model for rich content: body text, a notification line, an optional sized image, an
 * optional link and an optional button, each with its own Android, iOS and store URLs. All fields
 * are final, and Jackson builds instances through the annotated constructor and writes each value
 * back through its annotated getter, so a property name must match in both places. The
 * notification field feeds all three text summaries (backup export, last-message preview, push
 * line), each trimmed to empty first, and the export also HTML-escapes it. The has* checks tell a
 * caller which optional parts carry content.
 */
package com.obtazo.curry.message.model;

import android.content.Context;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.annotation.JsonTypeInfo;

import org.apache.commons.lang3.StringEscapeUtils;
import org.apache.commons.lang3.StringUtils;

/**
 * Jackson records a logical type name with each serialized instance, so polymorphic reads of the
 * message base type can select this subclass.
 */
@JsonTypeInfo(use = JsonTypeInfo.Id.NAME)
public class OpenApiAppMessage extends DomainMessage {

	/**
	 * Fixed Java serialization version; changing it makes previously serialized instances of this
	 * class fail to deserialize.
	 */
	private static final long serialVersionUID = -7829521655996039845L;
	private final String appName;
	private final String text;
	private final String notification;
	private final String imageUrl;
	/**
	 * Image size; hasImage requires both width and height to be positive.
	 */
	private final int imageWidth;
	private final int imageHeight;
	private final String linkText;
	private final String linkUrlForAndroid;
	private final String linkUrlForIos;
	private final String linkGooglePlayUrl;
	private final boolean googlePlayUrlAsApkUrl;
	private final String buttonText;
	private final String buttonImageUrl;
	private final String buttonUrlForAndroid;
	private final String buttonUrlForIos;
	private final String buttonGooglePlayUrl;
	private final String iphoneAppStoreUrl;
	private final String ipadAppStoreUrl;
	
	/**
	 * With Jackson's default settings a missing int or boolean property arrives as 0 or false and
	 * a missing string as null.
	 */
	@JsonCreator
	public OpenApiAppMessage(
			@JsonProperty("appName") String appName,
			@JsonProperty("text") String text,
			@JsonProperty("notification") String notification,
			@JsonProperty("imageUrl") String imageUrl,
			@JsonProperty("imageWidth") int imageWidth,
			@JsonProperty("imageHeight") int imageHeight,
			@JsonProperty("linkText") String linkText,
			@JsonProperty("linkUrlForAndroid") String linkUrlForAndroid,
			@JsonProperty("linkUrlForIos") String linkUrlForIos,
			@JsonProperty("linkGooglePlayUrl") String linkGooglePlayUrl,
			@JsonProperty("googlePlayUrlAsApkUrl") boolean googlePlayUrlAsApkUrl,
			@JsonProperty("buttonText") String buttonText,
			@JsonProperty("buttonImageUrl") String buttonImageUrl,
			@JsonProperty("buttonUrlForAndroid") String buttonUrlForAndroid,
			@JsonProperty("buttonUrlForIos") String buttonUrlForIos,
			@JsonProperty("buttonGooglePlayUrl") String buttonGooglePlayUrl,
			@JsonProperty("iphoneAppStoreUrl") String iphoneAppStoreUrl,
			@JsonProperty("ipadAppStoreUrl") String ipadAppStoreUrl)
	{
		this.appName = appName;
		this.text = text;
		this.notification = notification;
		this.imageUrl = imageUrl;
		this.imageWidth = imageWidth;
		this.imageHeight = imageHeight;
		this.linkText = linkText;
		this.linkUrlForAndroid = linkUrlForAndroid;
		this.linkUrlForIos = linkUrlForIos;
		this.linkGooglePlayUrl = linkGooglePlayUrl;
		this.googlePlayUrlAsApkUrl = googlePlayUrlAsApkUrl;
		this.buttonText = buttonText;
		this.buttonImageUrl = buttonImageUrl;
		this.buttonUrlForAndroid = buttonUrlForAndroid;
		this.buttonUrlForIos = buttonUrlForIos;
		this.buttonGooglePlayUrl = buttonGooglePlayUrl;
		this.iphoneAppStoreUrl = iphoneAppStoreUrl;
		this.ipadAppStoreUrl = ipadAppStoreUrl;
	}

	@JsonProperty
	public String getAppName() {
		return appName;
	}

	@Override
	public String getBackupMessage(Context context) {
		// Trimming comes first, so null becomes empty, then HTML escaping; e.g. " a<b " exports as
		// a&lt;b.
		return StringEscapeUtils.escapeHtml4(StringUtils.trimToEmpty(getNotification()));
	}

	@JsonProperty
	public String getButtonGooglePlayUrl() {
		return buttonGooglePlayUrl;
	}

	@JsonProperty
	public String getButtonImageUrl() {
		return buttonImageUrl;
	}

	@JsonProperty
	public String getButtonText() {
		return buttonText;
	}

	@JsonProperty
	public String getButtonUrlForAndroid() {
		return buttonUrlForAndroid;
	}

	@JsonProperty
	public String getButtonUrlForIos() {
		return buttonUrlForIos;
	}

	@JsonProperty
	public int getImageHeight() {
		return imageHeight;
	}

	@JsonProperty
	public String getImageUrl() {
		return imageUrl;
	}

	@JsonProperty
	public int getImageWidth() {
		return imageWidth;
	}

	@JsonProperty
	public String getIpadAppStoreUrl() {
		return ipadAppStoreUrl;
	}

	@JsonProperty
	public String getIphoneAppStoreUrl() {
		return iphoneAppStoreUrl;
	}

	@Override
	public MessageItemViewType getItemViewType(String senderUid) {
		// Picks the self or other variant depending on whether senderUid is this message's sender,
		// as decided by isSender.
		return (isSender(senderUid) ? MessageItemViewType.OPEN_API_APP_SELF : MessageItemViewType.OPEN_API_APP_OTHER);
	}

	public String getLastMsgText(Context context, String... params) {
		// Never null: a null notification yields "", and " hi " yields "hi".
		return StringUtils.trimToEmpty(getNotification());
	}

	@JsonProperty
	public String getLinkGooglePlayUrl() {
		return linkGooglePlayUrl;
	}

	@JsonProperty
	public String getLinkText() {
		return linkText;
	}

	@JsonProperty
	public String getLinkUrlForAndroid() {
		return linkUrlForAndroid;
	}

	@JsonProperty
	public String getLinkUrlForIos() {
		return linkUrlForIos;
	}

	@JsonProperty
	public String getNotification() {
		return notification;
	}

	@Override
	public String getNotificationMsg(Context context, Object... params) {
		// params[0] is the prefix, so at least one argument is required or indexing throws
		// ArrayIndexOutOfBoundsException; e.g. ("Sender", " hi ") yields "Sender : hi".
		return (params[0] + " : " + StringUtils.trimToEmpty(getNotification()));
	}

	@JsonProperty
	public String getText() {
		return text;
	}

	public boolean hasAppButton() {
		// The button counts as present only when its label has non-whitespace text, whatever the
		// button URL fields hold.
		return (!StringUtils.isBlank(buttonText));
	}

	public boolean hasAppLink() {
		// As with the button, only the label decides; a link URL without a label gives false.
		return (!StringUtils.isBlank(linkText));
	}

	public boolean hasImage() {
		// All three conditions must hold; e.g. a non-blank URL with width 320 and height 0 gives
		// false.
		return (!StringUtils.isBlank(imageUrl) && imageWidth > 0 && imageHeight > 0);
	}

	@Override
	public boolean isCopyable() {
		return false;
	}
	
	@JsonProperty
	public boolean isGooglePlayUrlAsApkUrl() {
		return googlePlayUrlAsApkUrl;
	}

	@Override
	public String toString() {
		return "OpenApiAppMessage [appName=" + appName + ", text=" + text
				+ ", imageUrl=" + imageUrl + ", imageWidth=" + imageWidth
				+ ", imageHeight=" + imageHeight + ", linkText=" + linkText
				+ ", linkUrlForAndroid=" + linkUrlForAndroid
				+ ", linkUrlForIos=" + linkUrlForIos + ", linkGooglePlayUrl="
				+ linkGooglePlayUrl + ", buttonText=" + buttonText
				+ ", buttonImageUrl=" + buttonImageUrl
				+ ", buttonUrlForAndroid=" + buttonUrlForAndroid
				+ ", buttonUrlForIos=" + buttonUrlForIos
				+ ", buttonGooglePlayUrl=" + buttonGooglePlayUrl
				+ ", iphoneAppStoreUrl=" + iphoneAppStoreUrl
				+ ", ipadAppStoreUrl=" + ipadAppStoreUrl
				+ ", googlePlayUrlAsApkUrl=" + googlePlayUrlAsApkUrl
				+ ", notification=" + notification + "]";
	}
	
}
