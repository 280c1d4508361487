/*
 * Lists the pending join requests for one chat group topic and lets a manager ignore, accept or
 * block each requester. onCreate reads the topic and consent flag from the fragment arguments, and
 * onCreateView uses both. It builds the list and gives the adapter three callbacks; each callback
 * calls chatGroupDaemon and removes the row from the adapter once the result is consumed.
 * Candidates are fetched only when the group requires consent. Otherwise the public reminder is
 * shown and no request is made.
 */
package com.obtazo.curry.chat;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.PopupMenu;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import com.obtazo.curry.BaseFragment;
import com.obtazo.curry.CurryManagers;
import com.obtazo.curry.R;
import com.obtazo.curry.analytics.IAnalyticsService;

import java.util.List;

public class ManageAskFragment extends BaseFragment {
    private String topic;
    private boolean requireConsent;
    private RecyclerView recyclerView;
    private ManageAskAdapter adapter;
    private View remindLayout;
    private View publicRemindLayout;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle arguments = getArguments();
        // Both values must be set here, before onCreateView, because the adapter callbacks and the
        // consent check read them.
        topic = ManageChatGroupActivity.CreateIntent.getTopic(arguments);
        requireConsent = ManageChatGroupActivity.CreateIntent.isRequireConsent(arguments);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_manage_ask, container, false);
        recyclerView = (RecyclerView) view.findViewById(R.id.recyclerView);
        remindLayout = view.findViewById(R.id.remindLayout);
        publicRemindLayout = view.findViewById(R.id.publicRemindLayout);
        recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
        // The three lambdas map to the row's ignore button, accept button and pop-up menu, in that
        // order of the adapter's constructor.
        adapter = new ManageAskAdapter((dto) -> {
            // Ignoring removes the row once any result arrives, since the returned value is not
            // examined.
            addToSession(CurryManagers.chatGroupDaemon.ignoreAskingJoin(topic, dto.getAccountAliasKey().getUid())).consume((ignore) -> {
                Toast.makeText(getActivity(), R.string.done, Toast.LENGTH_SHORT).show();
                adapter.remove(dto);
            });
        }, (dto) -> {
            addToSession(CurryManagers.chatGroupDaemon.agreeAskingJoin(topic, dto.getAccountAliasKey().getUid())).consume((joined) -> {
                // The row leaves the list only when the daemon reports true. On false the
                // candidate stays visible and no toast appears, so the manager can try again.
                if (joined) {
                    Toast.makeText(getActivity(), R.string.accept_join_success, Toast.LENGTH_SHORT).show();
                    adapter.remove(dto);
                }
            });
        }, (dto, view1) -> {
            PopupMenu popupMenu = new PopupMenu(getActivity(), view1);
            popupMenu.inflate(R.menu.pop_up_manage_ask);
            popupMenu.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
                @Override
                public boolean onMenuItemClick(MenuItem item) {
                    // The clicked MenuItem is not inspected, so choosing any entry of
                    // pop_up_manage_ask blocks the requester, passing BlockChatMember.apply as the
                    // analytics reason.
                    addToSession(CurryManagers.chatGroupDaemon.block(topic, dto.getAccountAliasKey().getUid(), IAnalyticsService.BlockChatMember.apply)).consume((ignore) -> {
                        Toast.makeText(getActivity(), R.string.block_join_success, Toast.LENGTH_SHORT).show();
                        adapter.remove(dto);
                    });
                    return false;
                }
            });
            popupMenu.show();
        });
        recyclerView.setAdapter(adapter);
        // When consent is not required, no candidates are loaded and the adapter stays empty under
        // the public reminder.
        if (requireConsent) {
            addToSession(CurryManagers.chatGroupDaemon.listAskCandidates(topic)).consume((chatGroupCandidateDtos) -> {
                // An empty result shows remindLayout instead of the list. A non-empty one replaces
                // the adapter contents in a single update.
                if (chatGroupCandidateDtos.isEmpty()) {
                    remindLayout.setVisibility(View.VISIBLE);
                } else {
                    adapter.update(chatGroupCandidateDtos);
                }
            });
        } else {
            publicRemindLayout.setVisibility(View.VISIBLE);
        }
        return view;
    }
}
