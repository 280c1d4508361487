/*
 * Shows a notice that the sender left a chat group. Its text is the sender's nickname, fetched
 * asynchronously and formatted into a localized template. It uses the one-argument constructor, so
 * the body layout is item_message_system, and it sets no icon.
 */
package com.obtazo.curry.message.view;

import android.content.Context;

import com.obtazo.curry.CurryManagers;
import com.obtazo.curry.R;
import com.obtazo.curry.message.model.DomainMessage;
import com.obtazo.curry.model.forum.AccountAliasKey;
import com.obtazo.curry.widget.AsyncTextViewVm;
import com.obtazo.future.IFuture;

@SuppressWarnings("rawtypes")
public class LeaveChatGroupMessageView extends AbstractSystemMessageView {

    public LeaveChatGroupMessageView(Context context) {
        super(context);
    }

    @Override
    public void updateSystemText(AsyncTextViewVm<AccountAliasKey> systemMessageTextView, final DomainMessage message) {
        systemMessageTextView.bindAsync(message.toSenderAliasKey(), composeText(message));
    }

    /**
     * Same chain as the other notices: alias DTO for sender and board, then the nickname, then
     * String.format on the leave template.
     */
    private IFuture<CharSequence> composeText(DomainMessage message) {
        return CurryManagers.forumDaemon.getAccountAliasDto(message.getSenderId(), message.getForumBoardId())
            .map(aliasDto -> aliasDto.getNickname())
            .map(nickname -> {
                String msg = context.getText(R.string.msg_leave_chat_group).toString();
                return String.format(msg, nickname);
            });
    }

}
