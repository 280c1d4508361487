/*
 * Turns app-level happenings into Android broadcasts: each public method builds an Intent whose
 * action string names a feature area (chat group, friend, forum, sticker, notice and others),
 * stores an event code under the shared event-code key, adds that event's extras, and sends it
 * through one stored application context. Receivers are expected to filter by action first and
 * then switch on the event code. Two private helpers build the chat-group and media-transfer
 * intents that several methods share. The only state is the lazily created single instance and its
 * context, so getInstance must be called before any broadcast can be sent.
 */
package com.obtazo.curry.android;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;

import com.obtazo.curry.BuildConfig;
import com.obtazo.curry.CurryManagers;
import com.obtazo.curry.android.service.ExtraFileType;
import com.obtazo.curry.chat.ManageChatEvent;
import com.obtazo.curry.chat.model.ExtraFileTransferEvent;
import com.obtazo.curry.chat.model.MediaMessageTransferEvent;
import com.obtazo.curry.chat.model.MessageEvent;
import com.obtazo.curry.chat.model.SharePictureEvent;
import com.obtazo.curry.chat.model.StatusEvent;
import com.obtazo.curry.forum.SearchForumTitle;
import com.obtazo.curry.forum.model.DebugEvent;
import com.obtazo.curry.forum.model.ForumEvent;
import com.obtazo.curry.forum.model.article.ArticleReply;
import com.obtazo.curry.friend.model.FriendEvent;
import com.obtazo.curry.group.model.ChatGroupEvent;
import com.obtazo.curry.message.model.DomainMessage;
import com.obtazo.curry.message.model.DomainMessageSource;
import com.obtazo.curry.message.model.IDomainMessage;
import com.obtazo.curry.message.model.UpdateGroupIconMessage;
import com.obtazo.curry.notice.model.NoticeEvent;
import com.obtazo.curry.regist.RegistEvent;
import com.obtazo.curry.status.model.ReceivedStatus;
import com.obtazo.curry.sticker.StickerEvent;
import com.obtazo.curry.storage.MediaMountEvent;
import com.obtazo.curry.storage.aws.RemoteKeyPath;
import com.obtazo.curry.tongzhi.TongZhiEvent;
import com.obtazo.curry.util.urlimage.UrlFileTransferEvent;
import com.obtazo.curry.util.urlimage.UrlFileType;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;

/**
 * Sends the app's event broadcasts through the application context.
 */
public class BroadcastManager {

	/**
	 * Process-wide single instance, created on the first getInstance call and never replaced
	 * afterwards.
	 */
	static private BroadcastManager instance;
	/**
	 * Application context used for every sendBroadcast and for getPackageName in the message
	 * methods; it is set once in the constructor and never changes.
	 */
	private final Context context;

	/**
	 * Returns the shared instance. Only the first call reads the argument, so later callers get
	 * the same object whatever context they pass, and a null context fails only on that first
	 * call.
	 */
	static public BroadcastManager getInstance(Context context) {

		// Lazy creation: the instance exists only after the first call, and each later call skips
		// straight to the return.
		if (BroadcastManager.instance == null) {
			// Storing getApplicationContext() rather than the caller's context means the
			// long-lived singleton does not keep a particular Activity or Service reachable.
			BroadcastManager.instance = new BroadcastManager(
					context.getApplicationContext());
		}
		return BroadcastManager.instance;
	}

	private BroadcastManager(Context context) {
		this.context = context;
	}

	/**
	 * Uses the friend-event action and the friend uid key, so receivers of friend events see icon
	 * changes through the same filter as the other friend events.
	 */
	public void broadcastAccountIconUpdated(String uid) {
		Intent intent = new Intent("com.obtazo.curry.friend.model.FRIEND_EVENT");
		intent.putExtra("com.obtazo.curry.KEY_EVENT_CODE", FriendEvent.ACCOUNT_ICON_UPDATE);
		intent.putExtra("com.obtazo.curry.friend.model.KEY_FRIEND_UID", uid);
		this.context.sendBroadcast(intent);
	}

	/**
	 * This and the chat-group methods after it differ only in the ChatGroupEvent code;
	 * createChatGroupEvent supplies the action and the topic extra, and the enum code is stored as
	 * a Serializable extra.
	 */
	public void broadcastChatGroupCreated(String chatGroupTopic) {
		this.context.sendBroadcast(createChatGroupEvent(ChatGroupEvent.CREATE,
				chatGroupTopic));
	}

	public void broadcastChatGroupDeleted(String chatGroupTopic) {
		this.context.sendBroadcast(createChatGroupEvent(ChatGroupEvent.DELETE,
				chatGroupTopic));
	}

	public void broadcastChatGroupHistoryCleared(String topic) {
		this.context.sendBroadcast(createChatGroupEvent(
				ChatGroupEvent.HISTORY_CLEAR, topic));
	}

	/**
	 * Uses the message-based helper overload, which takes the topic from the message and also
	 * attaches the message itself, so a null message throws before anything is sent.
	 */
	public void broadcastChatGroupHistoryIconChanged(
			UpdateGroupIconMessage message) {
		this.context.sendBroadcast(createChatGroupEvent(
				ChatGroupEvent.HISTORY_ICON_CHANGE, message));
	}

	public void broadcastChatGroupIconChanged(String chatGroupTopic) {
		this.context.sendBroadcast(createChatGroupEvent(
				ChatGroupEvent.ICON_CHANGE, chatGroupTopic));
	}

	public void broadcastChatGroupMemberAdded(String chatGroupTopic) {
		this.context.sendBroadcast(createChatGroupEvent(
				ChatGroupEvent.MEMBER_ADD, chatGroupTopic));
	}

	public void broadcastChatGroupReadCountChange(String chatGroupTopic) {
		// Carries only the topic; receivers have to look up the new read count themselves.
		this.context.sendBroadcast(createChatGroupEvent(ChatGroupEvent.READ_COUNT_CHANGE, chatGroupTopic));
	}
	/**
	 * Same shape as the other chat-group events: the JOIN code plus the topic string.
	 */
	public void broadcastJoinChatGroup(String topic) {
		this.context.sendBroadcast(createChatGroupEvent(ChatGroupEvent.JOIN, topic));
	}

