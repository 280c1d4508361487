/*
 * Lets a logged-in user send the content of the launching intent to a forum board or to chat
 * groups, with one pager tab for each. The guild tab lists joined boards, and picking one passes
 * the intent to article creation. The chat tab lists chat groups for multiple selection. The send
 * menu item appears only on that tab and is enabled only while a group is checked. Sending turns
 * the intent into a Sharable, shares it in the background behind a progress dialog, and for
 * external content opens the target chat or the home chats tab.
 */
package com.obtazo.curry.share;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.app.TaskStackBuilder;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import com.obtazo.curry.BaseActivity;
import com.obtazo.curry.CurryManagers;
import com.obtazo.curry.HomeActivity;
import com.obtazo.curry.R;
import com.obtazo.curry.chat.ChattingActivity;
import com.obtazo.curry.client.AsyncException;
import com.obtazo.curry.forum.CreateArticleActivity;
import com.obtazo.curry.forum.model.board.ForumBoard;
import com.obtazo.curry.group.model.ChatGroup;
import com.obtazo.curry.util.CurryUIs;
import com.obtazo.curry.util.RpcAsyncTask;
import com.obtazo.curry.util.ToolBarUtil;
import com.obtazo.curry.widget.ProgressDialogFragment;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;

/**
 * the sharing endpoint of Curry, share the stream or photo to specific chat
 * group.
 *
 */
public class ShareActivity extends BaseActivity {

	/**
	 * Set only after the chat tab's group list has loaded. onSend reads its selection.
	 */
	private ShareToChatGroupAdapter adapter;
	/**
	 * Assigned when the options menu is created. Its visibility follows the selected tab, and the
	 * adapter enables it while a group is checked.
	 */
	private MenuItem menuSendItem;

	@Override
	protected void onLoggedInCreate(Bundle savedInstanceState) {
		setContentView(R.layout.activity_share);
		Toolbar toolbar = (Toolbar) findViewById(R.id.toolBar);
		toolbar.setBackgroundColor(ContextCompat.getColor(this, R.color.primary));
		ToolBarUtil.initDefaultBackToolbar(this, toolbar, getString(R.string.app_name));
		ViewPager viewPager = (ViewPager) findViewById(R.id.viewPager);
		TabLayout tabLayout = (TabLayout) findViewById(R.id.tabLayout);
		tabLayout.setTabMode(TabLayout.MODE_FIXED);
		ViewPagerAdapter adapter = new ViewPagerAdapter();
		viewPager.setAdapter(adapter);
		tabLayout.setupWithViewPager(viewPager);
		// Extends the pager listener so the super call still switches pages, while this override
		// also toggles the send item for each tab.
		tabLayout.setOnTabSelectedListener(new TabLayout.ViewPagerOnTabSelectedListener(viewPager) {
			@Override
			public void onTabSelected(TabLayout.Tab tab) {
				super.onTabSelected(tab);
				// A tab position maps to ShareTab by ordinal, which matches the pager's page
				// order.
				ShareTab shareTab = ShareTab.values()[tab.getPosition()];
				switch (shareTab) {
					case GUILD:
						menuSendItem.setVisible(false);
						break;
					case CHAT:
						menuSendItem.setVisible(true);
						break;
				}
			}
		});
	}

	@Override
	protected ToolBarStyle getToolBarStyle() {
		return ToolBarStyle.TOOLBAR;
	}

