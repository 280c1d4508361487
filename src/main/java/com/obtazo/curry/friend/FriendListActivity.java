/*
 * Lists either the user's pending friend requests or, for accepted friends, a mixed list of group
 * chats and friends, chosen by a ListFriendState passed in the launching intent. The activity
 * hosts FriendListFragment, which reads the state in onCreate, builds the matching adapter in
 * onCreateView and then calls update() to load data asynchronously into that adapter. A search
 * action view filters the adapter as the text changes, and a broadcast receiver reloads the list
 * on every friend event. update() casts the adapter, so it must not run before onCreateView has
 * built one.
 */
package com.obtazo.curry.friend;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.view.MenuItemCompat;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SearchView;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;

import com.obtazo.curry.BaseFragment;
import com.obtazo.curry.CurryManagers;
import com.obtazo.curry.R;
import com.obtazo.curry.SingleFragmentActivity;
import com.obtazo.curry.analytics.AnalyticsServices;
import com.obtazo.curry.analytics.IAnalyticsService;
import com.obtazo.curry.chat.ChattingActivity;
import com.obtazo.curry.friend.model.Account;
import com.obtazo.curry.friend.model.FriendEvent;
import com.obtazo.curry.group.model.ChatGroup;
import com.obtazo.curry.group.model.ChatGroupAccount;
import com.obtazo.curry.timeline.TimelineActivity;
import com.obtazo.curry.util.CurryUIs;
import com.obtazo.future.Consumer;
import com.obtazo.future.Futures;
import com.obtazo.future.IFuture;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.apache.commons.lang3.StringUtils;

public class FriendListActivity extends SingleFragmentActivity {

    /**
     * Selects which list the fragment shows: PENDING loads pending friend requests into a
     * FriendRecyclerAdapter, and ACCEPTED loads group chats plus visible friends into a
     * ChatGroupRecyclerAdapter.
     */
    public enum ListFriendState {
        PENDING,
        ACCEPTED
    }

    /**
     * Intent that opens this activity with the chosen ListFriendState stored under FRIEND_STATE;
     * getListFriendState reads it back from any bundle holding that key and yields null when the
     * key is absent.
     */
    public static class CreateIntent extends Intent {
        public static ListFriendState getListFriendState(Bundle bundle) {
            return (ListFriendState) bundle.getSerializable(FRIEND_STATE);
        }

        public CreateIntent(Context context, ListFriendState listFriendState) {
            setClass(context, FriendListActivity.class);
            putExtra(FRIEND_STATE, listFriendState);
        }
    }

    @Override
    protected void onLoggedInCreate(Bundle savedInstanceState) {
        super.onLoggedInCreate(savedInstanceState);
    }

    @Override
    protected Class<? extends BaseFragment> getFragment() {
        return FriendListFragment.class;
    }

    @Override
    protected int getTitleResId() {
        return R.string.action_item_search;
    };

    @Override
    public boolean onOptionsItemSelected(MenuItem menuItem) {
        boolean result;
        switch (menuItem.getItemId()) {
            // The toolbar's up arrow simply finishes this activity; every other item goes to the
            // superclass.
            case android.R.id.home:
                this.finish();
                result = true;
                break;
            default:
                result = super.onOptionsItemSelected(menuItem);
                break;
        }
        return result;
    }

    @Override
    public boolean hasImageLoader() {
        return true;
    }

    public static class FriendListFragment extends BaseFragment implements SearchView.OnQueryTextListener {
        private ListFriendState listFriendState;
        private SearchView searchView;
        private RecyclerView.Adapter adapter;
        /**
         * Holds the list that the latest ACCEPTED refresh is filling; update() replaces it on each
         * call, and the completion callback compares against it by identity.
         */
        private List<ChatGroupAccount> chatGroupAccounts = new ArrayList<>();

        /**
         * A null bundle leaves listFriendState null, which every later check treats as not
         * ACCEPTED, so the fragment falls back to the pending-request list.
         */
        private void updateDefaultViewState(Bundle bundle) {
            if (bundle != null) {
                listFriendState = CreateIntent.getListFriendState(bundle);
            }
        }

        @Override
        public void onCreate(@Nullable Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            updateDefaultViewState(getArguments());
        }
        
        /**
         * In the ACCEPTED case two futures fill one shared list: multi-member chat groups and
         * visible friends are each wrapped as ChatGroupAccount, and the adapter is reset only
         * after the combined wait completes, so the order of groups and friends may depend on
         * which consumer runs first.
         */
        public void update() {
            if (listFriendState == ListFriendState.ACCEPTED) {
                // Each refresh fills its own list, so an overlapping refresh cannot append
                // duplicates of every group and friend.
                final List<ChatGroupAccount> accounts = new ArrayList<>();
                chatGroupAccounts = accounts;
                Futures.wait(
                        new IFuture[] {
                                CurryManagers.chatGroupManager.listMultiChatGroups().consume(new Consumer() {
                                    @Override
                                    public void accept(Object arg) throws Exception {
                                        for (ChatGroup chatGroup : (List<ChatGroup>) arg) {
                                            accounts.add(ChatGroupAccount.createInstance(chatGroup));
                                        }
                                    }
                                }),
                                CurryManagers.friendManager.listVisibleFriendsAsync().consume(new Consumer() {

                                    @Override
                                    public void accept(Object arg) throws Exception {
                                        for (Account account : (List<Account>) arg) {
                                            accounts.add(ChatGroupAccount.createInstance(account));
                                        }
                                    }
                                })
                        }).whenComplete(new Runnable() {

                            @Override
                            public void run() {
                                // Drops stale results: if update() ran again meanwhile,
                                // chatGroupAccounts points to a newer list, so this older one is
                                // not shown. For example, refresh A starts, refresh B starts, then
                                // A finishes; A's list is no longer current and is ignored.
                                if (chatGroupAccounts == accounts) {
                                    ((ChatGroupRecyclerAdapter) adapter).reset(accounts);
                                }
                            }
                        });

            } else {
                // Pending requests go through addToSession, and the resulting list replaces the
                // adapter contents as a whole through reset.
                IFuture<List<Account>> pendingFriendsFuture = addToSession(CurryManagers.friendManager.listPendingFriendsAsync());
                FriendRecyclerAdapter adapter2 = (FriendRecyclerAdapter) adapter;
                pendingFriendsFuture.consume(adapter2::reset);
            }
        }

