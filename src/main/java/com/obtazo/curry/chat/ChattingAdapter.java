/*
 * Backs a chat list with an in-memory list of messages, building a row view that depends on each
 * message's type and on whether the current user sent it, and reusing recycled rows by calling
 * update on them. Messages enter through reset/addAll, appendMessage or insertSortedMessages,
 * which keeps server-id order, and leave through deleteMessage; replaceItem swaps an entry that
 * compares equal. Transfer callbacks walk the whole list, change the transfer state on matching
 * media or sticker messages, then call notifyDataSetChanged so visible rows redraw. The sender
 * checks use CurryManagers.pref.getUid(), and the isOneToOne flag set by addAll is read when
 * "other" views are built.
 */
package com.obtazo.curry.chat;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.obtazo.curry.CurryManagers;
import com.obtazo.curry.message.model.AbstractMediaMessage;
import com.obtazo.curry.message.model.AddChatGroupMemberMessage;
import com.obtazo.curry.message.model.CreateChatGroupMessage;
import com.obtazo.curry.message.model.DomainMessage;
import com.obtazo.curry.message.model.IDomainMessage;
import com.obtazo.curry.message.model.IMediaMessage;
import com.obtazo.curry.message.model.LeaveChatGroupMessage;
import com.obtazo.curry.message.model.MessageItemViewType;
import com.obtazo.curry.message.model.OpenApiAppMessage;
import com.obtazo.curry.message.model.PaintMessage;
import com.obtazo.curry.message.model.PictureMessage;
import com.obtazo.curry.message.model.PubChannelMessage;
import com.obtazo.curry.message.model.StickerMessage;
import com.obtazo.curry.message.model.TextMessage;
import com.obtazo.curry.message.model.UpdateGroupIconMessage;
import com.obtazo.curry.message.model.UpdateGroupNameMessage;
import com.obtazo.curry.message.model.VideoMessage;
import com.obtazo.curry.message.model.YoutubeMessage;
import com.obtazo.curry.message.view.AbstractMessageView;
import com.obtazo.curry.message.view.AddChatGroupMemberMessageView;
import com.obtazo.curry.message.view.CreateChatGroupMessageView;
import com.obtazo.curry.message.view.LeaveChatGroupMessageView;
import com.obtazo.curry.message.view.OpenApiAppMessageOtherView;
import com.obtazo.curry.message.view.OpenApiAppMessageSelfView;
import com.obtazo.curry.message.view.PaintMessageOtherView;
import com.obtazo.curry.message.view.PaintMessageSelfView;
import com.obtazo.curry.message.view.PictureMessageOtherBigView;
import com.obtazo.curry.message.view.PictureMessageSelfBigView;
import com.obtazo.curry.message.view.PubChannelMessageOtherView;
import com.obtazo.curry.message.view.PubChannelMessageSelfView;
import com.obtazo.curry.message.view.StickerMessageOtherView;
import com.obtazo.curry.message.view.StickerMessageSelfView;
import com.obtazo.curry.message.view.TextMessageOtherView;
import com.obtazo.curry.message.view.TextMessageSelfView;
import com.obtazo.curry.message.view.UnknownMessageOtherView;
import com.obtazo.curry.message.view.UnknownMessageSelfView;
import com.obtazo.curry.message.view.UpdateGroupIconMessageView;
import com.obtazo.curry.message.view.UpdateGroupNameMessageView;
import com.obtazo.curry.message.view.VideoMessageOtherView;
import com.obtazo.curry.message.view.VideoMessageSelfView;
import com.obtazo.curry.message.view.YoutubeMessageOtherView;
import com.obtazo.curry.message.view.YoutubeMessageSelfView;
import com.obtazo.curry.storage.LocalKeyPath;
import com.obtazo.curry.storage.aws.RemoteKeyPath;
import com.obtazo.curry.util.Files;
import com.obtazo.curry.util.ImageLoader;
import com.obtazo.util.CollectionsLean;

import java.util.ArrayList;
import java.util.List;

import org.apache.commons.lang3.time.DateUtils;

public class ChattingAdapter extends BaseAdapter {
  /**
   * The view type depends on the sender, so the current user's uid is passed in and the message
   * decides.
   */
  private static MessageItemViewType getItemViewType(IDomainMessage msg) {
    return msg.getItemViewType(CurryManagers.pref.getUid());
  }

  /**
   * Holds the value from the last addAll or reset call; views already built keep the value they
   * were given at construction, so a change only affects rows created afterwards.
   */
  private boolean isOneToOne;

  /**
   * List order is the display order, and date dividers compare each entry with the one before it.
   * Duplicates are detected with contains, that is, by DomainMessage equality.
   */
  private final List<DomainMessage> messages = new ArrayList<DomainMessage>();

