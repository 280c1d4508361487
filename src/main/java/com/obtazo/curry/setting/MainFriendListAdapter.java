/*
 * Builds a sectioned list of the user's own account, an invite row, a collapsible group-chat
 * section and a collapsible friends section for a RecyclerView. Every position is mapped to a
 * section by getItemTypeAndIndex, using the current group count, and the same mapping drives view
 * types, binding and separators. refresh copies and sorts both lists, and the header click
 * listeners flip the hidden flags. Either change calls notifyDataSetChanged, so getItemCount and
 * the positions of the later sections are worked out again. Rows store their Account or ChatGroup
 * as the view tag, which the shared click listeners read back to open a timeline or a chat.
 */
package com.obtazo.curry.setting;

import android.content.Context;
import android.content.Intent;
import android.support.annotation.StringRes;
import android.support.v4.app.FragmentActivity;
import android.support.v7.widget.RecyclerView;
import android.util.Pair;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.obtazo.curry.CurryManagers;
import com.obtazo.curry.R;
import com.obtazo.curry.analytics.AnalyticsServices;
import com.obtazo.curry.analytics.IAnalyticsService;
import com.obtazo.curry.chat.ChattingActivity;
import com.obtazo.curry.friend.model.Account;
import com.obtazo.curry.group.model.ChatGroup;
import com.obtazo.curry.main.InviteFriendActivity;
import com.obtazo.curry.model.thumbor.ThumbnailUrl;
import com.obtazo.curry.timeline.TimelineActivity;
import com.obtazo.curry.util.Optional;
import com.obtazo.curry.util.UrlImageVm;
import com.obtazo.volley.toolbox.CircleNetworkImageView;
import com.obtazo.volley.toolbox.NetworkImageView;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class MainFriendListAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
  
  /**
   * The activity passed to the constructor, used by the click listeners to start activities.
   */
  private Context context;
  private List<Account> friendAccounts = new ArrayList<>();
  private List<ChatGroup> groupChatGroup = new ArrayList<>();
  /**
   * Reads the ChatGroup put in the row tag by FriendViewHolder.bind and opens its chat by topic;
   * CLEAR_TOP brings an existing chat activity forward and finishes any activities above it.
   */
  private View.OnClickListener onChatGroupClickListener = view -> {
    ChatGroup chatGroup = (ChatGroup) view.getTag();
    Intent intent = new ChattingActivity.CreateIntent(context, chatGroup.getTopic());
    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
    context.startActivity(intent);
  };
  
  private View.OnClickListener onFriendClickListener = v -> {
    Account account = (Account) v.getTag();
    context.startActivity(TimelineActivity.createIntent(context, account.getId()));
  };
  
  /**
   * Groups start collapsed and friends start expanded; while a flag is true that section adds no
   * rows to getItemCount, but its header row stays.
   */
  private boolean groupHidden = true;
  
  private View.OnClickListener onGroupHeaderClickListener = v -> {
    groupHidden = !groupHidden;
    notifyDataSetChanged();
  };
  
  private boolean friendHidden = false;
  
  private View.OnClickListener onFriendHeaderClickListener = v -> {
    friendHidden = !friendHidden;
    notifyDataSetChanged();
  };
  
  public MainFriendListAdapter(FragmentActivity activity) {
    context = activity;
    
  }
  
  public boolean isGroupHidden() {
    return groupHidden;
  }
  
  public boolean isFriendHidden() {
    return friendHidden;
  }
  
  /**
   * Layout: 0 own account, 1 invite, 2 group header, 3 to groupCount+2 groups, groupCount+3 friend
   * header, then friends. Example: with 2 groups shown, positions 3 and 4 are groups, 5 is the
   * friend header and 6 is the first friend. The second element is the position itself.
   */
  private Pair<ViewType, Integer> getItemTypeAndIndex(int position) {
    return position == 0 ? new Pair<ViewType, Integer>(ViewType.MY_ACCOUNT, position) :
      position == 1 ? new Pair<ViewType, Integer>(ViewType.INVITE_NEW_PALS_HEADER, 1) :
      position == 2 ? new Pair<ViewType, Integer>(ViewType.GROUP_LIST_HEADER, 2) :
      position <= getGroupItemCount() + 2 ? new Pair<ViewType, Integer>(ViewType.GROUP_LIST, position) :
      position <= getGroupItemCount() + 2 + 1 ? new Pair<ViewType, Integer>(ViewType.FRIEND_LIST_HEADER, position) :
      new Pair<ViewType, Integer>(ViewType.FRIEND_LIST, position);
  }
  
  /**
   * Zero while collapsed, so the friend header and friend rows move up to sit right after the
   * group header.
   */
  private int getGroupItemCount() {
    return groupHidden ? 0 : groupChatGroup.size() * 1; 
  }

  @Override
  public int getItemViewType(int position) {
    Pair<ViewType, Integer> itemTypeAndIndex = getItemTypeAndIndex(position);
    // The enum ordinal serves as the view type, and onCreateViewHolder turns it back with
    // ViewType.values(), so both sides stay consistent even if the enum is reordered.
    return itemTypeAndIndex.first.ordinal(); 
  }

  @Override
  public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
    View view;
    RecyclerView.ViewHolder holder;
    switch (ViewType.values()[viewType]) {
      case MY_ACCOUNT:
        view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_pp_myaccount, parent, false);
        holder = new MyAccountViewHolder(view);
        break;
      case GROUP_LIST:
      case FRIEND_LIST:
        view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_pp_friend, parent, false);
        holder = new FriendViewHolder(view);
        break;
      case FRIEND_LIST_HEADER:
      case GROUP_LIST_HEADER:
        view = LayoutInflater.from(parent.getContext()).inflate(R.layout.view_friend_list_header_item, parent, false);
        holder = new HeaderViewHolder(view);
        break;
      case INVITE_NEW_PALS_HEADER:
        view = LayoutInflater.from(parent.getContext()).inflate(R.layout.view_invite_friend_item, parent, false);
        holder = new InviteViewHolder(view);
        break;
      default:
        throw new IllegalStateException();
    }
    return holder;
  }

  @Override
  public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
    Pair<ViewType, Integer> typeAndIndex = getItemTypeAndIndex(position);
    
    // A separator is drawn only when the next row has the same type, so the last row of each
    // section and the final row of the list get none.
    boolean needSeparator = position != getItemCount() - 1 && (getItemTypeAndIndex(position + 1).first == typeAndIndex.first);
    switch (typeAndIndex.first) {
      case FRIEND_LIST: {
        // Friend rows start after the four fixed rows and the visible groups. Example: 2 groups
        // shown, position 6 maps to 6 - 2 - 4 = 0.
        Account account = friendAccounts.get(position - getGroupItemCount() - 4);
        FriendViewHolder viewHolder = (FriendViewHolder) holder;
        viewHolder.bind(account, onFriendClickListener, needSeparator);
      }
      break;
      case GROUP_LIST: {
        // Groups start right after the group header at position 2, so position 3 is index 0.
        ChatGroup chatGroup = groupChatGroup.get(position - 3);
        FriendViewHolder viewHolder = (FriendViewHolder) holder;
        viewHolder.bind(chatGroup, onChatGroupClickListener, needSeparator);
      }
      break;
      case GROUP_LIST_HEADER: {
        HeaderViewHolder viewHolder = (HeaderViewHolder) holder;
        // Headers show the full list size even while collapsed, so the count stays visible.
        viewHolder.bind(R.string.my_group, groupChatGroup.size(), onGroupHeaderClickListener, isGroupHidden());
      }
      break;
      case FRIEND_LIST_HEADER: {
        HeaderViewHolder viewHolder = (HeaderViewHolder) holder;
        viewHolder.bind(R.string.my_pals, friendAccounts.size(), onFriendHeaderClickListener, isFriendHidden());
      }
      break;
      case INVITE_NEW_PALS_HEADER: {
        InviteViewHolder viewHolder = (InviteViewHolder) holder;
        viewHolder.bind(R.string.invite_add_pal, R.drawable.icon_invite_partner, new View.OnClickListener() {
          @Override
          public void onClick(View v) {
            MainFriendListAdapter.this.context.startActivity(new Intent(MainFriendListAdapter.this.context,InviteFriendActivity.class));
          }
        });
      }
      break;
      case MY_ACCOUNT: {
        MyAccountViewHolder viewHolder = (MyAccountViewHolder) holder;
        viewHolder.bind();
      }
      break;
    } 
  }

  @Override
  public int getItemCount() {
    // Four fixed rows (own account, invite, two headers) plus each section's visible rows.
    return 4 + getFriendItemCount() + getGroupItemCount();
  }
  
  private int getFriendItemCount() {
    return friendHidden ? 0 : friendAccounts.size() * 1; 
  }
  
  /**
   * Both lists are copied into the adapter's own lists and sorted, so later changes to the
   * caller's lists are not seen until the next refresh.
   */
  public void refresh(List<Account> friendChatGroup, List<ChatGroup> groupChatGroup) {
    friendAccounts.clear();
    friendAccounts.addAll(friendChatGroup);
    friendChatGroupSort();
    
    this.groupChatGroup.clear();
    this.groupChatGroup.addAll(groupChatGroup);
    groupChatGroupSort();
    
    notifyDataSetChanged();
  }
  
  private void friendChatGroupSort() {
    // New friends come first, then names ordered case-insensitively, with case-sensitive compareTo
    // as the tie-break. Example: "Alice" sorts before "alice" because 'A' (65) is below 'a' (97).
    Collections.sort(friendAccounts, (account, account2) -> {
      int res;
      
      if (account.isNewFriend() ^ account2.isNewFriend()) { //one is new friend
        res = account.isNewFriend() ? -1 : 1;
      } else {
        res = String.CASE_INSENSITIVE_ORDER.compare(account.getName(), account2.getName());
        if (res == 0) {
          res = account.getName().compareTo(account2.getName());
        }  
      }
      return res;
    });
  }
  
  private void groupChatGroupSort() {
    // Same ordering as friendChatGroupSort, applied to chat groups through their own isNewFriend
    // and getName.
    Collections.sort(groupChatGroup, (cg1, cg2) -> {
      int res;
      if (cg1.isNewFriend() ^ cg2.isNewFriend()) { //one is new friend
        res = cg1.isNewFriend() ? -1 : 1;
      } else {
        res = String.CASE_INSENSITIVE_ORDER.compare(cg1.getName(), cg2.getName());
        if (res == 0) {
          res = cg1.getName().compareTo(cg2.getName());
        }  
      }
      return res;
    });
  }
  
  public static class FriendViewHolder extends RecyclerView.ViewHolder {

    final TextView topicTextView;
    final NetworkImageView memberIcon;
    final ImageView newPalIcon;

    public FriendViewHolder(View itemView) {
      super(itemView);
      topicTextView = (TextView) itemView.findViewById(R.id.itemFriendNameTextView);
      memberIcon = (NetworkImageView) itemView.findViewById(R.id.itemFriendIconImageView);
      newPalIcon = (ImageView) itemView.findViewById(R.id.itemNewPalIconImageView);
    }

    /**
     * Sets the default icon before the URL render, so a recycled row never keeps a previous item's
     * picture while loading. New items are marked selected and show the new-pal badge.
     */
    public void bind(ChatGroup chatGroup, View.OnClickListener listener, boolean needSeparator) {
      topicTextView.setText(chatGroup.getTitle());
      memberIcon.setTag(chatGroup);
      memberIcon.setImageResource(R.drawable.default_account_icon);
      UrlImageVm volleyLoadable = CurryManagers.chatGroupDaemon.createUrl(chatGroup);
      volleyLoadable.render(memberIcon);
      itemView.setTag(chatGroup);
      itemView.setOnClickListener(listener);
      itemView.findViewById(R.id.separator).setVisibility(needSeparator ? View.VISIBLE : View.GONE);
      itemView.setSelected(chatGroup.isNewFriend());
      newPalIcon.setVisibility(chatGroup.isNewFriend() ? View.VISIBLE : View.GONE);
    }
    
    public void bind(Account account, View.OnClickListener listener, boolean needSeparator) {
      topicTextView.setText(account.getName());
      memberIcon.setTag(account);
      memberIcon.setImageResource(R.drawable.default_account_icon);
      UrlImageVm volleyLoadable = CurryManagers.accountDaemon.createUrl(account);
      volleyLoadable.render(memberIcon);
      itemView.setTag(account);
      itemView.setOnClickListener(listener);
      itemView.findViewById(R.id.separator).setVisibility(needSeparator ? View.VISIBLE : View.GONE);
      itemView.setSelected(account.isNewFriend());
      newPalIcon.setVisibility(account.isNewFriend() ? View.VISIBLE : View.GONE);
    }
  }

  /**
   * The argument is not read; every row is rebound, which reloads all icons.
   */
  public void updateIcon(ChatGroup chatGroup) {
    notifyDataSetChanged();
  }

  static class MyAccountViewHolder extends RecyclerView.ViewHolder {

    TextView nickname;
    CircleNetworkImageView image;

    public MyAccountViewHolder(View itemView) {
      super(itemView);
      nickname = (TextView) itemView.findViewById(R.id.itemFriendNameTextView);
      image = (CircleNetworkImageView) itemView.findViewById(R.id.itemFriendIconImageView);
    }

    /**
     * When no thumbnail URL is stored the image is not set here. Clicking logs the timeline entry
     * to analytics, then opens the user's own timeline by the stored uid.
     */
    public void bind() {
      nickname.setText(CurryManagers.pref.getNickname());
      Optional<ThumbnailUrl> thumbnailUrl = CurryManagers.pref.getThumbnailUrl();
      if(thumbnailUrl.isPresent()) {
        image.setImageUrl(
          thumbnailUrl.get().getOriginal(),
          CurryManagers.imageLoader);
      }

      final Context context = itemView.getContext();
      itemView.setOnClickListener((v) -> {
        AnalyticsServices.getInstance().enterTimeline(IAnalyticsService.EnterTimelineFrom.pals_tab_me);
        context.startActivity(TimelineActivity.createIntent(context, CurryManagers.pref.getUid()));
      });
    }
  }

  static class InviteViewHolder extends RecyclerView.ViewHolder {

    private final View separator;
    TextView inviteFriendTextView;
    ImageView inviteFriendImageView;

    public InviteViewHolder(View itemView) {
      super(itemView);
      separator = itemView.findViewById(R.id.separator);
      // The invite row never shows its separator; it is hidden once at construction, not at each
      // bind.
      separator.setVisibility(View.GONE);
      inviteFriendTextView = (TextView) itemView.findViewById(R.id.inviteFriendTextView);
      inviteFriendImageView = (ImageView) itemView.findViewById(R.id.inviteFriendImageView);
    }


    public void bind(int inviteTextId, int iconDrawableId, View.OnClickListener listener) {
      inviteFriendTextView.setText(inviteTextId);
      inviteFriendImageView.setImageResource(iconDrawableId);
      itemView.setOnClickListener(listener);

    }
  }

  static class HeaderViewHolder extends RecyclerView.ViewHolder {

    private final TextView headerText;
    private final ImageView arrowImageView;

    public HeaderViewHolder(View itemView) {
      super(itemView);
      headerText = (TextView) itemView.findViewById(R.id.headerText);
      arrowImageView = (ImageView) itemView.findViewById(R.id.arrow);
    }

    public void bind(@StringRes int stringId) {
      headerText.setText(stringId);
    }

    /**
     * Sets the title, then appends the count. Example: listCount 3 gives "<title> (3)". The arrow
     * points down while the section is hidden and up while it is expanded, and it is invisible
     * when no listener is given.
     */
    public void bind(@StringRes int stringId, int listCount, View.OnClickListener onMoreClickListener, boolean isHidden) {
      headerText.setText(stringId);
      headerText.setText(headerText.getText() + " (" + listCount + ")");
      itemView.setOnClickListener(onMoreClickListener);
      arrowImageView.setVisibility(onMoreClickListener == null ? View.INVISIBLE : View.VISIBLE);
      if (isHidden) {
        arrowImageView.setImageResource(R.drawable.ic_keyboard_arrow_down);
      } else {
        arrowImageView.setImageResource(R.drawable.ic_keyboard_arrow_up);
      }
    }
  }
  
  private enum ViewType { MY_ACCOUNT, INVITE_NEW_PALS_HEADER, GROUP_LIST_HEADER, GROUP_LIST, FRIEND_LIST_HEADER, FRIEND_LIST }
}
