/*
 * Screen where the user picks chat groups and sends whatever the launching intent describes. It
 * loads all chat groups into a checkable list, and the adapter's callback enables the send menu
 * item whenever any group is checked. Pressing send converts the intent into a Sharable and shares
 * it on a background task behind a progress dialog. It then shows a result toast and finishes. For
 * content from outside the app, a successful share also opens the target chat, or the chat list
 * when several groups were chosen.
 */
package com.obtazo.curry.share;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.TaskStackBuilder;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.Toast;

import com.obtazo.curry.BaseActivity;
import com.obtazo.curry.CurryManagers;
import com.obtazo.curry.HomeActivity;
import com.obtazo.curry.R;
import com.obtazo.curry.chat.ChattingActivity;
import com.obtazo.curry.client.AsyncException;
import com.obtazo.curry.group.model.ChatGroup;
import com.obtazo.curry.util.CurryUIs;
import com.obtazo.curry.util.RpcAsyncTask;
import com.obtazo.curry.widget.ProgressDialogFragment;

import java.util.ArrayList;
import java.util.Set;

public class ForwardActivity extends BaseActivity {

	private ShareToChatGroupAdapter adapter;

	private MenuItem menuItem;

	@Override
	protected void onLoggedInCreate(Bundle savedInstanceState) {
		setContentView(R.layout.activity_forward);

		RecyclerView recyclerView = (RecyclerView) findViewById(R.id.recyclerView);
		recyclerView.setLayoutManager(new LinearLayoutManager(this));

		// The adapter is created only when the group list arrives, so the callback that toggles
		// the send item runs after the menu has been inflated.
		addToSession(CurryManagers.chatGroupManager.listAllChatGroups()).consume(chatGroups -> {
			adapter = new ShareToChatGroupAdapter(chatGroups, hasCheck -> menuItem.setEnabled(hasCheck));
			recyclerView.setAdapter(adapter);
		});

		this.setToolBarTitle(this.getString(R.string.forward));
	}

	private void onSend() {
		final Set<ChatGroup> selectedChatGroup = this.adapter.getSelectCheckChatCroup();
		// Warns and stays open when nothing is selected; the send item can still be pressed after
		// all checks are cleared.
		if (selectedChatGroup.isEmpty()) {
			CurryUIs.showWarningSnackBar(ForwardActivity.this, R.string.no_chat_group_selected);
		} else {
			Intent intent = getIntent();
			SharableConverter sharableConverter = new SharableConverter(this, intent);
			// Conversion is asynchronous; a null result means the intent held nothing to share,
			// and then nothing happens.
			sharableConverter.findSharable().consume(sharable -> {
				if (sharable != null) {
					sendToChatGroup(selectedChatGroup, sharable);
				}
			});
		}
	}

	private void sendToChatGroup(Set<ChatGroup> selectedChatGroup, Sharable sharable) {

		ProgressDialogFragment progressDialogFragment = new ProgressDialogFragment();

		new RpcAsyncTask<Void, Void, Boolean>(this) {

			@Override
			protected Boolean doInBackground(Void... params) throws AsyncException {
				// Copies the selected set into a list because share takes a List; the groups are
				// sent in the set's iteration order.
				return sharable.share(ForwardActivity.this, new ArrayList<ChatGroup>(selectedChatGroup));
			}

			// Media, streams and photos flagged as external count as coming from outside the app;
			// forwarded messages do not, so they never trigger navigation.
			private boolean isShareFromExternal(Sharable sharable) {
				return sharable instanceof ExternalMedia
						|| sharable instanceof Stream
						|| (sharable instanceof SharablePhoto && ((SharablePhoto) sharable).isFromExternal());
			}

			@Override
			protected void onPreExecute() {
				progressDialogFragment.show(ForwardActivity.this.getSupportFragmentManager(), "Progress");
			}

			@Override
			protected void postExecute() {
				progressDialogFragment.dismiss();
			}

			@Override
			protected void postExecuteFail(AsyncException e) {
				// A failed call closes the screen with no toast and no result set.
				ForwardActivity.this.finish();
			}

			@Override
			protected void postExecuteSuccess(Boolean success) {

				// False means the share itself reported failure, as opposed to an exception, and
				// earns the fail toast.
				if (success) {
					Toast.makeText(ForwardActivity.this, ForwardActivity.this.getText(R.string.share_media_success), Toast.LENGTH_SHORT).show();
					ForwardActivity.this.setResult(Activity.RESULT_OK);
					if (isShareFromExternal(sharable)) {
						gotoChattingActivityOrMainGroupList(selectedChatGroup);
					}
				} else
					Toast.makeText(ForwardActivity.this, ForwardActivity.this.getText(R.string.share_media_fail), Toast.LENGTH_SHORT).show();

				// Finishes in both branches, so the screen never stays open after a send
				// completes.
				ForwardActivity.this.finish();
			}

		}.execute();
	}

	/**
	 * With one group the back stack is home on the chats tab, then that chat on top, so Back from
	 * the chat lands on the chat list. With several groups only the chats tab is opened.
	 */
	private void gotoChattingActivityOrMainGroupList(Set<ChatGroup> selectedChatGroups) {

		if (!selectedChatGroups.isEmpty()) {
			TaskStackBuilder stackBuilder = TaskStackBuilder.create(this);

			if (selectedChatGroups.size() == 1) {
				// The set has exactly one element here, so copying it to an array is a way to take
				// that element.
				ChatGroup chatGroup = selectedChatGroups.toArray(new ChatGroup[ 1 ])[ 0 ];
				String groupId = chatGroup.getTopic();

				Intent resultIntent = new ChattingActivity.CreateIntent(this, groupId);
				resultIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);

				// Adds the back stack for the Intent (but not the Intent
				// itself)
				stackBuilder.addNextIntent(HomeActivity.CreateIntent.of(this, ForwardActivity.class.getSimpleName(), HomeActivity.HomeTab.CHATS));

				// Add the Intent that starts the Activity to the top of the
				// stack
				stackBuilder.addNextIntent(resultIntent);
			} else {
				Intent resultIntent = HomeActivity.CreateIntent.of(this, ForwardActivity.class.getSimpleName(), HomeActivity.HomeTab.CHATS);
				// Adds the Intent that starts the Activity to the top of the
				// stack
				resultIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
				stackBuilder.addNextIntent(resultIntent);
			}
			stackBuilder.startActivities();

		}
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {

		// Handles send, then still passes the item to the base class.
		if (item.getItemId() == R.id.sendItem) {
			onSend();
		}
		return super.onOptionsItemSelected(item);
	}

	@Override
	public boolean onLoggedInCreateOptionsMenu(Menu menu) {
		this.getMenuInflater().inflate(R.menu.activity_forward, menu);
		menuItem = menu.findItem(R.id.sendItem);
		// Stays disabled until the adapter reports a checked group.
		menuItem.setEnabled(false);
		return true;
	}

}
