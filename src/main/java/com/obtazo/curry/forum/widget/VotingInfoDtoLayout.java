/*
 * Shows a voting board's icon, title, description and category. The constructor inflates the
 * layout named by getLayoutResId into this view and looks up its child views. Subclasses can
 * override getLayoutResId, but their layout must contain the same ids. setInfo binds a
 * BoardVotingDto and keeps it for getBoardVotingDto.
 */
package com.obtazo.curry.forum.widget;

import android.content.Context;
import android.text.SpannableString;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.obtazo.curry.CurryManagers;
import com.obtazo.curry.R;
import com.obtazo.curry.chat.EmojiUtil;
import com.obtazo.curry.model.forum.vote.BoardVotingDto;
import com.obtazo.curry.widget.BoardCategoryTitleViewVm;
import com.obtazo.volley.toolbox.NetworkImageView;

import org.apache.commons.lang3.StringUtils;

public class VotingInfoDtoLayout extends RelativeLayout {

    protected TextView boardTitleTextView;
    protected NetworkImageView boardIconImageView;
    protected TextView boardDescriptionTextView;
    protected BoardCategoryTitleViewVm boardCategoryTextView;
    protected BoardVotingDto boardVotingDto;

    public VotingInfoDtoLayout(Context context) {
        this(context, null);
    }

    public VotingInfoDtoLayout(Context context, AttributeSet attrs) {
        super(context, attrs);

        // getLayoutResId runs inside the constructor, before any subclass field initializers, so
        // an override must not depend on instance fields.
        LayoutInflater.from(context).inflate(getLayoutResId(), this, true);
        boardTitleTextView = (TextView) findViewById(R.id.boardTitleTextView);
        boardIconImageView = (NetworkImageView) findViewById(R.id.boardIcon);
        boardTitleTextView = (TextView) findViewById(R.id.boardTitleTextView);
        boardDescriptionTextView = (TextView) findViewById(R.id.boarDescriptionTextView);
        boardCategoryTextView = new BoardCategoryTitleViewVm((TextView) findViewById(R.id.boardCategoryTextView));
    }

    /**
     * Hook for subclasses to supply a different layout with the same view ids.
     */
    protected int getLayoutResId() {
        return R.layout.view_voting_info_dto;
    }

    public void setInfo(BoardVotingDto boardVotingDto) {
        this.boardVotingDto = boardVotingDto;
        boardIconImageView.setImageUrl(boardVotingDto.getIcon(), CurryManagers.imageLoader);
        boardTitleTextView.setText(boardVotingDto.getTitle());
        // Only a non-blank description is shown; a blank one leaves the description view's
        // visibility and text as they were.
        if (!StringUtils.isBlank(boardVotingDto.getDescription())) {
            SpannableString text = new SpannableString(boardVotingDto.getDescription());
            boardDescriptionTextView.setVisibility(VISIBLE);
            // Emoji spans are applied to the SpannableString before it is set, so the view
            // receives the styled text.
            EmojiUtil.setEmojiSpan(getContext(), text);
            boardDescriptionTextView.setText(text);
        }
        boardCategoryTextView.bindAsync(boardVotingDto.resolveCategory());
        // The fallback category icon is set as the left compound drawable of the category text
        // view, right after the async bind is started.
        boardCategoryTextView.getTextView().setCompoundDrawablesWithIntrinsicBounds(R.drawable.forum_category_icon_fallback_small, 0, 0, 0);
    }

    /**
     * Returns the DTO from the last setInfo call, or null before the first call.
     */
    public BoardVotingDto getBoardVotingDto() {
        return this.boardVotingDto;
    }
}
