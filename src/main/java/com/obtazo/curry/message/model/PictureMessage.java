/*
 * Chat message model for a photo stored as two files, fileNameS and fileNameN, each with its own
 * upload flag, together with the full size, two thumbnail sizes, a byte length and an optional
 * caption. create builds a new outgoing message and derives the smaller thumbnail size by halving;
 * createForward copies an existing message for resending with fresh flags and a new endpoint;
 * Jackson rebuilds received ones through the private creator. Only fileNameN feeds the local and
 * remote key paths, and fileNameS is stored, copied and serialized. The upload counts as complete
 * only after both completeS() and completeN() have been called.
 */
package com.obtazo.curry.message.model;

import android.content.Context;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.annotation.JsonTypeInfo;
import com.obtazo.curry.R;
import com.obtazo.curry.storage.ExternalLocalKeyPath;
import com.obtazo.curry.storage.LocalKeyPath;
import com.obtazo.curry.storage.aws.RemoteKeyPath;

import java.util.ArrayList;
import java.util.List;

import org.apache.commons.io.FilenameUtils;

@JsonTypeInfo(use = JsonTypeInfo.Id.NAME)
public class PictureMessage extends AbstractMediaMessage {
	
	private static final long serialVersionUID = 3271058647759357600L;
	
	private final String fileNameS;
	private final String fileNameN;
	private final int width;
	private final int height;
	/**
	 * Both flags start false from create and createForward and are only ever set to true, by
	 * completeS() and completeN().
	 */
	private boolean completeS;
	private boolean completeN;
	private final long fileLength;
	/**
	 * When built by create these hold half of thumbnailWidth2 and thumbnailHeight2, rounded down.
	 */
	private final int thumbnailWidth;
	private final int thumbnailHeight;
	private final int thumbnailWidth2;
	private final int thumbnailHeight2;
	private final String text;
	
	/**
	 * The argument order differs from the creator's: the larger thumbnail size comes before the
	 * full size here.
	 */
	public static PictureMessage create(
			String fileNameS,
			String fileNameN,
			long fileLength,
			int thumbnailWidth2,
			int thumbnailHeight2,
			int width,
			int height,
			String text,
			String s3EndPoint
			)
	{
		// Integer halving, e.g. thumbnailWidth2 301 gives thumbnailWidth 150; both completion
		// flags start false.
		PictureMessage pictureMessage = new PictureMessage(
				fileNameS,
				fileNameN,
				fileLength,
				thumbnailWidth2/2,
				thumbnailHeight2/2,
				thumbnailWidth2,
				thumbnailHeight2,
				width,
				height,
				false,
				false,
				text,
				s3EndPoint
				);
		// Same start-up sequence as other new messages: initial() first, then
		// updateTransferAsTransfering(0).
		pictureMessage.initial();
		pictureMessage.updateTransferAsTransfering(0);
		return pictureMessage;
	}
	
	public static PictureMessage createForward(PictureMessage origin, String s3EndPoint) {

		// Reuses origin's file names, sizes, length and caption unchanged; only the completion
		// flags restart at false and the endpoint is replaced by s3EndPoint.
		PictureMessage pictureMessage = new PictureMessage(
				origin.getFileNameS(),
				origin.getFileNameN(),
				origin.getFileLength(),
				origin.getThumbnailWidth(),
				origin.getThumbnailHeight(),
				origin.getThumbnailWidth2(),
				origin.getThumbnailHeight2(),
				origin.getWidth(),
				origin.getHeight(),
				false,
				false,
				origin.getText(),
				s3EndPoint
				);
		pictureMessage.initial();
		pictureMessage.updateTransferAsTransfering(0);
		return pictureMessage;
	}
	
	public static LocalKeyPath createLocalKeyPath(String fileName) {
		// getName drops any directory part, e.g. "x/n.jpg" maps to chat_picture/n.jpg.
		return new ExternalLocalKeyPath(String.format("chat_picture/%s", FilenameUtils.getName(fileName)));
	}
	
	/**
	 * Private, so code outside this class goes through create or createForward; Jackson can still
	 * call it when reading.
	 */
	@JsonCreator
	private PictureMessage(
			@JsonProperty("fileNameS") String fileNameS,
			@JsonProperty("fileNameN") String fileNameN,
			@JsonProperty("fileLength") long fileLength,
			@JsonProperty("thumbnailWidth") int thumbnailWidth,
			@JsonProperty("thumbnailHeight") int thumbnailHeight,
			@JsonProperty("thumbnailWidth2") int thumbnailWidth2,
			@JsonProperty("thumbnailHeight2") int thumbnailHeight2,
			@JsonProperty("width") int width,
			@JsonProperty("height") int height,
			@JsonProperty("completeS") boolean completeS,
			@JsonProperty("completeN") boolean completeN,
			@JsonProperty("text") String text,
			@JsonProperty("s3endpoint") String s3endpoint
		)
	{
		super(s3endpoint);
		this.fileNameS = fileNameS;
		this.fileNameN = fileNameN;
		this.width = width;
		this.height = height;
		this.completeS = completeS;
		this.completeN = completeN;
		this.fileLength = fileLength;
		this.thumbnailWidth = thumbnailWidth;
		this.thumbnailHeight = thumbnailHeight;
		this.thumbnailWidth2 = thumbnailWidth2;
		this.thumbnailHeight2 = thumbnailHeight2;
		this.text = text;
	}
	
