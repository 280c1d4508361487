/*
 * Lists the members of one chat group and lets the user open their own entry or block another
 * member. onCreate looks the group up by the topic in the fragment arguments, and onCreateView
 * builds the adapter from that group, so the lookup has to run first. Tapping a row goes through
 * onClick. For the user's own key it opens the timeline and redraws that row if the timeline
 * reports a change. For any other key it shows a block dialog and removes the row once the block
 * succeeds. The broadcast receiver reloads the whole list from the manager when a refresh event
 * arrives.
 */
package com.obtazo.curry.chat;

import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import com.obtazo.curry.BaseFragment;
import com.obtazo.curry.CurryManagers;
import com.obtazo.curry.R;
import com.obtazo.curry.analytics.IAnalyticsService;
import com.obtazo.curry.forum.OnClickListener;
import com.obtazo.curry.group.model.ChatGroup;
import com.obtazo.curry.lifecycle.IManagedActivity;
import com.obtazo.curry.model.forum.AccountAliasKey;
import com.obtazo.curry.timeline.TimelineActivity;
import com.obtazo.curry.widget.CustomAlertDialogBuilder;

import java.util.Collections;
import java.util.List;

public class ManageMembersFragment extends BaseFragment implements OnClickListener<AccountAliasKey> {

    private RecyclerView recyclerView;
    private ManageMembersAdapter adapter;

    /**
     * The group found by topic; refreshMemberList replaces it only when the manager returns a
     * newer non-null group.
     */
    private ChatGroup chatGroup;

    /**
     * The base class gets this receiver through getBroadcastReceiver. Only the one action from
     * getIntentFilterActions reaches it, and match then narrows that to the agree-list-refresh
     * event.
     */
    private final BroadcastReceiver receiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (ManageChatEvent.match(intent, ManageChatEvent.AGREE_LIST_REFRESH)) {
                refreshMemberList();
            }
        }
    };

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        String topic = ManageChatGroupActivity.CreateIntent.getTopic(getArguments());
        chatGroup = CurryManagers.chatGroupManager.findChatGroupByTopic(topic);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_manage_members, container, false);
        recyclerView = (RecyclerView)view.findViewById(R.id.recyclerView);
        recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));

        // The current user's uid is passed along with the group, so the key list depends on who is
        // viewing.
        adapter = new ManageMembersAdapter(this, chatGroup.getAllMemberAliasKeys(CurryManagers.pref.getUid()));
        recyclerView.setAdapter(adapter);
        return view;
    }

    @Override
    public void onClick(AccountAliasKey key) {
        // A row whose uid equals the logged-in uid is the user's own entry and opens the timeline
        // instead of the block dialog.
        if (key.getUid().equals(CurryManagers.pref.getUid())) {
            new TimelineActivity.Builder().withFrom(null)
                .build((IManagedActivity) getActivity(), key.getUid(), key.getForumBoardId())
                .consume(modified -> {
                    if (modified) {
                        // Only the row for this key is redrawn, with true as the change payload
                        // rather than a full data reset.
                        adapter.notifyItemChanged(adapter.getItemIndex(key), true);
                    }
                });
        } else {
            // The member's alias is fetched first so the dialog can show the nickname; the dialog
            // is built only after that result arrives.
            addToSession(CurryManagers.forumDaemon.getAccountAliasDto(key))
                .consume(accountAliasDto -> {
                    AlertDialog alertDialog = CustomAlertDialogBuilder.create(getActivity())
                        .setTitle(R.string.block_dialog_title)
                        .setMessage(getString(R.string.block_dialog_message, accountAliasDto.getNickname()))
                        .setPositiveButton(R.string.block, (dialog, which) -> {
                            // The block request carries the member-list origin for analytics. The
                            // row is removed, the dialog closed and the toast shown only inside
                            // consume, so they wait for the block result.
                            addToSession(CurryManagers.chatGroupDaemon.block(chatGroup.getTopic(), key.getUid(),
                                IAnalyticsService.BlockChatMember.memberlist)).consume(ignore -> {
                                    adapter.remove(key);
                                    dialog.dismiss();
                                    Toast.makeText(getActivity(), R.string.block_dialog_success, Toast.LENGTH_SHORT).show();
                                });
                        })
                        .setNegativeButton(R.string.cancel, (dialog, which) -> {
                            dialog.dismiss();
                        })
                        .create();

                    alertDialog.show();
                    // Runs after show() because an AlertDialog inflates its views only when it is
                    // shown.
                    CustomAlertDialogBuilder.hackDividerColor(getActivity(), alertDialog);
                });
        }
    }

    @Override
    protected BroadcastReceiver getBroadcastReceiver() {
        return receiver;
    }

    @Override
    protected List<String> getIntentFilterActions() {
        return Collections.singletonList("com.obtazo.curry.chat.MANAGE_CHAT_EVENT");
    }

    private void refreshMemberList() {
        // Looks up the stored topic again so membership changes reported by the broadcast are
        // picked up. If the group is no longer found, the old group and list stay in place.
        ChatGroup newChatGroup = CurryManagers.chatGroupManager.findChatGroupByTopic(chatGroup.getTopic());
        if (newChatGroup != null) {
            this.chatGroup = newChatGroup;
            adapter.refresh(newChatGroup.getAllMemberAliasKeys(CurryManagers.pref.getUid()));
        }
    }
}
