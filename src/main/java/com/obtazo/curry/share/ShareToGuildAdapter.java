/*
 * Shows a list of forum boards in a RecyclerView, one row per board. The constructor copies the
 * given boards into its own list. Each bind looks up the board at the row's position. The click
 * listener passed in is handed to every view holder created.
 */
package com.obtazo.curry.share;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.obtazo.curry.R;
import com.obtazo.curry.forum.GuildViewHolder;
import com.obtazo.curry.forum.OnClickListener;
import com.obtazo.curry.forum.model.board.ForumBoard;

import java.util.ArrayList;
import java.util.List;

public class ShareToGuildAdapter extends RecyclerView.Adapter<GuildViewHolder> {

    /**
     * Filled once by the constructor, so later changes to the caller's list do not show here.
     */
    final List<ForumBoard> forumBoards = new ArrayList<>();
    private final OnClickListener<ForumBoard> onClickListener;

    public ShareToGuildAdapter(List<ForumBoard> forumBoards, OnClickListener<ForumBoard> onClickListener) {
        this.onClickListener = onClickListener;
        this.forumBoards.addAll(forumBoards);
    }

    @Override
    public GuildViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Passing false leaves attaching the row to RecyclerView, which adds it itself.
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_my_guild_child, parent, false);
        return new GuildViewHolder(view, onClickListener);
    }

    @Override
    public void onBindViewHolder(GuildViewHolder holder, int position) {
        ForumBoard forumBoard = forumBoards.get(position);
        holder.bind(forumBoard);
    }

    @Override
    public int getItemCount() {
        return forumBoards.size();
    }
}
