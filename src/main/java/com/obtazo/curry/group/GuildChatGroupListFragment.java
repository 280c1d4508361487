/*
 * Shows a paged list of one forum board's chat groups. The board must be put in the arguments by
 * setForumBoardArgument before the view is created, because onCreateView reads it back to build
 * the adapter and its data source. The recycler's load-more callback runs tryLoadGroups, which
 * asks for the next page using the adapter's current item count as the offset. A broadcast
 * receiver for chat group events, registered in onCreateView and unregistered in onDestroy, calls
 * forceReload on join, delete or create. The adapter's refresh callback calls forceReload too; it
 * clears the list and fetches again from offset zero.
 */
package com.obtazo.curry.group;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.obtazo.curry.BaseActivity;
import com.obtazo.curry.BaseActivityHelper;
import com.obtazo.curry.BaseFragment;
import com.obtazo.curry.CurryManagers;
import com.obtazo.curry.R;
import com.obtazo.curry.analytics.IAnalyticsService;
import com.obtazo.curry.group.model.ChatGroupEvent;
import com.obtazo.curry.model.forum.ForumBoardDto;
import com.obtazo.curry.widget.LoadMoreRecyclerView;
import com.obtazo.future.IFuture;

public class GuildChatGroupListFragment extends BaseFragment implements GuildChatGroupRecyclerAdapter.ChatGroupListener {

    /**
     * Page length for each request: with 30 groups already shown, the next call asks for offset
     * 30, count 30.
     */
    private static final int PAGE_SIZE = 30;

    private ForumBoardDto forumBoardDto;
    private GuildChatGroupRecyclerAdapter adapter;
    /**
     * Set when the receiver is registered and cleared after unregistering, so onDestroy
     * unregisters only a receiver that was registered.
     */
    private boolean isReceiverRegistered = false;
    private final BroadcastReceiver receiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // A missing extra gives null, which matches none of the three events below, so the
            // broadcast is ignored.
            ChatGroupEvent event = (ChatGroupEvent) intent.getSerializableExtra("com.obtazo.curry.KEY_EVENT_CODE");
            // reload the list whenever the set of groups may have changed
            if (event == ChatGroupEvent.JOIN || event == ChatGroupEvent.DELETE || event == ChatGroupEvent.CREATE) {
                forceReload();
            }
        }
    };

    @Override
    @Nullable
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Precondition: setForumBoardArgument must have run, since this reads the board back from
        // the arguments.
        this.forumBoardDto = getForumBoardArgument();
        View view = inflater.inflate(R.layout.fragment_guild_chat_group_list, container, false);
        LoadMoreRecyclerView recyclerView = (LoadMoreRecyclerView) view.findViewById(R.id.groupRecyclerView);

        adapter = new GuildChatGroupRecyclerAdapter(new ChatGroupAction((BaseActivity) getActivity()), forumBoardDto, this);
        recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
        recyclerView.setAdapter(adapter);

        recyclerView.setOnLoadMoreListener(
                () -> tryLoadGroups()
        );
        recyclerView.startLoading();
        registReceivers();
        return view;
    }

    /**
     * Clearing first makes the adapter's item count zero, so tryLoadGroups asks for the first
     * page; the notify empties the visible list until that page arrives.
     */
    public void forceReload() {
        adapter.reset();
        adapter.notifyDataSetChanged();
        tryLoadGroups();
    }

    /**
     * The offset comes from adapter.getItemCount(), so each call continues where the last page
     * ended; an empty page adds nothing and leaves the offset unchanged. The request runs through
     * throttleOnce under a fixed key and is added to the session, and its future is returned to
     * the caller.
     */
    final IFuture<?> tryLoadGroups() {
        return throttleOnce("tryLoadBoardChatGroupDtos",
                    () -> addToSession(
                    CurryManagers.chatGroupDaemon.listGuildChatGroup(forumBoardDto.getId(), adapter.getItemCount(), PAGE_SIZE)
                            .consume(boardChatGroupDtos -> {
                                if (!boardChatGroupDtos.isEmpty()) {
                                    adapter.addAll(boardChatGroupDtos);
                                }
                            })
                ));
    }

    /**
     * The entry point's "from" value is stored next to the board, but this class reads back only
     * the board.
     */
    public void setForumBoardArgument(ForumBoardDto forumBoard, IAnalyticsService.ForumBoardFrom from) {
        Bundle bundle = new Bundle();
        bundle.putSerializable("BOARD_DTO", forumBoard);
        bundle.putSerializable("from", from);
        this.setArguments(bundle);
    }

    private ForumBoardDto getForumBoardArgument() {
        Bundle args = this.getArguments();
        return (ForumBoardDto) args.getSerializable("BOARD_DTO");
    }

    private void registReceivers() {
        isReceiverRegistered = true;
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("com.obtazo.curry.group.model.CHAT_GROUP_EVENT");
        BaseActivityHelper.registerAppReceiver(getContext(), receiver, intentFilter);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (isReceiverRegistered) {
            // Uses the same receiver instance that was registered, since the field is final.
            getContext().unregisterReceiver(receiver);
            isReceiverRegistered = false;
        }
    }

    @Override
    public void refresh() {
        forceReload();
    }
}
