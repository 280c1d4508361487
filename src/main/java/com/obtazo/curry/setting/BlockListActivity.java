/*
 * Lists the accounts that friendManager reports as blocked and lets the user unblock one from a
 * two-item dialog. On each resume the activity registers a broadcast receiver, builds a fresh
 * adapter from listBlockedFriends and wires up the row click. An unblock request goes through
 * friendDaemon, and when a FRIEND_EVENT broadcast carrying UNBLOCKED arrives, the receiver reloads
 * the adapter from friendManager. The nested adapter keeps the full list and a filtered copy, and
 * draws its rows through FriendItemViewHolder.
 */
package com.obtazo.curry.setting;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.text.Spannable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.Toast;

import com.obtazo.curry.BaseActivity;
import com.obtazo.curry.BaseActivityHelper;
import com.obtazo.curry.CurryManagers;
import com.obtazo.curry.R;
import com.obtazo.curry.friend.FriendItemViewHolder;
import com.obtazo.curry.friend.model.Account;
import com.obtazo.curry.friend.model.FriendEvent;
import com.obtazo.curry.util.CurryUIs;
import com.obtazo.curry.widget.CustomAlertDialogBuilder;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import org.apache.commons.lang3.StringUtils;

public class BlockListActivity extends BaseActivity {

    /**
     * Replaced on every resume, so the receiver always refreshes the adapter that is currently
     * attached to the list view.
     */
    private FriendListAdapter friendListAdapter;

    @Override
    protected int getTitleResId() {
        return R.string.block_list_title;
    }

