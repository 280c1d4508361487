/*
 * A VotingInfoDtoLayout variant that supplies its own layout resource and, after the parent has
 * filled in the voting info, sets a fixed fallback category icon on the board category text.
 */
package com.obtazo.curry.forum.widget;

import android.content.Context;
import android.util.AttributeSet;

import com.obtazo.curry.R;
import com.obtazo.curry.model.forum.vote.BoardVotingDto;

public class AboutVotingInfoDtoLayout extends VotingInfoDtoLayout {

    public AboutVotingInfoDtoLayout(Context context) {
        this(context, null);
    }

    public AboutVotingInfoDtoLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected int getLayoutResId() {
        return R.layout.view_about_voting_info_dto;
    }

    @Override
    public void setInfo(BoardVotingDto boardVotingDto) {
        super.setInfo(boardVotingDto);
        // Runs after super.setInfo, so this drawable is applied last. The icon goes on the left,
        // and the three zeros mean no top, right or bottom drawable.
        this.boardCategoryTextView.getTextView().setCompoundDrawablesWithIntrinsicBounds(R.drawable.forum_category_icon_fallback_small, 0, 0, 0);
    }

}
