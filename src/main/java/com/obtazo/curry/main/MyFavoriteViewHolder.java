/*
 * Binds one favorite board row to its title and icon. The click listener is attached once in the
 * constructor and reads the forumBoard field when clicked. After a recycled row is rebound, a
 * click reports the board currently bound; before the first bind it passes null.
 */
package com.obtazo.curry.main;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.obtazo.curry.CurryManagers;
import com.obtazo.curry.R;
import com.obtazo.curry.forum.OnClickListener;
import com.obtazo.curry.forum.model.board.ForumBoard;
import com.obtazo.curry.model.forum.ForumBoardDto;
import com.obtazo.volley.toolbox.NetworkImageView;

class MyFavoriteViewHolder extends RecyclerView.ViewHolder {
    private final TextView boardName;
    private final NetworkImageView boardNetworkImageView;
    /**
     * Reassigned on every bind and read only by the click lambda.
     */
    private ForumBoard forumBoard;

    public MyFavoriteViewHolder(View itemView, OnClickListener<ForumBoard> onClickListener) {
        super(itemView);
        boardName = (TextView) itemView.findViewById(R.id.boardName);
        boardNetworkImageView = (NetworkImageView) itemView.findViewById(R.id.boardNetworkImageView);
        itemView.setOnClickListener(v -> onClickListener.onClick(forumBoard));
    }

    public void bind(final ForumBoard forumBoard) {
        this.forumBoard = forumBoard;
        ForumBoardDto forumBoardDto = forumBoard.getForumBoardDto();

        boardName.setText(forumBoardDto.getTitle());

        // The default icon is set again on each bind before the URL, so a recycled row does not
        // keep the previous board's setting.
        boardNetworkImageView.setDefaultImageResId(R.drawable.default_board_icon, ImageView.ScaleType.FIT_CENTER,CurryManagers.imageLoader);

        boardNetworkImageView.setImageUrl(forumBoardDto.getIconThumbnailUrl().resolveSmall(), CurryManagers.imageLoader);
    }
}
