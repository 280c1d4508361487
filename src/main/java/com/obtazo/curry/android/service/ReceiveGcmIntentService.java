/*
 * Turns push-triggered requests into user notifications and follow-up calls. Callers use the
 * static start methods: each one tags an intent with a ReceiveGcmAction name and puts in the
 * extras that action reads. IntentService runs onHandleIntent on its worker thread, one intent at
 * a time, and it maps the name back to dispatch to a handler. Handlers that only need async
 * lookups post them to the main looper, while the system-notice import and the article lookup
 * block on the worker thread first. Async failures are mapped to null, and blocking failures are
 * logged.
 */
package com.obtazo.curry.android.service;

import android.app.IntentService;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;

import com.obtazo.curry.CurryManagers;
import com.obtazo.curry.analytics.AnalyticsServices;
import com.obtazo.curry.client.AsyncException;
import com.obtazo.curry.forum.model.article.Article;
import com.obtazo.curry.forum.model.article.ArticleReplier;
import com.obtazo.curry.model.ForumArticleNotFoundException;
import com.obtazo.curry.notice.BaseNotice;
import com.obtazo.curry.notice.ReactivationStickerNotice;
import com.obtazo.curry.util.Logger;
import com.obtazo.future.Futures;
import com.obtazo.util.DesignContract;

public class ReceiveGcmIntentService extends IntentService {
	private static final Logger logger = Logger.getInstance(ReceiveGcmIntentService.class);
	
	/**
	 * Each constant's name() is the intent action and is read back with valueOf, so the start
	 * methods and the dispatch must use the same names.
	 */
	enum ReceiveGcmAction {
		RECEIVE_SYSTEM_NOTICE,
		PLAY_NOTIFICATION,
		FORUM_REPLY_DIGEST,
		FORUM_MENTION_DIGEST,
		FOLLOWER_ADDED,
		BOARD_VOTING_SUCCESS,
		NEW_ACHIEVEMENTS,
		ASK_JOIN
		
	}

	public static void startNewAchievements(Context context) {
		Intent intent = new Intent(context, ReceiveGcmIntentService.class);
		intent.setAction(ReceiveGcmAction.NEW_ACHIEVEMENTS.name());
		context.startService(intent);
	}
	
	/**
	 * The title goes in under "title", which the PLAY_NOTIFICATION case reads back with
	 * getStringExtra.
	 */
	public static void startPlayingNotification(Context context, String title) {
		Bundle bundle = new Bundle();
		bundle.putString("title", title);

		Intent intent = new Intent(context, ReceiveGcmIntentService.class);
		intent.setAction(ReceiveGcmAction.PLAY_NOTIFICATION.name());
		intent.putExtras(bundle);
        context.startService(intent);
	}

	
	/**
	 * The replier is stored under "ArticleReplier", the same key startForumMentionDigest uses,
	 * because handleForumDigestIntent reads it back with getSerializableExtra for both actions.
	 */
	public static void startForumReplyDigest(Context context, ArticleReplier data) {
		Intent intent = new Intent(context, ReceiveGcmIntentService.class);
		intent.setAction(ReceiveGcmAction.FORUM_REPLY_DIGEST.name());
		intent.putExtra("ArticleReplier", data);
        context.startService(intent);
	}
	
	public static void startFollowerAdded(Context context, String followerUid, String followerNickname) {
		Intent intent = new Intent(context, ReceiveGcmIntentService.class);
		intent.setAction(ReceiveGcmAction.FOLLOWER_ADDED.name());
		intent.putExtra("followerUid", followerUid);
		intent.putExtra("followerNickname", followerNickname);
        context.startService(intent);
	}
	
	public static void startBoardVotingSuccess(Context context, String creatorUid, String creatorNickname, String forumBoardId, String forumBoardTitle) {
		Intent intent = new Intent(context, ReceiveGcmIntentService.class);
		intent.setAction(ReceiveGcmAction.BOARD_VOTING_SUCCESS.name());
		intent.putExtra("creatorUid", creatorUid);
		intent.putExtra("creatorNickname", creatorNickname);
		intent.putExtra("forumBoardId", forumBoardId);
		intent.putExtra("forumBoardTitle", forumBoardTitle);
        context.startService(intent);
	}
	