	public void broadcastChatGroupRemovedByOwner(String chatGroupTopic) {
		this.context.sendBroadcast(createChatGroupEvent(
				ChatGroupEvent.REMOVED_BY_OWNER, chatGroupTopic));
	}

	public void broadcastChatGroupTitleChanged(String chatGroupTopic) {
		this.context.sendBroadcast(createChatGroupEvent(
				ChatGroupEvent.TITLE_CHANGE, chatGroupTopic));
	}

	public void broadcastChatGroupUpdated(String chatGroupTopic) {
		this.context.sendBroadcast(createChatGroupEvent(ChatGroupEvent.UPDATE,
				chatGroupTopic));
	}

	/**
	 * Extra-file transfer events all share one action; ADD carries the file type and the item code
	 * but no progress or path.
	 */
	public void broadcastExtraFileDownloadAdd(ExtraFileType extraFileType,
			String code) {
		Intent intent = new Intent(
				"com.obtazo.curry.chat.model.EXTRA_FILE_TRANSFER_EVENT");
		intent.putExtra("com.obtazo.curry.KEY_EVENT_CODE", ExtraFileTransferEvent.ADD);
		intent.putExtra("com.obtazo.curry.chat.model.ExtraFileTransferEvent.KEY_CODE", code);
		// The enum is sent as its name() string, so receivers compare strings or call valueOf, and
		// a null type throws a NullPointerException here before the broadcast goes out.
		intent.putExtra("com.obtazo.curry.chat.model.ExtraFileTransferEvent.EXTRA_FILE_TYPE",
				extraFileType.name());
		context.sendBroadcast(intent);
	}

	/**
	 * COMPLETE without a key path; receivers reading the path extra on this variant get null.
	 */
	public void broadcastExtraFileDownloadComplete(
			ExtraFileType extraFileType, String code) {
		Intent intent = new Intent(
				"com.obtazo.curry.chat.model.EXTRA_FILE_TRANSFER_EVENT");
		intent.putExtra("com.obtazo.curry.KEY_EVENT_CODE", ExtraFileTransferEvent.COMPLETE);
		intent.putExtra("com.obtazo.curry.chat.model.ExtraFileTransferEvent.EXTRA_FILE_TYPE",
				extraFileType.name());
		intent.putExtra("com.obtazo.curry.chat.model.ExtraFileTransferEvent.KEY_CODE", code);
		context.sendBroadcast(intent);
	}
	
	/**
	 * Same as the two-argument variant, but also carries the key path of the
	 * downloaded file.
	 */
	public void broadcastExtraFileDownloadComplete(
			ExtraFileType extraFileType, String code, String keyPath) {
		Intent intent = new Intent(
				"com.obtazo.curry.chat.model.EXTRA_FILE_TRANSFER_EVENT");
		intent.putExtra("com.obtazo.curry.KEY_EVENT_CODE", ExtraFileTransferEvent.COMPLETE);
		intent.putExtra("com.obtazo.curry.chat.model.ExtraFileTransferEvent.EXTRA_FILE_TYPE",
				extraFileType.name());
		intent.putExtra("com.obtazo.curry.chat.model.ExtraFileTransferEvent.KEY_CODE", code);
		// Only this overload adds the key path, which is the sole difference from the two-argument
		// COMPLETE event.
		intent.putExtra("com.obtazo.curry.chat.model.ExtraFileTransferEvent.KEY_PATH", keyPath);
		context.sendBroadcast(intent);
	}

	public void broadcastExtraFileDownloadFailed(ExtraFileType extraFileType,
			String code) {
		Intent intent = new Intent(
				"com.obtazo.curry.chat.model.EXTRA_FILE_TRANSFER_EVENT");
		intent.putExtra("com.obtazo.curry.KEY_EVENT_CODE", ExtraFileTransferEvent.FAIL);
		intent.putExtra("com.obtazo.curry.chat.model.ExtraFileTransferEvent.EXTRA_FILE_TYPE",
				extraFileType.name());
		intent.putExtra("com.obtazo.curry.chat.model.ExtraFileTransferEvent.KEY_CODE", code);
		context.sendBroadcast(intent);
	}

	/**
	 * START carries the file type alone, with no item code, so receivers cannot tell which item
	 * began from this event.
	 */
	public void broadcastExtraFileDownloadStart(ExtraFileType extraFileType) {
		Intent intent = new Intent(
				"com.obtazo.curry.chat.model.EXTRA_FILE_TRANSFER_EVENT");
		intent.putExtra("com.obtazo.curry.KEY_EVENT_CODE", ExtraFileTransferEvent.START);
		intent.putExtra("com.obtazo.curry.chat.model.ExtraFileTransferEvent.EXTRA_FILE_TYPE",
				extraFileType.name());
		context.sendBroadcast(intent);
	}

	/**
	 * PROGRESS adds an int under the progress key on top of type and code; the value is passed
	 * through unchecked, so any range rule belongs to the caller.
	 */
	public void broadcastExtraFileDownloadUpdate(ExtraFileType extraFileType,
			String code, int progress) {
		Intent intent = new Intent(
				"com.obtazo.curry.chat.model.EXTRA_FILE_TRANSFER_EVENT");
		intent.putExtra("com.obtazo.curry.KEY_EVENT_CODE", ExtraFileTransferEvent.PROGRESS);
		intent.putExtra("com.obtazo.curry.chat.model.ExtraFileTransferEvent.EXTRA_FILE_TYPE",
				extraFileType.name());
		intent.putExtra("com.obtazo.curry.chat.model.ExtraFileTransferEvent.KEY_CODE", code);
		intent.putExtra("com.obtazo.curry.chat.model.ExtraFileTransferEvent.KEY_PROGRESS", progress);
		context.sendBroadcast(intent);
	}
	
