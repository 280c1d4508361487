/*
 * Feeds a RecyclerView from an in-memory list of ForumBoard, using a full row for visible boards
 * and a separate hidden layout for the rest. addAll appends and announces only the inserted range,
 * reset replaces everything with a full refresh, and updateReported flags one board and redraws
 * its row. Row clicks are forwarded to the listener with the holder and bound position. Item ids
 * come from each board's hashCode with stable ids enabled.
 */
package com.obtazo.curry.forum;

import android.support.v7.widget.RecyclerView;
import android.text.Spannable;
import android.text.SpannableString;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.obtazo.curry.CurryManagers;
import com.obtazo.curry.R;
import com.obtazo.curry.chat.EmojiUtil;
import com.obtazo.curry.forum.model.board.ForumBoard;
import com.obtazo.volley.toolbox.NetworkImageView;

import java.util.ArrayList;
import java.util.List;

import org.apache.commons.lang3.StringUtils;

public class BoardListAdapter extends RecyclerView.Adapter<BoardListAdapter.BoardViewHolder> {
    /**
     * Values returned by getItemViewType and switched on in onCreateViewHolder.
     */
    static final int ITEM_VIEW_TYPE_NORMAL = 0;
    static final int ITEM_VIEW_TYPE_HIDDEN = 1;
    /**
     * getBoards returns this same list, so edits made through it do not raise adapter
     * notifications.
     */
    protected final List<ForumBoard> boards = new ArrayList<ForumBoard>();
    private final OnGuildClickListener onGuildClickListener;

    public BoardListAdapter(OnGuildClickListener onGuildClickListener) {
        this.onGuildClickListener = onGuildClickListener;
        // Stable ids let RecyclerView match rows across refreshes by getItemId instead of by
        // position.
        this.setHasStableIds(true);
    }

    public void addAll(List<ForumBoard> results) {
        // Read before appending so the insert range starts at the old end; e.g. 10 boards plus 5
        // results notifies positions 10 to 14.
        int positionStart = boards.size();
        boards.addAll(results);
        notifyItemRangeInserted(positionStart, results.size());
    }

    public List<ForumBoard> getBoards() {
        return boards;
    }

    public ForumBoard getItem(int position) {
        return boards.get(position);
    }

    @Override
    public int getItemCount() {
        return boards.size();
    }

