package com.obtazo.curry.widget;

import android.widget.TextView;

import com.obtazo.curry.CurryManagers;

/**
 * Shows the localized title of a board category, keyed by the category id.
 */
public class BoardCategoryTitleViewVm extends AsyncTextViewVm<String> {

    public BoardCategoryTitleViewVm(TextView textView) {
        super(textView);
    }

    public void bindAsync(String boardCategoryId) {
        bindAsync(boardCategoryId, CurryManagers.forumDaemon.findCategoryI18n(boardCategoryId)
                .map(categoryI18n -> categoryI18n.getTitle()));
    }
}
