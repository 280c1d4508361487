/*
 * Routes app-wide broadcast intents to a chat screen while that screen has registered for them.
 * registerActiveReceiver builds one inner receiver with its intent filter, and
 * unregisterActiveAction tears it down again. processEvent feeds intents to that same receiver by
 * hand. The receiver first offers each intent to the activity's enqueueIfNotReady. It then picks a
 * branch by action or event type and calls the matching ChattingActivity method. Message events
 * take their own path, which checks whether the messages belong to the chat group on screen.
 */
package com.obtazo.curry.chat;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import com.obtazo.curry.BaseActivityHelper;
import com.obtazo.curry.CurryManagers;
import com.obtazo.curry.android.service.ExtraFileType;
import com.obtazo.curry.chat.model.ExtraFileTransferEvent;
import com.obtazo.curry.chat.model.MediaMessageTransferEvent;
import com.obtazo.curry.chat.model.MessageEvent;
import com.obtazo.curry.chat.model.StatusEvent;
import com.obtazo.curry.friend.model.FriendEvent;
import com.obtazo.curry.group.model.ChatGroupEvent;
import com.obtazo.curry.message.model.DomainMessage;
import com.obtazo.curry.message.model.DomainMessageSource;
import com.obtazo.curry.status.model.ReceivedStatus;
import com.obtazo.curry.storage.MediaMountEvent;
import com.obtazo.curry.storage.aws.RemoteKeyPath;
import com.obtazo.curry.util.BroadcastEventMatcher;
import com.obtazo.curry.util.Logger;
import com.obtazo.curry.util.urlimage.UrlFileTransferEvent;
import com.obtazo.curry.util.urlimage.UrlFileType;

import java.util.ArrayList;
import java.util.List;

public class ChattingActivityReceiver {
  private static final Logger debugLogger = Logger.getInstance(ChattingActivityReceiver.class);
  
  private final ChattingActivity chattingActivity;
  /**
   * Null means no receiver is registered. registerActiveReceiver and unregisterActiveAction both
   * check this, so repeated calls do nothing until the state changes.
   */
  private ActiveReceiver activeReceiver;

  public ChattingActivityReceiver(ChattingActivity chattingActivity) {
    this.chattingActivity = chattingActivity;
  }
  
  /**
   * Sends an intent through the same routing that registered broadcasts get, including the
   * enqueueIfNotReady check. While no receiver is registered, the intent is dropped without being
   * processed.
   */
  public void processEvent(Context context, Intent intent){
    if(activeReceiver != null){
      activeReceiver.onReceive(context, intent);
    }
  }

  public void registerActiveReceiver(Context context) {
    if (activeReceiver == null) {
      activeReceiver = new ActiveReceiver(chattingActivity);
      // The filter is built only when a new receiver is created, so calling this twice never
      // registers a second receiver.
      IntentFilter intentFilter = new IntentFilter();
      intentFilter.addAction("com.obtazo.curry.chat.model.MESSAGE_EVENT");
      intentFilter.addAction("com.obtazo.curry.group.model.CHAT_GROUP_EVENT");
      intentFilter.addAction("com.obtazo.curry.chat.model.MEDIA_MESSAGE_TRANSFER_EVENT");
      intentFilter.addAction("com.obtazo.curry.friend.model.FRIEND_EVENT");
      intentFilter.addAction("com.obtazo.curry.chat.model.VOICE_MESSAGE_EVENT");
      intentFilter.addAction("com.obtazo.curry.chat.model.EXTRA_FILE_TRANSFER_EVENT");
      intentFilter.addAction("com.obtazo.curry.util.urlimage.UrlFileTransferEvent.ACTION_NAME");
      intentFilter.addAction("com.obtazo.curry.storage.MediaMountEvent");
      intentFilter.addAction("com.obtazo.curry.chat.model.STATUS_EVENT");
      BaseActivityHelper.registerAppReceiver(context, activeReceiver, intentFilter);
    }
  }
  
  public void unregisterActiveAction(Context context) {
    if(activeReceiver != null){
      // The field is cleared after unregistering, so a later registerActiveReceiver call creates
      // and registers a fresh receiver.
      context.unregisterReceiver(activeReceiver);
      activeReceiver = null;
    }
  }
  
  /**
   * The class is static, so it holds no implicit reference to the outer helper. It keeps only the
   * activity passed to it, which supplies both the readiness check and every screen update.
   */
  private static class ActiveReceiver extends BroadcastReceiver {

    private final ChattingActivity chattingActivity;

    public ActiveReceiver(ChattingActivity chattingActivity) {
      this.chattingActivity = chattingActivity;
    }