	/**
	 * READY has the same extras as FAIL and the two-argument COMPLETE; only the event code tells
	 * them apart.
	 */
	public void broadcastExtraFileReady(ExtraFileType extraFileType,
			String code) {
		Intent intent = new Intent(
				"com.obtazo.curry.chat.model.EXTRA_FILE_TRANSFER_EVENT");
		intent.putExtra("com.obtazo.curry.KEY_EVENT_CODE", ExtraFileTransferEvent.READY);
		intent.putExtra("com.obtazo.curry.chat.model.ExtraFileTransferEvent.EXTRA_FILE_TYPE",
				extraFileType.name());
		intent.putExtra("com.obtazo.curry.chat.model.ExtraFileTransferEvent.KEY_CODE", code);
		context.sendBroadcast(intent);
	}

	/**
	 * Forum events share one action and identify content through the board-id and article-id keys;
	 * this one sends both after an article abuse report.
	 */
	public void broadcastForumBoardReloadAfterReportAbuseArticle(
			String boardId, String articleId) {
		Intent intent = new Intent("com.obtazo.curry.forum.model.FORUM_EVENT");
		intent.putExtra("com.obtazo.curry.KEY_EVENT_CODE",
				ForumEvent.RELOAD_AFTER_REPORT_ABUSE_ARTICLE);
		intent.putExtra("com.obtazo.curry.forum.model.KEY_BOARD_ID", boardId);
		intent.putExtra("com.obtazo.curry.forum.model.KEY_ARTICLE_ID", articleId);
		context.sendBroadcast(intent);
	}

	/**
	 * Adds the reply id under its own key, so a receiver can drop a single reply without reloading
	 * the whole article.
	 */
	public void broadcastForumBoardReloadAfterDeleteReplyArticle(
			String boardId, String articleId, String replyId) {
		Intent intent = new Intent("com.obtazo.curry.forum.model.FORUM_EVENT");
		intent.putExtra("com.obtazo.curry.KEY_EVENT_CODE",
				ForumEvent.RELOAD_AFTER_DELETE_REPLY);
		intent.putExtra("com.obtazo.curry.forum.model.KEY_BOARD_ID", boardId);
		intent.putExtra("com.obtazo.curry.forum.model.KEY_ARTICLE_ID", articleId);
		intent.putExtra("com.obtazo.curry.forum.model.KEY_ARTICLE_REPLY_ID", replyId);
		context.sendBroadcast(intent);
	}

	/**
	 * Same extras as the abuse-report reload; only the RELOAD_AFTER_UPDATE_TOP_ARTICLE code
	 * differs.
	 */
	public void broadcastForumBoardReloadAfterUpdateTopArticle(String boardId,
			String articleId) {
		Intent intent = new Intent("com.obtazo.curry.forum.model.FORUM_EVENT");
		intent.putExtra("com.obtazo.curry.KEY_EVENT_CODE",
				ForumEvent.RELOAD_AFTER_UPDATE_TOP_ARTICLE);
		intent.putExtra("com.obtazo.curry.forum.model.KEY_BOARD_ID", boardId);
		intent.putExtra("com.obtazo.curry.forum.model.KEY_ARTICLE_ID", articleId);
		context.sendBroadcast(intent);
	}

	/**
	 * Announces an article change with board and article ids, the same pair used by the reload
	 * events above.
	 */
	public void broadcastForumArticleChanged(String boardId, String articleId) {
		Intent intent = new Intent("com.obtazo.curry.forum.model.FORUM_EVENT");
		intent.putExtra("com.obtazo.curry.KEY_EVENT_CODE",
				ForumEvent.FORUM_ARTICLE_CHANGED);
		intent.putExtra("com.obtazo.curry.forum.model.KEY_BOARD_ID", boardId);
		intent.putExtra("com.obtazo.curry.forum.model.KEY_ARTICLE_ID", articleId);
		context.sendBroadcast(intent);
	}

	public void broadcastForumBoardReloadAfterDeleteArticle(String boardId,
			String articleId) {
		Intent intent = new Intent("com.obtazo.curry.forum.model.FORUM_EVENT");
		intent.putExtra("com.obtazo.curry.KEY_EVENT_CODE",
				ForumEvent.RELOAD_AFTER_DELETE_ARTICLE);
		intent.putExtra("com.obtazo.curry.forum.model.KEY_BOARD_ID", boardId);
		intent.putExtra("com.obtazo.curry.forum.model.KEY_ARTICLE_ID", articleId);
		context.sendBroadcast(intent);
	}

	/**
	 * Board-level reload that carries no article id, since the report concerns the whole board.
	 */
	public void broadcastForumBoardReloadAfterReportAbuseBoard(String boardId) {
		Intent intent = new Intent("com.obtazo.curry.forum.model.FORUM_EVENT");
		intent.putExtra("com.obtazo.curry.KEY_EVENT_CODE",
				ForumEvent.RELOAD_AFTER_REPORT_ABUSE_BAORD);
		intent.putExtra("com.obtazo.curry.forum.model.KEY_BOARD_ID", boardId);
		context.sendBroadcast(intent);
	}
	/**
	 * The enter time is stored as a long, so receivers must read it with getLongExtra; getIntExtra
	 * would find no int there and return its default.
	 */
	public void broadcastEnterForumBoard(String boardId, long enterTime) {
		Intent intent = new Intent("com.obtazo.curry.forum.model.FORUM_EVENT");
		intent.putExtra("com.obtazo.curry.KEY_EVENT_CODE",
				ForumEvent.RELOAD_AFTER_ENTER_FORUM_BOARD);
		intent.putExtra("com.obtazo.curry.forum.model.KEY_BOARD_ID", boardId);
		intent.putExtra("com.obtazo.curry.forum.model.KEY_ENTER_TIME", enterTime);
		context.sendBroadcast(intent);
	}

	/**
	 * Asks receivers to reload one board's article list; only the board id goes with it.
	 */
	public void broadcastForumBoardReloadArticleList(String boardId) {
		Intent intent = new Intent("com.obtazo.curry.forum.model.FORUM_EVENT");
		intent.putExtra("com.obtazo.curry.KEY_EVENT_CODE",
				ForumEvent.RELOAD_ARTICLE_LIST);
		intent.putExtra("com.obtazo.curry.forum.model.KEY_BOARD_ID", boardId);
		context.sendBroadcast(intent);
	}

