/*
 * Single-fragment screen that shows EditBoardFragment with the edit-board title and an image
 * loader. The board being edited travels in its launching intent.
 */
package com.obtazo.curry.forum;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.obtazo.curry.BaseFragment;
import com.obtazo.curry.R;
import com.obtazo.curry.SingleFragmentActivity;
import com.obtazo.curry.model.forum.ForumBoardDto;

public class EditBoardActivity extends SingleFragmentActivity {
    @Override
    protected Class<? extends BaseFragment> getFragment() {
        return EditBoardFragment.class;
    }

    /**
     * The intent class itself is the builder; it puts the board under "EDIT_BOARD_DTO", and
     * getBoardDto reads it back with the same key.
     */
    public static class CreateIntent extends Intent {
        public CreateIntent(Context context, ForumBoardDto forumBoardDto) {
            setClass(context, EditBoardActivity.class);
            this.putExtra("EDIT_BOARD_DTO", forumBoardDto);
        }

        public static ForumBoardDto getBoardDto(Bundle bundle) {
            return (ForumBoardDto)bundle.getSerializable("EDIT_BOARD_DTO");
        }

    }

    @Override
    public boolean hasImageLoader() {
        return true;
    }

    @Override
    protected int getTitleResId() {
        return R.string.edit_forum_board_title;
    }
}
