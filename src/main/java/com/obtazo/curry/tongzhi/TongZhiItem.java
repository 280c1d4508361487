/*
 * Wraps one notification's record and its typed body so a list can show it: the record gives read
 * state, id and creation time, while the body's runtime class picks the message text, the screen
 * opened on click and the avatar. getContentAsync builds the text and returns either a ready
 * String or, for the medal-prime case, the mapped result of a medal-name lookup. getContent turns
 * both into an IFuture so callers handle one shape. handleClick and the avatar helpers route to
 * other activities, some at once and some only after a lookup delivers its value. Each type test
 * is an if-else instanceof chain, so the first matching class in a chain wins.
 */
package com.obtazo.curry.tongzhi;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;

import com.obtazo.curry.CurryManagers;
import com.obtazo.curry.R;
import com.obtazo.curry.achievement.AchievementsActivity;
import com.obtazo.curry.analytics.AnalyticsServices;
import com.obtazo.curry.analytics.IAnalyticsService;
import com.obtazo.curry.chat.ChattingActivity;
import com.obtazo.curry.chat.ManageChatGroupActivity;
import com.obtazo.curry.forum.ArticleListActivity;
import com.obtazo.curry.forum.ArticleReplyListActivity;
import com.obtazo.curry.forum.view.AccountAliasImageVm;
import com.obtazo.curry.forum.voting.AboutBoardVotingActivity;
import com.obtazo.curry.lifecycle.IManagedActivity;
import com.obtazo.curry.model.forum.AccountAliasKey;
import com.obtazo.curry.model.tongzhi.AgreeAskingJoinTongZhiBody;
import com.obtazo.curry.model.tongzhi.ArticleByFriendTongZhiBody;
import com.obtazo.curry.model.tongzhi.ArticleDeletedTongZhiBody;
import com.obtazo.curry.model.tongzhi.ArticleLikeTongZhiBody;
import com.obtazo.curry.model.tongzhi.ArticleMentionTongZhiBody;
import com.obtazo.curry.model.tongzhi.ArticleReplyTongZhiBody;
import com.obtazo.curry.model.tongzhi.AskJoinTongZhiBody;
import com.obtazo.curry.model.tongzhi.BecomeFriendTongZhiBody;
import com.obtazo.curry.model.tongzhi.BoardVotingArticleCreatedTongZhiBody;
import com.obtazo.curry.model.tongzhi.BoardVotingFailedTongZhiBody;
import com.obtazo.curry.model.tongzhi.BoardVotingSuccessTongZhiBody;
import com.obtazo.curry.model.tongzhi.FollowedTongZhiBody;
import com.obtazo.curry.model.tongzhi.FriendWaitConfirmTongZhiBody;
import com.obtazo.curry.model.tongzhi.ITongZhiBody;
import com.obtazo.curry.model.tongzhi.MedalPrimeTongZhiBody;
import com.obtazo.curry.model.tongzhi.MedalRetroactiveTongZhiBody;
import com.obtazo.curry.model.tongzhi.SubscribeBroadcasterTongZhiBody;
import com.obtazo.curry.model.tongzhi.TongZhiDto;
import com.obtazo.curry.model.tongzhi.VipTongZhiBody;
import com.obtazo.curry.timeline.TimelineActivity;
import com.obtazo.curry.util.Resources;
import com.obtazo.future.Futures;
import com.obtazo.future.IFuture;

public class TongZhiItem {
	/**
	 * Read only by isMarkedAsRead, getTongZhiId and getCreateTime; text, click handling and avatar
	 * never touch it.
	 */
	private final TongZhiDto tongZhiDto;
	/**
	 * Concrete subtype of this body drives every other method, either through instanceof tests or
	 * through toAccountAliasKey.
	 */
	private final ITongZhiBody body;
	
	public TongZhiItem(TongZhiDto tongZhiDto, ITongZhiBody body) {
		this.tongZhiDto = tongZhiDto;
		this.body = body;
	}
	
