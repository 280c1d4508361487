/*
 * Shows chat group members in a RecyclerView, with the group creator moved to the top and marked
 * by a visible label. The member list is sorted in place, both in the constructor and on reset.
 * Each row's holder keeps the key it was last bound to, so a tap reports that member to the
 * ChatGroupMemberOnClickListener given at construction.
 */
package com.obtazo.curry.friend;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.obtazo.curry.R;
import com.obtazo.curry.forum.view.AccountAliasImageVm;
import com.obtazo.curry.model.forum.AccountAliasKey;
import com.obtazo.curry.widget.AccountAliasNicknameViewVm;
import com.obtazo.volley.toolbox.NetworkImageView;

import java.util.Collections;
import java.util.List;

import org.apache.commons.lang3.ObjectUtils;

public class ChatGroupMemberRecyclerAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder>{
    /**
     * This is the caller's list itself, reordered by the constructor's sort; reset later clears
     * and refills it.
     */
    private final List<AccountAliasKey> memberKeys;
    private final String creatorId;
    private final ChatGroupMemberOnClickListener clickListener;

    public interface ChatGroupMemberOnClickListener {
        public void onClick(View v, AccountAliasKey key);
    }

    public ChatGroupMemberRecyclerAdapter(List<AccountAliasKey> memberKeys, String creatorId, ChatGroupMemberOnClickListener clickListener) {
        this.memberKeys = memberKeys;
        this.creatorId = creatorId;
        this.clickListener = clickListener;
        sortByCreatorId(memberKeys, creatorId);
    }

    /**
     * Collections.sort is stable, so a comparator that only moves the creator ahead leaves every
     * other member in its earlier relative order. For example, keys a, c, b with creator c become
     * c, a, b.
     */
    private void sortByCreatorId(List<AccountAliasKey> memberKeys, String creatorId) {
        Collections.sort(memberKeys, (lhs, rhs) -> {
            if (lhs.getUid().equals(creatorId)) {
                return -1;
            } else if (rhs.getUid().equals(creatorId)) {
                return 1;
            } else {
                return 0;
            }
        });
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        // Each holder gets the adapter's listener, so taps on any row go to the one callback
        // supplied at construction.
        return new ChatGroupMemberViewHolder(LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.item_chat_group_member, viewGroup, false), clickListener);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int position) {
        final ChatGroupMemberViewHolder holder = (ChatGroupMemberViewHolder) viewHolder;
        holder.onBind(memberKeys.get(position));
    }

    @Override
    public int getItemCount() {
        return memberKeys.size();
    }

    /**
     * Re-sorts after refilling so the creator stays first, then redraws the rows. Passing the list
     * this adapter already holds would clear it before copying.
     */
    public void reset(List<AccountAliasKey> memberKeys) {
        this.memberKeys.clear();
        this.memberKeys.addAll(memberKeys);
        sortByCreatorId(this.memberKeys, creatorId);
        notifyDataSetChanged();
    }

    class ChatGroupMemberViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

        private final AccountAliasNicknameViewVm name;
        private final AccountAliasImageVm icon;
        private final TextView creator;
        private final ChatGroupMemberOnClickListener chatGroupMemberOnClickListener;
        /**
         * Updated on each bind, so a click reports whichever member the recycled row currently
         * shows.
         */
        private AccountAliasKey key;

        public ChatGroupMemberViewHolder(View itemView, ChatGroupMemberOnClickListener chatGroupMemberOnClickListener) {
            super(itemView);
            this.chatGroupMemberOnClickListener = chatGroupMemberOnClickListener;

            this.name = new AccountAliasNicknameViewVm((TextView) itemView.findViewById(R.id.itemFriendNameTextView));
            this.icon = new AccountAliasImageVm((NetworkImageView) itemView.findViewById(R.id.itemFriendIconImageView));
            this.creator = (TextView) itemView.findViewById(R.id.itemCreatorTextView);
            itemView.setOnClickListener(this);
        }

        /**
         * The creator label is set on every bind because rows are recycled and may have shown the
         * creator before.
         */
        public void onBind(AccountAliasKey accountAliasKey) {
            key = accountAliasKey;
            creator.setVisibility(View.GONE);
            name.bindAsync(accountAliasKey);
            icon.bindAsync(accountAliasKey);
            if (ObjectUtils.equals(creatorId, accountAliasKey.getUid())) {
                creator.setVisibility(View.VISIBLE);
            } else {
                creator.setVisibility(View.GONE);
            }
        }

        @Override
        public void onClick(View v) {
            chatGroupMemberOnClickListener.onClick(v, key);
        }
    }
}
