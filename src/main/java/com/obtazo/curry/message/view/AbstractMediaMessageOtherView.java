/*
 * Renders a media message received from another member: it inflates a shared layout with sender
 * icon, sender name, time, a bubble and download/stop buttons, and leaves the bubble's contents to
 * subclasses through initBubbleBody and updateBubbleBody. The bubble and both buttons carry the
 * message id as their view tag, and each click handler reads that tag to look the message up in
 * the chatting manager; a null tag makes the click do nothing. updateMessageBody binds sender,
 * bubble and time, then updateState picks one of three button states (pending, downloading,
 * complete) from the local file and the message's transfer state. initMessageBody must run before
 * updateMessageBody, which uses the views it finds.
 */
package com.obtazo.curry.message.view;

import android.content.Context;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.obtazo.curry.CurryManagers;
import com.obtazo.curry.R;
import com.obtazo.curry.chat.ChattingActivity;
import com.obtazo.curry.chat.model.ChattingManager;
import com.obtazo.curry.forum.view.AccountAliasImageVm;
import com.obtazo.curry.message.model.AbstractMediaMessage;
import com.obtazo.curry.message.model.DomainMessage;
import com.obtazo.curry.message.model.IMediaMessage;
import com.obtazo.curry.storage.LocalKeyPath;
import com.obtazo.curry.util.Files;
import com.obtazo.curry.widget.AccountAliasNicknameViewVm;
import com.obtazo.volley.toolbox.NetworkImageView;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Locale;

public abstract class AbstractMediaMessageOtherView extends AbstractMessageView {

    private RelativeLayout bubble;
    private TextView createTime;
    private AccountAliasNicknameViewVm sender;
    private AccountAliasImageVm senderIcon;
    private ImageButton downloadBtn;
    private ImageButton stopDownloadBtn;
    /**
     * 24-hour hours and minutes in the US locale; a message created at 14:05 shows "14:05".
     */
    private final SimpleDateFormat createTimeFormat = new SimpleDateFormat("HH:mm",
            Locale.US);
    private final boolean isOneToOne;

    public AbstractMediaMessageOtherView(Context context, boolean isOneToOne) {
        super(context);
        this.isOneToOne = isOneToOne;
    }