	public static void startAskJoin(Context context, String askJoinTopic, String askerNickname, String chatGroupName) {
		Intent intent = new Intent(context, ReceiveGcmIntentService.class);
		intent.setAction(ReceiveGcmAction.ASK_JOIN.name());
		intent.putExtra("askJoinTopic", askJoinTopic);
		intent.putExtra("askerNickname", askerNickname);
		intent.putExtra("chatGroupName", chatGroupName);
        context.startService(intent);
	}
	
	public static void startForumMentionDigest(Context context, ArticleReplier data) {
		Intent intent = new Intent(context, ReceiveGcmIntentService.class);
		intent.setAction(ReceiveGcmAction.FORUM_MENTION_DIGEST.name());
		intent.putExtra("ArticleReplier", data);
        context.startService(intent);
	}
	
	public static void startReceivingSystemNotice(Context context, String systemNoticeId) {
		Bundle bundle = new Bundle();
		bundle.putString("systemNoticeId", systemNoticeId);

		Intent intent = new Intent(context, ReceiveGcmIntentService.class);
		intent.setAction(ReceiveGcmAction.RECEIVE_SYSTEM_NOTICE.name());
		intent.putExtras(bundle);
        context.startService(intent);
	}

	
	/**
	 * Android creates the service through this no-argument constructor, and the name given to
	 * IntentService labels its worker thread.
	 */
	public ReceiveGcmIntentService() {
		super("ReceiveGcmIntentService");
	}

	@Override
	protected void onHandleIntent(Intent intent) {
		String actionName = intent.getAction();
		// valueOf throws for an action name that matches no constant, and throws for a null
		// action, so only intents carrying these names are handled.
		ReceiveGcmAction action = ReceiveGcmAction.valueOf(actionName);
		DesignContract.preCondition(action != null);
		
		switch (action) {
		case RECEIVE_SYSTEM_NOTICE:
			handleReceiveSystemNotice(intent);
			break;
		case PLAY_NOTIFICATION:
			// Like system notices, this notifies straight from the worker thread, with no lookup
			// or main-looper post.
			String title = intent.getStringExtra("title");
			CurryManagers.notifyManager.notifyGeneral(title);
			break;
		// Both digest actions share one handler, which gets the action to choose between the reply
		// and mention notifications.
		case FORUM_REPLY_DIGEST:
			handleForumDigestIntent(intent, action);
			break;
		case FORUM_MENTION_DIGEST:
			handleForumDigestIntent(intent, action);
			break;
		case FOLLOWER_ADDED:
			handleFollowerAdded(intent);
			break;
		case BOARD_VOTING_SUCCESS:
			handleBoardVotingSuccess(intent);
			break;
		case NEW_ACHIEVEMENTS:
			handleNewAchievements();
			break;
		case ASK_JOIN:
			handleAskJoin(intent);
			break;
		default:
			break;
		}
	}

	private void handleAskJoin(Intent intent) {
		final String askJoinTopic = intent.getStringExtra("askJoinTopic");
		final String askerNickname = intent.getStringExtra("askerNickname");
		final String chatGroupName = intent.getStringExtra("chatGroupName");
		// The notification is raised on the main thread after onHandleIntent has returned.
		new Handler(this.getMainLooper()).post(() -> {
			CurryManagers.notifyManager.notifyAskJoin(askJoinTopic, askerNickname, chatGroupName);
		});
	}

	private void handleNewAchievements() {
		CurryManagers.achievementDaemon.notifyNewAchievement();
	}

	private void handleBoardVotingSuccess(Intent intent) {
		final String creatorUid = intent.getStringExtra("creatorUid");
		final String creatorNickname = intent.getStringExtra("creatorNickname");
		final String forumBoardId = intent.getStringExtra("forumBoardId");
		// A failed board lookup becomes null, and then no notification is shown.
		new Handler(this.getMainLooper()).post(() -> {
			CurryManagers.forumDaemon.findForumBoardById(forumBoardId)
			.mapError(Exception.class, e -> null)
			.consume(forumBoardDto -> {
				if(forumBoardDto != null) {
					CurryManagers.notifyManager.notifyBoardVotingSuccess(creatorUid, creatorNickname, forumBoardDto);
				}
			});
		});
	}

