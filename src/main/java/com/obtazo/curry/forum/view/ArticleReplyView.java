/*
 * Renders one reply row in an article's reply list. The constructor inflates the shared reply
 * layout, which has a member header, a reply button and a content container, and then inflates the
 * subclass's body layout into that container. `update` hides the whole row for deleted or reported
 * replies. Otherwise it fills the header with the creator's name, relative time, icon, karma and
 * badges, hands the body to `doUpdate`, and wires the icon to the creator's timeline and the reply
 * button to `OnReplyListener`. `setMentionSpan` lets subclasses turn "@name" text into
 * `MentionSpan`s.
 */
package com.obtazo.curry.forum.view;

import android.content.Context;
import android.text.Spannable;
import android.text.format.DateUtils;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.RelativeLayout;

import com.obtazo.curry.CurryManagers;
import com.obtazo.curry.R;
import com.obtazo.curry.analytics.AnalyticsServices;
import com.obtazo.curry.analytics.IAnalyticsService;
import com.obtazo.curry.chat.EmojiUtil;
import com.obtazo.curry.forum.model.article.ArticleReply;
import com.obtazo.curry.forum.model.article.Mention;
import com.obtazo.curry.forum.widget.MentionSpan;
import com.obtazo.curry.lifecycle.IManagedActivity;
import com.obtazo.curry.model.forum.ForumBoardDto;
import com.obtazo.curry.model.forum.ForumRewardDto;
import com.obtazo.curry.timeline.TimelineActivity;
import com.obtazo.curry.widget.CurryMemberView;

import java.util.Date;

public abstract class ArticleReplyView extends RelativeLayout {
	private final Context context;
	private final ImageButton replyImageButton;
	private final CurryMemberView memberView;
	private OnReplyListener onReplyListener;

	public ArticleReplyView(Context context, int bodyLayoutId) {
		super(context);
		this.context = context;

		LayoutInflater.from(context).inflate(R.layout.item_article_reply, this);
		memberView = (CurryMemberView) this.findViewById(R.id.memberView);
		// The member name is drawn two sp smaller than the user's preferred font size.
		memberView.getMemberTextView().setTextSize(TypedValue.COMPLEX_UNIT_SP, CurryManagers.pref.getFontSize() - 2);

		replyImageButton = (ImageButton) ArticleReplyView.this.findViewById(R.id.replyBtn);

		final ViewGroup contentContainer = (ViewGroup) this.findViewById(R.id.contentContainer);
		// The body is inflated before the constructor returns, so subclass constructors can
		// already find their own views.
		LayoutInflater.from(context).inflate(bodyLayoutId, contentContainer);
	}

	public void setOnReplyListener(OnReplyListener listener) {
		onReplyListener = listener;
	}

	/**
	 * Only direct children are touched, which hides or shows the header, button and body container
	 * as whole blocks.
	 */
	private void setVisibilityForChildren(int visiblity) {
		for (int i = 0; i < getChildCount(); i++) {
			getChildAt(i).setVisibility(visiblity);
		}
	}

	public final void update(final ArticleReply articleReply, final ForumBoardDto forumBoardDto, OnLongClickListener onLongClickListener) {
		// Deleted or reported replies return early, so nothing below is bound for them.
		if (articleReply.isDeleted() || articleReply.isReported()) {
			setVisibilityForChildren(View.GONE);
			return;
		} else {
			setVisibilityForChildren(View.VISIBLE);
		}
		memberView.setMemberName(EmojiUtil.decorateEmoji(context, articleReply.getCreatorNickname(),
				memberView.getMemberTextView().getTextSize()).toString());
		// get the relative time from now to created time
		CharSequence createTimeText = DateUtils.getRelativeTimeSpanString(articleReply.getCreateTime(),
				new Date().getTime(), 0, DateUtils.FORMAT_ABBREV_ALL);
		memberView.setCreateTime(createTimeText.toString());
		memberView.setMemberIconUrl(articleReply.getCreatorIconSmallUrl());
		// The subclass renders the body after the header is filled and before the click handlers
		// are set.
		doUpdate(articleReply, onLongClickListener);
		memberView.getMemberIcon().setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				AnalyticsServices.getInstance().enterTimeline(IAnalyticsService.EnterTimelineFrom.replies_list_reply);
				// The context is cast to `IManagedActivity` at click time, so this view must be
				// built with such a context.
				new TimelineActivity.Builder().withFrom(IAnalyticsService.InviteFriendFrom.forum_article_reply)
						.build((IManagedActivity) context, articleReply.getCreatorUid(), forumBoardDto);
			}
		});
		replyImageButton.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// The listener is read when the click happens, so `setOnReplyListener` may be
				// called before or after `update`.
				if (onReplyListener != null) {
					onReplyListener.onReplyTo(articleReply.getCreatorUid(), articleReply.getCreatorNickname());
				}
			}
		});
		// Users cannot reply to their own replies, so the button is hidden for them.
		if (CurryManagers.pref.isMe(articleReply.getCreatorUid())) {
			replyImageButton.setVisibility(View.GONE);
		} else {
			replyImageButton.setVisibility(View.VISIBLE);
		}

		ForumRewardDto creatorReward = articleReply.getCreatorReward();
		memberView.setKarma(String.valueOf(creatorReward.getKarma()));
		memberView.setVipVisible(creatorReward.isVip() ? View.VISIBLE : View.GONE);
		memberView.setModeratorVisible(creatorReward.isModerator() ? View.VISIBLE : View.GONE);
	}

	protected void setMentionSpan(Spannable spannable, ArticleReply articleReply) {
		String str = spannable.toString();
		for (Mention mention : articleReply.getMentions()) {
			// Only the first "@name" in the text gets a span. For example, mention "bob" in "hi
			// @bob" gives start 3 and end 3+1+3=7, which covers the "@" and the name.
			int start = str.indexOf("@" + mention.getName());
			if (start >= 0) {
				spannable.setSpan(new MentionSpan(mention.getUid(), mention.getName(), getContext()), start, start + 1
						+ mention.getName().length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
			}
		}
	}

	protected abstract void doUpdate(ArticleReply articleReply, OnLongClickListener onLongClickListener);

	public static interface OnReplyListener {
		public void onReplyTo(String uid, String nickname);
	}
}
