/*
 * Binds one forum board into a list row, showing its title, medium icon, optional description with
 * emoji spans and member count. Row taps are reported back together with the bound board. Views
 * are looked up once in the constructor. bind is then called for each board the row shows, and it
 * replaces the board that onClick passes to the listener.
 */
package com.obtazo.curry.forum;

import android.support.v7.widget.RecyclerView;
import android.text.SpannableString;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.obtazo.curry.CurryManagers;
import com.obtazo.curry.R;
import com.obtazo.curry.chat.EmojiUtil;
import com.obtazo.curry.forum.model.board.ForumBoard;
import com.obtazo.volley.toolbox.NetworkImageView;

import org.apache.commons.lang3.StringUtils;

public class GuildViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

	private final NetworkImageView guildIconImageView;
	private final TextView memberCountTextView, guildTitleTextView, guildDescTextView;
	private final OnClickListener<ForumBoard> onClickListener;

	/**
	 * The board last bound; null until the first bind, and it changes whenever the row is reused
	 * for another board.
	 */
	private ForumBoard board;

	public GuildViewHolder(View itemView, OnClickListener<ForumBoard> onClickListener) {
		super(itemView);
		this.memberCountTextView = (TextView) itemView.findViewById(R.id.guildMemberCountTextView);
		this.guildIconImageView = (NetworkImageView) itemView.findViewById(R.id.guildIconImageView);
		this.guildTitleTextView = (TextView) itemView.findViewById(R.id.guildTitleTextView);
		this.guildDescTextView = (TextView) itemView.findViewById(R.id.guildDescTextView);
		// The default icon resource is the same for every board, so it is set once here rather
		// than in bind.
		this.guildIconImageView.setDefaultImageResId(R.drawable.default_board_icon, ImageView.ScaleType.FIT_CENTER,
				CurryManagers.imageLoader);
		this.onClickListener = onClickListener;
		itemView.setOnClickListener(this);
	}

	public void bind(ForumBoard board) {
		this.board = board;
		guildTitleTextView.setText(board.getForumBoardDto().getTitle());
		guildIconImageView.setImageUrl(board.getMediumIcon(), CurryManagers.imageLoader);
		final String boardDesc = board.getForumBoardDto().getDescription();
		// Blank descriptions (null, empty or whitespace only) hide the view with INVISIBLE rather
		// than GONE, so the row keeps the space the description would take.
		if (!StringUtils.isBlank(boardDesc)) {
			guildDescTextView.setVisibility(View.VISIBLE);
			SpannableString spannableString = new SpannableString(boardDesc);
			// EmojiUtil adds its spans to a fresh copy of the description on each bind before it
			// is set on the view.
			EmojiUtil.setEmojiSpan(itemView.getContext(), spannableString);
			guildDescTextView.setText(spannableString);
		} else {
			guildDescTextView.setVisibility(View.INVISIBLE);
		}
		memberCountTextView.setText(itemView.getContext().getString(R.string.game_member_count,
				board.getForumBoardDto().getMemberCount()));
	}

	@Override
	public void onClick(View v) {
		onClickListener.onClick(board);
	}

}
