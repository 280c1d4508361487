/*
 * Shows one member row with nickname and small thumbnail and, when a listener is given, reports
 * the most recently bound AccountAliasDto on click. The ForumBoardMemberDto overload binds that
 * DTO's member the same way and also sets the VIP and moderator badges and the karma text.
 */
package com.obtazo.curry.forum;

import android.support.annotation.Nullable;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.obtazo.curry.R;
import com.obtazo.curry.model.forum.AccountAliasDto;
import com.obtazo.curry.model.forum.ForumBoardMemberDto;
import com.obtazo.curry.widget.CurryMemberView;

public class AccountAliasViewHolder extends RecyclerView.ViewHolder {

  private final CurryMemberView memberView;
  private AccountAliasDto accountAliasDto;

  AccountAliasViewHolder(ViewGroup viewGroup, @Nullable final OnClickListener<AccountAliasDto> onClickListener) {
    super(LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.item_group_member, viewGroup, false));
    memberView = (CurryMemberView) itemView.findViewById(R.id.memberView);
    // With a null listener the row gets no click handler at all.
    if (onClickListener != null) {
      itemView.setOnClickListener(new View.OnClickListener() {
        @Override
        public void onClick(View view) {
          // Reads the field at click time, so a recycled holder reports the item it currently
          // shows.
          onClickListener.onClick(accountAliasDto);
        }
      });
    }
  }

  public void bind(AccountAliasDto accountAliasDto) {
    this.accountAliasDto = accountAliasDto;
    memberView.setMemberName(accountAliasDto.getNickname());
    memberView.setMemberIconUrl(accountAliasDto.getThumbnailUrl().resolveSmall());
  }

  public void bind(ForumBoardMemberDto forumBoardMemberDto) {
    this.accountAliasDto = forumBoardMemberDto.getMember();
    memberView.setMemberName(forumBoardMemberDto.getMember().getNickname());
    memberView.setMemberIconUrl(forumBoardMemberDto.getMember().getThumbnailUrl().resolveSmall());
    // Badges use GONE rather than INVISIBLE, so a member without them takes no space for them.
    memberView.setVipVisible(forumBoardMemberDto.getReward().isVip() ? View.VISIBLE : View.GONE);
    memberView.setModeratorVisible(forumBoardMemberDto.getReward().isModerator() ? View.VISIBLE : View.GONE);
    memberView.setKarma(String.valueOf(forumBoardMemberDto.getReward().getKarma()));
  }

}
