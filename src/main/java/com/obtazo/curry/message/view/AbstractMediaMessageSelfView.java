/*
 * Renders a media message the user sent: it inflates a shared layout with a bubble, an optional
 * sidebar bubble, a read ticker, time, and re-upload/stop-upload buttons, and leaves the contents
 * to subclasses. Click handlers read the message id from view tags; a bubble tap resends when the
 * view is pending, and otherwise opens the local file or downloads it again. Resends run in an
 * AsyncTask off the main thread and show a toast on failure. updateMessageBody binds the bubble,
 * then the ticker and time, then a button state derived from send success, read count, transfer
 * state and whether the chatting manager is still sending.
 */
package com.obtazo.curry.message.view;

import android.content.Context;
import android.graphics.Color;
import android.os.AsyncTask;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.obtazo.curry.CurryManagers;
import com.obtazo.curry.R;
import com.obtazo.curry.chat.ChattingActivity;
import com.obtazo.curry.chat.model.ChattingManager;
import com.obtazo.curry.message.model.AbstractMediaMessage;
import com.obtazo.curry.message.model.DomainMessage;
import com.obtazo.curry.message.model.IMediaMessage;
import com.obtazo.curry.storage.LocalKeyPath;
import com.obtazo.curry.util.Files;

import java.io.File;
import java.text.SimpleDateFormat;

import org.apache.commons.lang3.StringUtils;

public abstract class AbstractMediaMessageSelfView extends AbstractMessageView {

    /**
     * 24-hour hours and minutes in the device's default locale.
     */
    private final SimpleDateFormat createTimeFormat = new SimpleDateFormat("HH:mm");
    private final boolean darkMode;
    private TextView ticker;
    private TextView createTime;
    private View tickerContainer;
    private TextView pictureMsgTextView;
    private ImageButton reUploadBtn;
    private ImageButton stopUploadBtn;
    private RelativeLayout bubble;
    /**
     * Holds the optional sidebar content filled by initSidebarBubbleBody.
     */
    private RelativeLayout sidebarBubble;

    public AbstractMediaMessageSelfView(Context context) {
        this(context, false);
    }

    /**
     * @param darkMode
     *            秘密基地モード時など背景のコントラストが濃いときに使う暗いテーマのオプション
     */
    public AbstractMediaMessageSelfView(Context context, boolean darkMode) {
        super(context);
        this.darkMode = darkMode;
    }

