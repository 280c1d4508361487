/*
 * Shows the board members from the latest search in a RecyclerView. Each row is bound to an
 * AccountAliasViewHolder that receives the activity's click listener. The adapter keeps its own
 * list, and setForumBoardMemberDtos replaces that list in full.
 */
package com.obtazo.curry.forum;

import android.support.v7.widget.RecyclerView;
import android.view.ViewGroup;

import com.obtazo.curry.model.forum.AccountAliasDto;
import com.obtazo.curry.model.forum.ForumBoardMemberDto;

import java.util.ArrayList;
import java.util.List;

public class SearchBoardMemberAdapter extends RecyclerView.Adapter<AccountAliasViewHolder> {
    /**
     * The list starts empty, so getItemCount is zero until the first search result arrives.
     */
    private List<ForumBoardMemberDto> forumBoardMemberDtos = new ArrayList<>();
    private OnClickListener<AccountAliasDto> onClickListener;


    public SearchBoardMemberAdapter(OnClickListener<AccountAliasDto> onClickListener) {
        this.onClickListener = onClickListener;
    }

    @Override
    public AccountAliasViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new AccountAliasViewHolder(parent, onClickListener);
    }

    @Override
    public void onBindViewHolder(AccountAliasViewHolder holder, int position) {
        holder.bind(forumBoardMemberDtos.get(position));
    }

    @Override
    public int getItemCount() {
        return forumBoardMemberDtos.size();
    }

    /**
     * Copies the entries into the existing list instead of keeping the caller's list, then redraws
     * every row, since there is no per-item change notification.
     */
    public void setForumBoardMemberDtos(List<ForumBoardMemberDto> forumBoardMemberDtos) {
        this.forumBoardMemberDtos.clear();
        this.forumBoardMemberDtos.addAll(forumBoardMemberDtos);
        notifyDataSetChanged();
    }

}