	/**
	 * Imports the notice on the worker thread. A ReactivationStickerNotice gets its own
	 * notification plus an analytics event, any other non-null notice gets a general notification
	 * with its display title, and a null result gets nothing. An AsyncException is only logged.
	 */
	private void handleReceiveSystemNotice(Intent intent) {
		String systemNoticeId = intent.getStringExtra("systemNoticeId");
		try {
			BaseNotice baseNotice = CurryManagers.noticeManager.importSystemNoticeById(systemNoticeId);
			if (baseNotice instanceof ReactivationStickerNotice) {
				CurryManagers.notifyManager
						.notifyReactivationStickerNotice(
								baseNotice.getDisplayTitle(this),
								(ReactivationStickerNotice) baseNotice);
				AnalyticsServices.getInstance().receiveReactivationStickerNotification();
			} else if (baseNotice != null) {
				CurryManagers.notifyManager.notifyGeneral(baseNotice.getDisplayTitle(this));
			}
		} catch (AsyncException e) {
			logger.warn("fail to call noticeManager.importSystemNoticeById:" + systemNoticeId);
		}
	}

	private void handleFollowerAdded(Intent intent) {
		final String followerUid = intent.getStringExtra("followerUid");
		final String followerNickname = intent.getStringExtra("followerNickname");
		
		new Handler(this.getMainLooper()).post(() -> {
			// A failed avatar load becomes a null bitmap, and the follower notification is still
			// shown without it.
			CurryManagers.accountDaemon.findAvatarSmallBitmap(followerUid)
			.mapError(Exception.class, e -> null)
			.consume(bitmap -> {
				CurryManagers.notifyManager.notifyFollowerAdded(followerUid, followerNickname, bitmap);
			});
		});
	}

	/**
	 * Needs the ArticleReplier extra and an action of FORUM_REPLY_DIGEST or FORUM_MENTION_DIGEST.
	 * The article must exist first. Then the board and its icon are loaded on the main looper
	 * before the matching digest notification is raised.
	 */
	private void handleForumDigestIntent(Intent intent, ReceiveGcmAction aciton) {
		final ArticleReplier data = (ArticleReplier) intent.getSerializableExtra("ArticleReplier");
		try {
			// This lookup blocks on the worker thread, and the async board and icon chain starts
			// only if it returns an article.
			final Article article = CurryManagers.forumDaemon.findArticleById(data.getBoardId(),
					data.getArticleId());
			if (article == null) {
				return;
			}

			new Handler(this.getMainLooper()).post(() -> {
				CurryManagers.forumDaemon.findForumBoardById(data.getBoardId())
				.mapError(Exception.class, e -> null)
				.flatMap(forumBoardDto -> {
					// A missing or failed board yields an empty future, so there is no broadcast
					// and no notification.
					if(forumBoardDto == null)
						return Futures.value(null);
					return CurryManagers.forumDaemon.findIconBitmap(
							forumBoardDto.getIcon())
							.mapError(Exception.class, e -> null)
							.consume(bitmap -> {
								// The dirty broadcast is sent before either digest notification.
								CurryManagers.broadcastManager.broadcastTongZhiDirty();
								if (aciton == ReceiveGcmAction.FORUM_MENTION_DIGEST)
									CurryManagers.notifyManager
											.notifyForumMentionDigest(
													data.getReplierNickname(),
													bitmap, forumBoardDto,
													article);
								else if (aciton == ReceiveGcmAction.FORUM_REPLY_DIGEST)
									CurryManagers.notifyManager
											.notifyForumReplyDigest(
													data.getReplierNickname(),
													bitmap, forumBoardDto,
													article);
							});
				});
			});
		} catch (AsyncException | ForumArticleNotFoundException e) {
			// This catch covers only the synchronous article lookup, because failures in the
			// posted chain are absorbed by mapError.
			logger.warn("fail to find article for notification:" + data);
		}
	}

}
