/*
 * Holds the favorite forum boards shown in a RecyclerView and notifies the forum tab when their
 * unread state changes. update replaces the whole list. updateLocalLastUpdateTime stamps one
 * board, recomputes whether any board still has new content, broadcasts that flag and redraws only
 * that row.
 */
package com.obtazo.curry.main;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.obtazo.curry.CurryManagers;
import com.obtazo.curry.R;
import com.obtazo.curry.forum.OnClickListener;
import com.obtazo.curry.forum.model.board.ForumBoard;

import java.util.ArrayList;
import java.util.List;

public class MyFavoriteAdapter extends RecyclerView.Adapter<MyFavoriteViewHolder> {
    private List<ForumBoard> forumBoardList = new ArrayList<>();
    private OnClickListener<ForumBoard> onClickListener;

    public MyFavoriteAdapter(OnClickListener<ForumBoard> onClickListener) {
        this.onClickListener = onClickListener;
    }

    /**
     * Copies the entries into the adapter's own list, so later changes to the caller's list do not
     * reach the adapter until update is called again.
     */
    public void update(List<ForumBoard> forumBoardList) {
        this.forumBoardList.clear();
        this.forumBoardList.addAll(forumBoardList);
        notifyDataSetChanged();
    }

    @Override
    public MyFavoriteViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_my_favorite_slim, parent, false);
        return new MyFavoriteViewHolder(view,onClickListener);
    }

    @Override
    public void onBindViewHolder(MyFavoriteViewHolder holder, int position) {
        holder.bind(forumBoardList.get(position));
    }

    @Override
    public int getItemCount() {
        return forumBoardList.size();
    }

    public void updateLocalLastUpdateTime(String boardId, long localLastUpdateTime) {
        for (int i = 0; i < forumBoardList.size(); i++) {
            ForumBoard forumBoard = forumBoardList.get(i);
            String forumBoardId = forumBoard.getForumBoardDto().getId();
            // A null boardId throws here. With duplicate ids only the first match is stamped
            // because of the break. When nothing matches, no broadcast or redraw happens.
            if (boardId.equals(forumBoardId)) {
                forumBoard.setLocalLastUpdateTime(localLastUpdateTime);
                // Recomputed over every board after the stamp, so the broadcast reflects the whole
                // list, not just this board.
                boolean hasNewContent = hasNewContent();
                broadcastUnreadCountChange(hasNewContent);
                notifyItemChanged(i);
                break;
            }
        }
    }

    /**
     * Returns false for an empty list. Otherwise it stops at the first board reporting new
     * content.
     */
    private boolean hasNewContent() {
        boolean hasNewContent = false;
        for (ForumBoard forumBoard : forumBoardList) {
            hasNewContent = forumBoard.hasNewContent();
            if (hasNewContent) {
                break;
            }
        }
        return hasNewContent;
    }

    private void broadcastUnreadCountChange(boolean hasNewContent) {
        CurryManagers.broadcastManager.broadcastForumTabUnreadCountChange(hasNewContent);
    }
}
