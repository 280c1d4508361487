/*
 * Shows the current user's standing in a forum board in one of two forms. The visitor form has a
 * default icon, a visitor label and a join button. The member form has the avatar, nickname, VIP
 * and moderator badges, karma and a check-in button. updateJoinStatus picks the form from the
 * JoinStatusVm and sets the buttons and badges in both branches, so it can be called again
 * whenever the status changes. Child views are looked up once when the view is built.
 */
package com.obtazo.curry.forum.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.obtazo.curry.CurryManagers;
import com.obtazo.curry.R;
import com.obtazo.curry.forum.view.JoinStatusVm;
import com.obtazo.curry.lifecycle.IManagedActivity;
import com.obtazo.curry.model.forum.ForumBoardMemberDto;
import com.obtazo.curry.model.forum.ForumRewardDto;
import com.obtazo.curry.timeline.TimelineActivity;
import com.obtazo.curry.widget.CurryMemberView;
import com.obtazo.volley.toolbox.NetworkImageView;

public class GuildJoinStatusView extends RelativeLayout {

    private CurryMemberView memberView;
    private final NetworkImageView joinStatusImageView;
    private Button joinGuildBtn;
    private final Button checkInBtn;
    /**
     * Clicks on this layout open the member's timeline, but only in the member form.
     */
    private View rootLayout;

    public GuildJoinStatusView(Context context) {
        this(context, null);
    }

    /**
     * Only this constructor inflates the layout; the one-argument form reaches it with null
     * attributes.
     */
    public GuildJoinStatusView(Context context, AttributeSet attrs) {
        super(context, attrs);
        View view = LayoutInflater.from(context).inflate(R.layout.view_join_status, this, true);
        memberView = (CurryMemberView) view.findViewById(R.id.memberView);
        joinStatusImageView = (NetworkImageView) view.findViewById(R.id.memberIcon);
        joinGuildBtn = (Button) view.findViewById(R.id.joinGuildBtn);
        checkInBtn = (Button) view.findViewById(R.id.checkInBtn);
        rootLayout = findViewById(R.id.joinStatusRootLayout);
    }

    /**
     * forumBoardMemberDto is read only for a joined non-guest. Each listener is attached only to
     * the button that the chosen form shows.
     */
    public void updateJoinStatus(JoinStatusVm joinStatus,
                                 ForumBoardMemberDto forumBoardMemberDto,
                                 OnClickListener onJoinClickListener,
                                 OnClickListener onCheckInClickListener) {
        // A guest is shown as a visitor even if the joined flag is true.
        if (joinStatus.isGuest() || !joinStatus.isJoined()) {
            joinStatusImageView.setDefaultImageResId(R.drawable.default_account_icon_small,
                    ImageView.ScaleType.CENTER_CROP, CurryManagers.imageLoader);
            // A null URL makes the image view fall back to the default account icon set just
            // above.
            joinStatusImageView.setImageUrl(null, CurryManagers.imageLoader);
            memberView.setMemberName(getResources().getString(R.string.join_status_visitor));
            memberView.setVipVisible(GONE);
            memberView.setModeratorVisible(GONE);
            memberView.setKarma(null);
            joinGuildBtn.setOnClickListener(onJoinClickListener);
            joinGuildBtn.setVisibility(View.VISIBLE);
            // Clearing listeners on hidden views drops handlers left by an earlier member-form
            // call.
            checkInBtn.setOnClickListener(null);
            checkInBtn.setVisibility(View.GONE);
            rootLayout.setOnClickListener(null);
        } else {
            checkInBtn.setOnClickListener(onCheckInClickListener);
            checkInBtn.setVisibility(View.VISIBLE);
            joinGuildBtn.setOnClickListener(null);
            joinGuildBtn.setVisibility(View.GONE);
            // The member, its thumbnail and the reward are dereferenced without null checks, so a
            // joined member needs all three present.
            memberView.setMemberIconUrl(forumBoardMemberDto.getMember().getThumbnailUrl().resolveSmall());
            memberView.setMemberName(forumBoardMemberDto.getMember().getNickname());
            ForumRewardDto reward = forumBoardMemberDto.getReward();
            memberView.setVipVisible(reward.isVip() ? VISIBLE : GONE);
            memberView.setModeratorVisible(reward.isModerator() ? VISIBLE : GONE);
            memberView.setKarma(String.valueOf(reward.getKarma()));
            // getContext() is cast to IManagedActivity, so this view must sit directly in such an
            // activity. The uid and board id are read from the join status's alias key when the
            // click happens.
            rootLayout.setOnClickListener(v -> {
                new TimelineActivity.Builder().build((IManagedActivity) getContext(),
                        joinStatus.toAliasKey().getUid(),
                        joinStatus.toAliasKey().getForumBoardId());
            });
        }
    }
}