	public void completeN() {
		this.completeN = true;
	}

	public void completeS() {
		this.completeS = true;
	}

	@Override
	public List<LocalKeyPath> getAllLocalKeyPaths() {
		List<LocalKeyPath> all = new ArrayList<LocalKeyPath>();
		all.add(getLocalKeyPath());
		return all;
	}

	@Override
	public List<RemoteKeyPath> getAllRemoteKeyPaths() {
		List<RemoteKeyPath> all = new ArrayList<RemoteKeyPath>();
		// Only the fileNameN object is listed; fileNameS has no key path in this class.
		all.add(getRemoteKeyPath());
		return all;
	}
	
	@Override
	public LocalKeyPath getAssetLocalKeyPath() {
		return getLocalKeyPath();
	}

	@Override
	public RemoteKeyPath getAssetRemoteKeyPath() {
		return getRemoteKeyPath();
	}
	
	@Override
	public String getBackupMessage(Context context) {
		return "<span class=\"italic-font\">"+context.getString(R.string.export_msg_picture)+"</span>";
	}
	
	@JsonProperty
	public long getFileLength() {
		return fileLength;
	}
	
	@JsonProperty
	public String getFileNameN() {
		return fileNameN;
	}
	
	@JsonProperty
	public String getFileNameS() {
		return fileNameS;
	}
	
	@JsonProperty
	public int getHeight() {
		return height;
	}

	@Override
	public MessageItemViewType getItemViewType(String senderUid) {
		// Only the BIG view types are returned; the choice depends on whether senderUid is this
		// message's sender.
		return (isSender(senderUid) ? MessageItemViewType.PICTURE_SELF_BIG : MessageItemViewType.PICTURE_OTHER_BIG);
	}

	public LocalKeyPath getLocalKeyPath() {
		// The local copy is keyed by the bare fileNameN alone.
		return createLocalKeyPath(fileNameN);
	}
	
	@Override
	public String getNotificationMsg(Context context, Object... params) {
		return context.getString(R.string.last_picture_msg, params);
	}
	
	private String buildRemoteKeyPathString() {
		// E.g. sender s1 with "n.jpg" gives chat_picture/s1/n.jpg; unlike the local path,
		// directory parts of fileNameN are kept.
		return String.format("chat_picture/%s/%s", getSenderId(), fileNameN);
	}
	
	public RemoteKeyPath getRemoteKeyPath() {
		String keyPath = buildRemoteKeyPathString();
		return RemoteKeyPath.createDefaultRegionKeyPath(keyPath);
	}
	
	@Override
	public String getShareEvent() {
		return "share_picture";
	}

	@JsonProperty
	public String getText() {
		return text;
	}

	@JsonProperty
	public int getThumbnailHeight() {
		return thumbnailHeight;
	}
	
	@JsonProperty
	public int getThumbnailHeight2() {
		return thumbnailHeight2;
	}
	
	@JsonProperty
	public int getThumbnailWidth() {
		return thumbnailWidth;
	}
	
	@JsonProperty
	public int getThumbnailWidth2() {
		return thumbnailWidth2;
	}
	
	@JsonProperty
	public int getWidth() {
		return width;
	}
	
	@JsonProperty
	public boolean isCompleteN() {
		return completeN;
	}
	
	@JsonProperty
	public boolean isCompleteS() {
		return completeS;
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
		// Both uploads must be done, e.g. after completeN() alone this is still false.
		return (completeS && completeN);
	}

	@Override
	public String toString() {
		return "PictureMessage [fileNameS=" + fileNameS + ", fileNameN="
				+ fileNameN + ", completeS=" + completeS + ", completeN="
				+ completeN + ", fileLength=" + fileLength + ", thumbnailWidth="
				+ thumbnailWidth + ", thumbnailHeight=" + thumbnailHeight
				+ ", thumbnailWidth2=" + thumbnailWidth2
				+ ", thumbnailHeight2=" + thumbnailHeight2 + ", width="
				+ width + ", height=" + height 
				+ ", text=" + text + "]";
	}
}
