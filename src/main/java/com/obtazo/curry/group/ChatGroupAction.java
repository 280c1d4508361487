/*
 * Turns a chat group's join-check result into what the user sees next: the chat screen, a warning
 * toast, or a forum-board join check followed by a join. Both public overloads reduce their chat
 * group object to a topic and a name and pass them to one private dispatcher. On the ALLOW_JOIN
 * path, forumDaemon.checkJoin runs first. JOIN_NEW then joins at once, and JOIN_ALREADY shows a
 * confirmation dialog before calling chatGroupDaemon.joinChatGroup and opening the chat screen.
 * Every path returns an IFuture<Void>, which the simple toast or open cases complete before
 * returning.
 */
package com.obtazo.curry.group;

import android.content.DialogInterface;
import android.content.Intent;

import com.obtazo.curry.BaseActivity;
import com.obtazo.curry.CurryManagers;
import com.obtazo.curry.R;
import com.obtazo.curry.analytics.AnalyticsServices;
import com.obtazo.curry.analytics.IAnalyticsService;
import com.obtazo.curry.chat.ChattingActivity;
import com.obtazo.curry.forum.CustomDialogActivity;
import com.obtazo.curry.forum.ForumDaemon;
import com.obtazo.curry.forum.JoinPrivateDailogFragment;
import com.obtazo.curry.group.model.ChatGroup;
import com.obtazo.curry.lifecycle.IManagedActivity;
import com.obtazo.curry.model.forum.ForumBoardDto;
import com.obtazo.curry.model.group.BoardChatGroupDto;
import com.obtazo.curry.model.group.ChatGroupDto;
import com.obtazo.curry.model.group.JoinCheckDto.ResultState;
import com.obtazo.curry.util.CurryUIs;
import com.obtazo.curry.widget.CustomAlertDialogBuilder;
import com.obtazo.future.Completer;
import com.obtazo.future.Futures;
import com.obtazo.future.IFuture;

public class ChatGroupAction {

	/**
	 * Both fields refer to the same screen: iManagedActivity is handed to the join check and the
	 * dialog launcher, while activity supplies strings, toasts, progress dialogs and
	 * startActivity.
	 */
	private IManagedActivity iManagedActivity;
	private BaseActivity activity;

	public ChatGroupAction(IManagedActivity iManagedActivity) {
		this.iManagedActivity = iManagedActivity;
		// The cast requires asActivity() to return a BaseActivity; any other activity type throws
		// ClassCastException at construction.
		this.activity = (BaseActivity) iManagedActivity.asActivity();
	}

	public IFuture<Void> resolveResultState(ResultState resultState, ForumBoardDto dto, ChatGroupDto chatGroup) {
		return resolveResultState(resultState, dto, chatGroup.getTopic(), chatGroup.getName());
	}

	public IFuture<Void> resolveResultState(ResultState resultState, ForumBoardDto dto, BoardChatGroupDto boardChatGroupDto) {
		return resolveResultState(resultState, dto, boardChatGroupDto.getTopic(), boardChatGroupDto.getName());
	}

	/**
	 * For the outcomes handled here, the completer is completed before the method returns, so the
	 * caller gets a future that is already done. REQUIRE_CONSENT and ALLOW_JOIN instead return
	 * their own chained futures and leave this completer unused.
	 */
	private IFuture<Void> resolveResultState(ResultState resultState, ForumBoardDto dto, String topic, String chatName) {
		Completer<Void> completer = Futures.createCompleter();
		switch (resultState) {
			case JOINED: {
				openChattingActivity(topic);
				completer.complete(null);
			}
			break;
			case MEMBER_FULL: {
				CurryUIs.showToast(activity, activity.getString(R.string.warning_chatgroup_member_full));
				completer.complete(null);
			}
			break;
			case REQUIRE_CONSENT: {
				return onRequireConsentChatGroup(topic, dto);
			}
			case ALLOW_JOIN: {
				return onConfirmJoinChatGroup(topic, chatName, dto);
			}
			case BLOCKED: {
				CurryUIs.showToast(activity, activity.getString(R.string.warning_join_chatgroup_blocked));
				completer.complete(null);
			}
			break;
			case DENY_ANY: {
				CurryUIs.showToast(activity, activity
						.getString(R.string.warning_join_chatgroup_deny_any));
				completer.complete(null);
			}
			break;
			case UNKNOWN: {
				CurryUIs.showToast(activity, activity
						.getString(R.string.warning_join_chatgroup_unknown));
				completer.complete(null);
			}
			break;
			// Any other state still completes the future with null, so a caller chaining on it is
			// not left waiting.
			default: {
				completer.complete(null);
			}
			break;
		}
		return completer.getFuture();
	}

