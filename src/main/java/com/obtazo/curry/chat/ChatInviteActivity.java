/*
 * Shows an invitation to a chat group that belongs to a forum board and lets the user ask to join
 * it. Callers build the launch intent with CreateIntent.of, which stores both DTOs as extras, and
 * onLoggedInCreate reads them back with the matching getters. The screen fills the icon, board
 * title, group name and member count directly from the DTOs, while the owner's nickname arrives
 * later from an asynchronous lookup. Pressing join runs a join check and hands its result state to
 * ChatGroupAction.
 */
package com.obtazo.curry.chat;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.obtazo.curry.BaseActivity;
import com.obtazo.curry.CurryManagers;
import com.obtazo.curry.R;
import com.obtazo.curry.group.ChatGroupAction;
import com.obtazo.curry.model.forum.AccountAliasDto;
import com.obtazo.curry.model.forum.ForumBoardDto;
import com.obtazo.curry.model.group.ChatGroupDto;
import com.obtazo.curry.model.group.JoinCheckDto;
import com.obtazo.curry.util.MoreFutures;
import com.obtazo.future.Consumer;
import com.obtazo.future.IFuture;
import com.obtazo.volley.toolbox.NetworkImageView;

public class ChatInviteActivity extends BaseActivity{
	private NetworkImageView icon;
	private TextView owner;
	private TextView groupName;
	private TextView chatName;
	private TextView memberCount;
	private Button joinChat;
	private ChatGroupDto chatGroupDto;
	private ForumBoardDto forumBoardDto;
	
	@Override
	protected void onLoggedInCreate(Bundle savedInstanceState) {
		setContentView(R.layout.activity_chat_invite);
		
		// The screen needs both extras set, because the code below reads fields from each DTO
		// directly.
		chatGroupDto = CreateIntent.getChatGroupDto(getIntent());
		forumBoardDto = CreateIntent.getForumBoardDto(getIntent());
		
		icon = (NetworkImageView) this.findViewById(R.id.chatGroupIcon);
		owner = (TextView) this.findViewById(R.id.owner);
		groupName = (TextView) this.findViewById(R.id.groupName);
		chatName = (TextView) this.findViewById(R.id.chatName);
		memberCount = (TextView) this.findViewById(R.id.memberCountTextView);
		joinChat = (Button) this.findViewById(R.id.joinChat);
		
		// The icon is loaded only when the group has a thumbnail URL.
		if(chatGroupDto.getThumbnailUrl() != null)
			icon.setImageUrl(chatGroupDto.getThumbnailUrl().getOriginal(), CurryManagers.imageLoader);
		
		// The owner's nickname is looked up by the owner's uid within this board, so it may appear
		// after the other fields are filled.
		CurryManagers.forumDaemon.getAccountAliasDto(chatGroupDto.getOwnerUid(), forumBoardDto.getId())
		.consume(new Consumer<AccountAliasDto>() {

			@Override
			public void accept(AccountAliasDto t) throws Exception {
				AccountAliasDto accountAliasDto = t;
				owner.setText(accountAliasDto.getNickname());
			}
		});
		
		groupName.setText(forumBoardDto.getTitle());
		chatName.setText(chatGroupDto.getName());
		// The member size is inserted into the game_member_count format string.
		memberCount.setText(getString(R.string.game_member_count, chatGroupDto.getMemberSize()));
		
		joinChat.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// The supplier returns the join-check future, and throttleOnce receives it under
				// the key "joinChat".
				throttleOnce("joinChat", new MoreFutures.Supplier<IFuture<?>>() {
					@Override
					public IFuture<?> supply() {
						// The check is registered through addToSession, and only its result
						// decides the next step.
						return ChatInviteActivity.this.addToSession(CurryManagers.chatGroupDaemon.checkJoin(chatGroupDto))
						.consume(new Consumer<JoinCheckDto>() {
							
							@Override
							public void accept(JoinCheckDto joinCheckDto)
									throws Exception {
								ChatGroupAction chatGroupAction = new ChatGroupAction(ChatInviteActivity.this);
								// ChatGroupAction turns the resolved state into the follow-up for
								// this board and group.
								chatGroupAction.resolveResultState(joinCheckDto.resolveResultState(), forumBoardDto, chatGroupDto);
								
							}
						});
					}
				});
			}
		});
	}

	@Override
	protected int getTitleResId() {
		return R.string.chat_group_invite_title;
	}

	
	/**
	 * Keeps the extra keys in one place so that of and the getters always use the same names.
	 */
	public static class CreateIntent {
		private static final String keyForumBoardDto = "forumBoardDto";
		private static final String keyChatGroupDto = "chatGroupDto";
		
		public static Intent of(Context context, ChatGroupDto chatGroupDto, ForumBoardDto forumBoardDto){
			Intent intent = new Intent(context, ChatInviteActivity.class);
			intent.putExtra(keyChatGroupDto, chatGroupDto);
			intent.putExtra(keyForumBoardDto, forumBoardDto);
			return intent;
		}
		
		public static ChatGroupDto getChatGroupDto(Intent intent){
			return (ChatGroupDto)intent.getSerializableExtra(keyChatGroupDto);
		}
		
		public static ForumBoardDto getForumBoardDto(Intent intent){
			return (ForumBoardDto)intent.getSerializableExtra(keyForumBoardDto);
		}
	}
}
