/*
 * Binds a member's karma to a TextView by looking up the forum board member for the key's board id
 * and uid. It hands the superclass that lookup mapped to the karma as a string. An optional
 * listener receives the member before that mapping, and the public overloads without a loaded
 * argument pass false.
 */
package com.obtazo.curry.widget;

import android.support.annotation.Nullable;
import android.widget.TextView;

import com.obtazo.curry.CurryManagers;
import com.obtazo.curry.model.forum.AccountAliasKey;
import com.obtazo.curry.model.forum.ForumBoardMemberDto;
import com.obtazo.future.Consumer;

public class KarmaValueViewVm extends AsyncTextViewVm<AccountAliasKey> {

    public KarmaValueViewVm(TextView textView) {
        super(textView);
    }

    public void bindAsync(AccountAliasKey data, boolean loaded) {
        bindAsync(data, loaded, null);
    }

    private void bindAsync(AccountAliasKey data, boolean loaded, @Nullable Consumer<ForumBoardMemberDto> successListener) {
        // data must be non-null, since its ids are read before any binding takes place.
        bindAsync(data, CurryManagers.forumDaemon.findForumBoardMember(data.getForumBoardId(), data.getUid())
                .map(input -> {
                    if (successListener != null) {
                        successListener.accept(input);
                    }
                    return input;
                })
                .map(input -> String.valueOf(input.getReward().getKarma())), loaded);
    }

    public void bindAsync(AccountAliasKey data) {
        bindAsync(data, false);
    }

    public void bindAsync(AccountAliasKey data, Consumer<ForumBoardMemberDto> successListener) {
        bindAsync(data, false, successListener);
    }
}
