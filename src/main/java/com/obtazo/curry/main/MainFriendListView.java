/*
 * Shows the friend list screen: a RecyclerView whose adapter gets the visible friends and the
 * multi-member chat groups, both loaded asynchronously and handed over together once both loads
 * finish. A broadcast receiver, exposed to MainFragment along with its action list, reacts to
 * friend and chat group events. It either reloads everything through update(true) or repaints one
 * row's icon in place. The two lists are created in onCreateView and refilled in place on each
 * reload, and isReloading keeps reloads from overlapping.
 */
package com.obtazo.curry.main;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.obtazo.curry.CurryManagers;
import com.obtazo.curry.R;
import com.obtazo.curry.friend.model.Account;
import com.obtazo.curry.friend.model.FriendEvent;
import com.obtazo.curry.group.model.ChatGroup;
import com.obtazo.curry.group.model.ChatGroupEvent;
import com.obtazo.curry.setting.MainFriendListAdapter;
import com.obtazo.future.Futures;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.apache.commons.lang3.StringUtils;

public class MainFriendListView extends MainFragment {

    /**
     * Created in onCreateView; the receiver callbacks and reloads dereference it, so they rely on
     * the view having been created first.
     */
    private MainFriendListAdapter mainFriendListAdapter;
    /**
     * Owned by this fragment and passed to the adapter on every refresh; reloads clear and refill
     * these same instances rather than replacing them.
     */
    private List<Account> friendAccounts;
    private List<ChatGroup> groupChatGroup;
    /**
     * True from the start of a reload until its completion callback runs; a reload requested in
     * the meantime is dropped, not queued.
     */
    private boolean isReloading;

    private final BroadcastReceiver receiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (StringUtils.equals(intent.getAction(), "com.obtazo.curry.friend.model.FRIEND_EVENT")) {
                FriendEvent friendEvent = (FriendEvent) intent.getSerializableExtra("com.obtazo.curry.KEY_EVENT_CODE");

                // Icon and profile updates for one friend only repaint that friend's one-to-one
                // chat row; every other friend event reloads the whole list.
                switch (friendEvent) {
                    case ACCOUNT_ICON_UPDATE:
                    case UPDATE:
                        updateUserIcon(intent);
                    	break;
                    default:
                    	update(true);
                    	break;
                }

            } else if (ChatGroupEvent.canHandle(intent)) {
                ChatGroupEvent chatGroupEvent = (ChatGroupEvent) intent.getSerializableExtra("com.obtazo.curry.KEY_EVENT_CODE");
                // Membership-changing events reload the whole list. Every event then also reaches
                // the topic-based handling below, which applies only when the intent carries a
                // non-blank topic.
                switch (chatGroupEvent) {
                    case CREATE:
                    case DELETE:
                    case REMOVED_BY_OWNER:
                    	update(true);
                        break;
                }

                String topic = ChatGroupEvent.getTopic(intent);

                if (!StringUtils.isBlank(topic)) {
                    switch (chatGroupEvent) {
                        case UPDATE:
                        case NEW_MESSAGE:
                        case TITLE_CHANGE:
                        updateChatGroupByTopic(topic);
                        break;

                        case ICON_CHANGE:
                        // The group is looked up asynchronously by topic, and the adapter repaints
                        // its icon when the lookup's result is consumed.
                        addToSession(CurryManagers.chatGroupManager.findChatGroupByTopicAsync(ChatGroupEvent.getTopic(intent)))
                            .consume(mainFriendListAdapter::updateIcon);
                    }
                }
            }
        }

        // Finds the one-to-one chat group for the friend UID carried in the intent and repaints
        // its icon; a blank UID or no matching group leaves the list unchanged.
        private void updateUserIcon(Intent intent) {
            String uid = intent.getStringExtra("com.obtazo.curry.friend.model.KEY_FRIEND_UID");
            if (!StringUtils.isBlank(uid)) {
                ChatGroup cg = CurryManagers.chatGroupManager.findOneToOneByAccountId(uid);
                if (cg != null) {
                    mainFriendListAdapter.updateIcon(cg);
                }
            }
        }
    };

    @Override
    protected BroadcastReceiver getBroadcastReceiver() {
        return receiver;
    }

    /**
     * Returns the two broadcast actions that onReceive tells apart: friend events by exact action
     * string, group events through ChatGroupEvent.canHandle.
     */
    @Override
    protected List<String> getIntentFilterActions() {
        return Arrays.asList("com.obtazo.curry.group.model.CHAT_GROUP_EVENT",
                "com.obtazo.curry.friend.model.FRIEND_EVENT");
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        final View mainInviteView = inflater.inflate(R.layout.view_friend_list, container, false);
        RecyclerView recyclerView = mainInviteView.findViewById(R.id.listView);
        mainFriendListAdapter = new MainFriendListAdapter(getActivity());
        recyclerView.setAdapter(mainFriendListAdapter);
        recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));

        // The lists must exist before the first reload starts, because its callbacks fill them.
        friendAccounts = new ArrayList<>();
        groupChatGroup = new ArrayList<>();

        tryReloadChatGroups();
        return mainInviteView;
    }
    
    private void tryReloadChatGroups() {
    	if (!isReloading) {
            isReloading = true;
            
            // Futures.wait joins the two loads so the adapter receives both lists in a single
            // refresh.
            Futures.wait(
                CurryManagers.chatGroupManager.listMultiChatGroups()
                    .consume(chatGroups -> {
                        groupChatGroup.clear();
                        groupChatGroup.addAll(chatGroups);
                    }),
                    
                CurryManagers.friendManager.listVisibleFriendsAsync()
                    .consume(accounts -> {
                        friendAccounts.clear();
                        friendAccounts.addAll(accounts);
                    })
            ).whenComplete(() -> {
                mainFriendListAdapter.refresh(friendAccounts, groupChatGroup);
                isReloading = false;
            });
        }
    }

    private void updateChatGroupByTopic(String findTopic) {
    }

    /**
     * Every update request ends in a full reload, subject to the isReloading guard.
     */
    @Override
    protected void doUpdate() {
    	tryReloadChatGroups();
    }
}
