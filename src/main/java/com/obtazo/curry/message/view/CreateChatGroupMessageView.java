/*
 * Shows a notice that a chat group was created. The text is the sender's nickname, fetched
 * asynchronously and placed into a localized template, and a create-group icon sits to its left.
 */
package com.obtazo.curry.message.view;

import android.content.Context;

import com.obtazo.curry.CurryManagers;
import com.obtazo.curry.R;
import com.obtazo.curry.message.model.DomainMessage;
import com.obtazo.curry.model.forum.AccountAliasKey;
import com.obtazo.curry.util.CurryUIs;
import com.obtazo.curry.widget.AsyncTextViewVm;
import com.obtazo.future.IFuture;

@SuppressWarnings("rawtypes")
public class CreateChatGroupMessageView extends AbstractSystemMessageView {

    public CreateChatGroupMessageView(Context context) {
        super(context, R.layout.item_message_system);
    }

    @Override
    public void updateSystemText(AsyncTextViewVm<AccountAliasKey> systemMessageTextView, final DomainMessage message) {
        Context context = getContext();
        // The text future is started here and handed to bindAsync together with the sender's alias
        // key.
        systemMessageTextView.bindAsync(message.toSenderAliasKey(), composeText(message));
        // Sets the icon on every update, together with its padding below.
        systemMessageTextView.getTextView().setCompoundDrawablesWithIntrinsicBounds(R.drawable.icon_create_chat_group, 0, 0, 0);
        systemMessageTextView.getTextView().setCompoundDrawablePadding(CurryUIs.toPixel(context, 2));
    }

    /**
     * Looks up the alias by getSenderId() and the board id, maps it to the nickname, and formats
     * the template resource with it.
     */
    private IFuture<CharSequence> composeText(DomainMessage message) {
        return CurryManagers.forumDaemon.getAccountAliasDto(message.getSenderId(), message.getForumBoardId())
            .map(aliasDto -> aliasDto.getNickname())
            .map(nickname -> {
                String msg = context.getText(R.string.msg_create_chat_group).toString();
                return String.format(msg, nickname);
            });
    }

}