	public boolean isMarkedAsRead() {
		return tongZhiDto.isMarkedAsRead();
	}
	public String getTongZhiId() {
		return tongZhiDto.getTongZhiId();
	}
	
	/**
	 * Callers always get a future: a String result is wrapped with Futures.value, while the object
	 * from the medal lookup is passed through when it is an IFuture.
	 */
	public IFuture<? extends CharSequence> getContent(Context context) {
		final Object resourceOrText = getContentAsync(context);
		if (resourceOrText instanceof IFuture) {
			return (IFuture<String>) resourceOrText; 
		} else {
			return Futures.value((String)resourceOrText);
		}
	}
	/**
	 * Returns the exact runtime class of the body, so two items match here only when their bodies
	 * are the very same class, not merely related types.
	 */
	public Class<? extends ITongZhiBody> getTongZhiType() {
		return body.getClass();
	}
	/**
	 * Returns Object because one branch yields a lookup result rather than text. Each other branch
	 * fills its string resource's placeholders in argument order; for example, a like body with
	 * liker nickname Ann and title digest Hello passes Ann, then Hello, to tong_zhi_article_like.
	 * A body of any class not listed falls through to the tong_zhi_unknown text.
	 */
	private Object getContentAsync(Context context) {
		final Object resourceOrText;
		if (body instanceof ArticleLikeTongZhiBody) {
			ArticleLikeTongZhiBody articleLikeTongZhiBody = (ArticleLikeTongZhiBody)body;
			resourceOrText = context.getString(R.string.tong_zhi_article_like, articleLikeTongZhiBody.getLikerNickname(), articleLikeTongZhiBody.getTitleDigest());
		} else if (body instanceof ArticleReplyTongZhiBody) {
			ArticleReplyTongZhiBody articleReplyTongZhiBody = (ArticleReplyTongZhiBody)body;
			resourceOrText = context.getString(R.string.tong_zhi_article_reply, articleReplyTongZhiBody.getReplierNickname(), articleReplyTongZhiBody.getTitleDigest());
		} else if (body instanceof ArticleMentionTongZhiBody) {
			ArticleMentionTongZhiBody articleMentionTongZhiBody = (ArticleMentionTongZhiBody)body;
			resourceOrText = context.getString(R.string.tong_zhi_article_mention, articleMentionTongZhiBody.getMentionerNickname(), articleMentionTongZhiBody.getTitleDigest());
		} else if (body instanceof ArticleByFriendTongZhiBody) {
			ArticleByFriendTongZhiBody articleByFriendTongZhiBody = (ArticleByFriendTongZhiBody)body;
			resourceOrText = context.getString(R.string.tong_zhi_article_by_friend, articleByFriendTongZhiBody.getAuthorNickname(), articleByFriendTongZhiBody.getTitleDigest());
		} else if (body instanceof ArticleDeletedTongZhiBody) {
			ArticleDeletedTongZhiBody articleDeletedTongZhiBody = (ArticleDeletedTongZhiBody)body;
			// Second placeholder is itself localized: resolveDeleteReason gives a value whose
			// i18NKey is turned into text through Resources.getString before being inserted.
			resourceOrText = context.getString(R.string.tong_zhi_article_deleted, articleDeletedTongZhiBody.getTitleDigest(), Resources.getString(context, articleDeletedTongZhiBody.resolveDeleteReason().i18NKey())
					);
		} else if (body instanceof FriendWaitConfirmTongZhiBody) {
			FriendWaitConfirmTongZhiBody friendWaitConfirmTongZhiBody = (FriendWaitConfirmTongZhiBody)body;
			resourceOrText = context.getString(R.string.tong_zhi_friend_wait_confirm, friendWaitConfirmTongZhiBody.getFriendNickname());
		} else if (body instanceof BecomeFriendTongZhiBody) {
			BecomeFriendTongZhiBody friendWaitConfirmTongZhiBody = (BecomeFriendTongZhiBody)body;
			resourceOrText = context.getString(R.string.confirm_single_invite_friend_messages_content, friendWaitConfirmTongZhiBody.getFriendNickname());
		} else if (body instanceof SubscribeBroadcasterTongZhiBody) {
			// From here on each branch declares a local named body that shadows the field; the
			// cast reads this.body, and the format call uses the local.
			SubscribeBroadcasterTongZhiBody body = (SubscribeBroadcasterTongZhiBody)this.body;
			resourceOrText = context.getString(R.string.confirm_channel_subscription_title, body.getBroadcasterNickname());
		} else if (body instanceof FollowedTongZhiBody) {
			FollowedTongZhiBody body = (FollowedTongZhiBody)this.body;
			resourceOrText = context.getString(R.string.tong_zhi_followed, body.getFollowerNickname());
		} else if (body instanceof BoardVotingSuccessTongZhiBody) {
			BoardVotingSuccessTongZhiBody body = (BoardVotingSuccessTongZhiBody)this.body;
			resourceOrText = context.getString(R.string.tong_zhi_board_voting_success, body.getBoardTitle());
		} else if (body instanceof BoardVotingFailedTongZhiBody) {
			BoardVotingFailedTongZhiBody body = (BoardVotingFailedTongZhiBody)this.body;
			resourceOrText = context.getString(R.string.tong_zhi_board_voting_failed, body.getBoardTitle());
		} else if (body instanceof BoardVotingArticleCreatedTongZhiBody) {
			BoardVotingArticleCreatedTongZhiBody body = (BoardVotingArticleCreatedTongZhiBody)this.body;
			resourceOrText = context.getString(R.string.tong_zhi_board_voting_article_created, body.getBoardTitle());
		} else if (body instanceof MedalRetroactiveTongZhiBody) {
			MedalRetroactiveTongZhiBody body = (MedalRetroactiveTongZhiBody)this.body;
			// Passes a count rather than a name, so the resource's placeholder receives that
			// number.
			resourceOrText = context.getString(R.string.tong_zhi_medal_retroactive, body.getCount());
		} else if (body instanceof MedalPrimeTongZhiBody) {
			MedalPrimeTongZhiBody body = (MedalPrimeTongZhiBody)this.body;
			// Only branch that does not produce a String: the text cannot be built until the
			// lookup of the medal name by code delivers, so map defers the getString call and its
			// result becomes resourceOrText.
			resourceOrText = CurryManagers.achievementDaemon.getMedalName(body.getMedalCode()).map(name -> context.getString(R.string.tong_zhi_medal_prime, body.getNickname(), name));
		} else if (body instanceof AgreeAskingJoinTongZhiBody) {
			AgreeAskingJoinTongZhiBody body = (AgreeAskingJoinTongZhiBody)this.body;
			resourceOrText = context.getString(R.string.tong_zhi_agree_ask_join, body.getChatGroupName());
		} else if (body instanceof AskJoinTongZhiBody) {
			AskJoinTongZhiBody body = (AskJoinTongZhiBody)this.body;
			resourceOrText = context.getString(R.string.tong_zhi_ask_join, body.getAskerNickname(), body.getChatGroupName());
		} else if (body instanceof VipTongZhiBody) {
            VipTongZhiBody body = (VipTongZhiBody) this.body;
            resourceOrText = context.getString(R.string.tong_zhi_vip, body.getBoardTitle());
		} else {
			resourceOrText = context.getString(R.string.tong_zhi_unknown);
		}

		return resourceOrText;
	}
	/**
	 * Each body class maps to one destination; ArticleDeletedTongZhiBody, and any class not
	 * listed, do nothing on click. Board and achievement routes wait for a lookup before opening
	 * their screen, while the others start at once.
	 */
	public void handleClick(Context context) {
		if (body instanceof ArticleLikeTongZhiBody) {
			ArticleLikeTongZhiBody articleLikeTongZhiBody = (ArticleLikeTongZhiBody)body;
			// All four article bodies, and the board-voting-article body below, open the article's
			// reply list by board id and article id with the same tong_zhi source tag.
			context.startActivity(ArticleReplyListActivity.CreateIntent.of(context, articleLikeTongZhiBody.getBoardId(), articleLikeTongZhiBody.getArticleId(), IAnalyticsService.ForumArticleFrom.tong_zhi));
		} else if (body instanceof ArticleReplyTongZhiBody) {
			ArticleReplyTongZhiBody articleReplyTongZhiBody = (ArticleReplyTongZhiBody)body;
			context.startActivity(ArticleReplyListActivity.CreateIntent.of(context, articleReplyTongZhiBody.getBoardId(), articleReplyTongZhiBody.getArticleId(), IAnalyticsService.ForumArticleFrom.tong_zhi));
		} else if (body instanceof ArticleMentionTongZhiBody) {
			ArticleMentionTongZhiBody articleMentionTongZhiBody = (ArticleMentionTongZhiBody)body;
			context.startActivity(ArticleReplyListActivity.CreateIntent.of(context, articleMentionTongZhiBody.getBoardId(), articleMentionTongZhiBody.getArticleId(), IAnalyticsService.ForumArticleFrom.tong_zhi));
		} else if (body instanceof ArticleByFriendTongZhiBody) {
			ArticleByFriendTongZhiBody articleByFriendTongZhiBody = (ArticleByFriendTongZhiBody)body;
			context.startActivity(ArticleReplyListActivity.CreateIntent.of(context, articleByFriendTongZhiBody.getBoardId(), articleByFriendTongZhiBody.getArticleId(), IAnalyticsService.ForumArticleFrom.tong_zhi));
		} else if (body instanceof ArticleDeletedTongZhiBody) {
			// do nothing
		} else if (body instanceof FriendWaitConfirmTongZhiBody) {
			// Account-related notifications open that account's timeline; toAccountAliasKey must
			// return non-null here, since the helper reads its uid and board id without checking.
			dispatchToTimelineActivity(context, body.toAccountAliasKey());
		} else if (body instanceof BecomeFriendTongZhiBody) {
			dispatchToTimelineActivity(context, body.toAccountAliasKey());			
		} else if (body instanceof SubscribeBroadcasterTongZhiBody) {
			dispatchToTimelineActivity(context, body.toAccountAliasKey());
		} else if (body instanceof FollowedTongZhiBody) {
			dispatchToTimelineActivity(context, body.toAccountAliasKey());						
		} else if (body instanceof BoardVotingSuccessTongZhiBody) {
			BoardVotingSuccessTongZhiBody boardVotingSuccessTongZhiBody = (BoardVotingSuccessTongZhiBody)body;
			dispatchToArticleListActivity(context, boardVotingSuccessTongZhiBody.getBoardId());
		} else if (body instanceof BoardVotingFailedTongZhiBody) {
			// Opens a fixed voting information screen; no field of the body is read.
			context.startActivity(new AboutBoardVotingActivity.CreateIntent(context));
		} else if (body instanceof BoardVotingArticleCreatedTongZhiBody) {
			BoardVotingArticleCreatedTongZhiBody boardVotingArticleCreatedTongZhiBody = (BoardVotingArticleCreatedTongZhiBody)body;
			context.startActivity(ArticleReplyListActivity.CreateIntent.of(context, boardVotingArticleCreatedTongZhiBody.getBoardId(), boardVotingArticleCreatedTongZhiBody.getArticleId(), IAnalyticsService.ForumArticleFrom.tong_zhi));
		} else if (body instanceof MedalRetroactiveTongZhiBody) {
			dispatchToAchievementActivity(context);
		} else if (body instanceof MedalPrimeTongZhiBody) {
			dispatchToTimelineActivity(context, body.toAccountAliasKey());
		} else if (body instanceof AskJoinTongZhiBody) {
			// AskJoin opens management of the group named by its topic, whereas AgreeAskingJoin
			// below opens the chat room for its topic.
			goToManageJoinActivity(context, ((AskJoinTongZhiBody) body).getTopic());
		} else if (body instanceof AgreeAskingJoinTongZhiBody) {
			goToChatRoomActivity(context, ((AgreeAskingJoinTongZhiBody)body).getTopic());
		} else if (body instanceof VipTongZhiBody) {
            dispatchToArticleListActivity(context, ((VipTongZhiBody) body).getBoardId());
        }
	}

