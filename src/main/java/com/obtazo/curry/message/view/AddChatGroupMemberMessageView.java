/*
 * Shows a notice that a member was added to a chat group. The text is built asynchronously from
 * the added friend's nickname, and a join icon is placed to its left.
 */
package com.obtazo.curry.message.view;

import android.content.Context;

import com.obtazo.curry.CurryManagers;
import com.obtazo.curry.R;
import com.obtazo.curry.message.model.AddChatGroupMemberMessage;
import com.obtazo.curry.message.model.DomainMessage;
import com.obtazo.curry.model.forum.AccountAliasKey;
import com.obtazo.curry.util.CurryUIs;
import com.obtazo.curry.widget.AsyncTextViewVm;
import com.obtazo.future.IFuture;

@SuppressWarnings("rawtypes")
public class AddChatGroupMemberMessageView extends AbstractSystemMessageView {

    public AddChatGroupMemberMessageView(Context context) {
        super(context, R.layout.item_message_system);
    }

    @Override
    public void updateSystemText(AsyncTextViewVm<AccountAliasKey> systemMessageTextView, DomainMessage message) {
        // The cast requires an AddChatGroupMemberMessage; any other message type throws
        // ClassCastException here.
        AddChatGroupMemberMessage addChatGroupMemberMessage = (AddChatGroupMemberMessage) message;
        Context context = getContext();
        // The key passed is the sender's alias key, while the nickname in the text is looked up
        // for getFriendUid().
        systemMessageTextView.bindAsync(message.toSenderAliasKey(), composeText(addChatGroupMemberMessage));
        // Only a left drawable is set; the zeros leave the other three sides empty.
        systemMessageTextView.getTextView().setCompoundDrawablesWithIntrinsicBounds(R.drawable.icon_join_chat_room_user, 0, 0, 0);
        systemMessageTextView.getTextView().setCompoundDrawablePadding(CurryUIs.toPixel(context, 2));
    }

    /**
     * Chains the future: account alias DTO for the friend and board, then its nickname, then the
     * localized template with the nickname substituted for its format placeholder.
     */
    private IFuture<CharSequence> composeText(AddChatGroupMemberMessage message) {
        return CurryManagers.forumDaemon.getAccountAliasDto(message.getFriendUid(), message.getForumBoardId())
            .map(aliasDto -> aliasDto.getNickname())
            .map(nickname -> {
                // context here is the field inherited from AbstractMessageView, not the local
                // variable in updateSystemText.
                String msg = context.getText(R.string.msg_add_chat_group_member).toString();
                return String.format(msg, nickname);
            });
    }

}
