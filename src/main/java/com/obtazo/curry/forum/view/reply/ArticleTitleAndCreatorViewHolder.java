/*
 * Shows an article's creator row: avatar, nickname, relative creation time, karma and VIP and
 * moderator badges, all written into one CurryMemberView. Tapping the row logs an analytics event
 * and then opens the creator's timeline for the given board.
 */
package com.obtazo.curry.forum.view.reply;

import android.graphics.Point;
import android.support.v7.widget.RecyclerView;
import android.text.format.DateUtils;
import android.util.TypedValue;
import android.view.View;
import android.widget.TextView;

import com.obtazo.curry.CurryManagers;
import com.obtazo.curry.R;
import com.obtazo.curry.analytics.AnalyticsServices;
import com.obtazo.curry.analytics.IAnalyticsService;
import com.obtazo.curry.forum.model.article.Article;
import com.obtazo.curry.lifecycle.IManagedActivity;
import com.obtazo.curry.model.forum.ForumBoardDto;
import com.obtazo.curry.model.forum.ForumRewardDto;
import com.obtazo.curry.timeline.TimelineActivity;
import com.obtazo.curry.widget.CurryMemberView;

import java.util.Date;

/**
 * Holds one creator-header row and fills it from an Article and the board it belongs to.
 */
public class ArticleTitleAndCreatorViewHolder extends RecyclerView.ViewHolder {

    private final CurryMemberView memberView;

    public ArticleTitleAndCreatorViewHolder(View itemView) {
        super(itemView);
        memberView = (CurryMemberView) itemView.findViewById(R.id.memberView);
    }

    /**
     * The click listener is replaced on each bind, so a recycled row always opens the timeline of
     * the article bound last.
     */
    public void bind(final Article article, final ForumBoardDto forumBoardDto) {
        memberView.setMemberIconUrl(article.getCreatorIconSmallUrl());
        TextView memberTextView = memberView.getMemberTextView();
        // The nickname is set 2 sp below the user's font-size preference; for example, a
        // preference of 16 gives 14 sp.
        memberTextView.setTextSize(TypedValue.COMPLEX_UNIT_SP, CurryManagers.pref.getFontSize() - 2);
        memberTextView.setText(article.getCreatorNickname());
        itemView.setOnClickListener(v -> {
            AnalyticsServices.getInstance().enterTimeline(IAnalyticsService.EnterTimelineFrom.replies_list_article);
            // The row's context must implement IManagedActivity, or this cast fails when the row
            // is tapped.
            new TimelineActivity.Builder().withFrom(IAnalyticsService.InviteFriendFrom.forum_article).build((IManagedActivity) itemView.getContext(), article.getCreatorUid(), forumBoardDto);
        });
        // A minimum resolution of 0 lets differences under a minute show in seconds, and
        // FORMAT_ABBREV_ALL abbreviates the unit names.
        CharSequence createTimeText = DateUtils.getRelativeTimeSpanString(
                article.getForumArticleDto().getCreateTime(),
                new Date().getTime(),
                0L,
                DateUtils.FORMAT_ABBREV_ALL);
        memberView.setCreateTime(createTimeText.toString());

        // The creator reward must be non-null, since karma and both badge flags are read from it
        // directly.
        ForumRewardDto creatorReward = article.getForumArticleDto().getCreatorReward();
        memberView.setKarma(String.valueOf(creatorReward.getKarma()));
        memberView.setVipVisible(creatorReward.isVip() ? View.VISIBLE : View.GONE);
        memberView.setModeratorVisible(creatorReward.isModerator() ? View.VISIBLE : View.GONE);
    }

    /**
     * The size comes from the last measure pass, so it is 0 by 0 until the icon has been laid out.
     */
    public Point getPoint() {
        return new Point(memberView.getMemberIcon().getMeasuredWidth(), memberView.getMemberIcon().getMeasuredHeight());
    }
}
