/*
 * Shows a system line saying the sender changed the chat group icon, with the new icon under it.
 * initMessageBody inflates the layout and caches the text wrapper and image view.
 * updateMessageBody then binds the text asynchronously and sets the icon, so it depends on
 * initMessageBody having run first. The text comes from looking up the sender's alias on the
 * message's forum board and putting the nickname into a string resource.
 */
package com.obtazo.curry.message.view;

import android.content.Context;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.obtazo.curry.CurryManagers;
import com.obtazo.curry.R;
import com.obtazo.curry.message.model.DomainMessage;
import com.obtazo.curry.message.model.UpdateGroupIconMessage;
import com.obtazo.curry.model.forum.AccountAliasKey;
import com.obtazo.curry.widget.AsyncTextViewVm;
import com.obtazo.future.IFuture;
import com.obtazo.volley.toolbox.NetworkImageView;

public class UpdateGroupIconMessageView extends AbstractMessageView {

	private AsyncTextViewVm<AccountAliasKey> systemText;
	private NetworkImageView iconImageView;

	public UpdateGroupIconMessageView(Context context) {
		super(context);
	}

	@Override
	public void initMessageBody(ViewGroup messageBody) {
		LayoutInflater.from(getContext()).inflate(R.layout.item_message_update_chat_group_icon, messageBody);
		systemText = new AsyncTextViewVm<AccountAliasKey>((TextView) findViewById(R.id.systemMessageTextView));
		// Four sp smaller than the user's font preference; for example, a preference of 16 gives
		// 12 sp.
		systemText.setTextSize(TypedValue.COMPLEX_UNIT_SP, CurryManagers.pref.getFontSize() - 4);
		iconImageView = (NetworkImageView) findViewById(R.id.chatGroupIcon);
	}

	/**
	 * A null URL clears the image request and collapses the view, so a reused view does not keep
	 * showing an icon from an earlier message.
	 */
	public void showChatGroupIcon(UpdateGroupIconMessage message) {
		if (message.getIconUrl() != null) {
			iconImageView.setImageUrl(message.getIconUrl(), CurryManagers.imageLoader);
			iconImageView.setVisibility(View.VISIBLE);
		} else {
			iconImageView.setImageUrl(null, CurryManagers.imageLoader);
			iconImageView.setVisibility(View.GONE);
		}
	}

	@Override
	void updateMessageBody(DomainMessage domainMessage) {
		systemText.bindAsync(domainMessage.toSenderAliasKey(),composeText(domainMessage));
		// The cast means only UpdateGroupIconMessage instances may reach this view; any other
		// DomainMessage throws ClassCastException here.
		showChatGroupIcon((UpdateGroupIconMessage)domainMessage);
	}
	
	private IFuture<CharSequence> composeText(DomainMessage domainMessage) {
		// The two map steps run once the alias lookup completes: first they pull out the nickname,
		// then they format the display string from it.
		return CurryManagers.forumDaemon.getAccountAliasDto(domainMessage.getSenderId(),domainMessage.getForumBoardId())
	    		.map(accountAliasDto -> accountAliasDto.getNickname())
	    		.map(name -> context.getString(R.string.msg_update_chat_group_icon, name));
	}


	

}