	/**
	 * The value under the unread-count key is a boolean flag, not a number, so receivers must read
	 * it with getBooleanExtra.
	 */
	public void broadcastForumTabUnreadCountChange(boolean hasNewContent) {
		Intent intent = new Intent("com.obtazo.curry.forum.model.FORUM_EVENT");
		intent.putExtra("com.obtazo.curry.KEY_EVENT_CODE", ForumEvent.FORUM_TAB_UNREAD);
		intent.putExtra("com.obtazo.curry.forum.model.KEY_UNREAD_COUNT", hasNewContent);
		context.sendBroadcast(intent);
	}

	/**
	 * Board update notice carrying only the board id.
	 */
	public void broadcastForumBoardUpdate(String boardId) {
		Intent intent = new Intent("com.obtazo.curry.forum.model.FORUM_EVENT");
		intent.putExtra("com.obtazo.curry.KEY_EVENT_CODE", ForumEvent.BOARD_UPDATE);
		intent.putExtra("com.obtazo.curry.forum.model.KEY_BOARD_ID", boardId);
		context.sendBroadcast(intent);
	}

	/**
	 * Sends the reply object, the article id and an int difference; the int is passed through
	 * unchanged, so its sign and size are whatever the caller gives.
	 */
	public void broadcastArticleReplyCountChange(String articleId, 
			ArticleReply articleReply,
			int replyCountDiff) {
		Intent intent = new Intent("com.obtazo.curry.forum.model.FORUM_EVENT");
		intent.putExtra("com.obtazo.curry.KEY_EVENT_CODE", ForumEvent.ARTICLE_REPLY_COUNT_CHANGE);
		intent.putExtra("com.obtazo.curry.forum.model.KEY_ARTICLE_REPLY", articleReply);
		intent.putExtra("com.obtazo.curry.forum.model.KEY_ARTICLE_ID", articleId);
		intent.putExtra("com.obtazo.curry.forum.model.KEY_REPLY_COUNT_DIFF", replyCountDiff);
		context.sendBroadcast(intent);
	}
	
	/**
	 * Friend events carry one uid string under the friend uid key; BLOCKED, DELETE, UNBLOCKED,
	 * UPDATE and INVITE_FRIEND below follow the same pattern.
	 */
	public void broadcastFriendAdded(String uid) {
		Intent intent = new Intent("com.obtazo.curry.friend.model.FRIEND_EVENT");
		intent.putExtra("com.obtazo.curry.KEY_EVENT_CODE", FriendEvent.ADD);
		intent.putExtra("com.obtazo.curry.friend.model.KEY_FRIEND_UID", uid);
		this.context.sendBroadcast(intent);
	}

	public void broadcastFriendBlocked(String uid) {
		Intent intent = new Intent("com.obtazo.curry.friend.model.FRIEND_EVENT");
		intent.putExtra("com.obtazo.curry.KEY_EVENT_CODE", FriendEvent.BLOCKED);
		intent.putExtra("com.obtazo.curry.friend.model.KEY_FRIEND_UID", uid);
		this.context.sendBroadcast(intent);
	}

	/**
	 * Confirmations go out on the notice action, not the friend action, and the set is copied into
	 * a String array whose order follows the set's iteration order; an empty set gives an empty
	 * array, and a null set throws.
	 */
	public void broadcastFriendConfirmed(Set<String> friendIds) {

		Intent intent = new Intent("com.obtazo.curry.notice.model.NOTICE_EVENT");
		intent.putExtra("com.obtazo.curry.KEY_EVENT_CODE", NoticeEvent.FRIEND_CONFIRMED);
		intent.putExtra("com.obtazo.curry.notice.model.NoticeEvent.KEY_FRIEND_UIDS",
				friendIds.toArray(new String[0]));
		this.context.sendBroadcast(intent);
	}

	public void broadcastFriendDeleted(String uid) {
		Intent intent = new Intent("com.obtazo.curry.friend.model.FRIEND_EVENT");
		intent.putExtra("com.obtazo.curry.KEY_EVENT_CODE", FriendEvent.DELETE);
		intent.putExtra("com.obtazo.curry.friend.model.KEY_FRIEND_UID", uid);
		this.context.sendBroadcast(intent);
	}

	/**
	 * Import sends the code alone with no uid, so receivers must reload friend data in bulk.
	 */
	public void broadcastFriendImported() {
		Intent intent = new Intent("com.obtazo.curry.friend.model.FRIEND_EVENT");
		intent.putExtra("com.obtazo.curry.KEY_EVENT_CODE", FriendEvent.IMPORT);
		context.sendBroadcast(intent);
	}

	/**
	 * Same array conversion and notice action as the confirmation event, but with the
	 * FRIEND_INVITATION code.
	 */
	public void broadcastFriendInvitation(Set<String> invitationFriendIds) {

		Intent intent = new Intent("com.obtazo.curry.notice.model.NOTICE_EVENT");
		intent.putExtra("com.obtazo.curry.KEY_EVENT_CODE", NoticeEvent.FRIEND_INVITATION);
		intent.putExtra("com.obtazo.curry.notice.model.NoticeEvent.KEY_FRIEND_UIDS",
				invitationFriendIds.toArray(new String[0]));
		this.context.sendBroadcast(intent);
	}

	/**
	 * The id parameter is stored under the same friend uid key as the other friend events.
	 */
	public void broadcastFriendInvited(String id) {
		Intent intent = new Intent("com.obtazo.curry.friend.model.FRIEND_EVENT");
		intent.putExtra("com.obtazo.curry.KEY_EVENT_CODE", FriendEvent.INVITE_FRIEND);
		intent.putExtra("com.obtazo.curry.friend.model.KEY_FRIEND_UID", id);
		this.context.sendBroadcast(intent);
	}

	public void broadcastFriendUnblocked(String uid) {
		Intent intent = new Intent("com.obtazo.curry.friend.model.FRIEND_EVENT");
		intent.putExtra("com.obtazo.curry.KEY_EVENT_CODE", FriendEvent.UNBLOCKED);
		intent.putExtra("com.obtazo.curry.friend.model.KEY_FRIEND_UID", uid);
		this.context.sendBroadcast(intent);
	}

