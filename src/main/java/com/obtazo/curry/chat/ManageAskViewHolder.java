/*
 * Shows one join request as a row: the candidate's nickname, avatar, reason and how long ago they
 * asked. The row's three buttons are forwarded to listeners supplied by the adapter. Listeners are
 * attached once in the constructor but read the dto field when clicked, so a recycled row always
 * reports the candidate that bind stored most recently.
 */
package com.obtazo.curry.chat;

import android.support.v7.widget.RecyclerView;
import android.text.format.DateUtils;
import android.view.View;
import android.widget.TextView;

import com.obtazo.curry.R;
import com.obtazo.curry.forum.OnClickListener;
import com.obtazo.curry.forum.OnClickPairListener;
import com.obtazo.curry.forum.view.AccountAliasImageVm;
import com.obtazo.curry.model.group.ChatGroupCandidateDto;
import com.obtazo.curry.widget.AccountAliasNicknameViewVm;
import com.obtazo.volley.toolbox.CircleNetworkImageView;

import java.util.Date;

class ManageAskViewHolder extends RecyclerView.ViewHolder {
    private final AccountAliasNicknameViewVm name;
    private final AccountAliasImageVm icon;
    private final TextView description;
    private final TextView time;
    /**
     * Null until the first bind; a click that came before bind would pass null to the listener.
     */
    private ChatGroupCandidateDto dto;

    public ManageAskViewHolder(View itemView, OnClickListener<ChatGroupCandidateDto> ignoreClickListener, OnClickListener<ChatGroupCandidateDto> acceptClickListener, OnClickPairListener<ChatGroupCandidateDto, View> popUpMenuClickListener) {
        super(itemView);

        name = new AccountAliasNicknameViewVm((TextView) itemView.findViewById(R.id.askNickName));
        icon = new AccountAliasImageVm((CircleNetworkImageView) itemView.findViewById(R.id.icon));
        description = (TextView) itemView.findViewById(R.id.askDescription);
        time = (TextView) itemView.findViewById(R.id.askTime);

        View ignore = itemView.findViewById(R.id.ignore);
        View accept = itemView.findViewById(R.id.accept);
        View popUpMenu = itemView.findViewById(R.id.popUpMenu);
        // Each lambda reads the field at click time rather than capturing a value. This is why
        // rebinding the holder for another candidate needs no new listeners.
        ignore.setOnClickListener((v) -> ignoreClickListener.onClick(dto));
        accept.setOnClickListener((v) -> acceptClickListener.onClick(dto));
        popUpMenu.setOnClickListener((v) -> popUpMenuClickListener.onClick(dto, v));
    }

    public void bind(ChatGroupCandidateDto dto) {
        this.dto = dto;
        // Nickname and avatar load asynchronously from the alias key, so they may appear after the
        // text fields.
        name.bindAsync(dto.getAccountAliasKey());
        icon.bindAsync(dto.getAccountAliasKey());
        description.setText(dto.getReason());
        // Measures updateTime against the current clock with zero minimum resolution and
        // abbreviated units. A request updated five minutes ago, for example, shows as an
        // abbreviated "minutes ago" phrase, and the text is fixed until the row is bound again.
        CharSequence askTimeText = DateUtils.getRelativeTimeSpanString(dto.getUpdateTime(), new Date().getTime(), 0L, DateUtils.FORMAT_ABBREV_ALL);
        time.setText(askTimeText);
    }
}
