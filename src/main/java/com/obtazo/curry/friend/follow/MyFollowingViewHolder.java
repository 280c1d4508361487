/*
 * Holds the views of one following row and fills them from an account: a small icon, the nickname,
 * and a follow button whose selected state and label show whether the account is followed. The
 * click listener is attached once in the constructor. Each bind then tags the row and the button
 * with the current data so the shared listener can tell which row was clicked.
 */
package com.obtazo.curry.friend.follow;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.obtazo.curry.CurryManagers;
import com.obtazo.curry.R;
import com.obtazo.curry.model.account.AccountDto;
import com.obtazo.curry.model.follow.FollowerInfoDto;
import com.obtazo.volley.toolbox.CircleNetworkImageView;

public class MyFollowingViewHolder extends RecyclerView.ViewHolder {
	
	private final TextView name;
	private final CircleNetworkImageView icon;
	private final Button followBtn;
	
	public MyFollowingViewHolder(View itemView, View.OnClickListener onFollowBtnClickListener) {
		super(itemView);
		name = (TextView) itemView.findViewById(R.id.itemFriendNameTextView);
		icon = (CircleNetworkImageView) itemView.findViewById(R.id.itemFriendIconImageView);
		followBtn = (Button) itemView.findViewById(R.id.followBtn);
		followBtn.setOnClickListener(onFollowBtnClickListener);
		followBtn.setVisibility(View.VISIBLE);
	}

	public void bind(AccountDto follow, boolean isMyFollowing) {
		itemView.setTag(follow);
		// The icon URL is resolved from the account thumbnail at its small size and loaded through
		// the shared image loader.
		String iconUrl = CurryManagers.accountDaemon.resolveIconUrl(follow.toAccountThumbnail()).resolveSmall();
		icon.setImageUrl(iconUrl, CurryManagers.imageLoader);
		name.setText(follow.getNickname());
		followBtn.setTag(follow);
		// When followed, the button is selected with the unfollow label; otherwise it is
		// unselected with the follow label.
		followBtn.setSelected(isMyFollowing);
		followBtn.setText(isMyFollowing? R.string.unfollow_btn : R.string.follow_btn);
	}

	/**
	 * Delegates to the account overload, then replaces the button's tag with the whole
	 * FollowerInfoDto. Listeners on this path therefore receive the dto rather than its
	 * AccountDto.
	 */
	public void bind(FollowerInfoDto dto) {
		bind(dto.getAccount(), dto.isFollowing());
		followBtn.setTag(dto);
	}
}
