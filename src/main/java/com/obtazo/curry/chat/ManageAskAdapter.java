/*
 * Lists chat group candidates in a RecyclerView, binding each one into a ManageAskViewHolder. Each
 * holder is given the ignore, accept and pop-up callbacks when it is created, so click handling
 * lives in the holder and the callers. Batches are added with update, and single entries are taken
 * out with remove.
 */
package com.obtazo.curry.chat;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.obtazo.curry.R;
import com.obtazo.curry.forum.OnClickListener;
import com.obtazo.curry.forum.OnClickPairListener;
import com.obtazo.curry.model.group.ChatGroupCandidateDto;

import java.util.ArrayList;
import java.util.List;

class ManageAskAdapter extends RecyclerView.Adapter<ManageAskViewHolder> {


    private OnClickListener<ChatGroupCandidateDto> ignoreClickListener;
    private OnClickListener<ChatGroupCandidateDto> acceptClickListener;
    private OnClickPairListener<ChatGroupCandidateDto, View> popUpClickListener;
    private List<ChatGroupCandidateDto> chatGroupCandidateDtos = new ArrayList<>();

    public ManageAskAdapter(OnClickListener<ChatGroupCandidateDto> ignoreClickListener, OnClickListener<ChatGroupCandidateDto> acceptClickListener, OnClickPairListener<ChatGroupCandidateDto, View> popUpClickListener) {
        super();
        this.ignoreClickListener = ignoreClickListener;
        this.acceptClickListener = acceptClickListener;
        this.popUpClickListener = popUpClickListener;
    }

    @Override
    public ManageAskViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        View itemView = inflater.inflate(R.layout.item_manage_ask, parent, false);
        // Every holder gets the same three callbacks; a recycled holder is rebound to a new
        // candidate.
        return new ManageAskViewHolder(itemView, ignoreClickListener, acceptClickListener, popUpClickListener);
    }

    @Override
    public void onBindViewHolder(ManageAskViewHolder itemViewHolder, int position) {
        itemViewHolder.bind(chatGroupCandidateDtos.get(position));
    }

    @Override
    public int getItemCount() {
        return chatGroupCandidateDtos.size();
    }

    /**
     * Appends to the current entries rather than replacing them and does not check for duplicates,
     * then redraws every row.
     */
    public void update(List<ChatGroupCandidateDto> data) {
        chatGroupCandidateDtos.addAll(data);
        notifyDataSetChanged();
    }

    /**
     * A candidate that is no longer in the list is ignored.
     */
    public void remove(ChatGroupCandidateDto chatGroupCandidateDto) {
        // Finds the entry by equals. Only the first match is removed, and only its row is
        // notified, so the other rows are not rebound.
        int pos = chatGroupCandidateDtos.indexOf(chatGroupCandidateDto);
        if (pos < 0) {
            return;
        }
        chatGroupCandidateDtos.remove(pos);
        notifyItemRemoved(pos);
    }
}
