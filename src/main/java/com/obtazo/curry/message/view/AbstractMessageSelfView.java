/*
 * Base view for a non-media message the user sent: it inflates the subclass's layout, finds the
 * bubble, ticker, time and resend button, and leaves content and resend policy to four abstract
 * methods. updateMessageBody resets the ticker and resend button on every bind, then reveals them
 * from send success and read count. The resend button carries the message id as its tag, and a tap
 * passes it to onClickResend.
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
import com.obtazo.curry.message.model.DomainMessage;

import java.text.SimpleDateFormat;

public abstract class AbstractMessageSelfView extends AbstractMessageView {

    /**
     * Fields are package-private so subclasses in this package can use them directly.
     */
    final SimpleDateFormat createTimeFormat = new SimpleDateFormat("HH:mm");
    private final int layoutResourceId;
    RelativeLayout bodyLayout;
    TextView ticker;
    TextView createTime;
    View tickerContainer;
    ImageButton resendButton;

    public AbstractMessageSelfView(Context context, int layoutResourceId) {
        super(context);
        this.layoutResourceId = layoutResourceId;
    }

    @Override
    public void initMessageBody(ViewGroup root) {
        // ボディとなるlayoutのinflate
        LayoutInflater.from(getContext()).inflate(layoutResourceId, root);

        bodyLayout = (RelativeLayout) findViewById(R.id.bubbleLayout);

        // メッセージ送信/既読の表示
        tickerContainer = findViewById(R.id.messageTickCreateTime);

        ticker = (TextView) findViewById(R.id.messageTickTextView);
        // Ticker is 6 sp and time 4 sp below the preferred font size.
        ticker.setTextSize(TypedValue.COMPLEX_UNIT_SP, CurryManagers.pref.getFontSize() - 6);

        // 作成時刻
        createTime = (TextView) findViewById(R.id.textMessageCreateTimeTextView);
        createTime.setTextSize(TypedValue.COMPLEX_UNIT_SP, CurryManagers.pref.getFontSize() - 4);
        resendButton = (ImageButton) findViewById(R.id.resendButton);

        // ボディレイアウトのセットアップ
        initBubbleBody(bodyLayout);

        resendButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // The tag is set only when updateMessageBody shows the button, so an untagged
                // button ignores taps.
                String msgId = (String) v.getTag();
                if (msgId != null) {
                    onClickResend(msgId);
                }
            }
        });

        // レイアウトの再計算を要求
        requestLayout();
        tickerContainer.requestLayout();
    }

    /**
     * 固有のバブル内のContentsをInflate
     */
    abstract void initBubbleBody(ViewGroup bodyRoot);

    /**
     * 再送ボタンを表示するか否か
     */
    abstract boolean isResendButtonVisible(DomainMessage message);

    /**
     * 再送ボタンをクリックした時の実装
     */
    abstract void onClickResend(String msgId);

    /**
     * メッセージの内容に応じてバブル中のContentsをbind
     */
    abstract void updateBubbleBody(DomainMessage msg);

    /**
     * 送信ステータスや時刻などメッセージデータの共通項をバインド
     */
    @Override
    public final void updateMessageBody(DomainMessage msg) {
        updateBubbleBody(msg);
        // メッセージ確認の更新
        this.tickerContainer.setVisibility(View.INVISIBLE);
        this.ticker.setVisibility(View.GONE);
        this.resendButton.setVisibility(View.GONE);

        // Any read counts as sent, even when isSendSuccess is false.
        boolean isSent = msg.isSendSuccess() || msg.getReadCount() > 0L;

        if (isSent) {
            this.tickerContainer.setVisibility(View.VISIBLE);
            if(msg.getReadCount() > 0L) {
                this.ticker.setVisibility(View.VISIBLE);
                // When isExceedMaxReadCount is true the ticker shows "10+"; otherwise the exact
                // count, e.g. 4 reads shows "4".
                if(msg.isExceedMaxReadCount()) {
                    this.ticker.setText("10+");
                }else {
                    this.ticker.setText(String.valueOf(msg.getReadCount()));
                }
            }
        }

        // Resend is offered only for unsent messages the subclass accepts, and the button is
        // tagged with the message id for its click handler.
        if (!isSent && isResendButtonVisible(msg)) {
            this.resendButton.setVisibility(View.VISIBLE);
            this.resendButton.setTag(msg.getMessageId());
        }
        this.createTime.setText(createTimeFormat.format(msg.getCreateTime()));
    }
}
