/*
 * Chat message model for a drawing sent as one image file, adding a file name, byte length,
 * drawing size and an upload-complete flag to the media-message base. createBySender builds a new
 * outgoing message, while Jackson rebuilds received ones through the private creator. Storage
 * locations all derive from fileName: the local copy sits under chat_paint by bare file name, the
 * remote copy under chat_paint plus the sender id, and a thumbnail cache is keyed by message id
 * with the file's extension. complete is the only mutable field and is only ever set to true, via
 * complete().
 */
package com.obtazo.curry.message.model;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.annotation.JsonTypeInfo;
import com.obtazo.curry.CurryManagers;
import com.obtazo.curry.R;
import com.obtazo.curry.storage.ExternalLocalKeyPath;
import com.obtazo.curry.storage.LocalKeyPath;
import com.obtazo.curry.storage.aws.RemoteKeyPath;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.apache.commons.io.FilenameUtils;

@JsonTypeInfo(use = JsonTypeInfo.Id.NAME)
public class PaintMessage extends AbstractMediaMessage {

	private static final long serialVersionUID = 2025205813511307731L;
	public static final int WIDTH_OF_PAINT = 640;
	public static final int HEIGHT_OF_PAINT = 480;
	
	private final String fileName;
	/**
	 * Starts false for new messages; complete() sets it to true and nothing in this class resets
	 * it.
	 */
	private boolean complete;
	private final long fileLength;
	private final int paintWidth;
	private final int paintHeight;

	/**
	 * The message starts incomplete, then initial() and updateTransferAsTransfering(0) from the
	 * base class run in that order before it is returned.
	 */
	public static PaintMessage createBySender(String fileName, long fileLength, int paintWidth, int paintHeight, String s3endpoint) {
		PaintMessage paintMessage = new PaintMessage(fileName, fileLength, paintWidth, paintHeight, false, s3endpoint);
		paintMessage.initial();
		paintMessage.updateTransferAsTransfering(0);
		return paintMessage;
	}
	
	public static LocalKeyPath createLocalKeyPath(String fileName) {
		// getName drops any directory part, so "a/b/p.png" maps to chat_paint/p.png, and two file
		// names with the same bare name share one local path.
		return new ExternalLocalKeyPath(String.format("chat_paint/%s", FilenameUtils.getName(fileName)));
	}
	
	private static LocalKeyPath createThumbCacheLocalKeyPath(String messageId, String ext) {
		// E.g. message id m1 with extension png gives chat_paint/cache/m1_cache.png.
		return new ExternalLocalKeyPath(String.format("chat_paint/cache/%s_cache.%s", messageId, ext));
	}
	
	/**
	 * Private, so new outgoing instances are made through createBySender; Jackson can still call
	 * it when reading.
	 */
	@JsonCreator
	private PaintMessage(
			@JsonProperty("fileName") String fileName,
			@JsonProperty("fileLength")long fileLength,
			@JsonProperty("paintWidth")int paintWidth,
			@JsonProperty("paintHeight")int paintHeight,
			@JsonProperty("complete") boolean complete,
			@JsonProperty("s3endpoint") String s3endpoint
			) {
		super(s3endpoint);
		this.fileName = fileName;
		this.complete = complete;
		this.fileLength = fileLength;
		this.paintWidth = paintWidth;
		this.paintHeight = paintHeight;
	}
	
	public void complete() {
		this.complete = true;
	}

	@Override
	public List<LocalKeyPath> getAllLocalKeyPaths() {
		// A new one-element list on each call, so a caller may modify it without affecting later
		// calls.
		List<LocalKeyPath> all = new ArrayList<LocalKeyPath>();
		all.add(getLocalKeyPath());
		return all;
	}

	@Override
	public List<RemoteKeyPath> getAllRemoteKeyPaths() {
		List<RemoteKeyPath> all = new ArrayList<RemoteKeyPath>();
		all.add(getRemoteKeyPathWithS3EndPoint());
		return all;
	}
	
