/*
 * Shows a chat group's details: its icon, a blurred background, its title, the forum board title
 * and the member list. onLoggedInCreate fetches the group from the server using the topic passed
 * in the intent. A null result shows a toast and closes the screen; otherwise the group is stored
 * and initChatGroup builds the views. A broadcast receiver registered there refreshes the members
 * when a friend event names one of them, and onDestroy unregisters it. Tapping a member opens that
 * member's timeline.
 */
package com.obtazo.curry.group;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.volley.VolleyError;
import com.obtazo.curry.BaseActivity;
import com.obtazo.curry.BaseActivityHelper;
import com.obtazo.curry.CurryManagers;
import com.obtazo.curry.R;
import com.obtazo.curry.analytics.AnalyticsServices;
import com.obtazo.curry.analytics.IAnalyticsService;
import com.obtazo.curry.friend.ChatGroupMemberRecyclerAdapter;
import com.obtazo.curry.group.model.ChatGroup;
import com.obtazo.curry.model.forum.AccountAliasKey;
import com.obtazo.curry.model.forum.ForumBoardDto;
import com.obtazo.curry.timeline.TimelineActivity;
import com.obtazo.curry.util.CurryUIs;
import com.obtazo.curry.util.ImageUtils;
import com.obtazo.util.StringLean;
import com.obtazo.volley.toolbox.ImageLoader;
import com.obtazo.volley.toolbox.NetworkImageView;

import java.util.List;

public class ChatGroupInfoActivity extends BaseActivity implements ChatGroupMemberRecyclerAdapter.ChatGroupMemberOnClickListener {

	private ChatGroup chatGroup;
	private ImageView backgroundBlurView;

	private RecyclerView membersRecyclerView;
	private ChatGroupMemberRecyclerAdapter memberAdapter;

	/**
	 * The topic is stored under CHAT_GROUP_TOPIC, which onLoggedInCreate reads back, so the two
	 * keys must match.
	 */
	public static Intent createIntent(Context context, String chatGroupTopic) {
		Intent intent = new Intent(context, ChatGroupInfoActivity.class);
		intent.putExtra("CHAT_GROUP_TOPIC", chatGroupTopic);
		return intent;
	}

	private List<AccountAliasKey> collectMemberAliasKeys(ChatGroup chatGroup) {
		// The current user's uid is passed along with the group. The resulting list feeds both the
		// adapter and the member count in the title.
		return chatGroup.getAllMemberAliasKeys(CurryManagers.pref.getUid());
	}

	/**
	 * Must run only after chatGroup is set, because every step reads it; it is called from the
	 * sync callback in onLoggedInCreate.
	 */
	private void initChatGroup() {

		// 頭像
		CurryManagers.chatGroupDaemon.createUrl(chatGroup).render((NetworkImageView) findViewById(R.id.chatGroupIcon));
		backgroundBlurView = (ImageView) findViewById(R.id.backgroundBlurView);
		// Loads the small thumbnail as ARGB_8888 and sets a blurred copy as the background. A null
		// bitmap is skipped, and an error leaves the background unchanged.
		CurryManagers.imageLoader.get(chatGroup.getThumbnailUrl().resolveSmall(), Bitmap.Config.ARGB_8888, new ImageLoader.ImageListener() {

			@Override
			public void onResponse(ImageLoader.ImageContainer response, boolean isImmediate) {
				Bitmap bitmap = response.getBitmap();

				if (bitmap != null) {
					Bitmap blurredBitmap = ImageUtils.getBlurredBitmap(bitmap, ChatGroupInfoActivity.this, false);
					backgroundBlurView.setImageBitmap(blurredBitmap);
				}
			}

			@Override
			public void onErrorResponse(VolleyError error) {

			}
		});

		// 群組名字
		TextView guildNameTextView = (TextView) findViewById(R.id.guildNameTextView);
		guildNameTextView.setText(chatGroup.getTitle());

		// 討論區類別
		final TextView categoryTextView = (TextView) findViewById(R.id.categoryTextView);
		// The category text is filled in only when the board lookup resolves; until then it keeps
		// whatever the layout sets.
		CurryManagers.forumDaemon.findForumBoardById(chatGroup.getForumBoardId())
				.consume((ForumBoardDto forumBoardDto) -> {
					categoryTextView.setText(forumBoardDto.getTitle());
				});

		// Members
		membersRecyclerView = (RecyclerView) findViewById(R.id.chatGroupMembersRecyclerView);
		membersRecyclerView.setLayoutManager(new LinearLayoutManager(this));
		memberAdapter = new ChatGroupMemberRecyclerAdapter(
				collectMemberAliasKeys(chatGroup),
				chatGroup.getCreatorId(),
				this);
		membersRecyclerView.setAdapter(memberAdapter);

		((TextView) findViewById(R.id.chatGroupMembersTitle)).setText(getText(R.string.chat_group_members) + " (" + memberAdapter.getItemCount() + ")");

		// The flag prevents a second registration if this method runs again, and it tells
		// onDestroy whether there is a receiver to unregister.
		if (!receiverRegistered) {
			IntentFilter filter = new IntentFilter();
			filter.addAction("com.obtazo.curry.friend.model.FRIEND_EVENT");
			BaseActivityHelper.registerAppReceiver(this, receiver, filter);
			receiverRegistered = true;
		}
	}