  private final ImageLoader imageLoader;

  private final Context context;

  private final View.OnClickListener onMsgSettinBtnClick;

  private final View.OnLongClickListener onLongClickListener;

  public ChattingAdapter(Context context, ImageLoader imageLoader, View.OnClickListener onMsgSettinBtnClick,
      View.OnLongClickListener onLongClickListener) {
    super();
    this.imageLoader = imageLoader;
    this.context = context;
    this.onMsgSettinBtnClick = onMsgSettinBtnClick;
    this.onLongClickListener = onLongClickListener;

  }

  /**
   * No duplicate check is made here, and pos must be between 0 and the current size or List.addAll
   * throws IndexOutOfBoundsException.
   */
  public void addAll(int pos, List<DomainMessage> msgs, boolean isOneToOne) {
    this.isOneToOne = isOneToOne;
    messages.addAll(pos, msgs);
    notifyDataSetChanged();
  }

  public void appendMessage(DomainMessage message) {
    // An already present message is ignored and no refresh is triggered.
    if (messages.contains(message) == false) {
      messages.add(message);
      notifyDataSetChanged();
    }
  }

  /**
   * Returns how many messages were actually new. The refresh is sent once for the whole batch,
   * even if every message was a duplicate, and is skipped only for an empty input, which returns
   * 0.
   */
  int insertSortedMessages(List<DomainMessage> msgs) {
    int count = 0;
    for (DomainMessage msg : msgs) {
      if (insertSortedMessage(msg)) {
        ++count;
      }
    }
    if (msgs.isEmpty() == false) {
      notifyDataSetChanged();
    }
    return count;
  }

  /**
   * Linear scan that inserts before the first existing message with a greater server id, so the
   * list must already be sorted and server ids must be non-null. Example: ids 1, 3, 5 and a new id
   * 4 gives index 2, producing 1, 3, 4, 5; an id equal to an existing one lands after it, and an
   * id of 7 finds nothing greater and is appended.
   */
  private boolean insertSortedMessage(DomainMessage newMessage) {
    DomainMessage message = null;
    boolean added = false;
    if (messages.contains(newMessage) == false) {
      for (int i = 0; i < messages.size(); i++) {
        message = messages.get(i);

        if (message.getServerId().compareTo(newMessage.getServerId()) > 0) {
          messages.add(i, newMessage);
          added = true;
          break;
        }
      }

      if (!added) {
        messages.add(newMessage);
      }

      return true;
    } else {
      return false;
    }
  }

  /**
   * Group events (member added, member left, icon or name changed, group created) get one view
   * whatever the sender; every other known type has self and other variants, and anything
   * unmatched falls back to the Unknown views. Only the other variants receive isOneToOne.
   */
  private AbstractMessageView createView(DomainMessage msg) {
    AbstractMessageView view;
    if (msg instanceof TextMessage) {
      if (msg.isSender(CurryManagers.pref.getUid())) {
        view = new TextMessageSelfView(context, onLongClickListener);
      } else {
        view = new TextMessageOtherView(context, imageLoader, isOneToOne, onLongClickListener);
      }
    } else if (msg instanceof PaintMessage) {
      if (msg.isSender(CurryManagers.pref.getUid())) {
        view = new PaintMessageSelfView(context, imageLoader, onMsgSettinBtnClick, onLongClickListener);
      } else {
        view = new PaintMessageOtherView(context, imageLoader, onMsgSettinBtnClick, onLongClickListener, isOneToOne);
      }
    } else if (msg instanceof StickerMessage) {
      if (msg.isSender(CurryManagers.pref.getUid())) {
        view = new StickerMessageSelfView(context, onLongClickListener);
      } else {
        view = new StickerMessageOtherView(context, imageLoader, isOneToOne, onLongClickListener);
      }
    } else if (msg instanceof PictureMessage) {
      if (msg.isSender(CurryManagers.pref.getUid())) {
        view = new PictureMessageSelfBigView(context, imageLoader, onLongClickListener);
      } else {
        view = new PictureMessageOtherBigView(context, imageLoader, onLongClickListener, isOneToOne);
      }
    } else if (msg instanceof AddChatGroupMemberMessage) {
      view = new AddChatGroupMemberMessageView(context);
    } else if (msg instanceof LeaveChatGroupMessage) {
      view = new LeaveChatGroupMessageView(context);
    } else if (msg instanceof UpdateGroupIconMessage) {
      view = new UpdateGroupIconMessageView(context);
    } else if (msg instanceof CreateChatGroupMessage) {
      view = new CreateChatGroupMessageView(context);
    } else if (msg instanceof UpdateGroupNameMessage) {
      view = new UpdateGroupNameMessageView(context);
    } else if (msg instanceof VideoMessage) {
      if (msg.isSender(CurryManagers.pref.getUid())) {
        view = new VideoMessageSelfView(context, imageLoader, onLongClickListener);
      } else {
        view = new VideoMessageOtherView(context, imageLoader, isOneToOne, onLongClickListener);
      }
    } else if (msg instanceof YoutubeMessage) {
      if (msg.isSender(CurryManagers.pref.getUid())) {
        view = new YoutubeMessageSelfView(context, imageLoader, onLongClickListener);
      } else {
        view = new YoutubeMessageOtherView(context, imageLoader, isOneToOne, onLongClickListener);
      }
    } else if (msg instanceof OpenApiAppMessage) {
      if (msg.isSender(CurryManagers.pref.getUid())) {
        view = new OpenApiAppMessageSelfView(context, imageLoader);
      } else {
        view = new OpenApiAppMessageOtherView(context, imageLoader, isOneToOne);
      }
    } else if (msg instanceof PubChannelMessage) {
            if (msg.isSender(CurryManagers.pref.getUid())) {
              view = new PubChannelMessageSelfView(context);
            } else {
              view = new PubChannelMessageOtherView(context, imageLoader, isOneToOne);
            }
          } else {
      if (msg.isSender(CurryManagers.pref.getUid())) {
        view = new UnknownMessageSelfView(context);
      } else {
        view = new UnknownMessageOtherView(context, imageLoader, isOneToOne);
      }
    }
    return view;
  }

