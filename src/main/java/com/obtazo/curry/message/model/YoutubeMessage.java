/*
 * Models a chat message that shares a YouTube video by title and video id. The watch URL is built
 * once at creation and stored. The thumbnail URL is derived from the video id on each call and
 * mapped to a local cache path under chat_youtube.
 */
package com.obtazo.curry.message.model;

import android.content.Context;
import android.text.TextUtils;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.annotation.JsonTypeInfo;
import com.obtazo.curry.R;
import com.obtazo.curry.storage.ExternalLocalKeyPath;
import com.obtazo.curry.storage.LocalKeyPath;
import com.obtazo.curry.util.urlimage.UrlFileType;
import com.obtazo.util.DesignContract;

@JsonTypeInfo(use = JsonTypeInfo.Id.NAME)
public class YoutubeMessage extends DomainMessage {

  private static final long serialVersionUID = -1148525106229947390L;

  public static final int THUMBNAIL_HEIGHT = 360;
  public static final float THUMBNAIL_WIDTH = 480;

  public static YoutubeMessage createBySender(String title, String videoId) {
    // The stored url is formed from the video id at creation, while deserialized messages keep
    // whatever url was saved.
    YoutubeMessage message =
        new YoutubeMessage(title, videoId, "http://www.youtube.com/watch?v=" + videoId);
    message.initial();
    return message;
  }

  public static LocalKeyPath createLocalKeyPath(String url) {
    // The thumbnail URL is turned into a file key by the YouTube thumbnail file type, and that key
    // is placed under chat_youtube.
    String file = UrlFileType.YOUTUBE_THUMBNAIL.getKeyPath(url);
    return new ExternalLocalKeyPath(String.format("chat_youtube/%s", file));
  }

  private final String title;
  @Deprecated
  private final String url;
  private final String videoId;

  @JsonCreator
  private YoutubeMessage(@JsonProperty("title") String title, @JsonProperty("videoId") String videoId,
      @JsonProperty("url") String url) {
    // Only title is checked, because both the export and the notification text print it; videoId
    // and url are stored as given.
    DesignContract.preCondition(title != null, "title should not be null");
    this.title = title;
    this.videoId = videoId;
    this.url = url;
  }

  @Override
  public String getBackupMessage(Context c) {
    return "<span class=\"italic-font\">"
        + c.getString(R.string.export_msg_youtube, TextUtils.htmlEncode(getTitle())) + "</span>";
  }

  @Override
  public MessageItemViewType getItemViewType(String myUid) {
    return isSender(myUid) ? MessageItemViewType.YOUTUBE_SELF : MessageItemViewType.YOUTUBE_OTHER;
  }

  @Override
  public String getNotificationMsg(Context c, Object... objects) {
    // Callers must pass at least one argument; the first is printed before " : " and the title.
    return objects[0] + " : " + getTitle();
  }

  public LocalKeyPath getThumbnailKeyPath() {
    return createLocalKeyPath(getThumbnailUrl());
  }

  public String getThumbnailUrl() {
    return "http://i.ytimg.com/vi/" + videoId + "/hqdefault.jpg";
  }

  @JsonProperty
  public String getTitle() {
    return title;
  }

  @Deprecated
  @JsonProperty
  public final String getUrl() {
    return url;
  }

  @JsonProperty
  public final String getVideoId() {
    return videoId;
  }

  @Override
  public boolean isCopyable() {
    return true;
  }

  @Override
  public String toString() {
    return "YoutubeMessage [title=" + title + ", videoId=" + videoId + "]";
  }

}