	@Override
	public LocalKeyPath getAssetLocalKeyPath() {
		return getLocalKeyPath();
	}
	
	@Override
	public RemoteKeyPath getAssetRemoteKeyPath() {
		return getRemoteKeyPathWithS3EndPoint();
	}
	
	@Override
	public String getBackupMessage(Context context) {
		// The export shows a localized italic placeholder instead of the drawing itself.
		return "<span class=\"italic-font\">"+context.getString(R.string.export_msg_paint)+"</span>";
	}
	
	public Bitmap.CompressFormat getCacheFileCompressFormat() {
		// Matches the suffix "png" case-insensitively, so "x.PNG" gives PNG while "x.jpg" or any
		// other name gives JPEG; fileName must be non-null.
		return getFileName().toLowerCase().endsWith(Bitmap.CompressFormat.PNG.name().toLowerCase()) ? Bitmap.CompressFormat.PNG : Bitmap.CompressFormat.JPEG;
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
	public MessageItemViewType getItemViewType(String senderUid) {
		return (isSender(senderUid) ? MessageItemViewType.PAINT_SELF : MessageItemViewType.PAINT_OTHER);
	}

	public LocalKeyPath getLocalKeyPath() {
		return createLocalKeyPath(fileName);
	}

	public LocalKeyPath getPaintLocalPath() {
		return getLocalKeyPath();
	}

	@Override
	public String getNotificationMsg(Context context, Object... params) {
		// params are passed as format arguments to the localized string resource.
		return context.getString(R.string.last_paint_msg, params);
	}

	@JsonProperty
	public int getPaintHeight() {
		return paintHeight;
	}

	@JsonProperty
	public int getPaintWidth() {
		return paintWidth;
	}
	
	private String getRemoteKeyPath() {
		// Unlike the local path, the remote key keeps fileName unchanged and adds the sender id;
		// e.g. sender s1 with p.png gives chat_paint/s1/p.png.
		return String.format("chat_paint/%s/%s", getSenderId(), fileName);
	}

	public RemoteKeyPath getRemoteKeyPathWithS3EndPoint() {
		String keyPath = getRemoteKeyPath();
		return RemoteKeyPath.createDefaultRegionKeyPath(keyPath);
	}

	@Override
	public String getShareEvent() {
		return "share_paint";
	}

	/**
	 * A chooser for sending the paint, on a white background as JPEG, to another app. Returns
	 * null when that copy cannot be made (ChattingManager.createSharablePaintFile).
	 */
	public Intent shareIntent(Context context) {
		File photo = CurryManagers.chattingManager.createSharablePaintFile(this);
		if (photo == null) {
			return null;
		}
		// The chooser shares a file URI to the copy just made, titled with the localized share
		// text.
		Uri photoUri = Uri.fromFile(photo);
		Intent shareIntent = new Intent(Intent.ACTION_SEND);
		shareIntent.setType("image/*");
		shareIntent.putExtra(Intent.EXTRA_STREAM, photoUri);
		return Intent.createChooser(shareIntent, context.getText(R.string.share));
	}

	public LocalKeyPath getThumbCacheLocalKeyPath() {
		String ext = FilenameUtils.getExtension(fileName);
		// The cache keeps the source file's extension; e.g. message m1 and "p.png" give the
		// m1_cache.png entry.
		return createThumbCacheLocalKeyPath(getMessageId(), ext);
	}

	@JsonProperty
	public boolean isComplete() {
		return complete;
	}
	
	@Override
	public boolean isCopyable() {
		return true;
	}
	
	@Override
	public boolean isPastableToBoard() {
		return true;
	}

	public boolean isUploadComplete() {
		// Same flag as isComplete; a drawing has a single file, so one upload flag covers it.
		return complete;
	}

	@Override
	public String toString() {
		return "PaintMessage [fileName=" + fileName + ", complete="
				+ complete + ", fileLength=" + fileLength + ", paintWidth="
				+ paintWidth + ", paintHeight=" + paintHeight
				+ ", getS3endpoint()=" + getS3endpoint() + "]";
	}

}