  /**
   * Matches by equality; a message not in the list changes nothing and sends no refresh.
   */
  public void deleteMessage(IDomainMessage dmsg) {
    int index = findIndexOfDomaingMessage(dmsg);
    if (index != -1) {
      messages.remove(index);
      notifyDataSetChanged();
    }
  }

  private void enableDateDividerIfRequired(int position, DomainMessage message, AbstractMessageView view) {
    // Visibility is reset to VISIBLE first because a recycled row may still be GONE from its
    // previous message. The first row therefore always shows a divider.
    view.setDateDividerVisibility(View.VISIBLE);
    if (position > 0) {
      // Calendar-day comparison, not a 24-hour window: 23:50 followed by 00:10 the next day counts
      // as a different day, so the divider stays visible.
      boolean isSameDay = DateUtils.isSameDay(message.getCreateTime(), messages.get(position - 1).getCreateTime());
      if (isSameDay) {
        view.setDateDividerVisibility(View.GONE);
      }
    }

  }

  private int findIndexOfDomaingMessage(IDomainMessage msg) {
    return messages.indexOf(msg);
  }

  @Override
  public int getCount() {
    return messages.size();
  }

  @Override
  public Object getItem(int position) {
    return messages.get(position);
  }

  @Override
  public long getItemId(int position) {
    // The position is the id, so ids shift whenever messages are inserted above.
    return position;
  }

  @Override
  public int getItemViewType(int position) {
    // The list supplies a convertView only from rows of the same view type, so reuse assumes that
    // messages mapping to one view type also get the same view class from createView.
    IDomainMessage dmsg = (IDomainMessage) getItem(position);
    MessageItemViewType type = getItemViewType(dmsg);
    return type.getItemViewType();
  }

  @Override
  public View getView(int position, View convertView, ViewGroup parent) {
    DomainMessage message = messages.get(position);
    AbstractMessageView view = null;
    // init runs once, on a freshly built view; recycled views skip it and only receive update.
    if (convertView == null) {
      view = createView(message);
      view.init();
    } else {
      view = (AbstractMessageView) convertView;
    }
    view.update(message);
    // The divider is decided after update, using the previous message in the list.
    enableDateDividerIfRequired(position, message, view);
    return view;
  }

  @Override
  public int getViewTypeCount() {
    return MessageItemViewType.getViewTypeCount();
  }

