/*
 * Draws a video message as a large thumbnail with a file-size caption. One tap does whichever
 * action the current state allows: start a download, cancel it, or open the local file. update
 * decides which of the download, stop and play controls are visible, and the click listener reads
 * that same visibility to pick its action, so the two must stay in step. The thumbnail comes from
 * a local compressed copy when one exists; otherwise it is fetched from the CDN and the bytes are
 * written to that local path.
 */
package com.obtazo.curry.message.view;

import android.content.Context;
import android.net.Uri;
import android.view.View;

import com.obtazo.curry.CurryManagers;
import com.obtazo.curry.R;
import com.obtazo.curry.chat.ChattingActivity;
import com.obtazo.curry.message.model.AbstractMediaMessage;
import com.obtazo.curry.message.model.VideoMessage;
import com.obtazo.curry.util.Files;
import com.obtazo.curry.util.ImageLoader;
import com.obtazo.curry.widget.TransferProgressBar;

import java.io.File;

import org.apache.commons.io.FileUtils;

public class VideoMessageBigView extends MessageBigView<VideoMessage> {

	private final TransferProgressBar transferProgressBar;
	private final View downloadBtn;
	private final View stopDownloadBtn;
	private final View playButton;
	private final View bottomLayout;
	

	public VideoMessageBigView(Context context,ImageLoader imageLoader, OnLongClickListener onLongClickListener, boolean isSentByMe) {
		super(context, imageLoader, onLongClickListener, isSentByMe);
		transferProgressBar = (TransferProgressBar)findViewById(R.id.transferProgressBar);
		downloadBtn = findViewById(R.id.downloadBtn);
		stopDownloadBtn = findViewById(R.id.stopDownloadBtn);
		playButton = findViewById(R.id.playButton);
		bottomLayout = findViewById(R.id.bottomLayout);
		setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// The tag holds the current message, and the bubble views set it before calling
				// update. A null tag makes the tap do nothing.
				VideoMessage videoMessage = (VideoMessage)v.getTag();
				if (null != videoMessage) {
					if (downloadBtn.getVisibility() == View.VISIBLE) {
						CurryManagers.chattingManager.downloadMedia(videoMessage);
					} else if (stopDownloadBtn.getVisibility() == View.VISIBLE) {
						CurryManagers.chattingManager.cancelDownloadMedia(videoMessage);
					} else {
						File file = videoMessage.getAssetLocalKeyPath().toFile(CurryManagers.curryFileService);
						ChattingActivity.dispatchMediaMessageIntent(context, videoMessage, file);
					}
				}
			}
		});
	}

	@Override
	protected int getLayoutResId() {
		return R.layout.item_message_video_big;
	}

	@Override
	protected String getText(VideoMessage message) {
		// Caption in readable units; commons-io rounds down to whole units, so 1,572,864 bytes
		// shows as "1 MB".
		return FileUtils.byteCountToDisplaySize(message.getFileLength());
	}

	@Override
	protected void predictSize(int maxWidth) {
		// Reserves a square of maxWidth by maxWidth so the row keeps its size before the thumbnail
		// arrives.
		bigMessageImage.setMinimumHeight(maxWidth);
		bigMessageImage.setMinimumWidth(maxWidth);
	}

	@Override
	public void update(VideoMessage message) {
		super.update(message);
		File local = message.getLocalKeyPath(false).toFile(CurryManagers.curryFileService);
		File compressedFile = message.getLocalKeyPath(true).toFile(CurryManagers.curryFileService);
		
		if (Files.exists(compressedFile)) {
			bigMessageImage.setImageUrl(Uri.fromFile(compressedFile).toString(),CurryManagers.imageLoader);
		} else {
			// The loader callback stores the fetched bytes at the compressed local path, so the
			// next update takes the local-file branch above.
			bigMessageImage.setImageUrl(message.getRemoteKeyPathWithS3EndPoint(true).toCdnUrl(),CurryManagers.imageLoader, bs -> CurryManagers.chattingManager.tryWriteToLocalKeyPath(bs, message.getLocalKeyPath(true)));
		}

		if (isSentByMe) {
			bottomLayout.setBackgroundResource(R.drawable.bg_message_big_view_self_selector);
		} else {
			bottomLayout.setBackgroundResource(R.drawable.bg_message_big_view_other_selector);
		}

		boolean fileExist = Files.exists(local);
		boolean downloadNotCompleted = message.getTransferState() == AbstractMediaMessage.TransferState.TRANSFERING;
		// For a message sent from this device, the download and stop controls appear only once
		// isVideoComplete is true; received messages skip that check.
		boolean notReceiverSend = message.isVideoComplete() || !isSentByMe;

		downloadBtn.setTag(message);
		// Download shows only when there is no local file and the state is PENDING, and stop only
		// while TRANSFERING. Once the file exists both are hidden and the play button shows
		// instead.
		downloadBtn.setVisibility(!fileExist && notReceiverSend && (message.getTransferState() == AbstractMediaMessage.TransferState.PENDING)? View.VISIBLE : View.GONE);
		stopDownloadBtn.setTag(message);
		stopDownloadBtn.setVisibility(!fileExist && notReceiverSend && downloadNotCompleted ? View.VISIBLE : View.GONE);
		playButton.setVisibility(fileExist ? View.VISIBLE : View.GONE);
		transferProgressBar.update(message);
	}
	

}
