/*
 * Holds a growing list of FollowerInfoDto rows for a RecyclerView, filled page by page through
 * addAll. Every row uses the item_follows layout and a MyFollowingViewHolder. The follow-button
 * listener is handed to each holder when it is created, while the row click listener is attached
 * on every bind. getLastFollowUid exposes the uid of the last loaded follower so the caller can
 * request the next page.
 */
package com.obtazo.curry.friend.follow;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.obtazo.curry.R;
import com.obtazo.curry.model.follow.FollowerInfoDto;

import java.util.ArrayList;
import java.util.List;

public class FollowerRecyclerAdapter extends
        RecyclerView.Adapter<MyFollowingViewHolder> {

    private List<FollowerInfoDto> allFollows = new ArrayList<>();
    private View.OnClickListener onClickToTimelineListener;
    private View.OnClickListener onFollowBtnClickListener;

    public FollowerRecyclerAdapter(View.OnClickListener onGotoTimelineClick, View.OnClickListener onFollowBtnClickListener) {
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

    FollowerInfoDto getItem(int position) {
        return allFollows.get(position);
    }

    public void addAll(List<FollowerInfoDto> follows) {
        allFollows.addAll(follows);
        notifyDataSetChanged();
    }

    @Override
    public void onBindViewHolder(MyFollowingViewHolder viewHolder, int position) {
        viewHolder.itemView.setOnClickListener(onClickToTimelineListener);
        FollowerInfoDto follow = getItem(position);
        viewHolder.bind(follow);
    }

    /**
     * Returns null when the list is empty, and MyFollowerListFragment passes that null as the
     * start of its first page.
     */
    public String getLastFollowUid() {
        return allFollows.isEmpty() ? null : allFollows.get(allFollows.size()-1).getAccount().getUid();
    }

    /**
     * Empties the backing list only; no change notification is sent here.
     */
    public void reset() {
        allFollows.clear();
    }
}