  /**
   * Recomputes the transfer state of every media message from the two in-flight lists and from
   * local files. An upload match is checked before a download match, and both start at 0 percent.
   * Otherwise a message the user sent is complete only if sending succeeded and its asset file
   * exists locally, and a received message is complete exactly when the file exists; all others
   * become pending.
   */
  public void initItemTansferState(List<RemoteKeyPath> downloadingKeyPathList,
      List<RemoteKeyPath> uploadingKeyPathList) {
    for (DomainMessage msg : messages) {
      if (msg instanceof AbstractMediaMessage) {
        AbstractMediaMessage mediaMsg = (AbstractMediaMessage) msg;
        if (CollectionsLean.containsAny(uploadingKeyPathList, mediaMsg.getAllRemoteKeyPaths())) {
          mediaMsg.updateTransferAsTransfering(0);
        } else if (CollectionsLean.containsAny(downloadingKeyPathList, mediaMsg.getAllRemoteKeyPaths())) {
          mediaMsg.updateTransferAsTransfering(0);
        } else {
          LocalKeyPath assetKeyPath = mediaMsg.getAssetLocalKeyPath();
          // The local key path is resolved to a file through curryFileService before checking
          // existence.
          boolean downloaded = Files.exists(assetKeyPath.toFile(CurryManagers.curryFileService));
          if (mediaMsg.isSender(CurryManagers.pref.getUid())) {
            if (mediaMsg.isSendSuccess() && downloaded) {
              mediaMsg.updateTransferAsComplete();
            } else {
              mediaMsg.updateTransferAsPending();
            }
          } else {
            if (downloaded) {
              mediaMsg.updateTransferAsComplete();
            } else {
              mediaMsg.updateTransferAsPending();
            }
          }
        }
      }
    }
    notifyDataSetChanged();
  }

  /**
   * Lookup uses equality, so the new object must equal the one it replaces; if none matches,
   * nothing is changed.
   */
  public void replaceItem(DomainMessage newMessage) {
    int index = findIndexOfDomaingMessage(newMessage);
    if (index != -1) {
      messages.set(index, newMessage);
      notifyDataSetChanged();
    }
  }

  /**
   * Clearing first and inserting at 0 makes this a full replacement with a single refresh, sent by
   * addAll.
   */
  public void reset(List<DomainMessage> addAll, boolean isOneToOne) {
    messages.clear();
    addAll(0, addAll, isOneToOne);
  }

  /**
   * Several messages may reference the same remote key, and each one that does is marked complete.
   * The refresh is sent even when nothing matched.
   */
  public void transferComplete(RemoteKeyPath remoteKeyPath) {
    for (DomainMessage msg : messages) {
      if (msg instanceof IMediaMessage) {
        IMediaMessage mmsg = (IMediaMessage) msg;
        List<RemoteKeyPath> allRemoteKeyPaths = mmsg.getAllRemoteKeyPaths();
        if (allRemoteKeyPaths.contains(remoteKeyPath)) {
          ((AbstractMediaMessage) msg).updateTransferAsComplete();
        }
      }
    }
    notifyDataSetChanged();
  }

  /**
   * A failed transfer goes back to pending rather than to a separate failed state.
   */
  public void transferFailed(RemoteKeyPath remoteKeyPath) {
    for (DomainMessage msg : messages) {
      if (msg instanceof IMediaMessage) {
        IMediaMessage mmsg = (IMediaMessage) msg;
        List<RemoteKeyPath> allRemoteKeyPaths = mmsg.getAllRemoteKeyPaths();
        if (allRemoteKeyPaths.contains(remoteKeyPath)) {
          ((AbstractMediaMessage) msg).updateTransferAsPending();
        }
      }
    }
    notifyDataSetChanged();
  }

  public void updateStickerPackageTransferComplete(String packageCode) {
    for (DomainMessage msg : messages) {
      if (msg instanceof StickerMessage) {
        StickerMessage stickerMessage = (StickerMessage) msg;
        String p = stickerMessage.getPackageCode();
        // Case-insensitive match on the package code; the message's code must be non-null.
        if (p.equalsIgnoreCase(packageCode)) {
          stickerMessage.updateTransferAsComplete();
        }
      }
    }
    notifyDataSetChanged();
  }

  public void updateStickerPackageTransferFail(String packageCode) {

  }

  public void updateStickerTransferComplete(String stickerCode) {
    for (DomainMessage msg : messages) {
      if (msg instanceof StickerMessage) {
        StickerMessage stickerMessage = (StickerMessage) msg;
        String p = stickerMessage.getCode();
        // Matches on the individual sticker code, case-insensitively.
        if (p.equalsIgnoreCase(stickerCode)) {
          stickerMessage.updateTransferAsComplete();
        }
      }
    }
    notifyDataSetChanged();
  }

  public void updateStickerTransferFail(String stickerCode) {

  }

  /**
   * The percentage is passed unchanged to each message that references the key.
   */
  public void updateTransferProgress(RemoteKeyPath remoteKeyPath, int percentage) {
    for (DomainMessage msg : messages) {
      if (msg instanceof IMediaMessage) {
        IMediaMessage mmsg = (IMediaMessage) msg;
        List<RemoteKeyPath> allRemoteKeyPaths = mmsg.getAllRemoteKeyPaths();
        if (allRemoteKeyPaths.contains(remoteKeyPath)) {
          ((AbstractMediaMessage) msg).updateTransferAsTransfering(percentage);
        }
      }
    }
    notifyDataSetChanged();
  }

}