	/**
	 * Lists achievements for the uid stored in preferences and starts the screen only once the
	 * list arrives, passing the whole list in the intent.
	 */
	private void dispatchToAchievementActivity(Context context) {
		CurryManagers.achievementDaemon.listAchievements(CurryManagers.pref.getUid())
				.consume(achievementDtos -> {
					context.startActivity(new AchievementsActivity.CreateIntent(context, achievementDtos));
				});
	}

	/**
	 * Resolves the board id to a board object first because the article list intent takes the
	 * board itself; the screen opens only when consume delivers that board.
	 */
	private void dispatchToArticleListActivity(Context context, String boardId) {
		CurryManagers.forumDaemon.findForumBoardById(boardId)
			.consume((board) -> {
				context.startActivity(ArticleListActivity.CreateIntent.of(context, board, IAnalyticsService.ForumBoardFrom.tong_zhi));
			});
	}

	/**
	 * Records the timeline entry with source tong_zhi before opening it. The context must
	 * implement IManagedActivity, or the cast throws ClassCastException, and accountAliasKey must
	 * be non-null.
	 */
	private void dispatchToTimelineActivity(Context context, AccountAliasKey accountAliasKey) {
		AnalyticsServices.getInstance().enterTimeline(IAnalyticsService.EnterTimelineFrom.tong_zhi);
		new TimelineActivity.Builder().build((IManagedActivity)context, accountAliasKey.getUid(), accountAliasKey.getForumBoardId());
	}