	public void broadcastFriendUpdated(String uid) {
		Intent intent = new Intent("com.obtazo.curry.friend.model.FRIEND_EVENT");
		intent.putExtra("com.obtazo.curry.KEY_EVENT_CODE", FriendEvent.UPDATE);
		intent.putExtra("com.obtazo.curry.friend.model.KEY_FRIEND_UID", uid);
		this.context.sendBroadcast(intent);
	}

	/**
	 * Mount and unmount share one action and carry no extras, so the event code is the only thing
	 * receivers can check.
	 */
	public void broadcastMediaMounted() {
		Intent intent = new Intent("com.obtazo.curry.storage.MediaMountEvent");
		intent.putExtra("com.obtazo.curry.KEY_EVENT_CODE", MediaMountEvent.MOUNT);
		this.context.sendBroadcast(intent);
	}

	public void broadcastMediaUnmounted() {
		Intent intent = new Intent("com.obtazo.curry.storage.MediaMountEvent");
		intent.putExtra("com.obtazo.curry.KEY_EVENT_CODE", MediaMountEvent.UNMOUNT);
		this.context.sendBroadcast(intent);
	}

	/**
	 * Deletion attaches the message object only, with no separate id extra and no null check, and
	 * it is sent without a package restriction.
	 */
	public void broadcastMessageDeleted(IDomainMessage message) {
		Intent intent = new Intent("com.obtazo.curry.chat.model.MESSAGE_EVENT");
		intent.putExtra("com.obtazo.curry.KEY_EVENT_CODE", MessageEvent.DELETE);
		intent.putExtra("com.obtazo.curry.chat.model.KEY_MESSAGE", message);
		context.sendBroadcast(intent);
	}

	/**
	 * A null message is ignored and nothing is sent.
	 */
	public void broadcastMessageUpdate(IDomainMessage message) {
		if (message != null) {
			Intent intent = new Intent("com.obtazo.curry.chat.model.MESSAGE_EVENT");
			intent.putExtra("com.obtazo.curry.KEY_EVENT_CODE", MessageEvent.UPDATE);
			// setPackage limits delivery to receivers inside this app's own package; only the
			// update, add and batch-add message broadcasts set it.
			intent.setPackage(context.getPackageName());
			// The id is stored next to the full message so receivers can match on the id without
			// reading the message extra.
			intent.putExtra("com.obtazo.curry.chat.model.KEY_MESSAGE_ID", message.getMessageId());
			intent.putExtra("com.obtazo.curry.chat.model.KEY_MESSAGE", message);
			context.sendBroadcast(intent);
		}
	}

	/**
	 * Sends two broadcasts in order: the message ADD event with id, message and source, then a
	 * chat-group NEW_MESSAGE event for the message's topic. A null message throws at getMessageId
	 * before either one is sent.
	 */
	public void broadcastNewMessage(IDomainMessage message,DomainMessageSource source) {
		Intent intent = new Intent("com.obtazo.curry.chat.model.MESSAGE_EVENT");
		intent.putExtra("com.obtazo.curry.KEY_EVENT_CODE", MessageEvent.ADD);
		intent.setPackage(context.getPackageName());
		intent.putExtra("com.obtazo.curry.chat.model.KEY_MESSAGE_ID", message.getMessageId());
		intent.putExtra("com.obtazo.curry.chat.model.KEY_MESSAGE", message);
		intent.putExtra("com.obtazo.curry.chat.model.KEY_MESSAGE_SOURCE", source);
		context.sendBroadcast(intent);
		// This second intent comes from createChatGroupEvent and has no package set, unlike the
		// message intent above it.
		context.sendBroadcast(createChatGroupEvent(
				ChatGroupEvent.NEW_MESSAGE, message.getChatGroupTopic()));
	}
	
	/**
	 * One ADD_BATCH message broadcast for the whole list, followed by one chat-group event per
	 * message; for example, three messages in the same topic give 1 + 3 = 4 broadcasts, with that
	 * topic repeated three times.
	 */
	public void broadcastNewMessageBatch(List<DomainMessage> messageBatch,DomainMessageSource source) {
		Intent intent = new Intent("com.obtazo.curry.chat.model.MESSAGE_EVENT");
		intent.putExtra("com.obtazo.curry.KEY_EVENT_CODE", MessageEvent.ADD_BATCH);
		intent.setPackage(context.getPackageName());
		// Copying into an ArrayList makes the extra Serializable, because Intent has no putExtra
		// overload for a plain List; it also detaches the sent list from later changes to the
		// caller's list.
		intent.putExtra("com.obtazo.curry.chat.model.KEY_MESSAGE_BATCH", new ArrayList<DomainMessage>(messageBatch));
		intent.putExtra("com.obtazo.curry.chat.model.KEY_MESSAGE_SOURCE", source);
		context.sendBroadcast(intent);
		// Topics are not deduplicated, and an empty batch still sends the ADD_BATCH broadcast with
		// an empty list but no chat-group events.
		for (IDomainMessage message : messageBatch){
			context.sendBroadcast(createChatGroupEvent(
					ChatGroupEvent.NEW_MESSAGE, message.getChatGroupTopic()));
		}
	}
	
	/**
	 * Signals that pending messages for a topic have all arrived, using the shared chat-group
	 * action.
	 */
	public void broadcastUnreceivedMessageCompleted(String topic) {
		context.sendBroadcast(createChatGroupEvent(
				ChatGroupEvent.UNRECEIVED_MESSAGE_COMPLETED, topic));
	}

	/**
	 * Notice view update and badge update carry no payload beyond the event code.
	 */
	public void broadcastNoticeViewUpdate() {
		Intent intent = new Intent("com.obtazo.curry.notice.model.NOTICE_EVENT");
		intent.putExtra("com.obtazo.curry.KEY_EVENT_CODE", NoticeEvent.NOTICE_VIEW_UPDATE);
		this.context.sendBroadcast(intent);
	}
	