    @Override
    public final void initMessageBody(ViewGroup root) {
        final Context context = getContext();

        LayoutInflater.from(context).inflate(R.layout.item_message_media_other, root);

        senderIcon = new AccountAliasImageVm((NetworkImageView) findViewById(R.id.senderIcon));

        sender = new AccountAliasNicknameViewVm((TextView) findViewById(R.id.senderName));
        // Sender name is 2 sp below the user's preferred font size, e.g. a preference of 16 gives
        // 14 sp.
        sender.setTextSize(TypedValue.COMPLEX_UNIT_SP, CurryManagers.pref.getFontSize() - 2);

        downloadBtn = (ImageButton) findViewById(R.id.downloadBtn);
        stopDownloadBtn = (ImageButton) findViewById(R.id.stopDownloadBtn);

        createTime = (TextView) findViewById(R.id.textMessageCreateTimeTextView);
        // Time text is 4 sp below the preferred size, e.g. 16 gives 12 sp.
        createTime.setTextSize(TypedValue.COMPLEX_UNIT_SP, CurryManagers.pref.getFontSize() - 4);

        bubble = (RelativeLayout) findViewById(R.id.bubble);

        final ChattingManager chattingManager = CurryManagers.chattingManager;

        bubble.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // The bubble tag holds the message id in the pending and complete states and is
                // null while downloading, so taps during a download are ignored.
                String msgId = (String) v.getTag();
                if (msgId == null) {
                    return;
                }
                // The cast assumes the message stored under this id is an AbstractMediaMessage.
                AbstractMediaMessage msg = (AbstractMediaMessage) chattingManager.findMessage(msgId);

                // ファイルが無い場合はDLしなおす
                if (msg != null) {
                    LocalKeyPath localKeyPath = msg.getAssetLocalKeyPath();
                    File mediaFile = localKeyPath.toFile(CurryManagers.curryFileService);
                    if (!Files.exists(mediaFile)) {
                        // downloadBtn is enabled only in the pending state, so a tap on a missing
                        // file starts a download only from that state; otherwise the tap returns
                        // without opening anything.
                        if (downloadBtn.isEnabled()) {
                            downloadMedia(chattingManager, msg);
                        }
                        return;
                    }
                    // Goes through the overridable hook so subclasses can change how an existing
                    // file is opened.
                    onThumbnailClicked(context, msg, mediaFile);
                }
            }
        });

        downloadBtn.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                String msgId = (String) v.getTag();
                if (msgId == null) {
                    return;
                }
                // Only updatePendingView gives this button a tag, so it reacts only while the view
                // is pending.
                IMediaMessage msg = (IMediaMessage) chattingManager.findMessage(msgId);
                if (msg != null) {
                    downloadMedia(chattingManager, msg);
                }
            }
        });
        stopDownloadBtn.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                String msgId = (String) v.getTag();
                if (msgId == null) {
                    return;
                }
                IMediaMessage msg = (IMediaMessage) chattingManager.findMessage(msgId);
                if (msg != null) {
                    // Disabled before cancelling so repeated taps do not issue another cancel;
                    // only updateDownloadingView enables it again.
                    stopDownloadBtn.setEnabled(false);
                    chattingManager.cancelDownloadMedia(msg);
                }
            }
        });
        // Subclass content is inflated into the bubble last, so it exists before any
        // updateBubbleBody call.
        initBubbleBody(bubble);
    }

    /**
     * Switches to the downloading state right after starting the download, so the bubble tag is
     * cleared and the stop button holds the id without waiting for a rebind.
     */
    private void downloadMedia(final ChattingManager chattingManager, final IMediaMessage msg) {
        chattingManager.downloadMedia(msg);
        updateDownloadingView(msg);
    }

    @Override
    void updateMessageBody(DomainMessage msg) {
        // Assumes only media messages are bound to this view. Sender name and icon load
        // asynchronously; button state is set last.
        AbstractMediaMessage mediaMsg = (AbstractMediaMessage) msg;

        sender.bindAsync(msg.toSenderAliasKey());
        senderIcon.bindAsync(msg.toSenderAliasKey());

        updateBubbleBody(mediaMsg);

        createTime.setText(createTimeFormat.format(msg.getCreateTime()));
        updateState(mediaMsg);
    }

    /**
     * Default opens the file through ChattingActivity; subclasses may override it.
     */
    protected void onThumbnailClicked(final Context context, final AbstractMediaMessage msg, final File file) {
        ChattingActivity.dispatchMediaMessageIntent(context, msg, file);
    }

    /**
     * Complete state: both buttons hidden, disabled and untagged, and only the bubble keeps the id
     * so a tap opens the file. Each state method sets every button and tag so a reused view keeps
     * nothing from its previous message.
     */
    public void updateCompleteView(IMediaMessage msg) {
        this.downloadBtn.setVisibility(View.GONE);
        this.downloadBtn.setEnabled(false);
        this.downloadBtn.setTag(null);
        this.bubble.setTag(msg.getMessageId());
        this.stopDownloadBtn.setEnabled(false);
        this.stopDownloadBtn.setVisibility(View.GONE);
        this.stopDownloadBtn.setTag(null);
    }

    /**
     * Downloading state: only the stop button is shown, enabled and tagged, and the bubble tag is
     * cleared so bubble taps do nothing.
     */
    public void updateDownloadingView(IMediaMessage msg) {
        this.downloadBtn.setVisibility(View.GONE);
        this.downloadBtn.setEnabled(false);
        this.downloadBtn.setTag(null);
        this.bubble.setTag(null);
        this.stopDownloadBtn.setVisibility(View.VISIBLE);
        this.stopDownloadBtn.setEnabled(true);
        this.stopDownloadBtn.setTag(msg.getMessageId());
    }

    /**
     * Pending state: the download button and bubble both carry the id, so either tap can start a
     * download.
     */
    private void updatePendingView(IMediaMessage msg) {
        this.downloadBtn.setVisibility(View.VISIBLE);
        this.downloadBtn.setEnabled(true);
        this.downloadBtn.setTag(msg.getMessageId());
        this.bubble.setTag(msg.getMessageId());
        this.stopDownloadBtn.setEnabled(false);
        this.stopDownloadBtn.setVisibility(View.GONE);
        this.stopDownloadBtn.setTag(null);
    }

    private void updateState(AbstractMediaMessage msg) {
        // ファイルが存在していれば一旦完了状態にする
        LocalKeyPath localKeyPath = msg.getAssetLocalKeyPath();
        // The file check only presets the complete state; the switch below overrides it for
        // PENDING and TRANSFERING, so an existing file with PENDING ends in the pending view. A
        // transfer state outside these three cases keeps what the file check set, or the previous
        // binding's state if the file is absent.
        File mainFile = localKeyPath.toFile(CurryManagers.curryFileService);
        if (Files.exists(mainFile)) {
            updateCompleteView(msg);
        }
        switch (msg.getTransferState()) {
            case PENDING:
                updatePendingView(msg);
                break;
            case TRANSFERING:
                updateDownloadingView(msg);
                break;
            case COMPLETE:
                updateCompleteView(msg);
                break;
        }
    }

    /**
     * 固有のバブル内のContentsをInflate
     */
    abstract void initBubbleBody(ViewGroup root);

    /**
     * 固有のバブル内のContentsをbind
     */
    abstract void updateBubbleBody(DomainMessage mediaMessage);
}
