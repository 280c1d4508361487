/*
 * Models a video chat message made of a video file and an optional thumbnail, mapping each to a
 * local storage path and a remote key. The file name and the thumbnail name become paths under
 * chat_video, with thumbnails in a thumb subfolder, and the remote key also includes the sender
 * id. Two flags record whether the thumbnail and the video have finished, and both are serialized
 * so they are restored on reload. Senders create it with createBySender, and Jackson rebuilds it
 * through the private creator.
 */
package com.obtazo.curry.message.model;

import android.content.Context;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.annotation.JsonTypeInfo;
import com.obtazo.curry.R;
import com.obtazo.curry.storage.ExternalLocalKeyPath;
import com.obtazo.curry.storage.LocalKeyPath;
import com.obtazo.curry.storage.VoidLocalKeyPath;
import com.obtazo.curry.storage.aws.RemoteKeyPath;

import java.util.ArrayList;
import java.util.List;

import org.apache.commons.lang3.StringUtils;

@JsonTypeInfo(use = JsonTypeInfo.Id.NAME)
public class VideoMessage extends AbstractMediaMessage {
  public static final int MAX_SIDE = 310;
  private static final long serialVersionUID = 2025205813511307731L;

  public static VideoMessage createBySender(String thumbnail, String fileName, long fileLength,
      int thumbnailWidth, int thumbnailHeight, String s3endpoint) {
    // A sender-side message begins with both completion flags false.
    VideoMessage videoMessage = new VideoMessage(thumbnail, fileName, fileLength, thumbnailWidth,
        thumbnailHeight, false, false, s3endpoint);
    videoMessage.initial();
    videoMessage.updateTransferAsTransfering(0);
    return videoMessage;
  }

  public static LocalKeyPath createLocalKeyPath(boolean isThumb, String path) {
    // A path that climbs out with a .. segment maps to VoidLocalKeyPath instead of a file under
    // chat_video; for example, clip.mp4 becomes chat_video/clip.mp4, while a/../b is rejected.
    if (!isInsideBase(path))
      return VoidLocalKeyPath.INSTANCE;
    return isThumb ? new ExternalLocalKeyPath(String.format("chat_video/thumb/%s", path))
        : new ExternalLocalKeyPath(String.format("chat_video/%s", path));
  }

  private static boolean isInsideBase(String path) {
    // A null path counts as inside the base and is passed on to the formatter.
    if (path == null)
      return true;
    // Splitting on both forward and back slashes catches both ..\x and x/..; a name that merely
    // contains dots, such as a..b, is allowed.
    for (String segment : path.split("[/\\\\]")) {
      if ("..".equals(segment))
        return false;
    }
    return true;
  }

  private final String thumbnail;
  private final String fileName;
  private boolean thumbnailComplete;
  private boolean videoComplete;
  private final long fileLength;
  private final int thumbnailWidth;
  private final int thumbnailHeight;

  @JsonCreator
  private VideoMessage(
      @JsonProperty("thumbnail") String thumbnail, @JsonProperty("fileName") String fileName,
      @JsonProperty("fileLength") long fileLength,
      @JsonProperty("thumbnailWidth") int thumbnailWidth,
      @JsonProperty("thumbnailHeight") int thumbnailHeight,
      @JsonProperty("thumbnailComplete") boolean thumbnailComplete,
      @JsonProperty("videoComplete") boolean videoComplete,
      @JsonProperty("s3endpoint") String s3endpoint) {
    super(s3endpoint);
    this.thumbnail = thumbnail;
    this.fileName = fileName;
    this.thumbnailComplete = thumbnailComplete;
    this.videoComplete = videoComplete;
    this.fileLength = fileLength;
    this.thumbnailWidth = thumbnailWidth;
    this.thumbnailHeight = thumbnailHeight;
  }

  @Override
  public List<LocalKeyPath> getAllLocalKeyPaths() {
    List<LocalKeyPath> allLocalFiles = new ArrayList<LocalKeyPath>();
    // The video path always comes first, and the thumbnail is added only when a non-blank
    // thumbnail name exists, so the list holds one or two entries.
    allLocalFiles.add(getLocalKeyPath(false));
    if (isThumbnailExists())
      allLocalFiles.add(getLocalKeyPath(true));
    return allLocalFiles;
  }

