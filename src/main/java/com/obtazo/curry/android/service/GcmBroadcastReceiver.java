package com.obtazo.curry.android.service;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.obtazo.curry.PushMessagingEvent;
import com.obtazo.curry.forum.model.article.ArticleReplier;
import com.obtazo.util.StringLean;

/**
 * Receives what GCM delivers: the registration id (REGISTRATION) and push messages (RECEIVE).
 * A new registration id goes out as a PushMessagingEvent UPDATE broadcast, which
 * ChattingAndroidService sends to the server. A push message is handed to the service that
 * handles it, chosen by the keys of its data: the keys of ReceiveGcmIntentService's extras, a
 * "type" key for the messages that carry no own key, and otherwise a hint that chat messages wait
 * on the server.
 */
public class GcmBroadcastReceiver extends BroadcastReceiver {

	static final String ACTION_REGISTRATION = "com.google.android.c2dm.intent.REGISTRATION";
	static final String ACTION_RECEIVE = "com.google.android.c2dm.intent.RECEIVE";

	static final String TYPE_SYS_EVENT = "SYS_EVENT";
	static final String TYPE_NEW_ACHIEVEMENTS = "NEW_ACHIEVEMENTS";
	static final String TYPE_FORUM_REPLY_DIGEST = "FORUM_REPLY_DIGEST";
	static final String TYPE_FORUM_MENTION_DIGEST = "FORUM_MENTION_DIGEST";

	@Override
	public void onReceive(Context context, Intent intent) {
		if (ACTION_REGISTRATION.equals(intent.getAction())) {
			String registrationId = intent.getStringExtra("registration_id");
			if (!StringLean.isBlank(registrationId))
				context.sendBroadcast(PushMessagingEvent.createUpdateRegistrationIdIntent(registrationId));
		} else if (ACTION_RECEIVE.equals(intent.getAction())) {
			Bundle data = intent.getExtras() == null ? new Bundle() : intent.getExtras();
			onMessage(context, data);
		}
	}

	private void onMessage(Context context, Bundle data) {
		String type = data.getString("type");
		if (data.containsKey("systemNoticeId")) {
			ReceiveGcmIntentService.startReceivingSystemNotice(context, data.getString("systemNoticeId"));
		} else if (data.containsKey("followerUid")) {
			ReceiveGcmIntentService.startFollowerAdded(context, data.getString("followerUid"), data.getString("followerNickname"));
		} else if (data.containsKey("creatorUid") && data.containsKey("forumBoardId")) {
			ReceiveGcmIntentService.startBoardVotingSuccess(context, data.getString("creatorUid"), data.getString("creatorNickname"), data.getString("forumBoardId"), data.getString("forumBoardTitle"));
		} else if (data.containsKey("askJoinTopic")) {
			ReceiveGcmIntentService.startAskJoin(context, data.getString("askJoinTopic"), data.getString("askerNickname"), data.getString("chatGroupName"));
		} else if (TYPE_FORUM_REPLY_DIGEST.equals(type)) {
			ReceiveGcmIntentService.startForumReplyDigest(context, articleReplier(data));
		} else if (TYPE_FORUM_MENTION_DIGEST.equals(type)) {
			ReceiveGcmIntentService.startForumMentionDigest(context, articleReplier(data));
		} else if (TYPE_NEW_ACHIEVEMENTS.equals(type)) {
			ReceiveGcmIntentService.startNewAchievements(context);
		} else if (data.containsKey("title")) {
			ReceiveGcmIntentService.startPlayingNotification(context, data.getString("title"));
		} else if (TYPE_SYS_EVENT.equals(type)) {
			startChattingService(context, ChattingAndroidService.ACTION_RETRIEVE_OFFLINE_SYS_EVENT);
		} else {
			startChattingService(context, ChattingAndroidService.ACTION_RETRIEVE_UNRECEIVED_MESSAGE);
		}
	}

	private static ArticleReplier articleReplier(Bundle data) {
		return new ArticleReplier(data.getString("replierNickname"), data.getString("boardId"), data.getString("articleId"));
	}

	private static void startChattingService(Context context, String action) {
		Intent intent = new Intent(context, ChattingAndroidService.class);
		intent.setAction(action);
		context.startService(intent);
	}
}