	/**
	 * Acts only on friend events whose uid is not blank and belongs to this group, and only once
	 * the adapter exists. It then reloads the group by topic from chatGroupManager and resets the
	 * rows and the count in the title.
	 */
	BroadcastReceiver receiver = new BroadcastReceiver() {

		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			if ("com.obtazo.curry.friend.model.FRIEND_EVENT".equals(action)) {

				String uid = intent.getStringExtra("com.obtazo.curry.friend.model.KEY_FRIEND_UID");
				if (!StringLean.isBlank(uid) && chatGroup != null && chatGroup.containsMember(uid, CurryManagers.pref.getUid()) && memberAdapter != null) {
					ChatGroup renewChatGroup = CurryManagers.chatGroupManager.findChatGroupByTopic(chatGroup.getTopic());
					chatGroup = renewChatGroup;
					memberAdapter.reset(collectMemberAliasKeys(renewChatGroup));
					((TextView) findViewById(R.id.chatGroupMembersTitle)).setText(getText(R.string.chat_group_members) + " (" + memberAdapter.getItemCount() + ")");
				}
			}
		}
	};
	private boolean receiverRegistered = false;

	@Override
	protected void onDestroy() {
		// The receiver is registered only inside initChatGroup, so a screen that finishes before
		// the sync returns has nothing to unregister.
		if (receiverRegistered) {
			unregisterReceiver(receiver);
		}
		super.onDestroy();
	}

	@Override
	protected void onLoggedInCreate(Bundle savedInstanceState) {
		setContentView(R.layout.activity_chat_group_info);
		final String topic = getIntent().getStringExtra("CHAT_GROUP_TOPIC");

		// addToSession ties the sync to this screen's session. A null result means the group could
		// not be loaded, so the user gets an error toast and the screen closes.
		addToSession(CurryManagers.chatGroupManager.syncChatGroupFromServerAsync(topic))
				.consume((result) -> {
							if (result == null) {
								CurryUIs.showToast(ChatGroupInfoActivity.this, R.string.error_please_try_later);
								finish();
							} else {
								chatGroup = result;
								initChatGroup();
							}
						}
				);
	}

	@Override
	protected int getTitleResId() {
		return R.string.about_chat_group;
	}

	@Override
	public void onClick(View view, AccountAliasKey aliasKey) {
		AnalyticsServices.getInstance().enterTimeline(IAnalyticsService.EnterTimelineFrom.chat_group_info);
		// The analytics event is sent first; the timeline then opens for the tapped member, using
		// the uid and forum board id from the alias key.
		new TimelineActivity.Builder()
				.build(this, aliasKey.getUid(), aliasKey.getForumBoardId());
	}
}