	private void goToManageJoinActivity(Context context, String ugName) {
		context.startActivity(ManageChatGroupActivity.CreateIntent.of(context, ugName, IAnalyticsService.EnterRoomManage.tong_zhi));
	}

	private void goToChatRoomActivity(Context context, String ugName) {
		context.startActivity(new ChattingActivity.CreateIntent(context, ugName));
	}

	/**
	 * Sets a listener only when the body has an account key; otherwise the image view keeps
	 * whatever listener it already had.
	 */
	public void setGotoProfileOnClickListener(Context context, ImageView imageView) {
		AccountAliasKey accountAliasKey = this.body.toAccountAliasKey();
		
		if (accountAliasKey != null) {
			// The lambda captures the key computed above, so later clicks reuse it instead of
			// calling toAccountAliasKey again.
			imageView.setOnClickListener(view -> dispatchToTimelineActivity(context, accountAliasKey));
		}
	}
	
	public long getCreateTime() {
		return tongZhiDto.getCreateTime();
	}

	/**
	 * With no account key the avatar is hidden with INVISIBLE, which keeps its layout space.
	 * Otherwise it is made VISIBLE, undoing an earlier hide on the same view, and an asynchronous
	 * image bind for that key is started.
	 */
	public void applyIconImage(AccountAliasImageVm accountAliasImageVm) {
		AccountAliasKey accountAliasKey = this.body.toAccountAliasKey();

		if (accountAliasKey == null) {
			accountAliasImageVm.getImageView().setVisibility(View.INVISIBLE);
		} else {
			accountAliasImageVm.getImageView().setVisibility(View.VISIBLE);
			accountAliasImageVm.bindAsync(accountAliasKey);
		}
	}
}