	private void openChattingActivity(String topic) {
		Intent intent = new ChattingActivity.CreateIntent(activity, topic);
		// FLAG_ACTIVITY_CLEAR_TOP makes an existing chat screen in the task come to the front with
		// the activities above it closed, instead of stacking a second copy.
		intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		activity.startActivity(intent);
	}

	private IFuture<Void> onRequireConsentChatGroup(String topic, ForumBoardDto dto) {
		// Runs the board join check first. For JOIN_NEW and JOIN_ALREADY it starts
		// CustomDialogActivity with JoinPrivateDailogFragment for the topic, and consume discards
		// that result so the chain yields no value. CANCEL and any other action end with null.
		return CurryManagers.forumDaemon.checkJoin(iManagedActivity, dto, IAnalyticsService.JoinForumBoardFrom.board_chat_list, activity.getString(R.string.join_board_remind_chat))
				.flatMap(joinAction -> {

					IFuture future;
					switch (joinAction) {
						case CANCEL: {
							future = Futures.value(null);
						}
						break;
						case JOIN_NEW:
						case JOIN_ALREADY: {
							future = CustomDialogActivity.start(iManagedActivity, topic, JoinPrivateDailogFragment.class)
									.consume(ignore -> {
									});
						}
						break;
						default: {
							future = Futures.value(null);
						}
					}

					return future;
				});
	}

	private IFuture<Void> onConfirmJoinChatGroup(String topic, String chatName, ForumBoardDto dto) {
		// Uses the same board check as the consent path, but JOIN_NEW joins the chat group
		// immediately, while JOIN_ALREADY first asks for confirmation in a dialog that names the
		// chat.
		return CurryManagers.forumDaemon.checkJoin(iManagedActivity, dto, IAnalyticsService.JoinForumBoardFrom.board_chat_list, activity.getString(R.string.join_board_remind_chat))
				.flatMap(joinAction -> {

					IFuture future;
					switch (joinAction) {
						case CANCEL: {
							future = Futures.value(null);
						}
						break;
						case JOIN_NEW: {
							future = joinChatGroup(topic, dto);
						}
						break;
						case JOIN_ALREADY: {
							future = showConfirmJoinDialog(topic, chatName, dto);
						}
						break;
						default: {
							future = Futures.value(null);
						}

					}

					return future;
				});
	}

	/**
	 * The progress dialog is shown before the request and removed inside the success mapping,
	 * after the chat screen starts, or when the request fails. addToSession ties the request to
	 * this activity's session.
	 */
	private IFuture<Void> joinChatGroup(String topic, ForumBoardDto dto) {
		// The same dialog id is passed to removeDialog in both the success mapping and
		// whenComplete, so all three uses must stay equal.
		activity.showDialog(4);
		return activity.addToSession(CurryManagers.chatGroupDaemon.joinChatGroup(topic))
				.<Void>map((chatGroup) -> {
							// The analytics event is sent only after the join request succeeds,
							// and it uses the board's category and title rather than the chat's.
							AnalyticsServices.getInstance().joinChatGroup(dto.getBoardCategoryDto(), dto.getTitle());
							openChattingActivity(topic);
							activity.removeDialog(4);
							return null;
						}
				)
				.whenComplete(() -> activity.removeDialog(4));
	}

	private IFuture<Void> showConfirmJoinDialog(String topic, String chatName, ForumBoardDto dto) {
		// Each way out of the dialog completes the completer: OK with true, and the Cancel button
		// or a cancel such as the back key with false.
		Completer<Boolean> completer = Futures.createCompleter();

		CustomAlertDialogBuilder.create(activity)
				.setMessage(activity.getString(R.string.join_chatroom_description, chatName))
				.setPositiveButton(R.string.ok, (dialog, which) -> {
					completer.complete(true);
				})
				.setOnCancelListener(dialog -> completer.complete(false))
				.setNegativeButton(R.string.cancel, (dialog, which) -> {
					completer.complete(false);
					dialog.dismiss();
				}).show();

		// Only a confirmed dialog leads to the join request; a false result ends the chain with a
		// null value and no network call.
		return completer.getFuture().flatMap(confirmed -> {
			IFuture future;
			if (confirmed) {
				future = joinChatGroup(topic, dto);
			} else {
				future = Futures.value(null);
			}
			return future;
		});
	}
}