  @Override
  public List<RemoteKeyPath> getAllRemoteKeyPaths() {
    List<RemoteKeyPath> allRemoteKeyPath = new ArrayList<RemoteKeyPath>();
    allRemoteKeyPath.add(getRemoteKeyPathWithS3EndPoint(false));
    if (isThumbnailExists())
      allRemoteKeyPath.add(getRemoteKeyPathWithS3EndPoint(true));
    return allRemoteKeyPath;
  }

  @Override
  public LocalKeyPath getAssetLocalKeyPath() {
    return getLocalKeyPath(false);
  }

  @Override
  public RemoteKeyPath getAssetRemoteKeyPath() {
    return getRemoteKeyPathWithS3EndPoint(false);
  }

  @Override
  public String getBackupMessage(Context c) {
    return "<span class=\"italic-font\">" + c.getString(R.string.export_msg_video) + "</span>";
  }

  @JsonProperty
  public long getFileLength() {
    return fileLength;
  }

  @JsonProperty
  public String getFileName() {
    return fileName;
  }

  @Override
  public MessageItemViewType getItemViewType(String myUid) {
    return isSender(myUid) ? MessageItemViewType.VIDEO_SELF : MessageItemViewType.VIDEO_OTHER;
  }

  public LocalKeyPath getLocalKeyPath(boolean isThumb) {
    // Asking for the thumbnail when none exists returns VoidLocalKeyPath without calling
    // createLocalKeyPath.
    return isThumb && !isThumbnailExists() ? VoidLocalKeyPath.INSTANCE : createLocalKeyPath(
        isThumb, isThumb ? thumbnail : fileName);
  }

  @Override
  public String getNotificationMsg(Context c, Object... objects) {
    return c.getString(R.string.last_video_msg, objects);
  }

  private String getRemoteKeyPath(boolean isThumb) {
    // With sender u1, file v.mp4 maps to chat_video/u1/v.mp4 and thumbnail t.jpg maps to
    // chat_video/thumb/u1/t.jpg; unlike the local path, the key includes the sender id.
    return isThumb ? String.format("chat_video/thumb/%s/%s", getSenderId(), thumbnail) : String
        .format("chat_video/%s/%s", getSenderId(), fileName);
  }

  public RemoteKeyPath getRemoteKeyPathWithS3EndPoint(boolean isThumb) {
    // Both the asset key and the remote key list go through this method.
    String path = getRemoteKeyPath(isThumb);
    return RemoteKeyPath.createDefaultRegionKeyPath(path);
  }

  @Override
  public String getShareEvent() {
    return "share_video";
  }

  @JsonProperty
  public String getThumbnail() {
    return thumbnail;
  }

  @JsonProperty
  public int getThumbnailHeight() {
    return thumbnailHeight;
  }

  @JsonProperty
  public int getThumbnailWidth() {
    return thumbnailWidth;
  }

  @Override
  public boolean isCopyable() {
    return true;
  }

  @JsonProperty
  public boolean isThumbnailComplete() {
    // A null thumbnail always reads as complete; otherwise the stored flag is returned, which
    // stays false on a sender-built message until thumbnailComplete() is called.
    return getThumbnail() == null ? true : thumbnailComplete;
  }

  public boolean isThumbnailExists() {
    return StringUtils.isNotBlank(thumbnail);
  }

  @JsonProperty
  public boolean isVideoComplete() {
    return videoComplete;
  }

  public void thumbnailComplete() {
    this.thumbnailComplete = true;
  }

  @Override
  public String toString() {
    return "VideoMessage [thumbnail=" + thumbnail + ", fileName=" + fileName
        + ", thumbnailComplete=" + thumbnailComplete + ", videoComplete=" + videoComplete
        + ", fileLength=" + fileLength + ", thumbnailWidth=" + thumbnailWidth + ", thumbnailHeight="
        + thumbnailHeight + ", getS3endpoint()=" + getS3endpoint() + "]";
  }

  public void videoComplete() {
    // Sets the flag that isVideoComplete reports and Jackson serializes; no method in this class
    // resets it to false.
    this.videoComplete = true;
  }

}
