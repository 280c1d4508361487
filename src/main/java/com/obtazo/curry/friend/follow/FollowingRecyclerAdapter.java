/*
 * Works as a paging adapter over plain AccountDto rows. Pages are appended with addAll, each row
 * is bound through MyFollowingViewHolder.bind(follow, true), and getLastFollowUid gives the uid of
 * the last loaded account as the cursor for the next page.
 */
package com.obtazo.curry.friend.follow;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.obtazo.curry.R;
import com.obtazo.curry.model.account.AccountDto;

import java.util.ArrayList;
import java.util.List;

public class FollowingRecyclerAdapter extends
        RecyclerView.Adapter<MyFollowingViewHolder> {

    private List<AccountDto> allFollows = new ArrayList<>();
    private View.OnClickListener onClickToTimelineListener;
    private View.OnClickListener onFollowBtnClickListener;

    public FollowingRecyclerAdapter(View.OnClickListener onGotoTimelineClick, View.OnClickListener onFollowBtnClickListener) {
        this.onClickToTimelineListener = onGotoTimelineClick;
        this.onFollowBtnClickListener = onFollowBtnClickListener;
    }

    @Override
    public MyFollowingViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View convertView = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.item_follows, parent, false);
        return new MyFollowingViewHolder(convertView, onFollowBtnClickListener);
    }

    @Override
    public int getItemCount() {
        return allFollows.size();
    }

    AccountDto getItem(int position) {
        return allFollows.get(position);
    }

    /**
     * Appends rather than replaces, so repeated pages accumulate; notifyDataSetChanged then
     * redraws the whole list.
     */
    public void addAll(List<AccountDto> follows) {
        allFollows.addAll(follows);
        notifyDataSetChanged();
    }

    @Override
    public void onBindViewHolder(MyFollowingViewHolder viewHolder, int position) {
        // The same listener instance is set on every row, so it has to identify the row from the
        // clicked view itself.
        viewHolder.itemView.setOnClickListener(onClickToTimelineListener);
        AccountDto follow = getItem(position);
        viewHolder.bind(follow, true);
    }

    public String getLastFollowUid() {
        // Returns null when nothing is loaded yet; otherwise the last element's uid, so the order
        // of addAll calls defines the cursor.
        return allFollows.isEmpty() ? null : allFollows.get(allFollows.size()-1).getUid();
    }

    public void reset() {
        allFollows.clear();
    }

}
