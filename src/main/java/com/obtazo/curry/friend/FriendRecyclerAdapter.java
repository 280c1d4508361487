/*
 * Shows friend accounts in a RecyclerView that can be narrowed by a name search. reset stores
 * every account in allFriends and a copy in filteredFriends, and filter rebuilds filteredFriends
 * from allFriends on each call. Both then sort the filtered list and redraw. Binding reads only
 * filteredFriends, highlights the current filter key in the name, loads the icon URL through the
 * account daemon and image loader, and tags each row with its Account so the one shared click
 * listener can tell which friend was tapped.
 */
package com.obtazo.curry.friend;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.obtazo.curry.CurryManagers;
import com.obtazo.curry.R;
import com.obtazo.curry.friend.model.Account;
import com.obtazo.curry.util.CurryUIs;
import com.obtazo.volley.toolbox.CircleNetworkImageView;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.apache.commons.lang3.StringUtils;

public class FriendRecyclerAdapter extends RecyclerView.Adapter<FriendRecyclerAdapter.FriendViewHolder> {

    /**
     * allFriends holds every account from the last reset. filteredFriends is what the adapter
     * actually shows and indexes by position.
     */
    private List<Account> allFriends = new ArrayList<>();
    private List<Account> filteredFriends = new ArrayList<>();
    private View.OnClickListener onClickListener;
    /**
     * Kept only for highlighting in onBindViewHolder. reset does not change it, so rows keep the
     * last key's highlight after a reset.
     */
    private String filterKey;

    public FriendRecyclerAdapter(View.OnClickListener onClickListener) {
        this.onClickListener = onClickListener;
    }

    @Override
    public FriendViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_pp_friend_with_contact_name, parent, false);
        return new FriendViewHolder(convertView);
    }

    @Override
    public int getItemCount() {
        // Counts the filtered list so positions agree with getItem.
        return filteredFriends.size();
    }

    Account getItem(int position) {
        return filteredFriends.get(position);
    }

    /**
     * Copies the accounts into both lists rather than keeping the caller's list, so the caller can
     * reuse or change it afterwards.
     */
    public void reset(List<Account> accounts) {
        allFriends.clear();
        allFriends.addAll(accounts);

        filteredFriends.clear();
        filteredFriends.addAll(accounts);

        filteredFriendsSort();

        notifyDataSetChanged();
    }

    /**
     * A null, empty or whitespace key shows everything. Otherwise both the name and the key are
     * lower-cased with the default locale and matched as a substring, so "an" keeps "Dan" and
     * "ANNA". The list is rebuilt from allFriends every time, so making the key shorter brings
     * back rows that an earlier key removed.
     */
    public void filter(String key) {
        filterKey = key;
        filteredFriends.clear();
        if (StringUtils.isBlank(key)) {
            filteredFriends.addAll(allFriends);
        } else {
            for (Account f : allFriends) {
                if (f.getName().toLowerCase().contains(key.toLowerCase())) {
                    filteredFriends.add(f);
                }
            }
        }
        filteredFriendsSort();
        notifyDataSetChanged();
    }

    private void filteredFriendsSort() {
        // Orders by name ignoring case, then breaks ties case-sensitively, so "Bob" and "bob"
        // always come out as "Bob", "bob" because 'B' sorts before 'b'.
        Collections.sort(filteredFriends, (lhs, rhs) -> {
            int res = String.CASE_INSENSITIVE_ORDER.compare(lhs.getName(), rhs.getName());
            if (res == 0) {
                res = lhs.getName().compareTo(rhs.getName());
            }
            return res;
        });
    }

    @Override
    public void onBindViewHolder(FriendViewHolder viewHolder, int position) {
        Account friend = getItem(position);

        // The row view carries its Account in the tag, which is how the shared listener set below
        // finds the tapped friend.
        viewHolder.itemView.setTag(friend);

        viewHolder.name.setText(CurryUIs.getHighlightedSpannable(friend.getName(), filterKey));
        viewHolder.nicknameFromContact.setText(friend.getNicknameFromContact());

        String iconUrl = CurryManagers.accountDaemon.resolveIconUrl(friend.toAccountThumbnail()).getOriginal();
        viewHolder.icon.setImageUrl(iconUrl, CurryManagers.imageLoader);

        viewHolder.itemView.setOnClickListener(onClickListener);

        viewHolder.setFriendState(friend.getFriendState());
    }

    static class FriendViewHolder extends RecyclerView.ViewHolder {
        private final TextView name;
        private final TextView nicknameFromContact;
        private final CircleNetworkImageView icon;
        private final TextView friendState;

        public FriendViewHolder(View itemView) {
            super(itemView);

            name = (TextView) itemView.findViewById(R.id.itemFriendNameTextView);
            nicknameFromContact = (TextView) itemView.findViewById(R.id.nicknameFromContactTextView);
            icon = (CircleNetworkImageView) itemView.findViewById(R.id.itemFriendIconImageView);
            friendState = (TextView) itemView.findViewById(R.id.itemFriendStateTextView);
        }

        /**
         * Only NONE, WAIT_ACCEPT and WAIT_CONFIRM produce text. Any other state leaves t null,
         * which hides the view. Visibility is set on every bind because recycled rows may still
         * show a previous friend's state.
         */
        public void setFriendState(Account.FriendState state) {
            String t = null;
            switch (state) {
                case NONE:
                    t = itemView.getContext().getString(R.string.friendstate_none);
                    break;
                case WAIT_ACCEPT:
                    t = itemView.getContext().getString(R.string.friendstate_wait_accept);
                    break;
                case WAIT_CONFIRM:
                    t = itemView.getContext().getString(R.string.friendstate_wait_confirm);
                    break;
            }

            if (StringUtils.isBlank(t)) {
                friendState.setVisibility(View.GONE);
            } else {
                friendState.setVisibility(View.VISIBLE);
                friendState.setText(t);
            }
        }
    }
}
