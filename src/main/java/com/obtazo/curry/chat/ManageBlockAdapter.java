/*
 * Backs the blocked-members list. It owns its own list of candidates and inflates
 * item_manage_block rows that all share one click listener. refresh replaces every row at once,
 * and remove drops a single candidate with an item-level notification.
 */
package com.obtazo.curry.chat;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.ViewGroup;

import com.obtazo.curry.R;
import com.obtazo.curry.forum.OnClickListener;
import com.obtazo.curry.model.group.ChatGroupCandidateDto;

import java.util.ArrayList;
import java.util.List;

class ManageBlockAdapter extends RecyclerView.Adapter<ManageBlockViewHolder> {
    private OnClickListener<ChatGroupCandidateDto> clickListener;
    private List<ChatGroupCandidateDto> chatGroupCandidateDtos = new ArrayList<>();

    public ManageBlockAdapter(OnClickListener<ChatGroupCandidateDto> clickListener) {
        this.clickListener = clickListener;
    }

    @Override
    public ManageBlockViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        return new ManageBlockViewHolder(inflater.inflate(R.layout.item_manage_block, parent, false), clickListener);
    }

    @Override
    public void onBindViewHolder(ManageBlockViewHolder holder, int position) {
        holder.bind(chatGroupCandidateDtos.get(position));
    }

    @Override
    public int getItemCount() {
        return chatGroupCandidateDtos.size();
    }

    public void refresh(List<ChatGroupCandidateDto> data) {
        // Clearing then copying keeps the adapter's list separate from the caller's, so later
        // changes to data do not alter the rows.
        chatGroupCandidateDtos.clear();
        chatGroupCandidateDtos.addAll(data);
        notifyDataSetChanged();
    }

    public void remove(ChatGroupCandidateDto dto) {
        // indexOf matches by equals; dto must be present, because an index of -1 would make remove
        // fail.
        int index = chatGroupCandidateDtos.indexOf(dto);
        chatGroupCandidateDtos.remove(index);
        // Notifying only this position lets RecyclerView animate the one removal instead of
        // rebinding every row.
        notifyItemRemoved(index);
    }
}