	@Override
	public boolean onLoggedInCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.activity_share, menu);
		menuSendItem = menu.findItem(R.id.sendItem);
		// Hidden at first because page 0 is GUILD; the tab listener shows it on CHAT.
		menuSendItem.setVisible(false);
		// Stays disabled until the adapter reports a checked group.
		menuSendItem.setEnabled(false);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		final boolean handled;
		if (item.getItemId() == R.id.sendItem) {
			onSend();
			handled = true;
		} else {
			handled = super.onOptionsItemSelected(item);
		}
		return handled;
	}

	/**
	 * Warns and stops when nothing is checked. Otherwise it resolves the intent into a Sharable
	 * asynchronously and sends only when one is found, so an unrecognised intent does nothing.
	 */
	private void onSend() {
		final Set<ChatGroup> selectCheckChatCroup = adapter.getSelectCheckChatCroup();
		if (selectCheckChatCroup.isEmpty()) {
			CurryUIs.showWarningSnackBar(this, R.string.no_chat_group_selected);
		} else {
			SharableConverter sharableConverter = new SharableConverter(this, getIntent());
			sharableConverter.findSharable().consume(sharable -> {
				if (sharable != null) {
					sendToChatGroup(selectCheckChatCroup, sharable);
				}
			});
		}
	}

	/**
	 * Shares off the main thread behind a progress dialog. Every outcome ends by finishing the
	 * activity.
	 */
	private void sendToChatGroup(final Set<ChatGroup> selectedChatGroup, final Sharable sharable) {
		final ProgressDialogFragment progressDialogFragment = new ProgressDialogFragment();
		RpcAsyncTask<Void, Void, Boolean> rpcAsyncTask = new RpcAsyncTask<Void, Void, Boolean>(
				this) {

			@Override
			protected Boolean doInBackground(Void... params) throws AsyncException {
				// The set is copied into a new list because share takes a List, so later checkbox
				// changes do not reach it.
				return sharable.share(ShareActivity.this, new ArrayList<>(selectedChatGroup));
			}

			// External content is an ExternalMedia, a Stream, or a photo flagged as coming from
			// outside. Only these navigate onward after a success.
			private boolean isShareFromExternal(Sharable sharable) {
				return sharable instanceof ExternalMedia ||
						sharable instanceof Stream ||
						(sharable instanceof SharablePhoto && ((SharablePhoto) sharable).isFromExternal());
			}

			@Override
			protected void onPreExecute() {
				progressDialogFragment.show(getSupportFragmentManager(), "Progress");
			}

			@Override
			protected void postExecute() {
				progressDialogFragment.dismiss();
			}

			@Override
			protected void postExecuteSuccess(Boolean success) {
				if (success) {
					Toast.makeText(ShareActivity.this,
							getText(R.string.share_media_success), Toast.LENGTH_SHORT).show();
					// RESULT_OK is set only on success and before finish, so a calling activity
					// can tell a success apart.
					setResult(Activity.RESULT_OK);
					if (isShareFromExternal(sharable)) {
						gotoChattingActivityOrMainGroupList(selectedChatGroup);
					}
				} else {
					Toast.makeText(ShareActivity.this, getText(R.string.share_media_fail),
							Toast.LENGTH_SHORT).show();
				}
				// Runs for both true and false results.
				ShareActivity.this.finish();
			}

			@Override
			protected void postExecuteFail(AsyncException exception) {
				// An exception closes the screen without a toast from this method.
				ShareActivity.this.finish();
			}
		};
		rpcAsyncTask.execute();
	}

	/**
	 * Builds a new back stack. One group opens its chat on top of the home chats tab, while
	 * several groups open the home chats tab alone. An empty set does nothing.
	 */
	private void gotoChattingActivityOrMainGroupList(Set<ChatGroup> selectedChatGroups) {
		if (!selectedChatGroups.isEmpty()) {
			TaskStackBuilder stackBuilder = TaskStackBuilder.create(this);
			if (selectedChatGroups.size() == 1) {
				// A Set has no index, so toArray is used to take its only element.
				String chatGroupTopic = selectedChatGroups.toArray(new ChatGroup[1])[0].getTopic();
				Intent chattingIntent = new ChattingActivity.CreateIntent(this, chatGroupTopic);
				// CLEAR_TOP and SINGLE_TOP reuse an existing instance instead of stacking a
				// duplicate.
				chattingIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
				stackBuilder.addNextIntent(
						HomeActivity.CreateIntent.of(this, ShareActivity.class.getSimpleName(), HomeActivity.HomeTab.CHATS));
				stackBuilder.addNextIntent(chattingIntent);
			} else {
				Intent intent = HomeActivity.CreateIntent.of(this, ShareActivity.class.getSimpleName(), HomeActivity.HomeTab.CHATS);
				intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
				stackBuilder.addNextIntent(intent);
			}
			stackBuilder.startActivities();
		}
	}

	class ViewPagerAdapter extends PagerAdapter {
		@Override
		public boolean isViewFromObject(View view, Object object) {
			// Each page object is its own inflated layout, so an identity comparison matches them.
			return view == object;
		}

		@Override
		public Object instantiateItem(ViewGroup collection, int position) {
			// Each call inflates a new page and reloads its list.
			ViewGroup layout = (ViewGroup) LayoutInflater.from(ShareActivity.this)
					.inflate(R.layout.simple_recycler_view, collection, false);
			ShareTab tab = ShareTab.values()[position];
			initView(tab, layout);
			collection.addView(layout);
			return layout;
		}

		private void initView(ShareTab shareTab, View layout) {
			RecyclerView recyclerView = (RecyclerView) layout.findViewById(R.id.recyclerView);
			LinearLayoutManager linearLayoutManager = new LinearLayoutManager(ShareActivity.this);
			recyclerView.setLayoutManager(linearLayoutManager);
			switch (shareTab) {
				case GUILD:
					addToSession(CurryManagers.forumDaemon.listJoined())
							.consume(boards -> {
								ShareToGuildAdapter shareToGuildAdapter = new ShareToGuildAdapter(boards, forumBoard -> {
									// Passes the original share intent and the chosen board to
									// article creation. The share screen closes only if an article
									// was created.
									CreateArticleActivity.shareFrom(
											ShareActivity.this,
											getIntent(),
											forumBoard.getForumBoardDto())
											.consume(created -> {
												if (created) {
													ShareActivity.this.finish();
												}
											});

								});
								recyclerView.setAdapter(shareToGuildAdapter);
							});
					break;
				case CHAT:
					addToSession(CurryManagers.chatGroupManager.listAllChatGroups())
							.consume(chatGroups -> {
								// Replaces the field each time the chat page is built, which drops
								// any earlier selection. The callback enables send while any group
								// is checked.
								adapter = new ShareToChatGroupAdapter(chatGroups, isChecked -> menuSendItem.setEnabled(isChecked));
								recyclerView.setAdapter(adapter);
							});
					break;
			}

		}

		@Override
		public void destroyItem(ViewGroup collection, int position, Object view) {
			collection.removeView((View) view);
		}

		@Override
		public int getCount() {
			// Page count and order follow the enum, so a new constant adds a tab but also needs
			// cases in initView and getPageTitle.
			return ShareTab.values().length;
		}

		@Override
		public CharSequence getPageTitle(int position) {
			ShareTab tab = ShareTab.values()[position];
			String string;
			switch (tab) {
				case GUILD:
					string = getString(R.string.tab_share_to_guild);
					break;
				case CHAT:
					string = getString(R.string.tab_share_to_chat);
					break;
				// Constants without a case get an empty title.
				default:
					string = "";
					break;
			}
			return string;
		}
	}

	/**
	 * Declaration order is tab order: GUILD is page 0 and CHAT is page 1.
	 */
	private enum ShareTab {
		GUILD,
		CHAT
	}

}