    @Override
    public void onReceive(Context context, Intent intent) {

      // Routing happens only when enqueueIfNotReady returns false. When it returns true, the
      // activity has taken the intent and this receiver does nothing more with it.
      if (!chattingActivity.enqueueIfNotReady(intent)) {
        if ("com.obtazo.curry.chat.model.MESSAGE_EVENT".equals(intent.getAction())) {
          receiveMessageEvent(intent);
        } else if (ChatGroupEvent.canHandle(intent)) {
          // Every branch reads its event enum from the same shared extra key. Which enum type it
          // holds depends on the action that was matched.
          ChatGroupEvent event = (ChatGroupEvent) intent.getSerializableExtra("com.obtazo.curry.KEY_EVENT_CODE");
          debugLogger.debug(event.getClass().getSimpleName() + "." + event.toString());

          switch (event) {

            case HISTORY_CLEAR:
              chattingActivity.clearHistory();
              break;
            case HISTORY_ICON_CHANGE:
              chattingActivity.reloadChatGroupIconIfRequired();
              break;
            case READ_COUNT_CHANGE:
              chattingActivity.updateRemainUnreadCount();
              break;
            case REMOVED_BY_OWNER:
              // Both being removed by the owner and deleting the group close the screen in the
              // same way.
              chattingActivity.finish();
              break;
            case DELETE:
              chattingActivity.finish();
              break;
            case UNRECEIVED_MESSAGE_COMPLETED:
              chattingActivity.onUnreceivedMessageCompleted(ChatGroupEvent.getTopic(intent));
              break;
            default:
              break;
          }
        } else if ("com.obtazo.curry.chat.model.MEDIA_MESSAGE_TRANSFER_EVENT".equals(intent.getAction())) {
          // The remote key path identifies which transfer the completion, failure or progress
          // refers to. It is read before the switch so that all three cases can use it.
          RemoteKeyPath remoteKeyPath = (RemoteKeyPath) intent.getSerializableExtra("com.obtazo.curry.chat.model.KEY_REMOTE_KEYPATH");
          MediaMessageTransferEvent event = (MediaMessageTransferEvent) intent.getSerializableExtra("com.obtazo.curry.KEY_EVENT_CODE");
          debugLogger.debug(event.getClass().getSimpleName() + "." + event.toString());

          switch (event) {

            case COMPLETE:
              chattingActivity.transferComplete(remoteKeyPath);
              break;
            case FAIL:
              chattingActivity.transferFailed(remoteKeyPath);
              break;
            case PROGRESS:
              // Progress falls back to 0 when the extra is missing.
              int progress = intent.getIntExtra("com.obtazo.curry.chat.model.KEY_PROGRESS", 0);
              chattingActivity.updateTransferProgress(remoteKeyPath, progress);
              break;
            default:
              break;
          }
        } else if ("com.obtazo.curry.friend.model.FRIEND_EVENT".equals(intent.getAction())) {
          FriendEvent event = (FriendEvent) intent.getSerializableExtra("com.obtazo.curry.KEY_EVENT_CODE");
          debugLogger.debug(event.getClass().getSimpleName() + "." + event.toString());
          String uid = intent.getStringExtra("com.obtazo.curry.friend.model.KEY_FRIEND_UID");
          // Events about users who are not members of this chat are ignored. For members, only
          // icon updates and profile updates refresh the list, and any other friend event is also
          // ignored.
          if (chattingActivity.isMember(uid) == false) {
            // ignore
          } else if (FriendEvent.ACCOUNT_ICON_UPDATE == event) {
            chattingActivity.notifyDataSetChanged();
          } else if (FriendEvent.UPDATE == event) {
            chattingActivity.notifyDataSetChanged();
          }
        }
        else if("com.obtazo.curry.chat.model.EXTRA_FILE_TRANSFER_EVENT".equals(intent.getAction())){
          ExtraFileTransferEvent event = (ExtraFileTransferEvent) intent.getSerializableExtra("com.obtazo.curry.KEY_EVENT_CODE");
          String extraFileType = intent.getStringExtra("com.obtazo.curry.chat.model.ExtraFileTransferEvent.EXTRA_FILE_TYPE");
          debugLogger.debug(event.getClass().getSimpleName() + "." + event.toString());
          
          // The widget manager gets every extra file transfer event, whatever its type. Sticker
          // packages and single stickers are then also handed to the activity, with the type name
          // compared case-insensitively. Any other type reaches only the widget manager.
          chattingActivity.getWidgetManager().handleExtraFileTransferEvent(intent);
          
          if (ExtraFileType.STICKER_PACKAGE.name().equalsIgnoreCase(extraFileType)) {
            chattingActivity.handlerStickerPackageTransferEvent(intent, event);
          }
          else if (ExtraFileType.STICKER.name().equalsIgnoreCase(extraFileType)) {
            chattingActivity.handlerStickerTransferEvent(intent, event);
          }
          
        }
        else if(BroadcastEventMatcher.matchUrlFileTransferCompleteEvent(intent, UrlFileType.YOUTUBE_THUMBNAIL,UrlFileType.OPEN_API_APP_MSG_IMAGE,UrlFileType.OPEN_API_APP_MSG_BUTTON)){
          UrlFileTransferEvent event = (UrlFileTransferEvent)intent.getSerializableExtra("com.obtazo.curry.KEY_EVENT_CODE");
          debugLogger.debug(event.getClass().getSimpleName() + "." + event.toString());
          chattingActivity.notifyDataSetChanged();
        }
        else if("com.obtazo.curry.storage.MediaMountEvent".equals(intent.getAction())){
          MediaMountEvent event = (MediaMountEvent)intent.getSerializableExtra("com.obtazo.curry.KEY_EVENT_CODE");
          debugLogger.debug(event.getClass().getSimpleName() + "." + event.toString());
          chattingActivity.updateMediaMountStateTextView();
        }
        else if("com.obtazo.curry.chat.model.STATUS_EVENT".equals(intent.getAction())){
          StatusEvent event = (StatusEvent)intent.getSerializableExtra("com.obtazo.curry.KEY_EVENT_CODE");
          debugLogger.debug(event.getClass().getSimpleName() + "." + event.toString());
          // The status object is read from its own extra and passed to the activity as is.
          ReceivedStatus status = (ReceivedStatus)intent.getSerializableExtra("com.obtazo.curry.chat.model.KEY_STATUS");
          chattingActivity.onReceivedStatus(status);
        }
      }
    }