    @Override
    public final void initMessageBody(ViewGroup root) {
        final Context context = getContext();

        LayoutInflater.from(context).inflate(R.layout.item_message_media_self, root);
        ticker = (TextView) findViewById(R.id.messageTickTextView);
        // Ticker is 6 sp below the preferred font size, e.g. 16 gives 10 sp.
        ticker.setTextSize(TypedValue.COMPLEX_UNIT_SP, CurryManagers.pref.getFontSize() - 6);
        createTime = (TextView) findViewById(R.id.textMessageCreateTimeTextView);
        createTime.setTextSize(TypedValue.COMPLEX_UNIT_SP, CurryManagers.pref.getFontSize() - 4);
        tickerContainer = findViewById(R.id.messageTickCreateTime);
        reUploadBtn = (ImageButton) findViewById(R.id.reuploadBtn);
        stopUploadBtn = (ImageButton) findViewById(R.id.stopUploadBtn);

        sidebarBubble = (RelativeLayout) findViewById(R.id.sidebarBubble);
        bubble = (RelativeLayout) findViewById(R.id.bubble);

        // 暗いテーマ用の背景
        if (darkMode) {
            // Without dark mode the bubble keeps the background from the layout.
            bubble.setBackgroundResource(R.drawable.bubble_background_secret_self);
        }

        final ChattingManager chattingManager = CurryManagers.chattingManager;

        bubble.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Every state method tags the bubble with the id, so after a bind this check only
                // rejects an unbound view.
                String msgId = (String) v.getTag();
                if (msgId == null) {
                    return;
                }
                // reUploadBtn is enabled only in the pending state, so its enabled flag marks that
                // state here.
                if (reUploadBtn.isEnabled()) {
                    // ビューがpending状態の場合はメッセージの再送
                    new AsyncTask<Void, Void, Boolean>() {

                        @Override
                        protected Boolean doInBackground(Void... params) {
                            // resendMessage runs on a background thread; onPostExecute runs on the
                            // main thread, where showing the toast is allowed.
                            return chattingManager.resendMessage(msgId);
                        }

                        @Override
                        protected void onPostExecute(Boolean isSuccess) {
                            if (!isSuccess) {
                                Toast.makeText(context, context.getText(R.string.resend_media_error), Toast.LENGTH_SHORT).show();
                            }
                        }

                    }.execute();
                    // Returns so a pending tap resends without also trying to open the file.
                    return;
                }

                // ファイルを開く
                AbstractMediaMessage msg = (AbstractMediaMessage) chattingManager.findMessage(msgId);
                if (msg != null) {
                    LocalKeyPath localKeyPath = msg.getAssetLocalKeyPath();
                    File mediaFile = localKeyPath.toFile(CurryManagers.curryFileService);
                    // ファイルが無い場合はDLしなおす
                    if (Files.exists(mediaFile)) {
                        onThumbnailClicked(context, msg, mediaFile);
                    } else if (msg.isSendSuccess()) {
                        // 自分の送ったメディアファイルの再ダウンロード
                        // 送信完了の状態か否かで判定（未送信のものをダウンロードしないように）
                        chattingManager.downloadMedia(msg);
                    }
                }
            }
        });

        reUploadBtn.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                String msgId = (String) v.getTag();
                if (msgId == null) {
                    return;
                }
                // ビューをpending状態= ボタンをクリック可能な状態にしたら再送
                new AsyncTask<Void, Void, Boolean>() {

                    @Override
                    protected Boolean doInBackground(Void... params) {
                        return chattingManager.resendMessage(msgId);
                    }

                    @Override
                    protected void onPostExecute(Boolean isSuccess) {
                        if (!isSuccess) {
                            Toast.makeText(context, context.getText(R.string.resend_media_error), Toast.LENGTH_SHORT).show();
                        }
                    }

                }.execute();
            }
        });

        stopUploadBtn.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                String msgId = (String) v.getTag();
                if (msgId == null) {
                    return;
                }
                IMediaMessage msg = (IMediaMessage) chattingManager.findMessage(msgId);
                if (msg != null) {
                    // Disabled before cancelling so repeated taps do not cancel twice; only
                    // updateUploadingView enables it again.
                    stopUploadBtn.setEnabled(false);
                    chattingManager.cancelUploadMedia(msg);
                }
            }
        });
        initBubbleBody(bubble);
        // Sidebar content is set up after the bubble; by default it adds nothing.
        initSidebarBubbleBody(sidebarBubble);
    }

    /**
     * 固有のバブル内のContentsをInflate
     */
    abstract void initBubbleBody(ViewGroup root);

    /**
     * 固有のサイドバーにあるバブル内の Contents をinflate 既定では何もしない
     */
    protected void initSidebarBubbleBody(RelativeLayout sidebarBubbleRoot) {
    }

    /**
     * メッセージの内容に応じてバブル中のContentsをbind
     */
    abstract void updateBubbleBody(DomainMessage mediaMessage);

    /**
     * メディア系メッセージの共通項を更新
     */
    @Override
    void updateMessageBody(DomainMessage msg) {
        // Assumes only media messages are bound here. Bubble content comes first, then ticker and
        // time, then button state.
        AbstractMediaMessage mediaMsg = (AbstractMediaMessage) msg;

        updateBubbleBody(mediaMsg);
        updateMessageTickAndCreateTime(mediaMsg);
        updateState(mediaMsg);
    }

    /**
     * Default opens the file through ChattingActivity; subclasses may override it.
     */
    protected void onThumbnailClicked(final Context context, final AbstractMediaMessage msg, final File file) {
        ChattingActivity.dispatchMediaMessageIntent(context, msg, file);
    }

    /**
     * Complete state: both buttons hidden, disabled and untagged; the bubble keeps the id so a tap
     * opens or re-downloads the file.
     */
    public void updateCompleteView(IMediaMessage msg) {
        this.reUploadBtn.setVisibility(View.GONE);
        this.reUploadBtn.setEnabled(false);
        this.reUploadBtn.setTag(null);
        this.bubble.setTag(msg.getMessageId());
        this.stopUploadBtn.setEnabled(false);
        this.stopUploadBtn.setVisibility(View.GONE);
        this.stopUploadBtn.setTag(null);
    }

    private void updateMessageTickAndCreateTime(DomainMessage msg) {
        // Both are hidden first because views are reused. The container becomes INVISIBLE, keeping
        // its space, while the ticker becomes GONE.
        this.tickerContainer.setVisibility(View.INVISIBLE);
        this.ticker.setVisibility(View.GONE);

        // Any read counts as sent. With 3 reads the container shows the ticker "3"; sent with 0
        // reads shows the container only; unsent and unread leaves it invisible.
        boolean isSent = msg.isSendSuccess() || msg.getReadCount() > 0L;

        if (isSent) {
            this.tickerContainer.setVisibility(View.VISIBLE);
            if(msg.getReadCount() > 0L) {
                this.ticker.setText(Long.toString(msg.getReadCount()));
                this.ticker.setVisibility(View.VISIBLE);
            }
        }

        this.createTime.setText(createTimeFormat.format(msg.getCreateTime()));
    }

    /**
     * Pending state: the re-upload button is shown, enabled and tagged, which also makes a bubble
     * tap resend.
     */
    private void updatePendingView(IMediaMessage msg) {
        this.reUploadBtn.setVisibility(View.VISIBLE);
        this.reUploadBtn.setEnabled(true);
        this.reUploadBtn.setTag(msg.getMessageId());
        this.bubble.setTag(msg.getMessageId());
        this.stopUploadBtn.setEnabled(false);
        this.stopUploadBtn.setVisibility(View.GONE);
        this.stopUploadBtn.setTag(null);
    }

    /**
     * The text view is looked up on first call, so it must be called after the layout is inflated.
     * The darkMode argument is separate from the field. Blank text (null, empty or whitespace, per
     * StringUtils.isBlank) hides the view and clears it.
     */
    protected final void updatePictureMsgTextView(String text, boolean darkMode) {
        if (pictureMsgTextView == null) {
            pictureMsgTextView = (TextView) findViewById(R.id.pictureMsgTextView);
        }
        if (darkMode) {
            pictureMsgTextView.setTextColor(Color.WHITE);
            pictureMsgTextView.setSelected(true);
        } else {
            pictureMsgTextView.setTextColor(
                    getResources().getColor(R.color.msg_text_view_color));
            pictureMsgTextView.setSelected(false);
        }
        if (!StringUtils.isBlank(text)) {
            pictureMsgTextView.setText(text);
            pictureMsgTextView.setVisibility(View.VISIBLE);
        } else {
            pictureMsgTextView.setVisibility(View.GONE);
            pictureMsgTextView.setText("");
        }
    }

    private void updateState(AbstractMediaMessage msg) {
        // Sent or read messages show as complete whatever their transfer state.
        if (msg.isSendSuccess() || msg.getReadCount() > 0L) {
            // 送信済み・既読なら完了状態
            updateCompleteView(msg);
            return;
        }
        switch (msg.getTransferState()) {
            case PENDING:
                updatePendingView(msg);
                break;
            case TRANSFERING:
                updateUploadingView(msg);
                break;
            case COMPLETE:
                // 送信中ならアップロード中の表示
                if (CurryManagers.chattingManager.isSending(msg)) {
                    updateUploadingView(msg);
                } else {
                    // アップロードが実施されていない場合
                    updatePendingView(msg);
                }
                break;
        }
    }

    /**
     * Uploading state: the bubble keeps the id but reUploadBtn is disabled, so a bubble tap falls
     * through to opening or re-downloading the file, and only the stop button is enabled and
     * tagged.
     */
    public void updateUploadingView(AbstractMediaMessage msg) {
        this.reUploadBtn.setVisibility(View.GONE);
        this.reUploadBtn.setEnabled(false);
        this.reUploadBtn.setTag(null);
        this.bubble.setTag(msg.getMessageId());
        this.stopUploadBtn.setVisibility(View.VISIBLE);
        this.stopUploadBtn.setEnabled(true);
        this.stopUploadBtn.setTag(msg.getMessageId());
    }
}
