/*
 * Each public overload ends in the private bindAsync, which asks the forum daemon for the alias,
 * maps it to its nickname and passes that future to the keyed bindAsync of AsyncTextViewVm. A
 * nickname arriving after the view was rebound to another key is therefore dropped.
 */
package com.obtazo.curry.widget;

import android.support.annotation.Nullable;
import android.widget.TextView;

import com.obtazo.curry.CurryManagers;
import com.obtazo.curry.model.forum.AccountAliasDto;
import com.obtazo.curry.model.forum.AccountAliasKey;
import com.obtazo.future.Consumer;

/**
 * Shows a user's nickname within one board, looked up by alias key.
 */
public class AccountAliasNicknameViewVm extends AsyncTextViewVm<AccountAliasKey> {

    public AccountAliasNicknameViewVm(TextView textView) {
        super(textView);
    }

    public void bindAsync(AccountAliasKey key) {
        bindAsync(key, false);
    }

    /**
     * With loaded set, the text shown stays until the new nickname replaces it, instead of being
     * cleared for a new key.
     */
    public void bindAsync(AccountAliasKey key, boolean loaded) {
        bindAsync(key, loaded, null);
    }

    /**
     * The listener gets the whole alias before it is reduced to the nickname.
     */
    public void bindAsync(AccountAliasKey key, Consumer<AccountAliasDto> successListener) {
        bindAsync(key, false, successListener);
    }

    private void bindAsync(AccountAliasKey key, boolean loaded, @Nullable Consumer<AccountAliasDto> successListener) {
        bindAsync(key, CurryManagers.forumDaemon.getAccountAliasDto(key)
                .map(alias -> {
                    // The listener runs even when the view has since been rebound, because the key
                    // check happens only later, when the text is consumed.
                    if (successListener != null) {
                        successListener.accept(alias);
                    }
                    return alias.getNickname();
                }), loaded);
    }
}