	public void broadcastNoticeUpdateBadge() {
		Intent intent = new Intent("com.obtazo.curry.notice.model.NOTICE_EVENT");
		intent.putExtra("com.obtazo.curry.KEY_EVENT_CODE", NoticeEvent.UPDATE_BADGE);
		this.context.sendBroadcast(intent);
	}

	/**
	 * Resend sends only the message id, not the message object, then the same chat-group
	 * NEW_MESSAGE event as a new message; a null message sends nothing.
	 */
	public void broadcastResendMessage(IDomainMessage message) {
		if (message != null) {
			Intent intent = new Intent("com.obtazo.curry.chat.model.MESSAGE_EVENT");
			intent.putExtra("com.obtazo.curry.KEY_EVENT_CODE", MessageEvent.RESEND);
			intent.putExtra("com.obtazo.curry.chat.model.KEY_MESSAGE_ID", message.getMessageId());
			this.context.sendBroadcast(intent);
			this.context.sendBroadcast(createChatGroupEvent(
					ChatGroupEvent.NEW_MESSAGE, message.getChatGroupTopic()));
		}
	}

	/**
	 * On KITKAT and later this method sends nothing at all.
	 */
	public void broadcastScanGallery() {
		// Older platforms rescan media when a media-mounted broadcast is sent
		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT) {
			Uri uri = Uri
					.fromFile(Environment.getExternalStorageDirectory());
			// ACTION_MEDIA_MOUNTED with a file Uri for the external storage root is what asks the
			// platform to rescan that storage.
			Intent intent = new Intent(Intent.ACTION_MEDIA_MOUNTED, uri);
			this.context.sendBroadcast(intent);
		}
	}

	/**
	 * The Uri is Parcelable, so it travels as a Parcelable extra and receivers read it with
	 * getParcelableExtra.
	 */
	public void broadcastSharingPictureMedia(Uri uri) {

		Intent intent = new Intent(
				"com.obtazo.curry.chat.model.SHARE_PICTURE_EVENT");
		intent.putExtra("com.obtazo.curry.KEY_EVENT_CODE",
				SharePictureEvent.START_SHARING);
		intent.putExtra("com.obtazo.curry.chat.model.KEY_URI", uri);
		this.context.sendBroadcast(intent);
	}

	/**
	 * Every status broadcast uses the TYPING code, whatever the received status holds.
	 */
	public void broadcastStatus(ReceivedStatus status) {
		Intent intent = new Intent("com.obtazo.curry.chat.model.STATUS_EVENT");
		intent.putExtra("com.obtazo.curry.KEY_EVENT_CODE", StatusEvent.TYPING);
		intent.putExtra("com.obtazo.curry.chat.model.KEY_STATUS", status);
		this.context.sendBroadcast(intent);
	}

	/**
	 * A single product id is wrapped in a one-element array so receivers read KEY_PRODUCTS as a
	 * String array, just as they do for the list-based sticker events.
	 */
	public void broadcastStickerLimitedTimeOfferSuccess(
			String stickerProductId) {
		Intent intent = new Intent("com.obtazo.curry.sticker.StickerEvent");
		intent.putExtra("com.obtazo.curry.KEY_EVENT_CODE",
				StickerEvent.LIMITED_TIME_OFFER_SUCCESS);
		intent.putExtra("com.obtazo.curry.sticker.KEY_PRODUCTS",
				new String[] { stickerProductId });
		this.context.sendBroadcast(intent);
	}

	public void broadcastStickerPackageDownloadingStateChanged(
			String packageCode) {
		Intent intent = new Intent("com.obtazo.curry.sticker.StickerEvent");
		intent.putExtra("com.obtazo.curry.KEY_EVENT_CODE",
				StickerEvent.PACKAGE_DOWNLOADING_STATE_CHANGED);
		intent.putExtra("com.obtazo.curry.sticker.KEY_PACKAGE", packageCode);
		this.context.sendBroadcast(intent);
	}

	/**
	 * Product ids and their matching tos go into two parallel arrays; the code does not check that
	 * the lists have the same length, so receivers must not assume it.
	 */
	public void broadcastStickerPurchaseCanceled(List<String> stickerProductIds,
			List<String> stickerTos) {
		Intent intent = new Intent("com.obtazo.curry.sticker.StickerEvent");
		intent.putExtra("com.obtazo.curry.KEY_EVENT_CODE",
				StickerEvent.PURCHASE_CANCELED);
		// The array is sized to the list, so toArray fills it in place; a list of two ids gives a
		// two-element array.
		String[] productIds = stickerProductIds.toArray(new String[stickerProductIds.size()]);
		intent.putExtra("com.obtazo.curry.sticker.KEY_PRODUCTS",productIds);
		
		String[] tos = stickerTos.toArray(new String[stickerTos.size()]);
		intent.putExtra("com.obtazo.curry.sticker.KEY_TOS",tos);
		
		this.context.sendBroadcast(intent);
	}

	/**
	 * Same product and tos arrays as the cancel event, under the PURCHASE_RPC_FAILED_AFTER_RETRIES
	 * code.
	 */
	public void broadcastStickerPurchaseRpcFailedAfterRetries(List<String> stickerProductIds,
			List<String> stickerTos) {
		Intent intent = new Intent("com.obtazo.curry.sticker.StickerEvent");
		intent.putExtra("com.obtazo.curry.KEY_EVENT_CODE",
				StickerEvent.PURCHASE_RPC_FAILED_AFTER_RETRIES);
		String[] productIds = stickerProductIds.toArray(new String[stickerProductIds.size()]);
		intent.putExtra("com.obtazo.curry.sticker.KEY_PRODUCTS",productIds);
		
		String[] tos = stickerTos.toArray(new String[stickerTos.size()]);
		intent.putExtra("com.obtazo.curry.sticker.KEY_TOS",tos);
		
		this.context.sendBroadcast(intent);
		
	}

	/**
	 * The RPC-start event carries product ids only, with no tos array.
	 */
	public void broadcastStickerPurchaseRpcStarted(List<String> stickerProductIds) {
		Intent intent = new Intent("com.obtazo.curry.sticker.StickerEvent");
		intent.putExtra("com.obtazo.curry.KEY_EVENT_CODE",
				StickerEvent.PURCHASE_RPC_STARTED);
		String[] productIds = stickerProductIds.toArray(new String[stickerProductIds.size()]);
		intent.putExtra("com.obtazo.curry.sticker.KEY_PRODUCTS",productIds);
		this.context.sendBroadcast(intent);
		
	}

	/**
	 * Same two parallel arrays as the other purchase events, under the PURCHASE_RPC_SUCCESS code.
	 */
	public void broadcastStickerPurchaseRpcSuccess(List<String> stickerProductIds,
			List<String> stickerTos) {
		Intent intent = new Intent("com.obtazo.curry.sticker.StickerEvent");
		intent.putExtra("com.obtazo.curry.KEY_EVENT_CODE",
				StickerEvent.PURCHASE_RPC_SUCCESS);
		String[] productIds = stickerProductIds.toArray(new String[stickerProductIds.size()]);
		intent.putExtra("com.obtazo.curry.sticker.KEY_PRODUCTS",productIds);
		
		String[] tos = stickerTos.toArray(new String[stickerTos.size()]);
		intent.putExtra("com.obtazo.curry.sticker.KEY_TOS",tos);
		this.context.sendBroadcast(intent); 
	}

	/**
	 * Start-of-purchase event with both arrays, so receivers can match each product to its tos
	 * entry by index.
	 */
	public void broadcastStickerPurchaseStarted(List<String> stickerProductIds,
			List<String> stickerTos) {
		Intent intent = new Intent("com.obtazo.curry.sticker.StickerEvent");
		intent.putExtra("com.obtazo.curry.KEY_EVENT_CODE",
				StickerEvent.PURCHASE_STARTED);
		
		String[] productIds = stickerProductIds.toArray(new String[stickerProductIds.size()]);
		intent.putExtra("com.obtazo.curry.sticker.KEY_PRODUCTS",productIds);
		
		String[] tos = stickerTos.toArray(new String[stickerTos.size()]);
		intent.putExtra("com.obtazo.curry.sticker.KEY_TOS",tos);
		
		context.sendBroadcast(intent); 
	}

	/**
	 * Complete and fail are built entirely by the shared helper, so they carry just the event code
	 * and the remote key path.
	 */
	public void broadcastTransferComplete(RemoteKeyPath remoteFile) {
		this.context.sendBroadcast(createMediaMessageTransferEvent(
				MediaMessageTransferEvent.COMPLETE, remoteFile));
	}

	public void broadcastTransferFail(RemoteKeyPath remoteFile) {
		this.context.sendBroadcast(createMediaMessageTransferEvent(
				MediaMessageTransferEvent.FAIL, remoteFile));
	}

	/**
	 * Progress reuses the helper intent and adds an int under a progress key that is separate from
	 * the extra-file progress key.
	 */
	public void broadcastTransferProgress(RemoteKeyPath remoteFile,
			int progress) {
		Intent intent = createMediaMessageTransferEvent(
				MediaMessageTransferEvent.PROGRESS, remoteFile);
		intent.putExtra("com.obtazo.curry.chat.model.KEY_PROGRESS", progress);
		this.context.sendBroadcast(intent);
	}

	/**
	 * URL file events identify the file by its type name and an int hash code instead of the URL
	 * itself.
	 */
	public void broadcastUrlFileDownloadComplete(UrlFileType type,int urlHashCode){
		Intent intent = new Intent("com.obtazo.curry.util.urlimage.UrlFileTransferEvent.ACTION_NAME");
		intent.putExtra("com.obtazo.curry.KEY_EVENT_CODE", UrlFileTransferEvent.COMPLETE);
		intent.putExtra("com.obtazo.curry.util.urlimage.UrlFileTransferEvent.TYPE", type.name());
		intent.putExtra("com.obtazo.curry.util.urlimage.UrlFileTransferEvent.IMAGE_HASH_CODE", urlHashCode);
		this.context.sendBroadcast(intent);
	}
	
	/**
	 * Same extras as the completion event, under the FAIL code.
	 */
	public void broadcastUrlFileDownloadFailed(UrlFileType type,int urlHashCode){
		Intent intent = new Intent("com.obtazo.curry.util.urlimage.UrlFileTransferEvent.ACTION_NAME");
		intent.putExtra("com.obtazo.curry.KEY_EVENT_CODE", UrlFileTransferEvent.FAIL);
		intent.putExtra("com.obtazo.curry.util.urlimage.UrlFileTransferEvent.TYPE", type.name());
		intent.putExtra("com.obtazo.curry.util.urlimage.UrlFileTransferEvent.IMAGE_HASH_CODE", urlHashCode);
		this.context.sendBroadcast(intent);
	}
	
	/**
	 * Shared builder for topic-only chat-group intents: the enum code goes in as a Serializable
	 * extra and the topic as a string; the caller sends the intent.
	 */
	private Intent createChatGroupEvent(ChatGroupEvent event,
			String chatGroupTopic) {
		Intent intent = new Intent(
				"com.obtazo.curry.group.model.CHAT_GROUP_EVENT");
		intent.putExtra("com.obtazo.curry.KEY_EVENT_CODE", event);
		intent.putExtra("com.obtazo.curry.group.model.KEY_CHAT_GROUP_TOPIC", chatGroupTopic);
		return intent;
	}

	/**
	 * Variant that takes the topic from the message and also attaches the message under the icon
	 * message key, so receivers get both from one intent.
	 */
	private Intent createChatGroupEvent(ChatGroupEvent event,
			UpdateGroupIconMessage updateGroupIconMessage) {
		Intent intent = new Intent(
				"com.obtazo.curry.group.model.CHAT_GROUP_EVENT");
		intent.putExtra("com.obtazo.curry.KEY_EVENT_CODE", event);
		intent.putExtra("com.obtazo.curry.group.model.KEY_CHAT_GROUP_TOPIC",
				updateGroupIconMessage.getTopic());
		intent.putExtra("com.obtazo.curry.group.model.KEY_UPDATE_ICON_MESSAGE",
				updateGroupIconMessage);
		return intent;
	}

	/**
	 * Shared builder for media transfer intents that sets the event code and remote key path;
	 * progress is added separately by the caller.
	 */
	private Intent createMediaMessageTransferEvent(MediaMessageTransferEvent event,
			RemoteKeyPath remoteFile) {
		Intent intent = new Intent("com.obtazo.curry.chat.model.MEDIA_MESSAGE_TRANSFER_EVENT");
		intent.putExtra("com.obtazo.curry.KEY_EVENT_CODE", event);
		intent.putExtra("com.obtazo.curry.chat.model.KEY_REMOTE_KEYPATH", remoteFile);
		return intent;
	}
	
	/**
	 * The like count is a long, so receivers must read it with getLongExtra.
	 */
	public void broadcastForumLikeArticle(String articleId, long likeCount) {
		Intent intent = new Intent("com.obtazo.curry.forum.model.FORUM_EVENT");
		intent.putExtra("com.obtazo.curry.KEY_EVENT_CODE",
				ForumEvent.LIKE_ARTICLE);
		intent.putExtra("com.obtazo.curry.forum.model.KEY_ARTICLE_ID", articleId);
		intent.putExtra("com.obtazo.curry.forum.model.KEY_LIKE_COUNT", likeCount);
		context.sendBroadcast(intent);
	}
	
	/**
	 * Asks receivers to reload join status; it carries no board or article id.
	 */
	public void broadcastUpdateJoinStatus() {
		Intent intent = new Intent("com.obtazo.curry.forum.model.FORUM_EVENT");
		intent.putExtra("com.obtazo.curry.KEY_EVENT_CODE",
				ForumEvent.RELOAD_JOIN_STATUS);
		context.sendBroadcast(intent);
	}

	/**
	 * Sends the measured duration as a long, but only in builds not signed as release and only
	 * when network-speed debugging is switched on in preferences.
	 */
	public void debugForumArticleNetworkTime(long duration) {
		// The build flag is checked first, so in release builds the short-circuit means the
		// preference is never read.
		if (!BuildConfig.SIGNED_AS_RELEASE && CurryManagers.pref.isDebugNetWorkSpeedEnabled()) {
			Intent intent = new Intent("com.obtazo.curry.forum.model.DEBUG_EVENT");
			intent.putExtra("com.obtazo.curry.KEY_EVENT_CODE",
					DebugEvent.FORUM_ARTICLE_NETWORK);
			intent.putExtra("com.obtazo.curry.forum.model.DEBUG_EVENT.DURATION", duration);
			context.sendBroadcast(intent);

		}
	}

	/**
	 * Carries the remaining count as an int under its own key.
	 */
	public void broadcastTongZhiRemainCountChanged(int remainCount) {
		Intent intent = new Intent("com.obtazo.curry.tongzhi.model.TONG_ZHI_EVENT");
		intent.putExtra("com.obtazo.curry.KEY_EVENT_CODE",
				TongZhiEvent.REMAIN_COUNT_CHANGED);
		intent.putExtra("com.obtazo.curry.tongzhi.model.TONG_ZHI_EVENT.REMAIN_COUNT", remainCount);
		context.sendBroadcast(intent);
	}
	/**
	 * Dirty sends the code alone, so receivers must refresh their data themselves.
	 */
	public void broadcastTongZhiDirty() {
		Intent intent = new Intent("com.obtazo.curry.tongzhi.model.TONG_ZHI_EVENT");
		intent.putExtra("com.obtazo.curry.KEY_EVENT_CODE",
                TongZhiEvent.DIRTY);
		context.sendBroadcast(intent);
	}

	/**
	 * The target tab value is stored under the to-tab key for forum receivers to read.
	 */
	public void broadcastSearchForumToTab(SearchForumTitle.SearchForumType type) {
		Intent intent = new Intent("com.obtazo.curry.forum.model.FORUM_EVENT");
		intent.putExtra("com.obtazo.curry.KEY_EVENT_CODE",
				ForumEvent.SEARCH_FORUM_TO_TAB);
		intent.putExtra("com.obtazo.curry.forum.model.KEY_TO_TAB", type);
		context.sendBroadcast(intent);
	}
	
	/**
	 * Registration completion carries no extras beyond its event code.
	 */
	public void broadcastRegistrationComplete() {
		Intent intent = new Intent("com.obtazo.curry.regist.REGIST_EVENT");
		intent.putExtra("com.obtazo.curry.KEY_EVENT_CODE",
				RegistEvent.REGIST_COMPLETE);
		context.sendBroadcast(intent);
	}

	/**
	 * Block-list and agree-list refreshes share the manage-chat action and differ only in event
	 * code.
	 */
	public void broadcastChatBlockListRefresh() {
		Intent intent = new Intent("com.obtazo.curry.chat.MANAGE_CHAT_EVENT");
		intent.putExtra("com.obtazo.curry.KEY_EVENT_CODE",
				ManageChatEvent.BLOCK_LIST_REFRESH);
		context.sendBroadcast(intent);		
	}

	public void broadcastChatAgreeListRefresh() {
		Intent intent = new Intent("com.obtazo.curry.chat.MANAGE_CHAT_EVENT");
		intent.putExtra("com.obtazo.curry.KEY_EVENT_CODE",
				ManageChatEvent.AGREE_LIST_REFRESH);
		context.sendBroadcast(intent);
	}

	/**
	 * putStringArrayListExtra needs an ArrayList, hence the parameter type; receivers read the ids
	 * with getStringArrayListExtra.
	 */
	public void broadcastHotArticleListComplete(
			ArrayList<String> articleIds) {
		Intent intent = new Intent("com.obtazo.curry.forum.model.FORUM_EVENT");
		intent.putExtra("com.obtazo.curry.KEY_EVENT_CODE", ForumEvent.BOARD_HOT_ARTICLE_COMPLETE);
		intent.putStringArrayListExtra("com.obtazo.curry.forum.model.KEY_ARTICLE_ID_LIST", articleIds);
		context.sendBroadcast(intent);
	}


}