        @Override
        public View onCreateView(LayoutInflater layoutInflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
            // The adapter type depends on listFriendState, so onCreate must already have read the
            // arguments; update() runs last because it casts the adapter built here.
            View view = layoutInflater.inflate(R.layout.fragment_friend_list, container, false);
            RecyclerView recyclerView = (RecyclerView) view.findViewById(R.id.friendRecyclerView);
            recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));

            if (listFriendState == ListFriendState.ACCEPTED) {
                adapter = new ChatGroupRecyclerAdapter(new View.OnClickListener() {

                    @Override
                    public void onClick(View view) {
                        ChatGroupAccount chatGroupOrPal = (ChatGroupAccount) view.getTag();
                        // One-to-one entries open that person's timeline by id. Group entries open
                        // the chat by topic, with NEW_TASK and CLEAR_TOP so that an existing chat
                        // screen is brought forward and the activities above it are cleared.
                        if (chatGroupOrPal.isOneToOne()) {
                            startActivity(TimelineActivity.createIntent(getActivity(), chatGroupOrPal.getId(), IAnalyticsService.InviteFriendFrom.my_pals));
                        } else {
                            Intent intent = new ChattingActivity.CreateIntent(getActivity(), chatGroupOrPal.getTopic());
                            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                            getActivity().startActivity(intent);
                        }
                    }
                });

            } else {
                adapter = new FriendRecyclerAdapter(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        Account friend = (Account) view.getTag();
                        // Records the timeline entry for analytics before opening the tapped
                        // friend's timeline.
                        AnalyticsServices.getInstance().enterTimeline(IAnalyticsService.EnterTimelineFrom.my_pals);
                        startActivity(TimelineActivity.createIntent(getActivity(), friend.getId(), IAnalyticsService.InviteFriendFrom.my_pals));
                    }
                });
            }

            recyclerView.setAdapter(adapter);
            setHasOptionsMenu(true);
            update();

            return view;
        }

        @Override
        public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
            super.onCreateOptionsMenu(menu, inflater);
            // Guards against adding a second search item when the menu already contains one.
            if (menu.findItem(R.id.searchItem) == null) {
                inflater.inflate(R.menu.fragment_friend_list, menu);
                initSearchItem(menu);
            }
        }

        private void initSearchItem(Menu menu) {
            MenuItem searchItem = menu.findItem(R.id.searchItem);
            if (searchItem != null) {
                searchView = (SearchView) MenuItemCompat.getActionView(searchItem);
                searchView.setOnQueryTextListener(this);

                CurryUIs.formatSearchView(searchView, listFriendState == ListFriendState.ACCEPTED ? R.string.search_pals_placeholder : R.string.username_or_nickname_hint);

                // clear the query and close when collapsed
                MenuItemCompat.setOnActionExpandListener(searchItem, new MenuItemCompat.OnActionExpandListener() {
                    @Override
                    public boolean onMenuItemActionCollapse(MenuItem item) {
                        searchView.setQuery("", false);
                        close();
                        return true;
                    }

                    @Override
                    public boolean onMenuItemActionExpand(MenuItem item) {
                        return true;
                    }
                });

                // expand
                MenuItemCompat.expandActionView(searchItem);
            }
        }

        @Override
        public boolean onQueryTextSubmit(String query) {
            // Returning false leaves submit handling to the SearchView; filtering happens on each
            // keystroke in onQueryTextChange instead.
            return false;
        }

        @Override
        public boolean onQueryTextChange(String newText) {
            // Routes the text to whichever adapter onCreateView built; returning true marks the
            // change as handled.
            if (adapter instanceof ChatGroupRecyclerAdapter) {
                ((ChatGroupRecyclerAdapter) adapter).filter(newText);
            } else {
                ((FriendRecyclerAdapter) adapter).filter(newText);
            }
            return true;
        }

        @Override
        protected BroadcastReceiver getBroadcastReceiver() {
            return receiver;
        }

        private BroadcastReceiver receiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {

                String action = intent.getAction();
                if (StringUtils.equals(action, "com.obtazo.curry.friend.model.FRIEND_EVENT")) {
                    FriendEvent event = (FriendEvent) intent.getSerializableExtra("com.obtazo.curry.KEY_EVENT_CODE");
                    // Every event value, listed or not, falls through to the same full reload.
                    switch (event) {
                        // DO REFRESH ALL
                        case ADD:
                        case DELETE:
                        case IMPORT:
                        case BLOCKED:
                        case UNBLOCKED:
                        default:
                            update();
                            break;

                    }
                }
            }
        };

        @Override
        protected List<String> getIntentFilterActions() {
            // Matches the action that the receiver checks, so the receiver gets friend events.
            return Arrays.asList("com.obtazo.curry.friend.model.FRIEND_EVENT");
        }

    }

    /**
     * Key shared by CreateIntent and getListFriendState; the fragment looks for it in its
     * arguments bundle.
     */
    public static final String FRIEND_STATE = "FRIEND_STATE";

}
