/*
 * Shows the user's chat groups as RecyclerView rows, filtered by a title keyword and ordered
 * newest first. The adapter keeps a full list and a derived filtered list. Each public mutator
 * changes the full list or the keyword, then rebuilds the filtered list through
 * updateFilteredChatGroups and redraws every row. Row positions always index the filtered list.
 * Binding fills the highlighted title, relative time, unread bubble, icon and an asynchronously
 * resolved last-message preview. The two click listeners are shared by all rows and find their
 * ChatGroup through the view tags set during binding.
 */
package com.obtazo.curry.chat;

import android.content.Context;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.RecyclerView;
import android.text.Spannable;
import android.text.SpannableString;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.obtazo.curry.CurryManagers;
import com.obtazo.curry.R;
import com.obtazo.curry.analytics.AnalyticsServices;
import com.obtazo.curry.analytics.IAnalyticsService;
import com.obtazo.curry.friend.model.Account;
import com.obtazo.curry.group.ChatGroupInfoActivity;
import com.obtazo.curry.group.model.ChatGroup;
import com.obtazo.curry.lifecycle.IManagedActivity;
import com.obtazo.curry.message.model.AddChatGroupMemberMessage;
import com.obtazo.curry.message.model.CreateChatGroupMessage;
import com.obtazo.curry.message.model.IDomainMessage;
import com.obtazo.curry.message.model.LeaveChatGroupMessage;
import com.obtazo.curry.message.model.OpenApiAppMessage;
import com.obtazo.curry.message.model.PaintMessage;
import com.obtazo.curry.message.model.PictureMessage;
import com.obtazo.curry.message.model.PubChannelMessage;
import com.obtazo.curry.message.model.StickerMessage;
import com.obtazo.curry.message.model.TextMessage;
import com.obtazo.curry.message.model.UnknownMessage;
import com.obtazo.curry.message.model.UpdateGroupIconMessage;
import com.obtazo.curry.message.model.UpdateGroupNameMessage;
import com.obtazo.curry.message.model.VideoMessage;
import com.obtazo.curry.message.model.YoutubeMessage;
import com.obtazo.curry.model.forum.AccountAliasDto;
import com.obtazo.curry.timeline.TimelineActivity;
import com.obtazo.curry.util.CurryUIs;
import com.obtazo.curry.widget.AsyncTextViewVm;
import com.obtazo.curry.widget.CountBubbleTextView;
import com.obtazo.future.Futures;
import com.obtazo.future.IFuture;
import com.obtazo.volley.toolbox.NetworkImageView;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.apache.commons.lang3.StringUtils;

