/*
 * Renders one member row in a RecyclerView: nickname and small avatar, plus VIP and moderator
 * badges and karma when bound from a board member. Both click targets report whichever alias was
 * bound last, so bind must run before a click can reach a listener.
 */
package com.obtazo.curry.forum;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.obtazo.curry.R;
import com.obtazo.curry.model.forum.AccountAliasDto;
import com.obtazo.curry.model.forum.ForumBoardMemberDto;
import com.obtazo.curry.widget.CurryMemberView;

public class ModeratorViewHolder extends RecyclerView.ViewHolder {
    private final CurryMemberView memberView;
    private AccountAliasDto accountAliasDto;

    ModeratorViewHolder(ViewGroup parent, OnClickListener<AccountAliasDto> btnClickListener, OnClickListener<AccountAliasDto> onItemViewClickListener) {
        super(LayoutInflater.from(parent.getContext())
                .inflate(R.layout.item_moderator_member, parent, false));
        memberView = (CurryMemberView) itemView.findViewById(R.id.memberView);
        // The lambda reads the field when the click happens, not at construction, so a recycled
        // holder reports its current item rather than the first one bound.
        itemView.setOnClickListener(view -> onItemViewClickListener.onClick(accountAliasDto));
        itemView.findViewById(R.id.removeBtn).setOnClickListener(view -> btnClickListener.onClick(accountAliasDto));
    }

    public void bind(AccountAliasDto dto) {
        this.accountAliasDto = dto;
        memberView.setMemberName(dto.getNickname());
        memberView.setMemberIconUrl(dto.getThumbnailUrl().resolveSmall());
    }

    public void bind(ForumBoardMemberDto dto) {
        this.accountAliasDto = dto.getMember();
        memberView.setMemberName(dto.getMember().getNickname());
        memberView.setMemberIconUrl(dto.getMember().getThumbnailUrl().resolveSmall());
        // GONE, unlike INVISIBLE, frees the badge's layout space when the flag is false.
        memberView.setVipVisible(dto.getReward().isVip() ? View.VISIBLE : View.GONE);
        memberView.setModeratorVisible(dto.getReward().isModerator() ? View.VISIBLE : View.GONE);
        memberView.setKarma(String.valueOf(dto.getReward().getKarma()));
    }
}