    /**
     * Applies a message event to the chat screen.
     *
     * @return false only when the messages belong to this chat group and the event was applied to it
     */
    @SuppressWarnings("unchecked")
    private boolean receiveMessageEvent(Intent intent) {
      // The event is read and logged before any branching. It also decides whether the message
      // comes from the KEY_MESSAGE extra or is resolved through an id or batch.
      MessageEvent event = (MessageEvent) intent.getSerializableExtra("com.obtazo.curry.KEY_EVENT_CODE");
      List<DomainMessage> messages = null;
      DomainMessageSource source = null;
      debugLogger.debug(event.getClass().getSimpleName() + "." + event.toString());

      if (MessageEvent.DELETE == event) {
        // Deletes take the message object straight from the intent. They skip the id lookup and
        // the same-group check that the other events go through.
        chattingActivity.deleteMessage((DomainMessage) intent.getSerializableExtra("com.obtazo.curry.chat.model.KEY_MESSAGE"));
        return true;
      }
      String id = intent.getStringExtra("com.obtazo.curry.chat.model.KEY_MESSAGE_ID");
      // An id means a single stored message, looked up through the chatting manager. Without an
      // id, the whole batch list comes from the intent. If the lookup finds nothing, messages
      // stays null.
      if (id == null) {
        messages = (List<DomainMessage>) intent.getSerializableExtra("com.obtazo.curry.chat.model.KEY_MESSAGE_BATCH");
      }
      else {
        DomainMessage message = CurryManagers.chattingManager.findMessage(id);
        if (message != null) {
          messages = new ArrayList<DomainMessage>();
          messages.add(message);
        }
      }

      // Nothing to apply: either the id matched no stored message, or the batch was missing or
      // empty.
      if (messages == null || messages.isEmpty()) {
        return true;
      }
      else if (!chattingActivity.isSameChatGroup(messages.get(0).getChatGroupTopic())) {
        if (event.equals(MessageEvent.ADD) || event.equals(MessageEvent.ADD_BATCH)) {
          source = (DomainMessageSource)intent.getSerializableExtra("com.obtazo.curry.chat.model.KEY_MESSAGE_SOURCE");
          for (DomainMessage message : messages) {
            // Messages for another group only raise this screen's unread counter, once for each
            // message the source marks as unread. For example, an ADD_BATCH of three messages with
            // two unread raises the count by 2. A null source adds nothing.
            if (source != null && source.isUnread(message)) {
              chattingActivity.increaseRemainUnreadCount();
            }
          }
        }
        return true;
      }
      else {
        switch (event) {
          case ADD:
            // ADD passes the message from the KEY_MESSAGE extra rather than the one found by id,
            // along with its source.
            DomainMessage addedMessage = (DomainMessage) intent.getSerializableExtra("com.obtazo.curry.chat.model.KEY_MESSAGE");
            source = (DomainMessageSource) intent.getSerializableExtra("com.obtazo.curry.chat.model.KEY_MESSAGE_SOURCE");
            chattingActivity.addMessage(addedMessage,source);
            break;
          case ADD_BATCH:
            source = (DomainMessageSource) intent.getSerializableExtra("com.obtazo.curry.chat.model.KEY_MESSAGE_SOURCE");
            chattingActivity.addMessageBatch(messages,source);
            break;
          case UPDATE:
            // UPDATE and RESEND act on the first resolved message. With an id, that is the one
            // looked up.
            chattingActivity.updateMessage(messages.get(0));
            break;
          case RESEND:
            chattingActivity.moveMessage(messages.get(0));
            break;
          default:
            break;
        }
        return false;
      }
    }
  }
}
