/*
 * Binds one blocked-candidate row to its nickname and avatar views. A row click reports the bound
 * candidate to the listener given at construction.
 */
package com.obtazo.curry.chat;

import android.support.v7.widget.RecyclerView;
import android.text.format.DateUtils;
import android.view.View;
import android.widget.TextView;

import com.obtazo.curry.R;
import com.obtazo.curry.forum.OnClickListener;
import com.obtazo.curry.forum.view.AccountAliasImageVm;
import com.obtazo.curry.model.group.ChatGroupCandidateDto;
import com.obtazo.curry.widget.AccountAliasNicknameViewVm;
import com.obtazo.volley.toolbox.CircleNetworkImageView;

import java.util.Date;

class ManageBlockViewHolder extends RecyclerView.ViewHolder {
	private final AccountAliasNicknameViewVm name;
	private final AccountAliasImageVm icon;
	private ChatGroupCandidateDto dto;

	public ManageBlockViewHolder(View itemView, OnClickListener<ChatGroupCandidateDto> clickListener) {
		super(itemView);
		this.name = new AccountAliasNicknameViewVm((TextView) itemView.findViewById(R.id.askNickName));
		this.icon = new AccountAliasImageVm((CircleNetworkImageView) itemView.findViewById(R.id.icon));
		// The lambda reads the dto field when the click happens, not when the listener is set. So
		// it reports whatever bind stored last, or null if the row was clicked before any bind.
		itemView.setOnClickListener((v) -> {
			clickListener.onClick(dto);
		});
	}

	public void bind(ChatGroupCandidateDto dto) {
		this.dto = dto;
		// The nickname and the icon both resolve from the same alias key through their async
		// binders.
		name.bindAsync(this.dto.getAccountAliasKey());
		icon.bindAsync(this.dto.getAccountAliasKey());
		DateUtils.getRelativeTimeSpanString(dto.getUpdateTime(), new Date().getTime(), 0, DateUtils.FORMAT_ABBREV_RELATIVE);
	}
}