    /**
     * Set by registReceivers and cleared by unregistReceivers, so unregisterReceiver is called
     * only for a registered receiver; Android throws IllegalArgumentException otherwise.
     */
    private boolean isReceiverRegistered;
    private final BroadcastReceiver receiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if ("com.obtazo.curry.friend.model.FRIEND_EVENT".equals(intent.getAction())) {
                FriendEvent eventCode = (FriendEvent) intent.getSerializableExtra("com.obtazo.curry.KEY_EVENT_CODE");
                // Only UNBLOCKED events reload the list, and they re-fetch the whole blocked list
                // rather than removing one row; other friend events are ignored.
                if (FriendEvent.UNBLOCKED == eventCode) {
                    friendListAdapter.reset(CurryManagers.friendManager.listBlockedFriends());
                }
            }
        }
    };

    @Override
    protected void onDestroy() {
        // Unregistered before super.onDestroy so the receiver does not outlive the activity.
        unregistReceivers();
        super.onDestroy();
    }

    @Override
    protected void onLoggedInCreate(Bundle savedInstanceState) {
        setContentView(R.layout.activity_block_list);
    }

    @Override
    protected void onLoggedInResume() {
        super.onLoggedInResume();
        this.registReceivers();
        ListView blockedMemberListView = (ListView) findViewById(R.id.blockedMemberListView);

        friendListAdapter = new FriendListAdapter(BlockListActivity.this, null);
        // reset copies the list in and reapplies the current filter, which is null for a new
        // adapter, so every blocked account is shown.
        friendListAdapter.reset(CurryManagers.friendManager.listBlockedFriends());
        blockedMemberListView.setAdapter(friendListAdapter);

        // Only index 0 acts, unblocking the account at the clicked row; index 1 and any other
        // index just close the dialog.
        blockedMemberListView.setOnItemClickListener((parent, view, position, id) -> {
            final Account account = (Account) parent.getItemAtPosition(position);
            String[] actions = new String[] {
                    String.format(getText(R.string.unblock_friend_title).toString(), account.getScreenName()),
                    String.format(getText(R.string.cancel).toString(), account.getScreenName()),
            };
            CustomAlertDialogBuilder.create(BlockListActivity.this)
                    .setItems(actions, (dialog1, which) -> {
                        switch (which) {
                            case 0:
                                unblockFriend(account);
                                break;
                            case 1:
                            default:
                                break;
                        }
                    })
                    .show();
        });

    }

    private void registReceivers() {
        isReceiverRegistered = true;
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("com.obtazo.curry.friend.model.FRIEND_EVENT");
        BaseActivityHelper.registerAppReceiver(this, receiver, intentFilter);
    }

    private void unblockFriend(Account account) {
        // The request is tied to the activity through addToSession. Success shows a toast with the
        // screen name, and any Exception shows a generic retry message. The list itself is
        // refreshed by the UNBLOCKED broadcast, not here.
        addToSession(CurryManagers.friendDaemon.unblockAccount(account))
                .consume(v -> {
                    Toast.makeText(BlockListActivity.this, String.format(getString(R.string.unblock_friend_success), account.getScreenName()), Toast.LENGTH_SHORT)
                            .show();
                })
                .consumeError(Exception.class, f -> {
                    int errorMessageId = R.string.error_please_try_later;
                    Toast.makeText(BlockListActivity.this, errorMessageId, Toast.LENGTH_SHORT)
                            .show();
                });
    }

    private void unregistReceivers() {
        if (isReceiverRegistered) {
            unregisterReceiver(receiver);
            isReceiverRegistered = false;
        }
    }

    /**
     * friendList is the source and filteredFriendList is what the ListView shows. getCount,
     * getItem and getView all read the filtered list, so positions refer to filtered rows.
     */
    static class FriendListAdapter extends BaseAdapter {

        private final View.OnClickListener onIconClickListener;
        protected final Context context;
        protected final List<Account> friendList;
        protected final List<Account> filteredFriendList;
        protected final LayoutInflater mInflater;
        /**
         * Lower-cased filter text, or null when there is no filter; it is also passed to
         * getHighlightedSpannable when names are drawn.
         */
        private String highlightKey;

        public FriendListAdapter(Context context, View.OnClickListener onFriendIconClickListener) {
            this.context = context;
            this.friendList = new ArrayList<>();
            this.mInflater = LayoutInflater.from(context);
            this.filteredFriendList = new ArrayList<>();
            this.onIconClickListener = onFriendIconClickListener;
        }

        private FriendItemViewHolder createFriendViewHolder(View v) {
            FriendItemViewHolder viewHolder = new FriendItemViewHolder(v);
            if (onIconClickListener != null) {
                viewHolder.setOnIconClickListener(onIconClickListener);
            }
            return viewHolder;
        }

        @Override
        public int getCount() {
            return filteredFriendList.size();
        }

        @Override
        public Account getItem(int position) {
            return filteredFriendList.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            FriendItemViewHolder viewHolder;
            // A view is inflated only when none is offered for reuse, and its holder is stored as
            // the tag so that recycled views reuse it.
            if (convertView == null) {
                convertView = mInflater.inflate(R.layout.item_friend, parent, false);
                viewHolder = createFriendViewHolder(convertView);
                convertView.setTag(viewHolder);
            } else {
                viewHolder = (FriendItemViewHolder) convertView.getTag();
            }
            Account friend = getItem(position);
            updateView(convertView, viewHolder, friend);
            return convertView;
        }

        public void reset(List<Account> list) {
            friendList.clear();
            friendList.addAll(list);
            this.updateFilterKey(highlightKey);
        }

        /**
         * Blank input such as null or "  " clears the filter and shows every account. Otherwise a
         * key like "Al" becomes "al" and keeps accounts whose contact nickname or name contains it
         * in any case, such as "Sally". The view is notified either way.
         */
        public void updateFilterKey(String key) {
            if (StringUtils.isBlank(key)) {
                highlightKey = null;
            } else {
                highlightKey = key.toLowerCase(Locale.getDefault());
            }
            filteredFriendList.clear();
            if (StringUtils.isBlank(highlightKey)) {
                filteredFriendList.addAll(friendList);
            } else {
                for (Account account : friendList) {
                    if (StringUtils.containsIgnoreCase(account.getNicknameFromContact(), highlightKey) ||
                            StringUtils.containsIgnoreCase(account.getName(), highlightKey)) {
                        filteredFriendList.add(account);
                    }
                }
            }
            this.notifyDataSetChanged();
        }

        protected void updateView(View convertView, FriendItemViewHolder viewHolder, Account friend) {
            viewHolder.setIconTag(friend);
            // Only NONE, WAIT_ACCEPT and WAIT_CONFIRM get a state label; every other state clears
            // it with null.
            switch (friend.getFriendState()) {
                case NONE:
                    viewHolder.setFriendState(context.getText(R.string.friendstate_none));
                    break;
                case WAIT_ACCEPT:
                    viewHolder.setFriendState(context.getText(R.string.friendstate_wait_accept));
                    break;
                case WAIT_CONFIRM:
                    viewHolder.setFriendState(context.getText(R.string.friendstate_wait_confirm));
                    break;
                default:
                    viewHolder.setFriendState(null);
            }
            viewHolder.setBackground(friend.getFriendState() == Account.FriendState.WAIT_CONFIRM ? R.drawable.bg_wait_confirm : R.drawable.bg_list_item);
            viewHolder.setIsNew(friend.isNewFriend());

            Spannable name = CurryUIs.getHighlightedSpannable(friend.getScreenName(), highlightKey);
            Spannable aliasName = null;
            // An alias is shown only when the contact nickname is non-blank and differs from the
            // screen name after trimming, so " Bob " beside "Bob" gives no alias.
            if (!StringUtils.isBlank(friend.getNicknameFromContact())) {
                String trimGivenName = StringUtils.trim(friend.getNicknameFromContact());
                String trimName = StringUtils.trim(friend.getScreenName());
                if (!StringUtils.equals(trimGivenName, trimName)) {
                    aliasName = CurryUIs.getHighlightedSpannable(friend.getNicknameFromContact(), highlightKey);
                }
            }
            viewHolder.setName(name, aliasName);

            // The icon is rendered from the URL that accountDaemon builds for this account, and it
            // can be clicked only when isFriend is true.
            CurryManagers.accountDaemon.createUrl(friend).render(viewHolder.icon);
            viewHolder.setIconClickable(friend.isFriend());
        }
    }
}