public class ChatGroupListAdapter extends RecyclerView.Adapter<ChatGroupListAdapter.ViewHolder> {
	private String keyword;
	private Context context;
	/**
	 * Shared by every row; the clicked view's tag must already hold the row's ChatGroup, which
	 * onBindViewHolder sets before the row can be clicked.
	 */
	private View.OnClickListener onItemClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			ChatGroup chatGroup = (ChatGroup) v.getTag();
			context.startActivity(new ChattingActivity.CreateIntent(context, chatGroup.getTopic()));
		}
	};

	/**
	 * A one-to-one group opens the friend's timeline, while any other group opens the group info
	 * screen. The timeline path casts context to IManagedActivity, so the adapter must be built
	 * with such an activity for that path to work.
	 */
	private View.OnClickListener onIconClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			ChatGroup chatGroup = (ChatGroup) v.getTag();
			if (chatGroup.isOneToOne()) {
				// In a one-to-one group the first member is taken to be the friend.
				Account friend = chatGroup.getMembers().get(0);
				AnalyticsServices.getInstance().enterTimeline(IAnalyticsService.EnterTimelineFrom.chat_group_list);
				new TimelineActivity.Builder().build((IManagedActivity) context, friend.getId(), chatGroup.getForumBoardId());
			} else {
				context.startActivity(ChatGroupInfoActivity.createIntent(context, chatGroup.getTopic()));
			}
		}
	};

	/**
	 * chatGroups is the full set, and filteredChatGroups is what the rows display; the second is
	 * never edited directly, only rebuilt from the first.
	 */
	private final List<ChatGroup> chatGroups = new ArrayList<>();
	private final List<ChatGroup> filteredChatGroups = new ArrayList<>();

	public ChatGroupListAdapter(Context context) {
		this.context = context;
	}

	@Override
	public ChatGroupListAdapter.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
		// attachToRoot is false because the RecyclerView attaches the row itself.
		View rowLayout = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.item_curry_chat_group, viewGroup, false);
		ViewHolder viewHolder = new ViewHolder(rowLayout);
		// Listeners are attached once per holder instead of on each bind, because the data they
		// act on comes from tags refreshed on every bind.
		viewHolder.itemView.setOnClickListener(onItemClickListener);
		viewHolder.memberIcon.setOnClickListener(onIconClickListener);
		return viewHolder;
	}

	/**
	 * Resolves the preview text as a future. No message gives an empty string and a text message
	 * gives its content, both immediately. Every other type first looks up a nickname through the
	 * forum daemon, then formats a type-specific string resource. For example, a picture message
	 * from nickname "Ann" becomes last_picture_msg formatted with "Ann".
	 */
	private IFuture<String> getLastMsgText(ChatGroup chatGroup) {
		IDomainMessage msg = CurryManagers.chattingManager.getLastMessage(chatGroup.getTopic());
		if (msg == null) {
			return Futures.value("");
		} else if (msg instanceof TextMessage) {
			return Futures.value(((TextMessage) msg).getContent());
		} else if (msg instanceof AddChatGroupMemberMessage) {
			AddChatGroupMemberMessage addMsg = (AddChatGroupMemberMessage) msg;
			// For add-member messages the nickname looked up is the added friend's, not the
			// sender's.
			return CurryManagers.forumDaemon.getAccountAliasDto(addMsg.getFriendUid(), msg.getForumBoardId()).map(AccountAliasDto::getNickname).map((friendNick) -> context.getString(R.string.msg_add_chat_group_member, friendNick));
		} else {
			// The type checks run inside map, so they happen only after the sender's nickname has
			// resolved.
			return CurryManagers.forumDaemon.getAccountAliasDto(msg.getSenderId(), msg.getForumBoardId()).map(AccountAliasDto::getNickname).map((nickname) -> {
				if (msg instanceof PictureMessage) {
					return context.getString(R.string.last_picture_msg, nickname);
				} else if (msg instanceof VideoMessage) {
					return context.getString(R.string.last_video_msg, nickname);
				} else if (msg instanceof PaintMessage) {
					return context.getString(R.string.last_paint_msg, nickname);
				} else if (msg instanceof LeaveChatGroupMessage) {
					return context.getString(R.string.msg_leave_chat_group, nickname);
				} else if (msg instanceof UpdateGroupIconMessage) {
					return context.getString(R.string.msg_update_chat_group_icon, nickname);
				} else if (msg instanceof UpdateGroupNameMessage) {
					return context.getString(R.string.msg_update_chat_group_name, nickname, ((UpdateGroupNameMessage) msg).getName());
				} else if (msg instanceof CreateChatGroupMessage) {
					return context.getString(R.string.msg_create_chat_group, nickname);
				} else if (msg instanceof StickerMessage) {
					return context.getString(R.string.last_sticker_msg, nickname);
				} else if (msg instanceof YoutubeMessage) {
					return context.getString(R.string.last_youtube_msg, nickname);
				} else if (msg instanceof OpenApiAppMessage) {
					OpenApiAppMessage openApiAppMessage = (OpenApiAppMessage) msg;
					return openApiAppMessage.getLastMsgText(context, nickname);
				} else if (msg instanceof PubChannelMessage) {
					PubChannelMessage pubChannelMessage = (PubChannelMessage) msg;
					return pubChannelMessage.getLastMsgText(context, nickname);
				} else if (msg instanceof UnknownMessage) {
					return context.getString(R.string.msg_unknown, nickname);
				} else {
					return context.getString(R.string.msg_unknown, nickname);
				}
			});
		}
	}

	@Override
	public void onBindViewHolder(final ChatGroupListAdapter.ViewHolder viewHolder, int position) {
		final ChatGroup chatGroup = filteredChatGroups.get(position);
		// Emoji spans are sized to the preview view's current text size so they line up with the
		// text.
		IFuture<Spannable> future = getLastMsgText(chatGroup).map((lastMsg) -> {
			Spannable spannable = new SpannableString(lastMsg);
			EmojiUtil.setEmojiSpan(context, spannable, viewHolder.lastMsgTextView.getTextView().getTextSize());
			return spannable;
		});
		// The preview future is bound under the group's topic, and the row's other fields are
		// filled without waiting for it.
		viewHolder.lastMsgTextView.bindAsync(chatGroup.getTopic(), future, true);
		// keyword may be null when no filter is set.
		final Spannable groupTitle = CurryUIs.getHighlightedSpannable(chatGroup.getTitle(), keyword);
		viewHolder.topicTextView.setText(groupTitle);
		// The icon listener reads this tag, just as the row listener reads the one set further
		// down.
		viewHolder.memberIcon.setTag(chatGroup);
		// Measured against the current time at bind, so the label changes only when the row is
		// rebound.
		final CharSequence relativeLastUpdateTime = CurryUIs.formatShortDuration(System.currentTimeMillis(), chatGroup.getLastUpdateTime().getTime());
		viewHolder.lastUpdateTime.setText(relativeLastUpdateTime);
		final long unreadCount = chatGroup.getUnreadCount();
		viewHolder.itemChatGroupUnreadCount.setCount(unreadCount);
		CurryManagers.chatGroupDaemon.createUrl(chatGroup).render(viewHolder.memberIcon);
		viewHolder.itemView.setTag(chatGroup);
		final int materialBlackColor = ContextCompat.getColor(viewHolder.itemView.getContext(), R.color.item_recycler_gray_text_color);
		Context context = viewHolder.itemView.getContext();
		int black = ContextCompat.getColor(context, android.R.color.black);
		final int gray = materialBlackColor;
		// The title is black when there is any unread message and gray when the count is zero.
		int color = unreadCount != 0 ? black : gray;
		viewHolder.topicTextView.setTextColor(color);
	}

	@Override
	public int getItemCount() {
		return filteredChatGroups.size();
	}

	/**
	 * Replaces the full list. Elements are copied into the adapter's own list, so the caller's
	 * list object is not kept.
	 */
	public void refresh(List<ChatGroup> getChatGroups) {
		chatGroups.clear();
		chatGroups.addAll(getChatGroups);
		updateFilteredChatGroups();
		notifyDataSetChanged();
	}

	/**
	 * A null keyword keeps every group. Otherwise only titles containing the keyword, ignoring
	 * case, are kept. Sorting runs in both cases, so input order never matters.
	 */
	private void updateFilteredChatGroups() {
		filteredChatGroups.clear();
		if (keyword == null) {
			filteredChatGroups.addAll(chatGroups);
		} else {
			for (ChatGroup topic : chatGroups) {
				if (StringUtils.containsIgnoreCase(topic.getTitle(), keyword)) {
					filteredChatGroups.add(topic);
				}
			}
		}
		// The comparator compares rhs to lhs, which gives descending order: a group updated at
		// 11:00 comes before one updated at 10:00.
		Collections.sort(filteredChatGroups, (lhs, rhs) -> rhs.getLastUpdateTime().compareTo(lhs.getLastUpdateTime()));
	}

	/**
	 * Passing null clears the filter. An empty keyword also matches every title, because
	 * containsIgnoreCase treats it as contained.
	 */
	public void filterByTitle(String keyword) {
		this.keyword = keyword;
		updateFilteredChatGroups();
		notifyDataSetChanged();
	}

	public void update(List<ChatGroup> chatGroups) {
		// Removes entries equal to the incoming groups (by ChatGroup.equals) before adding them,
		// so an updated group appears only once. The insert position at the front is then
		// overridden by the sort.
		this.chatGroups.removeAll(chatGroups);
		this.chatGroups.addAll(0, chatGroups);
		updateFilteredChatGroups();
		notifyDataSetChanged();
	}

	/**
	 * Redraws every row, which re-renders each icon through createUrl.
	 */
	public void updateIcon(ChatGroup chatGroup) {
		notifyDataSetChanged();
	}

	/**
	 * Looks up each row's views once, when the holder is created.
	 */
	public static class ViewHolder extends RecyclerView.ViewHolder {
		final TextView topicTextView;
		final AsyncTextViewVm<String> lastMsgTextView;
		final NetworkImageView memberIcon;
		final CountBubbleTextView itemChatGroupUnreadCount;
		final TextView lastUpdateTime;

		public ViewHolder(View rowView) {
			super(rowView);
			topicTextView = (TextView) rowView.findViewById(R.id.itemTopicTitleTextView);
			// The preview TextView is wrapped so it can be filled from a future.
			lastMsgTextView = new AsyncTextViewVm<>((TextView) rowView.findViewById(R.id.itemTopicLastMsgTextView));
			memberIcon = (NetworkImageView) rowView.findViewById(R.id.itemFriendIconImageView);
			itemChatGroupUnreadCount = (CountBubbleTextView) rowView.findViewById(R.id.itemChatGroupUnreadCount);
			lastUpdateTime = (TextView) rowView.findViewById(R.id.itemChatGroupLastUpdateTime);
		}
	}
}