    @Override
    public BoardViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        BoardViewHolder viewHolder;
        switch (viewType) {
            case ITEM_VIEW_TYPE_HIDDEN: {
                View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_board_hidden, parent, false);
                viewHolder = new HiddenBoardViewHolder(itemView);
                break;
            }
            case ITEM_VIEW_TYPE_NORMAL:
            // Any view type other than HIDDEN falls back to the normal board row.
            default: {
                View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_board_list, parent, false);
                viewHolder = new NormalBoardViewHolder(itemView);
                break;
            }
        }
        return viewHolder;
    }

    @Override
    public void onBindViewHolder(BoardViewHolder boardViewHolder, final int position) {
        final ForumBoard forumBoard = getItem(position);
        boardViewHolder.update(forumBoard, position);
        // The listener gets the position captured at bind time, together with the holder whose
        // board update has just set.
        boardViewHolder.itemView.setOnClickListener(v -> onGuildClickListener.onClick(boardViewHolder, position));

    }

    @Override
    public int getItemViewType(int position) {
        ForumBoard forumBoard = this.getItem(position);
        // Boards that are not visible get the hidden layout, whose holder only stores the board.
        return forumBoard.isVisible() ? ITEM_VIEW_TYPE_NORMAL : ITEM_VIEW_TYPE_HIDDEN;
    }

    public void reset(List<ForumBoard> results) {
        boards.clear();
        boards.addAll(results);
        // A full refresh is used because every position may have changed.
        notifyDataSetChanged();
    }

    /**
     * Stops at the first board whose id equals reportBoardId and refreshes only that row; with no
     * match nothing changes.
     */
    public void updateReported(String reportBoardId) {
        for (int i = 0; i < boards.size(); i++) {
            ForumBoard board = boards.get(i);
            if (board.getForumBoardDto().getId().equals(reportBoardId)) {
                board.setReported(true);
                notifyItemChanged(i);
                break;
            }
        }
    }

    public interface OnGuildClickListener {
        void onClick(BoardViewHolder boardViewHolder, int position);
    }

    @Override
    public long getItemId(int position) {
        // Ids equal the board's hashCode, so a row keeps its id only while that hash stays the
        // same, and boards with equal hashes share an id.
        return this.boards.get(position).hashCode();
    }

    public abstract static class BoardViewHolder extends RecyclerView.ViewHolder {
        protected ForumBoard board;

        public BoardViewHolder(View itemView) {
            super(itemView);
        }

        /**
         * Subclasses must call super so getBoard returns the board currently bound.
         */
        public void update(ForumBoard board, int position) {
            this.board = board;
        }

        public ForumBoard getBoard() {
            return board;
        }
    }

    public static class NormalBoardViewHolder extends BoardViewHolder {
        private final TextView memberCountTextView;
        private final TextView boardCreatorNameTextView;
        private NetworkImageView boardIcon;
        private TextView boardName;
        private final TextView boardDescription;

        public NormalBoardViewHolder(View view) {
            super(view);

            memberCountTextView = (TextView) view.findViewById(R.id.boardMemberCount);
            boardCreatorNameTextView = (TextView) view.findViewById(R.id.boardCreatorName);
            boardIcon = (NetworkImageView) view.findViewById(R.id.boardNetworkImageView);
            boardName = (TextView) view.findViewById(R.id.boardName);
            boardDescription = (TextView) view.findViewById(R.id.boardDescription);

            boardIcon.setDefaultImageResId(R.drawable.default_board_icon, ImageView.ScaleType.FIT_CENTER, CurryManagers.imageLoader);
        }

        @Override
        public void update(ForumBoard board, int position) {
            super.update(board, position);
            boardIcon.setImageUrl(board.getMediumIcon(), CurryManagers.imageLoader);
            String boardDesc = board.getForumBoardDto().getDescription();
            // Blank text hides the description with INVISIBLE rather than GONE, so the row keeps
            // its space.
            if (!StringUtils.isBlank(boardDesc)) {
                boardDescription.setVisibility(View.VISIBLE);
                Spannable spannable = new SpannableString(boardDesc);
                // Emoji spans are applied to the SpannableString before it is set, so the view
                // shows them.
                EmojiUtil.setEmojiSpan(this.itemView.getContext(), spannable);
                boardDescription.setText(spannable);
            } else {
                boardDescription.setVisibility(View.INVISIBLE);
            }
            boardName.setText(board.getForumBoardDto().getTitle());
            if (board.getForumBoardDto().isCertified()) {
                boardName.setCompoundDrawablesWithIntrinsicBounds(itemView.getContext().getResources().getDrawable(R.drawable.forum_board_icon_certified), null, null, null);
            } else {
                // Cleared explicitly because recycled holders may still carry the certified icon
                // from an earlier board.
                boardName.setCompoundDrawablesWithIntrinsicBounds(null, null, null, null);
            }
            // The creator name is followed by " / " because the member count appears next to it in
            // its own view.
            boardCreatorNameTextView.setText(String.format("%s / ", board.getForumBoardDto().getCreator().getNickname()));
            memberCountTextView.setText(String.valueOf(board.getForumBoardDto().getMemberCount()));
        }
    }

    /**
     * Relies on the base update, which only stores the board; no views are filled for hidden
     * boards.
     */
    static class HiddenBoardViewHolder extends BoardViewHolder {

        public HiddenBoardViewHolder(View itemView) {
            super(itemView);
        }

    }
}
