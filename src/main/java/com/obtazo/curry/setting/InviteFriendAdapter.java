/*
 * Supplies a RecyclerView with a list of invite options, each shown as one row with an icon, a
 * text and a click action. Every position maps to the single INVITES_METHODS type, with the
 * position used as the list index, so rows follow inviteDatas in order. Callers append options
 * through addAllInviteDatas, which refreshes the whole list.
 */
package com.obtazo.curry.setting;

import android.graphics.drawable.Drawable;
import android.support.v7.widget.RecyclerView;
import android.util.Pair;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.obtazo.curry.R;

import java.util.ArrayList;
import java.util.List;

public class InviteFriendAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * Only one type exists; its ordinal is the int view type, and onCreateViewHolder converts it
     * back with values()[viewType].
     */
    private enum ViewType {INVITES_METHODS}

    private List<InviteData> inviteDatas = new ArrayList<>();

    /**
     * Maps an adapter position to a view type and an index into inviteDatas; with one type the
     * index equals the position, so position 2 gives (INVITES_METHODS, 2).
     */
    private Pair<ViewType, Integer> getItemTypeAndIndex(int position) {
        return new Pair<>(ViewType.INVITES_METHODS, position);
    }

    @Override
    public int getItemViewType(int position) {
        return getItemTypeAndIndex(position).first.ordinal();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        switch (ViewType.values()[viewType]) {
            case INVITES_METHODS:
                View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.view_invite_friend_item, parent, false);
                return new InviteViewHolder(view);
            default:
                // Reached only if a type is added to the enum without a matching case here.
                throw new IllegalStateException();
        }
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        Pair<ViewType, Integer> typeAndIndex = getItemTypeAndIndex(position);
        // This switch has no default, so a type left out here binds nothing.
        switch (typeAndIndex.first) {
            case INVITES_METHODS:
                InviteViewHolder viewHolder = (InviteViewHolder) holder;
                viewHolder.bind(inviteDatas.get(typeAndIndex.second));
                break;
        }
    }

    @Override
    public int getItemCount() {
        return inviteDatas.size();
    }

    public void addAllInviteDatas(List<InviteData> datas) {
        // Appends rather than replaces, so calling this twice with the same list shows each option
        // twice; notifyDataSetChanged redraws all rows.
        inviteDatas.addAll(datas);
        notifyDataSetChanged();
    }

    static class InviteViewHolder extends RecyclerView.ViewHolder {
        TextView inviteFriendTextView;
        ImageView inviteFriendImageView;

        public InviteViewHolder(View itemView) {
            super(itemView);

            inviteFriendTextView = (TextView) itemView.findViewById(R.id.inviteFriendTextView);
            inviteFriendImageView = (ImageView) itemView.findViewById(R.id.inviteFriendImageView);
        }

        public void bind(InviteData data) {
            inviteFriendTextView.setText(data.inviteText);
            inviteFriendImageView.setImageDrawable(data.iconDrawable);
            // The listener goes on the whole row, not just the icon or text, and rebinding a
            // recycled row replaces its previous listener.
            itemView.setOnClickListener(data.listener);
        }
    }

    /**
     * Immutable holder for one option; its fields are package-private, so the view holder reads
     * them directly.
     */
    public static class InviteData {
        final Drawable iconDrawable;
        final String inviteText;
        final View.OnClickListener listener;

        public InviteData(Drawable iconDrawable, String inviteText, View.OnClickListener listener) {
            this.iconDrawable = iconDrawable;
            this.inviteText = inviteText;
            this.listener = listener;
        }
    }
}
