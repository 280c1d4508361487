/*
 * A list-row binding that needs calls in order: inflate, set one value, then
 * executePendingBindings. The pending flag links the last two, so the views change at most once
 * for each set.
 */
package com.obtazo.curry.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.obtazo.curry.R;
import com.obtazo.curry.model.forum.AliasInBoardDto;

/**
 * Views of layout item_guild_setting with its variable aliasInBoardDto: the board title and my
 * nickname in that board. A set value is written to the views by executePendingBindings.
 */
public class ItemGuildSettingBinding {
    public final TextView boardTitleTextView;
    public final TextView aliasNicknameTextView;
    private final View root;
    private AliasInBoardDto aliasInBoardDto;
    private boolean pending;

    private ItemGuildSettingBinding(View root) {
        this.root = root;
        boardTitleTextView = (TextView) root.findViewById(R.id.boardTitleTextView);
        aliasNicknameTextView = (TextView) root.findViewById(R.id.aliasNicknameTextView);
    }

    public static ItemGuildSettingBinding inflate(LayoutInflater inflater, ViewGroup parent, boolean attachToParent) {
        return new ItemGuildSettingBinding(inflater.inflate(R.layout.item_guild_setting, parent, attachToParent));
    }

    public View getRoot() {
        return root;
    }

    /**
     * Only stores the value and marks it pending; both text views keep their old text until
     * executePendingBindings runs.
     */
    public void setAliasInBoardDto(AliasInBoardDto aliasInBoardDto) {
        this.aliasInBoardDto = aliasInBoardDto;
        pending = true;
    }

    /**
     * The flag is cleared before the views are written, so a second call without a new set returns
     * at once.
     */
    public void executePendingBindings() {
        if (!pending) {
            return;
        }
        pending = false;
        // A null value blanks both views; a non-null one must hold a board and an account alias,
        // since their getters are called without checks.
        boardTitleTextView.setText(aliasInBoardDto == null ? null : aliasInBoardDto.getForumBoard().getTitle());
        aliasNicknameTextView.setText(aliasInBoardDto == null ? null : aliasInBoardDto.getAccountAlias().getNickname());
    }
}
