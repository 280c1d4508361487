/*
 * Binds a list of board chat groups to rows and turns row gestures into chat group actions. The
 * data lives in one list that addAll appends to and reset clears; the fragment uses its size as
 * the paging offset. A row click asks chatGroupDaemon.checkJoin about that group and passes the
 * result, the board and the group to ChatGroupAction. When the dismiss preference is on, a long
 * click opens a confirmation dialog; after dismissChatGroup completes, the listener is told to
 * refresh.
 */
package com.obtazo.curry.group;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.obtazo.curry.CurryManagers;
import com.obtazo.curry.R;
import com.obtazo.curry.model.forum.ForumBoardDto;
import com.obtazo.curry.model.group.BoardChatGroupDto;
import com.obtazo.curry.widget.CustomAlertDialogBuilder;
import com.obtazo.volley.toolbox.NetworkImageView;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

class GuildChatGroupRecyclerAdapter extends RecyclerView.Adapter<GuildChatGroupRecyclerAdapter.ViewHolder> {

    private ChatGroupAction chatGroupAction;
    private ForumBoardDto forumBoardDto;
    private ChatGroupListener listener;
    /**
     * Read once when the adapter is built, so a later change to the preference only affects a new
     * adapter.
     */
    private boolean dismissEnable = CurryManagers.pref.isDismissChatEnable();
    /**
     * Holds the groups in display order; a row's position is its index here.
     */
    private final List<BoardChatGroupDto> all = new ArrayList<>();

    public GuildChatGroupRecyclerAdapter(ChatGroupAction chatGroupAction, ForumBoardDto forumBoardDto, ChatGroupListener listener) {
        this.chatGroupAction = chatGroupAction;
        this.forumBoardDto = forumBoardDto;
        this.listener = listener;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_guild_chatgroup, parent, false);
        return new ViewHolder(convertView, dismissEnable);
    }

    @Override
    public int getItemCount() {
        return all.size();
    }

    BoardChatGroupDto getItem(int position) {
        return all.get(position);
    }

    public void addAll(List<BoardChatGroupDto> value) {
        all.addAll(value);
        // Redraws every row instead of notifying only the appended range.
        notifyDataSetChanged();
    }

    @Override
    public void onBindViewHolder(ViewHolder viewHolder, int position) {
        BoardChatGroupDto dto = getItem(position);
        viewHolder.bind(dto);
    }

    public void reset() {
        // Does not notify the view; callers must do so, as forceReload does right after this call.
        all.clear();
    }

    class ViewHolder extends RecyclerView.ViewHolder {
        /**
         * Replaced by each bind, and the click handlers read it when the gesture happens, so a
         * recycled holder acts on the group it shows now.
         */
        private BoardChatGroupDto dto;
        private final TextView name;
        private final TextView memberCount;
        private final TextView ownerNickname;
        private final NetworkImageView icon;
        private final ImageView privateIcon;
        private final TextView joinStatus;

        public ViewHolder(View itemView, boolean dismissEnable) {
            super(itemView);
            name = (TextView) itemView.findViewById(R.id.itemFriendNameTextView);
            memberCount = (TextView) itemView.findViewById(R.id.memberCountTextView);
            ownerNickname = (TextView) itemView.findViewById(R.id.ownerNicknameTextView);
            icon = (NetworkImageView) itemView.findViewById(R.id.itemFriendIconImageView);
            privateIcon = (ImageView) itemView.findViewById(R.id.privateIcon);
            joinStatus = (TextView) itemView.findViewById(R.id.joinStatus);
            itemView.setOnClickListener(v -> checkJoin(dto));
            if (dismissEnable){
                itemView.setOnLongClickListener(v -> {
                    // A negative position means the holder is not bound to an adapter position,
                    // for example while it is being removed; then no dialog opens, but the long
                    // press is still consumed.
                    if (this.getAdapterPosition() >= 0) {
                        CustomAlertDialogBuilder.create(v.getContext())
                                .setTitle("刪除聊天室")
                                .setMessage("確定要刪除這個聊天室嗎？")
                                .setPositiveButton("刪除", (di, i) -> CurryManagers.chatGroupDaemon.dismissChatGroup(dto.getTopic())
                                        .consume(o -> {
                                            listener.refresh();
                                            di.dismiss();
                                        }))
                                .setNegativeButton("取消", (dialog, which) -> dialog.dismiss())
                                .create().show();
                    }
                    // Returning true consumes the long press, so the ordinary click handler does
                    // not also run.
                    return true;
                });
            }
        }

        public void bind(BoardChatGroupDto dto) {
            this.dto = dto;
            // The tag lets code holding only the row view find its group.
            itemView.setTag(dto);
            // Uses the small variant of the thumbnail for the row icon.
            String iconUrl = dto.getThumbnailUrl().resolveSmall();
            icon.setImageUrl(iconUrl, CurryManagers.imageLoader);
            name.setText(dto.getName());
            // shown as "(members/maximum members)"
            memberCount.setText(String.format(Locale.ENGLISH, "(%d/%d)", dto.getMemberCount(), 200));
            // The leading separator divides the owner's nickname from the text shown before it.
            ownerNickname.setText(String.format(" / %s",dto.getOwner().getNickname()));
            // Groups that require consent show the private marker; others hide it and take no
            // space.
            privateIcon.setVisibility(dto.isRequireConsent() ? View.VISIBLE : View.GONE);
            // The join status shows only for groups the user has joined.
            joinStatus.setVisibility(!dto.isJoined() ? View.GONE : View.VISIBLE);
        }

        private void checkJoin(BoardChatGroupDto dto) {
            CurryManagers.chatGroupDaemon.checkJoin(dto).consume(result -> {
                // The board is passed along with the group so the action knows which board the
                // group belongs to.
                chatGroupAction.resolveResultState(result.resolveResultState(), forumBoardDto, dto);
            });
        }

    }


    /**
     * Implemented by the fragment, whose refresh clears and reloads the list after a group is
     * deleted.
     */
    public interface ChatGroupListener {
        void refresh();
    }
}
