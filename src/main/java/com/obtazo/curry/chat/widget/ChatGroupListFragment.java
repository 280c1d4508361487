/*
 * Shows the chat group list in a RecyclerView, or a reminder layout instead when there are no
 * groups. The full list is loaded on view creation and on doUpdate, with at most one load in
 * flight at a time. The broadcast receiver handles chat group and friend events. Structural
 * changes reload everything, icon changes patch a single row, and title, message and update events
 * batch their topics and refresh them after a 300 ms delay. Subclasses hook in through onRefreshed
 * and hasActionbarPadding.
 */
package com.obtazo.curry.chat.widget;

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

import com.obtazo.curry.CurryManagers;
import com.obtazo.curry.R;
import com.obtazo.curry.chat.ChatGroupListAdapter;
import com.obtazo.curry.friend.model.FriendEvent;
import com.obtazo.curry.group.model.ChatGroup;
import com.obtazo.curry.group.model.ChatGroupEvent;
import com.obtazo.curry.main.MainFragment;
import com.obtazo.future.Futures;
import com.obtazo.future.IFuture;

import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.apache.commons.lang3.StringUtils;

public class ChatGroupListFragment extends MainFragment {

  private RecyclerView chatGroupList;
  private View remindLayout;
  /**
   * A set, so repeated events for one topic during the delay collapse into one entry.
   */
  private Set<String> topicsToUpdate;

  protected ChatGroupListAdapter chatGroupListAdapter;

  /**
   * Non-null while a full load is running; tryReloadChatGroups skips any new load until it is
   * cleared.
   */
  private IFuture<List<ChatGroup>> listChatGroupFuture;

  /**
   * Non-null while a batch delay is pending; further topics only join the set instead of starting
   * another delay.
   */
  private IFuture<Void> updateChatGroupFuture;

  private final BroadcastReceiver receiver = new BroadcastReceiver() {

    public void onReceive(Context context, Intent intent) {
      if (StringUtils.equals(intent.getAction(), "com.obtazo.curry.friend.model.FRIEND_EVENT")) {
        FriendEvent friendEvent =
            (FriendEvent) intent.getSerializableExtra("com.obtazo.curry.KEY_EVENT_CODE");

        switch (friendEvent) {
        // Icon and profile updates only redraw that friend's one-to-one group; any other friend
        // event reloads the whole list.
        case ACCOUNT_ICON_UPDATE:
        case UPDATE:
          updateUserIcon(intent);
          break;
        default:
          update(true);
          break;
        }
      } else if (ChatGroupEvent.canHandle(intent)) {
        ChatGroupEvent event =
            (ChatGroupEvent) intent.getSerializableExtra("com.obtazo.curry.KEY_EVENT_CODE");

        // These four events reload the full list; every chat group event still goes on to the
        // topic switch below.
        switch (event) {
        case REMOVED_BY_OWNER:
          update(true);
          break;
        case CREATE:
          update(true);
          break;
        case DELETE:
          update(true);
          break;
        case HISTORY_CLEAR:
          update(true);
          break;
        default:
          break;
        }

        // Per-topic handling needs a non-blank topic in the intent.
        String topic = ChatGroupEvent.getTopic(intent);
        if (!StringUtils.isBlank(topic)) {
          switch (event) {
          case ICON_CHANGE:
            updateIcon(intent);
            break;
          case TITLE_CHANGE:
          case NEW_MESSAGE:
          case UPDATE:
            updateChatGroupByTopic(topic);
            break;
          default:
            break;
          }
        }
      }
    }

    private void updateIcon(Intent intent) {
      IFuture<ChatGroup> future =
          CurryManagers.chatGroupManager.findChatGroupByTopicAsync(ChatGroupEvent.getTopic(intent));
      addToSession(future).consume(chatGroupListAdapter::updateIcon);
    }

    // A synchronous lookup; nothing happens when the uid is blank or the friend has no one-to-one
    // group.
    private void updateUserIcon(Intent intent) {
      String uid = intent.getStringExtra("com.obtazo.curry.friend.model.KEY_FRIEND_UID");
      if (!StringUtils.isBlank(uid)) {
        ChatGroup chatGroup = CurryManagers.chatGroupManager.findOneToOneByAccountId(uid);
        if (chatGroup != null) {
          chatGroupListAdapter.updateIcon(chatGroup);
        }
      }
    }
  };

  public ChatGroupListFragment() {
    this.topicsToUpdate = new HashSet<>();
  }

  /**
   * Debounces per-topic refreshes. The 300 ms timer starts at the first call and is not reset by
   * later ones, so events for A, B and A within that window cause one query for {A, B}.
   */
  private void updateChatGroupByTopic(String topic) {
    topicsToUpdate.add(topic);
    if (updateChatGroupFuture == null) {
      updateChatGroupFuture = addToSession(Futures.delayed(300L));
      IFuture<List<ChatGroup>> future = updateChatGroupFuture.flatMap(n -> {
        // Cleared before querying, so events that arrive while the query runs start a new batch.
        updateChatGroupFuture = null;
        // Copying and then clearing hands the current topics to this query and leaves the set
        // empty for the next batch.
        String[] topics = topicsToUpdate.toArray(new String[topicsToUpdate.size()]);
        topicsToUpdate.clear();
        return CurryManagers.chatGroupManager.listActiveChatGroupsByTopics(Arrays.asList(topics));
      });
      future.consume(chatGroupListAdapter::update);
    }
  }

  /**
   * Hook called only after a non-empty load, once the adapter has the new list.
   */
  protected void onRefreshed(List<ChatGroup> chatGroups) {}

  @Nullable
  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container,
      Bundle savedInstanceState) {
    View root = inflater.inflate(R.layout.fragment_chat_group_list, container, false);
    if (!hasActionbarPadding()) {
      root.setPadding(0, 0, 0, 0);
    }

    chatGroupListAdapter = new ChatGroupListAdapter(getActivity());
    chatGroupList = (RecyclerView) root.findViewById(R.id.chatGroupList);
    remindLayout = root.findViewById(R.id.remindLayout);
    chatGroupList.setLayoutManager(new LinearLayoutManager(getActivity()));
    chatGroupList.setAdapter(chatGroupListAdapter);

    // Runs after the adapter and both views are set, because the load callback touches all three.
    tryReloadChatGroups();
    return root;
  }

  private void tryReloadChatGroups() {
    if (listChatGroupFuture == null) {
      listChatGroupFuture = addToSession(CurryManagers.chatGroupManager.listAllChatGroups());
      listChatGroupFuture.consume(list -> {
        // An empty result leaves the adapter untouched and does not call onRefreshed.
        if (list.isEmpty()) {
          remindLayout.setVisibility(View.VISIBLE);
          chatGroupList.setVisibility(View.GONE);
        } else {
          remindLayout.setVisibility(View.GONE);
          chatGroupList.setVisibility(View.VISIBLE);
          chatGroupListAdapter.refresh(list);
          onRefreshed(list);
        }
      }).whenComplete(() -> {
        listChatGroupFuture = null;
      });
    }
  }

  @Override
  protected BroadcastReceiver getBroadcastReceiver() {
    return receiver;
  }

  @Override
  protected List<String> getIntentFilterActions() {
    return Arrays.asList("com.obtazo.curry.group.model.CHAT_GROUP_EVENT",
        "com.obtazo.curry.friend.model.FRIEND_EVENT");
  }

  @Override
  protected void doUpdate() {
    tryReloadChatGroups();
  }

  protected boolean hasActionbarPadding() {
    return true;
  }
}
