/*
 * Builds the system line for a group rename. AbstractSystemMessageView hands its text wrapper and
 * the message to updateSystemText. That method binds a future which looks up the sender's nickname
 * on the message's forum board and formats it together with the new group name.
 */
package com.obtazo.curry.message.view;

import android.content.Context;

import com.obtazo.curry.CurryManagers;
import com.obtazo.curry.R;
import com.obtazo.curry.message.model.DomainMessage;
import com.obtazo.curry.message.model.UpdateGroupNameMessage;
import com.obtazo.curry.model.forum.AccountAliasKey;
import com.obtazo.curry.widget.AsyncTextViewVm;
import com.obtazo.future.IFuture;

public class UpdateGroupNameMessageView extends AbstractSystemMessageView {
	
	public UpdateGroupNameMessageView(Context context) {
		super(context);
	}

	@Override
	public void updateSystemText(AsyncTextViewVm<AccountAliasKey> systemMessageTextView, DomainMessage domainMessage) {
		systemMessageTextView.bindAsync(domainMessage.toSenderAliasKey(), composeText((UpdateGroupNameMessage)domainMessage));
	}
	
    private IFuture<CharSequence> composeText(UpdateGroupNameMessage message) {
    	return CurryManagers.forumDaemon.getAccountAliasDto(message.getSenderId(),message.getForumBoardId())
    		.map(accountAliasDto -> accountAliasDto.getNickname())
    		.map(name -> {
    			String template = context.getText(R.string.msg_update_chat_group_name).toString();
    			// String.format fills the template's specifiers in order, first with the nickname
    			// and then with the new group name.
    			return String.format(template, name, message.getName());
    		});
	}
	
}
