package com.obtazo.curry.chat;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.obtazo.curry.BaseActivity;
import com.obtazo.curry.CurryManagers;
import com.obtazo.curry.friend.model.Account;
import com.obtazo.curry.group.model.ChatGroup;
import com.obtazo.curry.util.CurryUIs;
import com.obtazo.future.Futures;

import java.util.Collections;

/**
 * Opens the one-to-one chat with an account: the local one-to-one group if there is one, otherwise
 * the one the server finds or creates (chatGroupService findOrCreateOneToOneGroups), stored
 * locally first. Shows nothing itself and finishes once ChattingActivity starts.
 */
public class CreateChatGroupActivity extends BaseActivity {

	private static final String ONE_TO_ONE_UID = "ONE_TO_ONE_UID";

	public static class CreateIntent {

		public static Intent oneToOne(Context context, Account to) {
			Intent intent = new Intent(context, CreateChatGroupActivity.class);
			intent.putExtra(ONE_TO_ONE_UID, to.getId());
			return intent;
		}
	}

	@Override
	protected void onLoggedInCreate(Bundle savedInstanceState) {
		final String uid = getIntent().getStringExtra(ONE_TO_ONE_UID);
		addToSession(Futures.async(() -> {
			ChatGroup chatGroup = CurryManagers.chatGroupManager.findOneToOneByAccountId(uid);
			if (chatGroup == null) {
				chatGroup = CurryManagers.chatGroupManager.saveChatGroup(
						CurryManagers.chatGroupService.findOrCreateOneToOneGroups(Collections.singletonList(uid)).get(0));
			}
			return chatGroup;
		})).consume(chatGroup -> {
			startActivity(new ChattingActivity.CreateIntent(this, chatGroup.getTopic()));
			finish();
		}).consumeError(Exception.class, e -> {
			CurryUIs.showToast(this, e);
			finish();
		});
	}
}
