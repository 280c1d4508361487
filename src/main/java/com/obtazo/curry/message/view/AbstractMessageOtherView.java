/*
 * Base view for a non-media message from another member: it inflates the layout id the subclass
 * passes in, then finds the sender icon, sender name and time, and lets the subclass fill the
 * bubble through initBubbleBody and updateBubbleBody. updateMessageBody binds bubble and time,
 * stores the sender key, and loads name and icon asynchronously. When the name's alias arrives it
 * goes to the chatting manager for mention collection. Tapping the icon opens the stored sender's
 * timeline.
 */
package com.obtazo.curry.message.view;

import android.content.Context;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.obtazo.curry.CurryManagers;
import com.obtazo.curry.R;
import com.obtazo.curry.analytics.AnalyticsServices;
import com.obtazo.curry.analytics.IAnalyticsService;
import com.obtazo.curry.forum.view.AccountAliasImageVm;
import com.obtazo.curry.lifecycle.IManagedActivity;
import com.obtazo.curry.message.model.DomainMessage;
import com.obtazo.curry.model.forum.AccountAliasDto;
import com.obtazo.curry.model.forum.AccountAliasKey;
import com.obtazo.curry.timeline.TimelineActivity;
import com.obtazo.curry.widget.AccountAliasNicknameViewVm;
import com.obtazo.future.Consumer;
import com.obtazo.volley.toolbox.NetworkImageView;

import java.text.SimpleDateFormat;

public abstract class AbstractMessageOtherView extends AbstractMessageView {

    private final SimpleDateFormat createTimeFormat = new SimpleDateFormat("HH:mm");
    /**
     * The inflated layout must contain senderIcon, senderName, bubbleLayout and
     * textMessageCreateTimeTextView, which initMessageBody looks up.
     */
    private final int layoutResourceId;
    private RelativeLayout bodyLayout;
    protected final Context context;
    private TextView createTime;
    protected AccountAliasNicknameViewVm sender;
    private AccountAliasImageVm senderIcon;

    // アイコンタップ時のタイムライン遷移用
    private AccountAliasKey senderKey;

    public AbstractMessageOtherView(Context context, int layoutResourceId) {
        super(context);
        this.context = context;
        this.layoutResourceId = layoutResourceId;
    }

    @Override
    public void initMessageBody(ViewGroup root) {

        // ボディとなるlayoutのinflate
        LayoutInflater.from(getContext()).inflate(layoutResourceId, root);

        // 送信者アイコン
        senderIcon = new AccountAliasImageVm((NetworkImageView) findViewById(R.id.senderIcon));

        // 送信者名
        sender = new AccountAliasNicknameViewVm((TextView) findViewById(R.id.senderName));
        // Name is 2 sp and time 4 sp below the preferred font size.
        sender.setTextSize(TypedValue.COMPLEX_UNIT_SP, CurryManagers.pref.getFontSize() - 2);

        bodyLayout = (RelativeLayout) findViewById(R.id.bubbleLayout);

        // 作成時刻
        createTime = (TextView) findViewById(R.id.textMessageCreateTimeTextView);
        createTime.setTextSize(TypedValue.COMPLEX_UNIT_SP, CurryManagers.pref.getFontSize() - 4);

        // ボディレイアウトのセットアップ
        initBubbleBody(bodyLayout);

        senderIcon.setOnClickListener(new android.view.View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Ignored before the first bind (null key) and when the context is not an
                // IManagedActivity, which the timeline builder needs. The analytics event is
                // logged before the timeline opens.
                if (senderKey != null && context instanceof IManagedActivity) {
                    AnalyticsServices.getInstance().enterTimeline(IAnalyticsService.EnterTimelineFrom.chatting);
                    new TimelineActivity.Builder().build((IManagedActivity) context, senderKey.getUid(), senderKey.getForumBoardId());
                }
            }
        });
    }

    /**
     * 固有のバブル内のContentsをInflate
     */
    abstract void initBubbleBody(ViewGroup bodyRoot);

    /**
     * viewを再利用する時にクリアする内容はここに
     */
    @Override
    public void onRecycle() {
        // Adds nothing beyond the parent's recycle handling.
        super.onRecycle();
    }

    /**
     * メッセージのタイプに応じて中身をバインド
     */
    abstract void updateBubbleBody(DomainMessage msg);

    @Override
    public final void updateMessageBody(DomainMessage msg) {

        updateBubbleBody(msg);
        this.createTime.setText(createTimeFormat.format(msg.getCreateTime()));

        // Stored before the async loads so an icon tap uses the current message's sender even
        // before its name and icon arrive.
        senderKey = msg.toSenderAliasKey();
        sender.bindAsync(senderKey, new Consumer<AccountAliasDto>() {

            @Override
            public void accept(AccountAliasDto accountAlias) throws Exception {
                // Runs once the alias is loaded and feeds it to the manager's mention candidates.
                CurryManagers.chattingManager.collectViewedMemberAliasForChatMentions(accountAlias);
            }
        });
        senderIcon.bindAsync(senderKey);
    }
}
