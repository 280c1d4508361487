/*
 * Binds a list of ChatGroupAccount items to RecyclerView rows, keeping the full list in
 * chatGroupAccounts and the rows actually shown in filteredChatGroupAccounts. reset replaces the
 * full list and reapplies the last filter key, while filter rebuilds the shown list by a
 * case-insensitive name match, sorts it and notifies the view. Rows are bound only from the
 * filtered list. Each row view carries its account as a tag for the single shared click listener.
 * The inner holder reads the adapter's filterKey when it renders a name.
 */
package com.obtazo.curry.friend;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.obtazo.curry.R;
import com.obtazo.curry.group.model.ChatGroupAccount;
import com.obtazo.curry.util.CurryUIs;
import com.obtazo.volley.toolbox.CircleNetworkImageView;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.apache.commons.lang3.StringUtils;

public class ChatGroupRecyclerAdapter extends RecyclerView.Adapter<ChatGroupRecyclerAdapter.ChatGroupRecyclerViewHolder> {
    private List<ChatGroupAccount> chatGroupAccounts = new ArrayList<>();
    private List<ChatGroupAccount> filteredChatGroupAccounts = new ArrayList<>();
    /**
     * Last key passed to filter. reset reuses it, and the holder renders row names with it.
     */
    private String filterKey;
    private View.OnClickListener onClickListener;

    public ChatGroupRecyclerAdapter(View.OnClickListener onClick) {
        this.onClickListener = onClick;
        // Starts blank, so the first reset shows every account.
        filterKey = "";
    }

    @Override
    public ChatGroupRecyclerViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_pp_friend, parent, false);
        // Every row shares this one listener, which can tell rows apart by the tag set in
        // onBindViewHolder.
        view.setOnClickListener(onClickListener);
        return new ChatGroupRecyclerViewHolder(view);
    }


    @Override
    public void onBindViewHolder(ChatGroupRecyclerViewHolder chatGroupRecyclerViewHolder, int i) {
        // The position indexes the filtered list, matching getItemCount.
        ChatGroupAccount chatGroupAccount = filteredChatGroupAccounts.get(i);
        chatGroupRecyclerViewHolder.itemView.setTag(chatGroupAccount);
        chatGroupRecyclerViewHolder.update(chatGroupAccount);
    }

    @Override
    public int getItemCount() {
        return filteredChatGroupAccounts.size();
    }

    private int compareToAlphabeticOrder(String lhs, String rhs) {
        int res = String.CASE_INSENSITIVE_ORDER.compare(lhs, rhs);
        if (res == 0) {
            // Tie-break for names equal when case is ignored: "ABC" vs "abc" gives 0
            // case-insensitively, then compareTo puts "ABC" first because 'A' (65) sorts before
            // 'a' (97).
            res = lhs.compareTo(rhs);
        }
        return res;
    }

    public void reset(List<ChatGroupAccount> chatGroupAccounts) {
        this.chatGroupAccounts.clear();
        this.chatGroupAccounts.addAll(chatGroupAccounts);
        filter(filterKey);
        filteredChatGroupsSort();
        notifyDataSetChanged();
    }

    private void filteredChatGroupsSort() {
        // Chat groups come before single accounts; within each kind, sort by name
        Collections.sort(filteredChatGroupAccounts, (lhs, rhs) -> {
            // True only when exactly one of the pair is an account, and then the non-account sorts
            // first; for example, a group as lhs and an account as rhs returns -1.
            if (rhs.isAccount() ^ lhs.isAccount()) {
                return rhs.isAccount() ? -1 : 1;
            } else {
                return compareToAlphabeticOrder(lhs.getName(), rhs.getName());
            }
        });
    }

    public void filter(String key) {
        filterKey = key;
        filteredChatGroupAccounts.clear();
        // A null, empty or whitespace-only key keeps every account.
        if (StringUtils.isBlank(key)) {
            filteredChatGroupAccounts.addAll(chatGroupAccounts);
        } else {
            for (ChatGroupAccount chatGroupAccount : chatGroupAccounts) {
                // Case-insensitive substring match, so the key "Cur" keeps the name "my curry".
                if (chatGroupAccount.getName().toLowerCase().contains(key.toLowerCase())) {
                    filteredChatGroupAccounts.add(chatGroupAccount);
                }
            }
        }
        filteredChatGroupsSort();
        notifyDataSetChanged();
    }

    public class ChatGroupRecyclerViewHolder extends RecyclerView.ViewHolder {
        TextView topicTextView;
        CircleNetworkImageView itemChatGroupIconImageView;

        public ChatGroupRecyclerViewHolder(View itemView) {
            super(itemView);
            topicTextView = (TextView) itemView.findViewById(R.id.itemFriendNameTextView);
            itemChatGroupIconImageView = (CircleNetworkImageView) itemView.findViewById(R.id.itemFriendIconImageView);
        }

        public void update(ChatGroupAccount chatGroupAccount) {
            topicTextView.setText(CurryUIs.getHighlightedSpannable(chatGroupAccount.getName(), filterKey));
            chatGroupAccount.getIconImageUrl().render(itemChatGroupIconImageView);
        }
    }
}
