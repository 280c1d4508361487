/*
 * Runs a single chat room screen: it resolves the group from the topic extra on start, loads a
 * page of its stored messages in the background into a ChattingAdapter, and keeps that list in
 * step with pushes from ChattingActivityReceiver through the package-private add, update, move and
 * transfer methods. Text, sticker, paint, photo, video and YouTube input is sent through
 * CurryManagers.chattingManager, mostly off the UI thread, and picker results return through
 * onLoggedInActivityResult keyed by ChattingRequestCode ordinals. Intents that arrive before the
 * first load finishes are queued and replayed once loading completes. The chatGroup field is
 * shared state that almost every method reads, so updateChatGroup must have run before most of
 * them are called.
 */
package com.obtazo.curry.chat;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.IBinder;
import android.os.StatFs;
import android.support.v7.app.ActionBar;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.util.Pair;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.DecelerateInterpolator;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.obtazo.curry.BaseActivity;
import com.obtazo.curry.BaseActivityHelper;
import com.obtazo.curry.BaseFragmentActivity;
import com.obtazo.curry.BuildConfig;
import com.obtazo.curry.CurryManagers;
import com.obtazo.curry.R;
import com.obtazo.curry.analytics.AnalyticsServices;
import com.obtazo.curry.analytics.IAnalyticsService;
import com.obtazo.curry.analytics.PictureParameters;
import com.obtazo.curry.android.provider.MediaInfo;
import com.obtazo.curry.android.provider.Medias;
import com.obtazo.curry.android.provider.PictureInfo;
import com.obtazo.curry.android.provider.VideoInfo;
import com.obtazo.curry.android.service.ChattingAndroidService;
import com.obtazo.curry.android.service.FileTransferAndroidService;
import com.obtazo.curry.android.service.FileTransferInfo;
import com.obtazo.curry.android.service.KeepConnectionAndroidService;
import com.obtazo.curry.chat.model.ExtraFileTransferEvent;
import com.obtazo.curry.chat.paint.PaintWidget;
import com.obtazo.curry.chat.widget.ChattingWidget;
import com.obtazo.curry.chat.widget.EmojiWidget;
import com.obtazo.curry.chat.widget.InputMessageWidget;
import com.obtazo.curry.chat.widget.YoutubeWidget;
import com.obtazo.curry.forum.ArticleListActivity;
import com.obtazo.curry.forum.ArticleReplyListActivity;
import com.obtazo.curry.forum.ForumAbuse;
import com.obtazo.curry.forum.model.article.Mention;
import com.obtazo.curry.forum.view.Mentionable;
import com.obtazo.curry.gallery.GalleryActivity;
import com.obtazo.curry.group.model.ChatGroup;
import com.obtazo.curry.message.model.DomainMessage;
import com.obtazo.curry.message.model.DomainMessageSource;
import com.obtazo.curry.message.model.IDomainMessage;
import com.obtazo.curry.message.model.IMediaMessage;
import com.obtazo.curry.message.model.PaintMessage;
import com.obtazo.curry.message.model.PictureMessage;
import com.obtazo.curry.message.model.PubChannelMessage;
import com.obtazo.curry.message.model.StickerMessage;
import com.obtazo.curry.message.model.TextMessage;
import com.obtazo.curry.message.model.UpdateGroupIconMessage;
import com.obtazo.curry.message.model.VideoMessage;
import com.obtazo.curry.message.model.YoutubeMessage;
import com.obtazo.curry.message.view.AbstractMessageView;
import com.obtazo.curry.model.forum.AccountAliasDto;
import com.obtazo.curry.model.forum.BoardCategoryI18nDto;
import com.obtazo.curry.model.forum.ForumAbuseReason;
import com.obtazo.curry.model.forum.SecureChatGroupShareDto;
import com.obtazo.curry.share.Sharable;
import com.obtazo.curry.share.SharablePhoto;
import com.obtazo.curry.share.SharableVideo;
import com.obtazo.curry.status.model.CameraStatus;
import com.obtazo.curry.status.model.PaintingStatus;
import com.obtazo.curry.status.model.ReceivedStatus;
import com.obtazo.curry.status.model.TypingStatus;
import com.obtazo.curry.status.view.ChatStatusView;
import com.obtazo.curry.status.view.EnterGroupStatusSender;
import com.obtazo.curry.sticker.StickerShopActivity;
import com.obtazo.curry.storage.DeviceExternalStorage;
import com.obtazo.curry.storage.aws.RemoteKeyPath;
import com.obtazo.curry.util.CurryUIs;
import com.obtazo.curry.util.ExternalIntents;
import com.obtazo.curry.util.Files;
import com.obtazo.curry.util.ImageLoader;
import com.obtazo.curry.util.ListViewUtils;
import com.obtazo.curry.util.SendTextAsyncTask;
import com.obtazo.curry.util.crop.CropImageActivity;
import com.obtazo.curry.widget.ChattingHomeIndicatorDrawable;
import com.obtazo.curry.widget.CustomAlertDialogBuilder;
import com.obtazo.curry.widget.ListViewWithSizeChangedListener;
import com.obtazo.curry.widget.snack.ChatSuggestArticleSnackBar;
import com.obtazo.curry.youtube.YoutubeVideo;
import com.obtazo.future.Futures;
import com.obtazo.future.IFuture;
import com.nineoldandroids.animation.Animator;
import com.nineoldandroids.animation.AnimatorListenerAdapter;
import com.nineoldandroids.animation.ObjectAnimator;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Set;

import org.apache.commons.lang3.StringUtils;

public class ChattingActivity extends BaseFragmentActivity {

    /**
     * Actions offered on a long-pressed message. The declaration order here is also the order in
     * which they are shown, because showLongPressDialog walks values() and keeps only the actions
     * found in the chosen set.
     */
    enum LongPressAction {
        STICKER_SHOP(R.string.sticker_shop_title),
        FORWARD(R.string.forward),
        REPLY(R.string.popup_reply),
        PASTE(R.string.popup_paste_to_board),
        EDIT(R.string.popup_edit_photo),
        SAVE(R.string.popup_save_painting),
        COPY(R.string.popup_copy),
        SHARE(R.string.popup_share_to_other_app),
        DELETE(R.string.delete_message),
        REPORT(R.string.report_forum_title),
        BLOCK(R.string.block);

        int stringRes;

        LongPressAction(int stringRes) {
            this.stringRes = stringRes;
        }

        /**
         * Formats the action's string resource with the sender's nickname, so labels such as block
         * or reply can name the person; resources without a format placeholder come back
         * unchanged.
         */
        public String getLabel(Context context, String friendName) {
            return String.format(context.getString(stringRes), friendName);
        }
    }

    /**
     * Intent that opens this screen for one chat group, carrying the topic under CHAT_GROUP_TOPIC,
     * which onLoggedInStart reads to pick the group.
     */
    public static class CreateIntent extends Intent {

        public CreateIntent(Context context, String topic) {
            setClass(context, ChattingActivity.class);
            putExtra(CHAT_GROUP_TOPIC, topic);

        }

        /**
         * Reads the boolean extra "fromArticleList" and returns false when the intent does not
         * carry it.
         */
        public static boolean isFromArticleList(Intent intent) {
            return intent.getBooleanExtra("fromArticleList", false);
        }
    }
    /**
     * Extras used when a media message is routed through this screen from outside an Activity;
     * getMessage reads them back and re-dispatches the message.
     */
    private static final String MEDIA_MESSAGE_ID = "com.obtazo.curry.chat.MEDIA_MESSAGE_ID";
    private static final String MEDIA_MESSAGE_FILE = "com.obtazo.curry.chat.MEDIA_MESSAGE_FILE";
    public static final String CHAT_GROUP_TOPIC = "CHAT_GROUP_TOPIC";
    private static final String SCROLL_TO_BOTTOM = "SCROLL_TO_BOTTOM";
    public static final String MESSAGE_ID_TO_PAINT = "MESSAGE_ID_TO_PAINT";
    public static final String MSG_FROM = "MSG_FROM";
    public static final String MSG_UID = "MSG_UID";
    /**
     * Upper bound on how many unread messages decide the size of the first page; loadMessages
     * clamps to it and then adds 10 more.
     */
    private static final int MAX_PAGE_SIZE = 200;
    /**
     * Default page size used for the first load, for each loadMore step, and as the minimum
     * messageCountOnScreen.
     */
    private static final int PAGE_SIZE = 30;

    ChatGroup chatGroup;
    WidgetManager widgetManager;
    private ImageLoader imageLoader;
    private Handler handler;
    private ChattingAdapter chattingAdapter;
    /**
     * Starts true so the scroll listener cannot call loadMore before the first loadMessages has
     * filled the adapter; loadMessages and loadMore both clear it when they finish.
     */
    private boolean isLoadingMessages = true;
    private ChatGroupMenu chatGroupMenu;
    private ListViewWithSizeChangedListener messagesListView;
    private ConnectionStateTextView connectionStateTextView;
    private ChatStatusView chatStatusView;
    private View chattingActivityInput;
    /**
     * Set when the connection receiver is registered, so unregistReceiver only calls
     * unregisterReceiver for a receiver that was actually registered.
     */
    private boolean connectionStateBroadcastReceiverRegistered;
    private final ConnectionStateBroadcastReceiver connectionStateBroadcastReceiver = 
            new ConnectionStateBroadcastReceiver();
    private ChattingActivityReceiver broadcastReceiver;
    private static final String ACTION_ENTER_STICKER_STHOP = "ACTION_ENTER_STICKER_STHOP";
    private boolean enteringShop;
    private TextView mediaMountStateTextView;
    private ImageButton showMediaStateDetailBtn;
    private View mediaWidgetWrapper;
    private View msgLayout;

    private ObjectAnimator youtubeTranslateAnimation;
    
    private static final long ONE_MEGABYTE = 1024*1024;
    private static final long LOWER_BOUND_SD_CARD_SIZE_IN_MB = 1;

    /**
     * Unread count for other groups, drawn as a badge on the toolbar's navigation icon by
     * setRemainUnreadCount.
     */
    private long remainUnreadCount;
    /**
     * True once the adapter holds every stored message of the topic; this stops the scroll
     * listener from asking loadMore for older pages.
     */
    private boolean finishedLoading;

    private TopicMessageOnDemandLoader topicMessageOnDemandLoader;

    /**
     * Number of messages asked for by the next loadMessages. onPause keeps it at the current
     * adapter size (at least PAGE_SIZE), so coming back to the same group reloads as many rows as
     * were showing.
     */
    private int messageCountOnScreen = PAGE_SIZE;

    /**
     * First visible list position from the last scroll callback; addMessageBatch shifts it by the
     * number of inserted rows so the view stays on the same message.
     */
    protected int currentScrolledItem;

    /**
     * Builds an intent that reopens this screen on the message's topic and carries the message id
     * and optional local file. FLAG_ACTIVITY_NEW_TASK lets a non-Activity context start it, and
     * CLEAR_TOP brings an existing instance forward, which then gets the intent through
     * onNewIntent.
     */
    public static Intent createIntentForMessage(Context context, String topic, DomainMessage message,
        File mediaFile) {
        final Intent intent = new CreateIntent(context, topic);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        intent.putExtra(MEDIA_MESSAGE_ID, message.getMessageId());
        intent.putExtra(MEDIA_MESSAGE_FILE, mediaFile);
        return intent;
    }

    public static void dispatchMediaMessageIntent(Context context, DomainMessage message) {
        dispatchMediaMessageIntent(context, message, null);
    }

    /**
     * Opens the viewer that matches the message type. A non-Activity context cannot host the
     * viewers, so it first opens this screen with the message extras; getMessage then reads them
     * and calls back in here with the activity as context. For a YoutubeMessage the Activity
     * passed in must be a ChattingActivity, since it is cast to one to play the video inline.
     */
    public static void dispatchMediaMessageIntent(Context context, DomainMessage message, File localFile) {
        if (!(context instanceof Activity)) {
            context.startActivity(createIntentForMessage(context, message.getChatGroupTopic(), message, localFile));
        } else {
            if (message instanceof PictureMessage || message instanceof PaintMessage) {
                context.startActivity(ImageViewerActivity.createIntent(context, message));
            } else if (message instanceof VideoMessage) {
                context.startActivity(VideoViewerActivity.createIntent(context, (VideoMessage) message));
            } else if (message instanceof YoutubeMessage) {
                ChattingActivity activity = ((ChattingActivity) context);
                activity.watchYoutube((YoutubeMessage) message);
            }
        }
    }

    /**
     * Returns the message and local file named by the intent's extras, or null when there is no
     * id, the id is blank, or chattingManager has no such message. The file part may be null.
     */
    private static Pair<DomainMessage, File> getMessage(Intent intent) {
        if (intent.hasExtra(MEDIA_MESSAGE_ID)) {
            String messageId = intent.getStringExtra(MEDIA_MESSAGE_ID);
            if (!StringUtils.isBlank(messageId)) {
                DomainMessage message = CurryManagers.chattingManager.findMessage(messageId);
                if (message != null) {
                    File localFile = (File) intent.getSerializableExtra(MEDIA_MESSAGE_FILE);
                    return new Pair<>(message, localFile);
                }
            }
        }

        return null;
    }

    /**
     * Starts the camera flow through ImagePreviewActivity. Its result comes back under PICK_PHOTO
     * and is sent by the picture branch of onLoggedInActivityResult.
     */
    private static void openCamera(Activity activity, ChatGroup group) {
        Intent intent = ImagePreviewActivity.CreateIntent.fromChat(activity, true, false, group);
        activity.startActivityForResult(intent, ChattingRequestCode.PICK_PHOTO.ordinal());
    }

    /**
     * Merges a batch of messages into the list in sorted order. Empty, null or unsourced batches
     * are ignored.
     */
    void addMessageBatch(List<DomainMessage> messageList, DomainMessageSource source) {
        if (messageList == null || messageList.isEmpty()) {
            return;
        }
        if (source == null) {
            return;
        }
        // Every message must belong to the current group. In release builds one stray message
        // drops the whole batch without a word; in other builds it throws, so the mismatch shows
        // up.
        for (DomainMessage message : messageList) {
            if (!message.isSameChatGroup(chatGroup)) {
                if (BuildConfig.SIGNED_AS_RELEASE) {
                    return;
                } else {
                    throw new IllegalArgumentException("unexpected chat group");
                }

            }
        }
        int insertCount = chattingAdapter.insertSortedMessages(messageList);
        // On-demand loads insert rows, so the selection moves down by insertCount to keep the same
        // message in view, clamped to the list range. Example: view at 5, 30 rows inserted, 100
        // rows in all, so the selection becomes 35; with 20 rows in all it clamps to 19.
        if (source == DomainMessageSource.ON_DEMAND_TOPIC_MESSAGE) {
            int newPosition = Math.max(0,Math.min(messagesListView.getCount()-1,currentScrolledItem + insertCount));
            messagesListView.setSelection(newPosition);
            currentScrolledItem = newPosition;
        } else if (source == DomainMessageSource.UNRECEIVED_TOPIC_MESSAGE) {
            scrollToLast();
        }
        resetUnreadCount();
        for (DomainMessage message : messageList) {
            this.chatStatusView.onAddMessage(message, chatGroup);
        }
    }

    /**
     * Appends one live message. It is added to the list only when it belongs to the current group,
     * but the status view is told about every message so it can update for other groups too.
     */
    void addMessage(DomainMessage message, DomainMessageSource source) {
        if (message == null) {
            return;
        }
        if (source == null) {
            return;
        }
        boolean sameChatGroup = message.isSameChatGroup(chatGroup);
        if (sameChatGroup) {
            chattingAdapter.appendMessage(message);
            // Scrolls to the end when the user sent the message, or when they were already near
            // the bottom. Example: 50 rows, last visible 48 gives 48 <= 48, so it scrolls; last
            // visible 47 leaves the reading position alone.
            if (message.isSender(CurryManagers.pref.getUid()) || messagesListView.getCount() - 2 <= messagesListView.getLastVisiblePosition()) {
                scrollToLast();
            }
            resetUnreadCount();
        }

        this.chatStatusView.onAddMessage(message, chatGroup);
    }

    @Override
    protected void beforeOnCreate() {
        requestWindowFeature(Window.FEATURE_ACTION_BAR_OVERLAY);
        if (!CurryManagers.pref.isAutoRotateInChattingActivity()) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }
    }
    
    /**
     * Runs only while the low-space warning preference is on. The free space on external storage
     * is measured in the background, and the warning bar is shown when it is under one megabyte.
     */
    private void checkSDCardAvailableSize() {
        if (CurryManagers.pref.isShowSDCardMemoryLowWarning()) {
            
            new AsyncTask<Void, Void, Boolean>(){
                
                @Override
                protected Boolean doInBackground(Void... params) {
                    StatFs stat = new StatFs(Environment.getExternalStorageDirectory().getPath());
                    // The block size is multiplied as a long so large cards do not overflow int.
                    // Example: 4096-byte blocks with 200 free gives 819200 bytes, which is under
                    // 1048576, so the warning is shown.
                    if (stat.getBlockSize() * (long) stat.getAvailableBlocks() < ONE_MEGABYTE) {
                        return true;
                    }
                    return false;
                }
                
                @Override
                protected void onPostExecute(Boolean isSDCardAlmostFull) {
                    if (isSDCardAlmostFull) {
                        // The "FULL" tag tells the detail button's click listener which dialog to
                        // open; updateMediaMountStateTextView uses "UNMOUNT" for the other case.
                        showMediaStateDetailBtn.setTag("FULL");
                        showMediaStateDetailBtn.setVisibility(View.VISIBLE);
                        mediaMountStateTextView.setText(R.string.warning_sd_card_almost_full);
                        mediaMountStateTextView.setVisibility(View.VISIBLE);
                    }
                }
            }.execute();
            

        }
        
    }

    /**
     * Reloads the current group as if it were newly entered, so the page size is worked out again
     * from the unread count and the list scrolls to the end.
     */
    void clearHistory() {
        loadMessages(false);
    }

    void deleteMessage(DomainMessage message) {
        chattingAdapter.deleteMessage(message);
    }

    /**
     * Snapshot of current downloads and uploads from the bound transfer service. It is null until
     * the service connects and again after a disconnect.
     */
    private FileTransferInfo fileTransferInfo;

    /**
     * When the service connects, the transfer info is stored and pushed into the adapter right
     * away. If messages finish loading first, loadMessages does the same push, so whichever comes
     * last sets up the progress state.
     */
    private final ServiceConnection serviceConnection = new ServiceConnection() {
        public void onServiceConnected(ComponentName className, IBinder binder) {
            fileTransferInfo = ((FileTransferAndroidService.LocalBinder) binder).getFileTransferInfo();
            updateMessageFileTransferState();
        }

        public void onServiceDisconnected(ComponentName className) {
            fileTransferInfo = null;
        }
    };

    /**
     * Guards doUnbindService so it unbinds only after a bind, and at most once.
     */
    private boolean isFileTransferServiceBound;

    private void doBindService() {
        bindService(new Intent(this, FileTransferAndroidService.class), serviceConnection, Context.BIND_AUTO_CREATE);
        isFileTransferServiceBound = true;
    }

    private void doUnbindService() {
        if (isFileTransferServiceBound) {
            unbindService(serviceConnection);
            isFileTransferServiceBound = false;
        }
    }

    /**
     * Opens the photo editor on a picture's local file. Messages of other types are ignored, and a
     * file that has not been downloaded or was removed only gets a toast. The edited result comes
     * back as PICK_PHOTO and is sent like a picked photo.
     */
    final void editPhoto(DomainMessage message) {
        if (message instanceof PictureMessage) {
            PictureMessage pictureMessage = (PictureMessage) message;
            File picturePrimaryFile = pictureMessage.getLocalKeyPath().toFile(CurryManagers.curryFileService);
            if (!Files.exists(picturePrimaryFile)) {
                Toast.makeText(this, R.string.media_not_download_or_deleted, Toast.LENGTH_SHORT).show();
                return;
            }
            AnalyticsServices.getInstance().editPhoto();
            Intent intent = ImagePreviewActivity.CreateIntent.fromChatWithDataToEdit
                    (this, Uri.fromFile(picturePrimaryFile), chatGroup);
            startActivityForResult(intent, ChattingRequestCode.PICK_PHOTO.ordinal());
        }
    }

    /**
     * isReady turns true once the first message load has finished; until then
     * ChattingActivityReceiver events are held in eventQueue.
     */
    private boolean isReady;
    private final List<Intent> eventQueue = new LinkedList<>();

    /**
     * Queues an intent while the screen is still loading and returns true. Once the screen is
     * ready, or 10 intents are already waiting, it returns false and does not queue it, so the
     * caller learns it must handle the intent itself.
     */
    public boolean enqueueIfNotReady(Intent intent) {
        if (isReady || eventQueue.size() >= 10) {
            return false;
        }
        eventQueue.add(intent);
        return true;
    }

    /**
     * Marks that the user is heading to the sticker shop and opens it; onLoggedInResume clears the
     * mark.
     */
    private void enterShop() {
        enteringShop = true;
        Intent intent = new Intent(this, StickerShopActivity.class);
        startActivity(intent);
    }

    /**
     * Reports PAINT when any of the four paint-related widgets is visible, otherwise TEXT.
     * setLastAction and updateLastAction compare this with the state stored on the group.
     */
    private ChatGroup.ChatGroupLastActionType getLastAction() {
        return !widgetManager.isVisible(ChattingWidget.Widget.PAINT) && !widgetManager.isVisible(ChattingWidget.Widget.PAINT_EMOJI)
                && !widgetManager.isVisible(ChattingWidget.Widget.PAINT_STICKER) && !widgetManager.isVisible(ChattingWidget.Widget.PAINT_TEXT) ?
                ChatGroup.ChatGroupLastActionType.TEXT : ChatGroup.ChatGroupLastActionType.PAINT;
    }

    /**
     * Temporary file, named by topic, where the icon picker writes the new group icon; the
     * UPDATE_CHAT_GROUP_ICON result uploads the same file.
     */
    private File getTempChatGroupIconFile() {
        return CurryManagers.curryFileService.getTempFile(chatGroup.getTopic() + "_icon_temp.png");
    }

    public final WidgetManager getWidgetManager() {
        return widgetManager;
    }

    /**
     * Updates sticker package rows using the package code sent in the intent; events other than
     * COMPLETE and FAIL change nothing.
     */
    void handlerStickerPackageTransferEvent(Intent intent, ExtraFileTransferEvent event) {
        String packageCode = intent.getStringExtra("com.obtazo.curry.chat.model.ExtraFileTransferEvent.KEY_CODE");
        switch (event) {
        case COMPLETE:
            chattingAdapter.updateStickerPackageTransferComplete(packageCode);
            break;
        case FAIL:
            chattingAdapter.updateStickerPackageTransferFail(packageCode);
            break;
        default:
            break;
        }
    }

    /**
     * Same handling for single sticker downloads, keyed by sticker code.
     */
    void handlerStickerTransferEvent(Intent intent, ExtraFileTransferEvent event) {
        String stickerCode = intent.getStringExtra("com.obtazo.curry.chat.model.ExtraFileTransferEvent.KEY_CODE");
        switch (event) {
        case COMPLETE:
            chattingAdapter.updateStickerTransferComplete(stickerCode);
            break;
        case FAIL:
            chattingAdapter.updateStickerTransferFail(stickerCode);
            break;
        default:
            break;
        }
    }
    /**
     * Adds one to the unread badge for other groups and redraws it right away, without asking
     * chattingManager.
     */
    void increaseRemainUnreadCount() {
        remainUnreadCount += 1;
        setRemainUnreadCount();
    }
    
    /**
     * The first listener opens the sticker shop and clears the image cache before leaving. The
     * second sends a chosen sticker and records it as a favourite. The category list sets which
     * emoji tabs appear and in what order.
     */
    private void initEmojiWidget() {
        widgetManager.initEmojiWidget(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AnalyticsServices.getInstance().goToStickerShop(IAnalyticsService.EnterShopFrom.emoji_widget);
                imageLoader.clearCache();
                enterShop();
            }
        }, new WidgetManager.OnStickerSendListener() {

            @Override
            public IFuture<Boolean> isValid() {
                return Futures.value(true);
            }

            @Override
            public void onStickerSend(String stickerCode) {
                AnalyticsServices.getInstance().
                    chattingSendStickerMessage(stickerCode, chatGroup.getMembers().size(),
                        IAnalyticsService.ShareTextOrStickerVia.activity);
                
                CurryManagers.chattingManager.sendStickerMessage(chatGroup, stickerCode);
                CurryManagers.pref.saveFavoriteSticker(stickerCode);
            }
        }, Arrays.asList(
                EmojiUtil.EmojiCategory.FAVORITE,
                EmojiUtil.EmojiCategory.EMOJI,
                EmojiUtil.EmojiCategory.STICKER));
    }

    private void initInputMessageWidget() {
        // Sends the typed text. Empty input does nothing. Mention names are collected first, emoji
        // used in the text become favourites, and the emoji panel's favourites are refreshed at
        // once. The text is then sent on a background task, and the emoji panel is closed if it
        // was open.
        InputMessageWidget.OnSendButtonClickedListener listener = new InputMessageWidget.OnSendButtonClickedListener() {

            @Override
            public IFuture<Boolean> isValid(String content, EditText editText) {
                return Futures.value(true);
            }

            @Override
            public void onSend() {
                InputMessageWidget inputMessageWidget = (InputMessageWidget) widgetManager.get(ChattingWidget.Widget.INPUT);
                // The text and the mention names are captured here on the UI thread, so the
                // background task sends exactly what was on screen when the button was pressed.
                final String chatContent = inputMessageWidget.getText();
                if (!TextUtils.isEmpty(chatContent)) {  
                    final List<String> mentionNames = new ArrayList<String>();
                    for (Mention mention : inputMessageWidget.getAllMentions()) {
                        mentionNames.add(mention.getName());
                    }
                    List<String> extractEmojiCodeList = EmojiUtil.extractEmojiCodes(chatContent);
                    CurryManagers.pref.saveFavoriteEmoji(extractEmojiCodeList);
                    ((EmojiWidget) widgetManager.get(ChattingWidget.Widget.EMOJI)).refreshFavEmojis();
                    new SendTextAsyncTask<Void, Void, Void>() {

                        @Override
                        protected Void doInBackground(Void... params) {
                            AnalyticsServices.getInstance().
                            chattingSendTextMessage(chatGroup.getMembers().size(),
                                    IAnalyticsService.ShareTextOrStickerVia.activity);
                    
                            CurryManagers.chattingManager.sendTextMessage(chatGroup, chatContent, mentionNames);
                            return null;
                        }
                    
                    }.execute();
                    
                    widgetManager.closeIfVisible(ChattingWidget.Widget.EMOJI);
                }
            }
        };


        // Besides the send listener, the widget gets a callback that broadcasts a typing status
        // for this topic to the other members.
        InputMessageWidget inputMessageWidget = widgetManager
                .initInputMessageWidget(false,
                        listener, new Runnable() {
                            @Override
                            public void run() {
                                CurryManagers.chattingManager.sendChatStatus(chatGroup.getTopic(), new TypingStatus());
                            }
                        });

        // Mention suggestions search the group's members with no cap on results and turn each
        // alias into a Mentionable with its small thumbnail.
        inputMessageWidget.setMentionSearcher(term -> CurryManagers.chattingManager.suggestMembers(term, Integer.MAX_VALUE).map(accountAliasDtos -> {
            List<Mentionable> mentionables = new ArrayList<Mentionable>();
            for (AccountAliasDto aliasDto : accountAliasDtos) {
                mentionables.add(new Mentionable(aliasDto.getUid(), aliasDto.getNickname(), aliasDto.getThumbnailUrl().resolveSmall()));
            }
            return mentionables;
        }));
    }

    /**
     * Sends each media-panel choice to its flow. Camera and gallery return as PICK_PHOTO, video as
     * PICK_VIDEO and YouTube as PICK_YOUTUBE, while paint only toggles the drawing panel. Opening
     * the camera also tells members through a camera status.
     */
    private  void initMediaWidget() {
        widgetManager.initMediaWidget(action -> {
                switch (action) {
                    case PAINT:
                        widgetManager.toggleWidget(ChattingWidget.Widget.PAINT);
                        break;
                    case CAMERA:
                        openCamera(this, chatGroup);
                        CurryManagers.chattingManager.sendChatStatus(chatGroup.getTopic(), new CameraStatus());
                        break;
                    case GALLERY:
                        imageLoader.clearCache();
                        startActivityForResult(ImagePreviewActivity.CreateIntent.fromChat(this, false, true, chatGroup), ChattingRequestCode.PICK_PHOTO.ordinal());
                        break;
                    case VIDEO:
                        ExternalIntents.intentPickVideo(this, ChattingRequestCode.PICK_VIDEO.ordinal());
                        break;
                    case YOUTUBE:
                        startActivityForResult(new Intent(this, YoutubePickerActivity.class), ChattingRequestCode.PICK_YOUTUBE.ordinal());
                        break;
                    default:
                }
        });
    }
    
    private void initPaintWidget() {
        widgetManager.initPaintWidget(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Opens the cropper on a 640 by 480 PNG written to the paint widget's temp file,
                // with a background colour added. The result returns as PASTE_PICTURE_ON_SKETCH
                // and is pasted onto the board as "cropped_pic".
                File photFile = PaintWidget.getTempPictureFile();
                Intent intent = CropImageActivity.createStartActivityIntent(ChattingActivity.this,
                        640, 480,
                        640, 480,
                        Bitmap.CompressFormat.PNG.toString(), photFile);
                intent.putExtra("ADD_BG_COLOR", true);
                startActivityForResult(intent, ChattingRequestCode.PASTE_PICTURE_ON_SKETCH.ordinal());
            }
        }, new PaintWidget.OnSendBtnClicked() {

            @Override
            public void onSendBtnClicked(final Bitmap bitmap, final Bitmap.CompressFormat compressFormat, final int numberOfPaintText,
                                         final int numberOfPaintSticker) {
                // Sends the drawing to this group on a background task behind progress dialog 4.
                // On success the board is cleared; on failure a toast appears. In both cases the
                // paint panel is toggled afterward.
                new SendTextAsyncTask<Void, Void, Boolean>() {
                    @Override
                    protected Boolean doInBackground(Void... params) {

                        AnalyticsServices.getInstance()
                                .chattingSendPaintMessage(chatGroup.getMembers().size(), numberOfPaintText, numberOfPaintSticker);

                        return CurryManagers.chattingManager.sendPaintMessages(Arrays.asList(chatGroup),
                                bitmap, compressFormat);
                    }

                    @Override
                    protected void onPreExecute() {
                        showDialog(4);
                    }

                    @Override
                    protected void onPostExecute(Boolean result) {
                        removeDialog(4);
                        if (result) {
                            ((PaintWidget) widgetManager.get(ChattingWidget.Widget.PAINT)).clear();
                        } else {
                            Toast.makeText(ChattingActivity.this, getText(R.string.share_media_fail),
                                    Toast.LENGTH_SHORT).show();
                        }
                        widgetManager.toggleWidget(ChattingWidget.Widget.PAINT);
                    }

                }.execute();

            }
        }, new Runnable() {

            // Callback the paint widget uses to broadcast a painting status; it is skipped while
            // no group is set.
            @Override
            public void run() {
                if (chatGroup != null) {
                    CurryManagers.chattingManager.sendChatStatus(chatGroup.getTopic(), new PaintingStatus());
                }
            }
        });
    }

    /**
     * Creates the YouTube widget at most once. Later calls, such as those from watchYoutube, find
     * it already there and leave it alone.
     */
    private void initYoutubeWidget() {
        if (widgetManager.get(ChattingWidget.Widget.YOUTUBE) == null) {
            widgetManager.initYoutubeWidget(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    widgetManager.toggleWidget(ChattingWidget.Widget.YOUTUBE);
                }
            });
        }
    }

    /**
     * True only when a group is set and its topic equals the given one; updateChatGroup uses it to
     * tell re-entering the same group from switching groups.
     */
    private boolean isCurrentChatGroup(String groupTopic) {
        return chatGroup != null && chatGroup.getTopic().equals(groupTopic);
    }

    /**
     * Asks the group whether the uid is a member, passing the current user's uid as well; returns
     * false before any group is set.
     */
    boolean isMember(String uid) {
        if (chatGroup == null) {
            return false;
        }
        return chatGroup.containsMember(uid, CurryManagers.pref.getUid());
    }

    boolean isSameChatGroup(String chatGroupTopic) {
        if (chatGroup == null) {
            return false;
        }
        return StringUtils.equals(chatGroupTopic, chatGroup.getTopic());
    }

    /**
     * True only when the YouTube widget exists and is in full screen; onBackPressed and
     * onConfigurationChanged both use it.
     */
    private boolean isYoutubeFullScreen() {
        YoutubeWidget youtubeWidget = (YoutubeWidget) widgetManager.get(ChattingWidget.Widget.YOUTUBE);
        return youtubeWidget == null ? false : youtubeWidget.isPressedFullScreen();
    }

    /**
     * Reads up to numberOfMessage stored messages of the topic, skipping offset of them; loadMore
     * passes the adapter count as the offset so each page continues the last one.
     */
    private List<DomainMessage> listMessages(String topic, int numberOfMessage, int offset) {
        return CurryManagers.chattingManager.listMessagesByChatGroup(topic, numberOfMessage, offset);
    }

    /**
     * Reloads the visible page. For a new group the page size comes from the unread count; when
     * the same group is re-entered it keeps messageCountOnScreen as onPause left it, so the same
     * rows come back.
     */
    private void loadMessages(final boolean enteringSameGroup) {
        new AsyncTask<Void, Void, Pair<List<DomainMessage>, Boolean>>() {

            @Override
            protected Pair<List<DomainMessage>, Boolean> doInBackground(Void... params) {
                int limit = 0;
                boolean isHasReachLimit = false;
                if (!enteringSameGroup) {
                    limit = chatGroup.getUnreadCount();
                    if (limit > 0) {
                        // Sizes the first page to cover the unread messages plus 10 for context.
                        // Examples: 5 unread gives max(30, 5) + 10 = 40; 50 unread gives 60; 500
                        // unread is capped at 200, giving 210. With no unread the page is 30.
                        messageCountOnScreen = Math.max(PAGE_SIZE, Math.min(limit, MAX_PAGE_SIZE))+10;
                    } else {
                        messageCountOnScreen = PAGE_SIZE;
                    }
                }
                List<DomainMessage> listMessages = listMessages(chatGroup.getTopic(), messageCountOnScreen, 0);
                if (limit > MAX_PAGE_SIZE) {
                    isHasReachLimit = true;
                }
                return new Pair<>(listMessages, isHasReachLimit);
            }

            // Back on the UI thread it fills the adapter and scrolls, then resets the unread
            // count, recomputes finishedLoading, transfer state and the badge. Only after that
            // does it mark loading done, replay queued events, and start the on-demand loader, so
            // replayed events find a filled list.
            protected void onPostExecute(Pair<List<DomainMessage>, Boolean> result) {
                List<DomainMessage> messageList = result.first;
                chattingAdapter.reset(messageList, chatGroup.isOneToOne());
                // The SCROLL_TO_BOTTOM extra, set after adding members or viewing group info,
                // forces a jump to the end once and is removed so later reloads do not repeat it.
                if (getIntent().getBooleanExtra(SCROLL_TO_BOTTOM, false)) {
                    getIntent().removeExtra(SCROLL_TO_BOTTOM);
                    scrollToLast();
                } else if (!enteringSameGroup) {
                    scrollToLast();
                }
                resetUnreadCount();
                updateIsFinishedLoading();
                updateMessageFileTransferState();
                updateRemainUnreadCount();
                isLoadingMessages = false;
                processEventQueue();
                topicMessageOnDemandLoader.loadLatest();
            }
        }.execute();
    }

    /**
     * Prepends the next older page of PAGE_SIZE messages, reading from storage on the calling
     * thread. Fast scroll and the recycler listener are turned on only from here, once the list
     * holds more than one page.
     */
    private void loadMore() {
        isLoadingMessages = true;
        List<DomainMessage> messages = listMessages(chatGroup.getTopic(), PAGE_SIZE,
                chattingAdapter.getCount());
        chattingAdapter.addAll(0, messages, chatGroup.isOneToOne());
        updateMessageFileTransferState();
        updateIsFinishedLoading();
        // Keeps the row that was on top still in view. Example: 30 older messages go in at index
        // 0, so the old top row is now at 30 and is selected. When loading has finished, the
        // selection is one less.
        messagesListView.setSelection(!finishedLoading?messages.size():Math.max(0, messages.size()-1));
        messagesListView.setFastScrollEnabled(true);
        messagesListView.setRecyclerListener(new AbsListView.RecyclerListener() {
            @Override
            public void onMovedToScrapHeap(View view) {
                if (view instanceof AbstractMessageView) {
                    ((AbstractMessageView) view).onRecycle();
                }
            }
        });
        isLoadingMessages = false;
    }

    /**
     * Clears the group's unread count in storage on a background task. It is called after every
     * load and every message that reaches this group, so an open room never counts as unread.
     */
    private void resetUnreadCount() {
        new AsyncTask<Void, Void, Void>() {
            @Override
            protected Void doInBackground(Void... params) {
                CurryManagers.chattingManager.resetUnreadCount(chatGroup);
                return null;
            }
        }.execute();
    }

    /**
     * Moves a message of this group to the end of the list by deleting and appending it, then
     * selects the last row.
     */
    void moveMessage(DomainMessage message) {

        boolean sameChatGroup = message.isSameChatGroup(chatGroup);
        if (sameChatGroup) {
            chattingAdapter.deleteMessage(message);
            chattingAdapter.appendMessage(message);
            messagesListView.setSelection(messagesListView.getCount());
        }
    }

    void notifyDataSetChanged() {
        chattingAdapter.notifyDataSetChanged();
    }

    /**
     * Back first leaves YouTube full screen, then closes any open widget, and only leaves the
     * screen when neither applies.
     */
    @Override
    public void onBackPressed() {
        if (isYoutubeFullScreen()) {
            ((YoutubeWidget) widgetManager.get(ChattingWidget.Widget.YOUTUBE)).turnOffFullScreen();
        } else if (!widgetManager.toggleAnyVisibleWidget()) {
            super.onBackPressed();
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        if (!CurryManagers.pref.isAutoRotateInChattingActivity() && !isYoutubeFullScreen()) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        } else {
            InputMessageWidget inputMessageWidget = (InputMessageWidget) widgetManager.get(ChattingWidget.Widget.INPUT);
            inputMessageWidget.setMaxLines(!CurryUIs.isLandscapeMode(this) ? 5 : 1);
        }
    }

    @Override
    protected void onDestroy() {
        if (chatStatusView != null) {
            chatStatusView.destroy();
        }
        unregistReceiver();
        if (topicMessageOnDemandLoader != null) {
            topicMessageOnDemandLoader.destroy();
        }
        doUnbindService();
        super.onDestroy();
    }

    /**
     * Sends each picked picture to this group on a background task after logging one analytics
     * event for the whole batch, then shows the success toast when the task ends.
     */
    private void sendPictureMessage(final List<PictureInfo> pictureInfos) {
        new SendTextAsyncTask<Void, Void, Void>() {

            @Override
            protected Void doInBackground(Void... params) {
                List<ChatGroup> chatGroups = Collections.singletonList(chatGroup);
                AnalyticsServices
                        .getInstance()
                        .chattingSendPictureMessage(chatGroups,
                                IAnalyticsService.ShareMediaVia.chat, pictureInfos.size(),
                                new PictureParameters());
                for (PictureInfo pictureInfo : pictureInfos) {
                    pictureInfo.sendMessages(chatGroups, ChattingActivity.this);
                }
                return null;
            }

            protected void onPostExecute(Void result) {
                CurryUIs.showToast(ChattingActivity.this, R.string.share_media_success);
            }
        }.execute();
    }

    @Override
    protected void onLoggedInActivityResult(int requestCode, int resultCode, final Intent intent) {
        if (resultCode == Activity.RESULT_CANCELED) {
            return;
        }
        if (requestCode < ChattingRequestCode.values().length) {
            ChattingRequestCode request = ChattingRequestCode.values()[requestCode];
            ChatGroup reloaded = CurryManagers.chatGroupManager.findChatGroupByTopic(chatGroup.getTopic());
            if (reloaded == null) {
                
                finish();
                
            } else {
                
                chatGroup = reloaded;
                
                // Adding members and viewing group info only set SCROLL_TO_BOTTOM; the reload in
                // the next onLoggedInStart applies it.
                if (request == ChattingRequestCode.ADD_MEMBER) {
                    setIntent(getIntent().putExtra(SCROLL_TO_BOTTOM, true));
                } else if (request == ChattingRequestCode.UPDATE_YOUTUBE) {
                    chattingAdapter.notifyDataSetChanged();
                } else if (request == ChattingRequestCode.SHOW_GROUP_INFO) {
                    setIntent(getIntent().putExtra(SCROLL_TO_BOTTOM, true));
                } else if (request == ChattingRequestCode.UPDATE_CHAT_GROUP_ICON) {

                    // Uploads the icon written to the temp file behind progress dialog 4; an error
                    // shows a toast and the dialog is removed when the future completes in either
                    // case.
                    showDialog(4);
                    addToSession(CurryManagers.chatGroupDaemon.updateChatGroupIcon(chatGroup, getTempChatGroupIconFile()))
                        .consumeError(Exception.class, e -> Toast.makeText(ChattingActivity.this, R.string.process_pic_failed, Toast.LENGTH_SHORT).show())
                        .consumeError(IOException.class, e -> CurryUIs.showToast(ChattingActivity.this, R.string.update_alias_exception))
                        .whenComplete(() -> removeDialog(4));

                } else if (request == ChattingRequestCode.PICK_PHOTO || request == ChattingRequestCode.RECORD_VIDEO
                    || request == ChattingRequestCode.PICK_YOUTUBE || request == ChattingRequestCode.GET_LOCATION) {
                    // Gallery results carry a list of pictures; otherwise the intent is tried as a
                    // photo, then a video, then a YouTube video, and the first that parses is
                    // shared to this group.
                    List<PictureInfo> pictureInfos = GalleryActivity.getPictureInfos(intent);
                    if (pictureInfos != null) {
                        sendPictureMessage(pictureInfos);
                    } else {
                        Sharable sharable = SharablePhoto.fromIntent(intent);
                        if (sharable == null) {
                            sharable = SharableVideo.fromIntent(intent);
                        }
                        if (sharable == null) {
                            sharable = YoutubeVideo.fromIntent(intent);
                        }
                        final Sharable finalSharable = sharable;
                        if (sharable != null) {
                            new SendTextAsyncTask<Void, Void, Boolean>() {
                                @Override
                                protected Boolean doInBackground(Void... params) {
                                    return finalSharable.share(ChattingActivity.this, Arrays.asList(chatGroup));
                                }

                                @Override
                                protected void onPreExecute() {
                                    showDialog(4);
                                }

                                @Override
                                protected void onPostExecute(Boolean result) {
                                    removeDialog(4);
                                    if (!result) {
                                        Toast.makeText(ChattingActivity.this, R.string.process_pic_failed,
                                                Toast.LENGTH_SHORT).show();
                                    }
                                }
                            }.execute();
                        }
                    }
                } else if (request == ChattingRequestCode.PICK_VIDEO) {
                    // A video pick with no data URI is dropped. Otherwise the file is found from
                    // the URI in the background and sent, and a failed lookup or send shows the
                    // video error toast.
                    if (intent.getData() == null) return;
                    
                    new SendTextAsyncTask<Void, Void, Boolean>() {
                        @Override
                        protected Boolean doInBackground(Void... params) {
                            AnalyticsServices.getInstance()
                                    .chattingSendVideoMessage(Arrays.asList(chatGroup), IAnalyticsService.ShareMediaVia.chat, 1);
                    
                            MediaInfo videoInfo = Medias.findMediaFilePath(ChattingActivity.this, intent.getData());
                    
                            return (videoInfo == null) ? false : CurryManagers.chattingManager.sendVideoMessage(chatGroup, ((VideoInfo) videoInfo));
                        }
                    
                        @Override
                        protected void onPreExecute() {
                            showDialog(4);
                        }
                    
                        @Override
                        protected void onPostExecute(Boolean result) {
                            removeDialog(4);
                            if (!result) {
                                Toast.makeText(ChattingActivity.this, R.string.process_video_failed,
                                        Toast.LENGTH_SHORT).show();
                            }
                        }
                    }.execute();                    
                } else if (request == ChattingRequestCode.INTENT_SHARE) {
                    // After sharing a painting to another app, the temporary paint file is
                    // deleted.
                    CurryManagers.chattingManager.deleteTempPaint();
                } else if (request == ChattingRequestCode.PASTE_PICTURE_ON_SKETCH) {
                    // The paint panel is opened before pasting so the cropped picture lands on a
                    // visible board.
                    widgetManager.openIfNotVisible(ChattingWidget.Widget.PAINT);
                    ((PaintWidget) widgetManager.get(ChattingWidget.Widget.PAINT)).pastePicture("cropped_pic");
                } else if (request == ChattingRequestCode.CHANGE_WALLPAPER) {
                    
                }
            }
        }
    }

    @Override
    protected BaseActivity.ToolBarStyle getToolBarStyle() {
        return BaseActivity.ToolBarStyle.TOOLBAR;
    }

    @Override
    protected void onLoggedInCreate(Bundle savedInstanceState) {

        broadcastReceiver = new ChattingActivityReceiver(this);
        setContentView(R.layout.activity_chatting);
        imageLoader = ImageLoader.createImageLoader(this);


        Toolbar toolbar = (Toolbar) findViewById(R.id.toolBar);
        setSupportActionBar(toolbar);
        initSupportActionBar();

        // Wraps the navigation icon in an indicator with a count of 0; setRemainUnreadCount later
        // swaps in the real count.
        toolbar.setNavigationIcon(ChattingHomeIndicatorDrawable.createIndicator(this, toolbar.getNavigationIcon(), 0));

        chattingActivityInput = findViewById(R.id.chattingActivityInput);
        mediaWidgetWrapper = findViewById(R.id.mediaWidgetWrapper);
        msgLayout = findViewById(R.id.msgLayout);
        
        widgetManager = new WidgetManager(getWindow().getDecorView(), imageLoader);
        
        // Keeps the layout in step with widgets. Emoji and YouTube hide the action bar while open.
        // The media panel gives the message list a 48 dp bottom margin, which updateChatGroup also
        // applies. Paint widgets lock portrait while open and release the orientation when closed.
        widgetManager.setOnWidgetOpenCloseListener(new WidgetManager.OnWidgetOpenCloseListener() {

            @Override
            public void onWidgetClose(ChattingWidget.Widget widgetType) {
                switch (widgetType) {

                case EMOJI:
                    getSupportActionBar().show();
                    break;
                    
                case YOUTUBE:
                    chattingAdapter.notifyDataSetChanged();
                    getSupportActionBar().show();
                    youtubeHideAnimation();
                    break;
                    
                case INPUT:
                    break;
                    
                case MEDIA:
                    setMsgLayoutBottomMargin(0);
                    break;
                    
                case PAINT:
                case PAINT_EMOJI:
                case PAINT_STICKER:
                case PAINT_TEXT:
                    setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED);
                    break;


                }
            }

            @Override
            public void onWidgetOpen(ChattingWidget.Widget widgetType) {
                switch (widgetType) {
                
                case EMOJI:
                    getSupportActionBar().hide();
                    break;
                    
                case YOUTUBE:
                    getSupportActionBar().hide();
                    youtubeShowAnimation();
                    break;
                    
                case MEDIA:
                    setMsgLayoutBottomMargin(48);
                    break;
                    
                case INPUT:
                    break;
                    
                case PAINT:
                case PAINT_EMOJI:
                case PAINT_STICKER:
                case PAINT_TEXT:
                    setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
                    break;

                }
            }
        });
        
        // A launching intent that carries a media message opens its viewer at once; the sticker
        // shop action opens the shop instead.
        Pair<DomainMessage, File> pair = getMessage(getIntent());
        if (pair != null) {
            dispatchMediaMessageIntent(this, pair.first, pair.second);
        } else if (StringUtils.equals(getIntent().getAction(), ACTION_ENTER_STICKER_STHOP)) {
            enterShop();
        }
        getWindow().setBackgroundDrawable(null);
        handler = new Handler();
        this.connectionStateTextView = (ConnectionStateTextView) findViewById(R.id.connectionStateTextView);
        mediaMountStateTextView = (TextView) findViewById(R.id.mediaStateTextView);
        showMediaStateDetailBtn = (ImageButton) findViewById(R.id.showMediaStateDetailBtn);
        this.chatStatusView = (ChatStatusView) findViewById(R.id.chatStatusView);
        this.chatStatusView.init(imageLoader, true);
        showMediaStateDetailBtn.setOnClickListener(new View.OnClickListener() {
            
            @Override
            public void onClick(View v) {
                
                // The tag set by updateMediaMountStateTextView or checkSDCardAvailableSize picks
                // the dialog. The "FULL" dialog can turn the low-space warning off for good
                // through the preference.
                if (StringUtils.equals((String)(v.getTag()), "UNMOUNT")) {
                    
                    CustomAlertDialogBuilder.create(ChattingActivity.this)
                    .setMessage(R.string.warning_external_media_unmount_details)
                    .setPositiveButton(R.string.ok, null)
                    .show();
                
                    
                } else if (StringUtils.equals((String)(v.getTag()), "FULL")) {
                    
                    CustomAlertDialogBuilder.create(ChattingActivity.this)
                    .setMessage(String.format(getString(R.string.warning_sd_card_almost_full_details), LOWER_BOUND_SD_CARD_SIZE_IN_MB))
                    .setPositiveButton(R.string.ok, null)
                    .setNegativeButton(R.string.never_show_up, new DialogInterface.OnClickListener() {

                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            
                            showMediaStateDetailBtn.setVisibility(View.GONE);
                            mediaMountStateTextView.setVisibility(View.GONE);
                            CurryManagers.pref.setShowSDCardMemoryLowWarning(false);
                        }
                    })
                    .show();
                
                }
                
            }
        });
        
        chatGroupMenu = new ChatGroupMenu(this);
        messagesListView = (ListViewWithSizeChangedListener) findViewById(R.id.messagesListView);
        messagesListView.setOnItemClickListener((parent, view, position, id) -> {
        });
        messagesListView.setOnItemLongClickListener(onMessageListViewItemLongClick);
        messagesListView.setOnScrollListener(new AbsListView.OnScrollListener() {
            // Starts at -1 so the first scroll callback always counts as a change and triggers
            // on-demand loading.
            private int previousFirstVisibleItem = -1;

            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {

            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                // Each scroll feeds the on-demand loader and, when the top row is reached, pages
                // in older stored messages. The guards stop repeated loads while one is running,
                // after everything is loaded, or when the list is still shorter than one page.
                loadTopicMessageOnDemand(firstVisibleItem, totalItemCount);
                if (view.getFirstVisiblePosition() == 0 && !isLoadingMessages && !finishedLoading && totalItemCount >= PAGE_SIZE) {
                    loadMore();
                }
                currentScrolledItem = firstVisibleItem;
            }

            // Runs only when the first visible row changes. The loader is given the message at the
            // top of the screen, and reaching row 0 also asks it for the earliest messages.
            private void loadTopicMessageOnDemand(int firstVisibleItem, int totalItemCount) {
                if (previousFirstVisibleItem != firstVisibleItem) {
                    previousFirstVisibleItem = firstVisibleItem;

                    if (topicMessageOnDemandLoader != null && messagesListView.getAdapter().getCount() > firstVisibleItem) {
                        if (totalItemCount > 0) {
                            IDomainMessage item = (IDomainMessage) messagesListView.getItemAtPosition(firstVisibleItem);
                            topicMessageOnDemandLoader.loadOnScroll(item);
                        }

                        if (firstVisibleItem == 0) {
                            topicMessageOnDemandLoader.loadEarliest();
                        }
                    }
                }
            }
        });
        // Binding here and unbinding in onDestroy keeps the transfer info available for the whole
        // life of the screen.
        doBindService();

        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("com.obtazo.curry.android.service.CONNECTION_EVENT");
        registReceiver(intentFilter);
        initEmojiWidget();
        initPaintWidget();
        initInputMessageWidget();
        initMediaWidget();
        initYoutubeWidget();
        updateMediaMountStateTextView();
    }

    /**
     * Asks the forum for a hot article on the group's board. If there is one, it shows a snack bar
     * that opens the article's replies and records the article id as seen.
     */
    private void tryLoadHotArticle() {
        CurryManagers.forumDaemon.hotArticleByBoardId(chatGroup.getForumBoardId()).consume(article -> {
            if (article != null) {
                final ChatSuggestArticleSnackBar snackBar = ChatSuggestArticleSnackBar.make(findViewById(R.id.activityRoot), article, 0);
                snackBar.getView().setOnClickListener(v -> startActivity(ArticleReplyListActivity.CreateIntent.of(this,
                        article.getBoardId(), article.getArticleId(), IAnalyticsService.ForumArticleFrom.chat_room)));
                snackBar.show();
                CurryManagers.pref.addSeenChatArticleId(article.getArticleId());
            }
        });
    }

    private void initSupportActionBar() {
        final ActionBar actionBar = getSupportActionBar();
        actionBar.setDisplayShowTitleEnabled(true);
        actionBar.setDisplayShowHomeEnabled(true);
        actionBar.setDisplayUseLogoEnabled(false);
        actionBar.setHomeButtonEnabled(true);
        actionBar.setDisplayHomeAsUpEnabled(true);
        actionBar.show();
    }

    @Override
    public boolean onLoggedInCreateOptionsMenu(Menu menu) {
        MenuInflater menuInflater = getMenuInflater();
        if ((chatGroup != null) && chatGroup.isBroadcastChannel()) {
            menuInflater.inflate(R.menu.activity_chatting_broadcaster, menu);
        } else if ((chatGroup != null) && !chatGroup.isSelfInMember()) {
            menuInflater.inflate(R.menu.activity_chatting_removed_by_owner, menu);
        } else {
            menuInflater.inflate(R.menu.activity_chatting, menu);
        }
        return true;
    }

    @Override
    protected void onLoggedInResume() {
        enteringShop = false;
        widgetManager.onResume();
    }

    @Override
    protected void onLoggedInStart() {
        broadcastReceiver.registerActiveReceiver(this);
        String groupTopic = getIntent().getStringExtra(CHAT_GROUP_TOPIC);
        boolean updateChatGroupSucceed = updateChatGroup(groupTopic);

        if (updateChatGroupSucceed) {
            setLastAction();
            shouldPasteToDrawingBoard();
            ChattingAndroidService.requestCurrentConnectionState(this);
        }
    }

    /**
     * Three entry points share one action dialog: long-pressing a list row, long-pressing a view
     * tagged with its message, and tapping a message's settings button. The two view-based ones do
     * nothing when the view has no message tag.
     */
    private final AdapterView.OnItemLongClickListener onMessageListViewItemLongClick = new AdapterView.OnItemLongClickListener() {

        @Override
        public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
            DomainMessage msg = (DomainMessage) parent.getItemAtPosition(position);
            return onMessageLongClick(msg);
        }
    };

    private final View.OnLongClickListener onLongClickListener = new View.OnLongClickListener() {
        public boolean onLongClick(View v) {
            DomainMessage message = (DomainMessage) v.getTag();
            if (message == null) {
                return false;
            }
            return onMessageLongClick(message);
        }
    };

    private final View.OnClickListener onMsgSettingBtnClick = new View.OnClickListener() {
        public void onClick(View v) {
            DomainMessage msg = (DomainMessage) v.getTag();
            if (msg != null) {
                onMessageLongClick(msg);
            }
        }
    };

    /**
     * Chooses the actions allowed for this message, then looks up the sender's alias on the
     * group's board and shows the dialog once it arrives. It returns true right away, so the long
     * press is consumed before the dialog appears.
     */
    public boolean onMessageLongClick(final DomainMessage message) {
        Set<LongPressAction> items = new HashSet<>();
        items.add(LongPressAction.DELETE);

        if (message.isReportable(CurryManagers.pref.getUid())) {
            items.add(LongPressAction.REPORT);
        }
        // Forwarding and replying are not offered in broadcast channels, and reply is also hidden
        // for the user's own messages.
        if (message.isCopyable() && !chatGroup.isBroadcastChannel()) {
            items.add(LongPressAction.FORWARD);
        }

        if (!message.isSender(CurryManagers.pref.getUid()) && !chatGroup.isBroadcastChannel()) {
            items.add(LongPressAction.REPLY);
        }
        // Pastable pictures are offered for editing; other pastable media are offered for pasting
        // onto the drawing board.
        if (message.isPastableToBoard()) {
            if (message instanceof PictureMessage) {
                items.add(LongPressAction.EDIT);
            } else {
                items.add(LongPressAction.PASTE);
            }
        }
        if (message instanceof StickerMessage) {
            items.add(LongPressAction.STICKER_SHOP);
        }
        if (message instanceof PaintMessage) {
            items.add(LongPressAction.SHARE);
            items.add(LongPressAction.SAVE);
        }
        if (message instanceof TextMessage) {
            items.add(LongPressAction.COPY);
        }
        if (message instanceof PubChannelMessage) {
            items.add(LongPressAction.COPY);
        }
        // Blocking is offered only to the group's creator, and never for their own messages.
        if (CurryManagers.pref.getUid().equals(chatGroup.getCreatorId())
                && !CurryManagers.pref.getUid().equals(message.getSenderId())) {
            items.add(LongPressAction.BLOCK);
        }

        CurryManagers.forumDaemon.getAccountAliasDto(message.getSenderId(), message.getForumBoardId())
                .consume(sender -> showLongPressDialog(message, sender, items));
        return true;
    }

    /**
     * Labels and actions are built in the same loop so the index the dialog reports in onClick
     * maps straight to the matching action.
     */
    private void showLongPressDialog(final DomainMessage message, final AccountAliasDto sender, Set<LongPressAction> items) {
        final List<LongPressAction> actions = new ArrayList<>();
        List<String> labels = new ArrayList<>();
        for (LongPressAction action : LongPressAction.values()) {
            if (items.contains(action)) {
                labels.add(action.getLabel(this, sender.getNickname()));
                actions.add(action);
            }
        }

        AlertDialog alertDialog = CustomAlertDialogBuilder.create(this)
            .setItems(labels.toArray(new String[labels.size()]), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                    LongPressAction action = actions.get(which);
                    if (action == LongPressAction.DELETE) {
                        CurryManagers.chattingManager.deleteMessageOnlyForUser(message, sender);
                    } else if (action == LongPressAction.REPORT) {
                        openReportDialog(message);
                    } else if (action == LongPressAction.FORWARD) {
                        if (message instanceof TextMessage) {
                            AnalyticsServices.getInstance().shareContentToChatGroups(IAnalyticsService.ShareContentToGroups.chat_text);
                        } else if (message instanceof PictureMessage) {
                            AnalyticsServices.getInstance().shareContentToChatGroups(IAnalyticsService.ShareContentToGroups.chat_picture);
                        } else if (message instanceof VideoMessage) {
                            AnalyticsServices.getInstance().shareContentToChatGroups(IAnalyticsService.ShareContentToGroups.chat_video);
                        } else if (message instanceof YoutubeMessage) {
                            AnalyticsServices.getInstance().shareContentToChatGroups(IAnalyticsService.ShareContentToGroups.chat_youtube);
                        } else if (message instanceof PaintMessage) {
                            AnalyticsServices.getInstance().shareContentToChatGroups(IAnalyticsService.ShareContentToGroups.chat_paint);
                        } else if (message instanceof StickerMessage) {
                            AnalyticsServices.getInstance().shareContentToChatGroups(IAnalyticsService.ShareContentToGroups.chat_sticker);
                        } else if (message instanceof PubChannelMessage) {
                            AnalyticsServices.getInstance().shareContentToChatGroups(IAnalyticsService.ShareContentToGroups.chat_articlePreview);
                        }
                        message.copy(ChattingActivity.this, "chat");
                    } else if (action == LongPressAction.PASTE) {
                        pasteToDrawingBoard(message, "chat");
                    } else if (action == LongPressAction.EDIT) {
                        editPhoto(message);
                    } else if (action == LongPressAction.SHARE) {
                        // Sharing and saving a painting both need its local file; a missing file
                        // only gets a toast. Saving asks the media scanner to index the PNG and
                        // then reports success.
                        File file = ((PaintMessage) message).getPaintLocalPath().toFile(CurryManagers.curryFileService);
                        if (!file.exists()) {
                            Toast.makeText(ChattingActivity.this, R.string.media_not_download_or_deleted, Toast.LENGTH_SHORT).show();
                            return;
                        }
                        Intent intent = ((PaintMessage) message).shareIntent(ChattingActivity.this);
                        if (intent == null) {
                            return;
                        }
                        startActivityForResult(intent, ChattingRequestCode.INTENT_SHARE.ordinal());
                    } else if (action == LongPressAction.SAVE) {
                        File paintFile = ((PaintMessage) message).getPaintLocalPath().toFile(CurryManagers.curryFileService);
                        if (!paintFile.exists()) {
                            Toast.makeText(ChattingActivity.this, R.string.media_not_download_or_deleted, Toast.LENGTH_SHORT).show();
                            return;
                        }
                        MediaScannerHelper.scanMediaFile(ChattingActivity.this, paintFile, "image/png");
                        Toast.makeText(ChattingActivity.this, getText(R.string.save_to_sdcard_success), Toast.LENGTH_SHORT)
                                .show();
                    } else if (action == LongPressAction.STICKER_SHOP) {
                        AnalyticsServices.getInstance().goToStickerShop(IAnalyticsService.EnterShopFrom.chat_bubble);
                        CurryManagers.chattingManager.enterStickerShop(ChattingActivity.this, ((StickerMessage) message).getStickerCode());
                    } else if (action == LongPressAction.COPY) {
                        ((TextMessage) message).copy(ChattingActivity.this);
                    } else if (action == LongPressAction.BLOCK) {
                        addToSession(CurryManagers.friendManager.blockFriend(message.getSenderId())).consume(v -> {
                            CurryUIs.showToast(ChattingActivity.this, R.string.block_success);
                        });
                    } else if (action == LongPressAction.REPLY) {
                        // Reply resolves the sender to a friend and opens a one-to-one chat
                        // creation screen; system and business errors each show their own toast.
                        addToSession(CurryManagers.friendDaemon.resolve(sender)).whenComplete(() -> removeDialog(4))
                                .consumeError(SystemException.class,
                                        e -> CurryUIs.showToast(ChattingActivity.this, R.string.system_exception_handler))
                                .consumeError(BizException.class,
                                        e -> CurryUIs.showToast(ChattingActivity.this, R.string.biz_exception_handler))
                                .consume(to -> startActivity(CreateChatGroupActivity.CreateIntent.oneToOne(ChattingActivity.this, to)));

                    }
                }
            }).create();
        alertDialog.show();
    }

    /**
     * Shows the forum abuse reasons and reports the message with the picked one. The picked index
     * is used as the ForumAbuseReason ordinal, so the item list must follow the enum's order.
     */
    final void openReportDialog(final IDomainMessage message) {
        CustomAlertDialogBuilder.create(this).setTitle(R.string.forum_report_abuse_reason_title)
                .setItems(ForumAbuse.getReasonItems(this), (reasonDialog, reasonIndex) -> {
                    ForumAbuseReason reason = ForumAbuseReason.values()[reasonIndex];
                    addToSession(CurryManagers.chattingManager.reportMessage(message, reason)).consume(v -> CurryUIs.showToast(ChattingActivity.this, R.string.report_success));
                }).show();
    }
    
    @Override
    protected void onNewIntent(Intent newIntent) {
        super.onNewIntent(newIntent);
        setIntent(newIntent);
        Pair<DomainMessage, File> pair = getMessage(newIntent);
        if (pair != null) {
            dispatchMediaMessageIntent(this, pair.first, pair.second);
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // With no group resolved only Up is handled; every group action needs chatGroup.
        if (chatGroup == null) {
            switch (item.getItemId()) {
            case android.R.id.home:
                onBackPressed();
                break;
            default:
                return super.onOptionsItemSelected(item);
            }
        } else {
            switch (item.getItemId()) {

            case android.R.id.home:
                onBackPressed();
                break;
            case R.id.bulk_send_text_item:
                InputMessageWidget inputMessageWidget = (InputMessageWidget) widgetManager.get(ChattingWidget.Widget.INPUT);
                String content = inputMessageWidget.getText();
                // Sends the typed text 20 times, each copy suffixed with its index 0 to 19;
                // onPrepareOptionsMenu shows this item only in builds not signed as release.
                for (int i = 0; i < 20; ++i) {
                    CurryManagers.chattingManager.sendTextMessage(chatGroup, content+i, Collections.emptyList());
                }
                break;
            case R.id.aboutItem:
                chatGroupMenu.aboutChatGroup(chatGroup);
                break;
            case R.id.inviteItem:
                // Waits for both the board category and a share link; results arrive in argument
                // order, so index 0 is the category and index 1 is the share DTO used to build the
                // invite text.
                addToSession(Futures.wait(CurryManagers.forumDaemon.findCategoryI18nByBoardId(chatGroup.getForumBoardId()),
                        CurryManagers.chatGroupDaemon.acquireShare(chatGroup.getTopic()))).consume(results -> {
                    BoardCategoryI18nDto boardCategoryI18nDto = (BoardCategoryI18nDto) results.get(0);
                    SecureChatGroupShareDto secureChatGroupShareDto = (SecureChatGroupShareDto) results.get(1);
                    Intent intent = new Intent(Intent.ACTION_SEND);
                    intent.setType("text/plain");
                    intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
                    intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    intent.putExtra(Intent.EXTRA_TEXT, getString(R.string.share_chat_group_text,
                            boardCategoryI18nDto.getTitle(),
                            chatGroup.getTitle(), secureChatGroupShareDto.getUrl()));
                    startActivity(Intent.createChooser(intent, getString(R.string.share)));
                });
                break;

            case R.id.manageChatGroupItem:
                startActivity(ManageChatGroupActivity.CreateIntent.of(this, chatGroup.getTopic(), IAnalyticsService.EnterRoomManage.chatting));
                break;

            case R.id.modifyTopicItem:
                chatGroupMenu.modifyChatGroupTitle(chatGroup);
                break;

            case R.id.modifyIconItem:
                chatGroupMenu.modifyChatGroupIcon(chatGroup, getTempChatGroupIconFile());
                break;

            case R.id.muteItem:
                chatGroupMenu.muteChatGroup(chatGroup);
                break;

            case R.id.backGroupItem:
                Intent intent = ArticleListActivity.CreateIntent.of(this, chatGroup.getForumBoardId(), IAnalyticsService.ForumBoardFrom.chatroom);
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(intent);
                break;

            case R.id.leaveItem:
                chatGroupMenu.leaveAndDelete(chatGroup);
                break;

            default:
                return super.onOptionsItemSelected(item);
            }
        }
        return true;
    }

    @Override
    protected void onPause() {
        if (chattingAdapter != null) {
            messageCountOnScreen = chattingAdapter.getCount() >= PAGE_SIZE? chattingAdapter.getCount() : PAGE_SIZE;
        }
        super.onPause();
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        if (chatGroup == null || chatGroup.isBroadcastChannel()) {
            // do nothing
        } else if (!chatGroup.isSelfInMember()) {
            menu.findItem(R.id.aboutItem).setVisible(true);
        } else {
            if (!chatGroup.isOneToOne()) {
                menu.findItem(R.id.aboutItem).setVisible(true);
                menu.findItem(R.id.inviteItem).setVisible(true);
                if (chatGroup.isOwnerUid(CurryManagers.pref.getUid())) {
                    menu.findItem(R.id.modifyTopicItem).setVisible(true);
                    menu.findItem(R.id.modifyIconItem).setVisible(true);
                    menu.findItem(R.id.leaveItem).setVisible(false);
                    menu.findItem(R.id.manageChatGroupItem).setVisible(true);
                }
            }
            if (!BuildConfig.SIGNED_AS_RELEASE) {
                menu.findItem(R.id.bulk_send_text_item).setVisible(true);
            }
        }
        return true;
    }

    void onReceivedStatus(ReceivedStatus receivedStatus) {
        this.chatStatusView.onReceivedStatus(receivedStatus, chatGroup);
    }

    @Override
    protected void onStop() {
        updateUnfinishedMessage();
        updateLastAction();
        broadcastReceiver.unregisterActiveAction(this);
        CurryManagers.chattingManager.setCurrentChatGroup(null);
        super.onStop();
    }

    @Override
    public void onTrimMemory(int level) {
        super.onTrimMemory(level);
        if (level >= TRIM_MEMORY_MODERATE) {
            imageLoader.clearCache();
        } else if (level >= TRIM_MEMORY_BACKGROUND) {
            imageLoader.clearCache(0.5);
        } else if (level >= TRIM_MEMORY_UI_HIDDEN) {
            imageLoader.clearCache(0.3);
        }
    }

    /**
     * Opens the paint panel and pastes the message's media asset onto it. The message must be an
     * IMediaMessage, since it is cast to one. A full board, a missing file and a failed paste each
     * get their own toast.
     */
    final void pasteToDrawingBoard(final DomainMessage message, String from) {
        PaintWidget paintWidget = (PaintWidget) widgetManager.get(ChattingWidget.Widget.PAINT);
        if (paintWidget.isPastable()) {
            widgetManager.openIfNotVisible(ChattingWidget.Widget.PAINT);
            File assetLocalPath = ((IMediaMessage) message).getAssetLocalKeyPath().toFile(CurryManagers.curryFileService);
            if (!Files.exists(assetLocalPath)) {
                Toast.makeText(this, R.string.media_not_download_or_deleted, Toast.LENGTH_SHORT).show();
            } else {
                boolean result = paintWidget.paste(((IMediaMessage) message), assetLocalPath, from);
                if (!result) {
                    Toast.makeText(this, R.string.error_paste_paint_fail, Toast.LENGTH_SHORT).show();
                }
            }
        } else {
            Toast.makeText(this, R.string.warning_over_paste_limit, Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Marks the screen ready before draining, so any intent that arrives during replay is handled
     * straight away instead of being queued. Queued intents are replayed in arrival order.
     */
    private void processEventQueue() {
        isReady = true;
        while (!eventQueue.isEmpty()) {
            Intent intent = eventQueue.remove(0);
            broadcastReceiver.processEvent(this, intent);
        }
    }

    private void registReceiver(IntentFilter intentFilter) {
        connectionStateBroadcastReceiverRegistered = true;
        BaseActivityHelper.registerAppReceiver(this, connectionStateBroadcastReceiver, intentFilter);
    }

    /**
     * Redraws the list only when a group icon update message is on screen, so the new icon shows
     * without a full refresh for every icon change.
     */
    void reloadChatGroupIconIfRequired() {
        boolean reload = ListViewUtils.existInVisibleItems(messagesListView, input -> input instanceof UpdateGroupIconMessage);
        if (reload) {
            chattingAdapter.notifyDataSetChanged();
        }
    }

    private void reloadMenu() {
        invalidateOptionsMenu();
    }

    /**
     * Selects the last row now and again after the next layout, because rows added just before may
     * not be counted until the list has laid them out.
     */
    private void scrollToLast() {
        messagesListView.setSelection(messagesListView.getCount() - 1);
        messagesListView.post(new Runnable() {
            public void run() {
                // scroll again once the list has been laid out
                messagesListView.setSelection(messagesListView.getCount() - 1);
            }
        });
    }

    /**
     * When the group was last left with the drawing board open, it toggles the paint panel open
     * again; a saved TEXT state leaves the widgets as they are.
     */
    private void setLastAction() {
        if (!chatGroup.getLastActionState().equals(getLastAction())) {
            switch (chatGroup.getLastActionState()) {
                case PAINT:
                    widgetManager.toggleWidget(ChattingWidget.Widget.PAINT);
                    break;
                default:
            }
        }
    }

    /**
     * The margin is given in dp and converted to pixels; 48 leaves room for the media panel and 0
     * removes it.
     */
    private void setMsgLayoutBottomMargin(int bottomMarginInDp) {
        final RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) msgLayout.getLayoutParams();
        layoutParams.bottomMargin = CurryUIs.toPixel(this, bottomMarginInDp);
        msgLayout.setLayoutParams(layoutParams);
    }

    /**
     * Rebuilds the navigation badge with the current count. An existing indicator is unwrapped to
     * its inner drawable first, so repeated updates do not nest one indicator inside another.
     */
    private void setRemainUnreadCount() {
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolBar);
        Drawable icon = toolbar.getNavigationIcon();
        ChattingHomeIndicatorDrawable indicatorDrawable;
        if (icon instanceof ChattingHomeIndicatorDrawable) {
            indicatorDrawable = ChattingHomeIndicatorDrawable.createIndicator(this, ((ChattingHomeIndicatorDrawable) icon).getNavigationDrawable(), remainUnreadCount);
        } else {
            indicatorDrawable = ChattingHomeIndicatorDrawable.createIndicator(this, icon, remainUnreadCount);
        }
        toolbar.setNavigationIcon(indicatorDrawable);
    }

    /**
     * Pastes or edits the message named by MESSAGE_ID_TO_PAINT. The extra is removed before use so
     * it acts only once per intent. Pictures go to the photo editor and other media are pasted
     * onto the drawing board.
     */
    private void shouldPasteToDrawingBoard() {
        if (getIntent().hasExtra(MESSAGE_ID_TO_PAINT)) {
            String msgId = getIntent().getStringExtra(MESSAGE_ID_TO_PAINT);
            getIntent().removeExtra(MESSAGE_ID_TO_PAINT);
            if (!StringUtils.isBlank(msgId)) {
                DomainMessage message = CurryManagers.chattingManager.findMessage(msgId);
                if (message != null) {
                    if (message instanceof PictureMessage) {
                        editPhoto(message);
                    } else {
                        pasteToDrawingBoard(message, "image_viewer");
                    }
                }
            }
        }
    }

    /**
     * Posts the toast through the handler so callers on any thread can use it.
     */
    private void showToast(final int msgResId) {
        handler.post(new Runnable() {
            public void run() {
                CurryUIs.showToast(ChattingActivity.this, msgResId);
            }
        });
    }

    @Override
    public void startActivity(Intent intent) {
        try {
            if (intent.getComponent() != null) {
                if (".HtcLinkifyDispatcherActivity".equals(intent.getComponent().getShortClassName())) {
                    intent.setComponent(null);
                }
            }
            super.startActivity(intent);
        } catch (ActivityNotFoundException e) {
            super.startActivity(Intent.createChooser(intent, null));
        }
    }

    /**
     * Transfer callbacks are keyed by remote path and passed straight to the adapter, which
     * updates the matching rows.
     */
    void transferComplete(RemoteKeyPath key) {
        chattingAdapter.transferComplete(key);
    }

    void transferFailed(RemoteKeyPath key) {
        chattingAdapter.transferFailed(key);
    }

    /**
     * Unregisters the connection receiver only when registReceiver ran, so calling
     * unregisterReceiver never throws for an unregistered receiver.
     */
    private void unregistReceiver() {
        if (connectionStateBroadcastReceiverRegistered) {
            unregisterReceiver(connectionStateBroadcastReceiver);
        }
    }

    /**
     * Makes the topic the current group. A blank or unknown topic leaves the screen with a toast
     * and returns false. Same-group checks run before chatGroup is replaced; only a different
     * group gets a new adapter, a reset fast scroll and a rebuilt menu.
     */
    boolean updateChatGroup(String topic) {
        if (StringUtils.isBlank(topic)) {
            onBackPressed();
            Toast.makeText(this, getText(R.string.chat_group_not_found), Toast.LENGTH_SHORT).show();
            return false;
        }
        ChatGroup newChatGroup = CurryManagers.chatGroupManager.findChatGroupByTopic(topic);
        if (newChatGroup == null) {
            onBackPressed();
            Toast.makeText(this, getText(R.string.shortcut_not_available), Toast.LENGTH_SHORT).show();
            return false;
        } else {
            boolean enteringSameGroup = isCurrentChatGroup(newChatGroup.getTopic());


            chatGroup = newChatGroup;
            getSupportActionBar().setTitle(chatGroup.getTitle());
            InputMessageWidget inputMessageWidget = (InputMessageWidget) widgetManager.get(ChattingWidget.Widget.INPUT);
            inputMessageWidget.setUnfinishedMessage(chatGroup.getUnfinishedMessage());
            // Telling chattingManager which group is open here is undone in onStop.
            CurryManagers.chattingManager.setCurrentChatGroup(newChatGroup);


            if (!enteringSameGroup) {
                this.chattingAdapter = new ChattingAdapter(this, imageLoader, onMsgSettingBtnClick, onLongClickListener);
                messagesListView.setAdapter(this.chattingAdapter);
                messagesListView.setFastScrollEnabled(false);
                reloadMenu();
            }
            // The on-demand loader is rebuilt for every entry, even into the same group, and
            // loadMessages starts it with loadLatest once the page is in.
            restartTopicMessageOnDemandLoader();

            loadMessages(enteringSameGroup);
            CurryManagers.notifyManager.cancelNewMsgNotification();
            CurryManagers.notifyManager.cancelMessageSendFailedNotification(chatGroup.getTopic());
            chatStatusView.reset();
            EnterGroupStatusSender.getInstance().send(chatGroup.getTopic());

            // Writes the topic back into the intent so the next start opens the same group.
            getIntent().putExtra(CHAT_GROUP_TOPIC, chatGroup.getTopic());
            // Broadcast channels have no input, so the input bar and media panel are hidden and
            // the list takes the full height; other groups keep the margin that matches the media
            // panel.
            if (chatGroup.isBroadcastChannel()) {
                chattingActivityInput.setVisibility(View.GONE);
                mediaWidgetWrapper.setVisibility(View.GONE);

                setMsgLayoutBottomMargin(0);

            } else {
                chattingActivityInput.setVisibility(View.VISIBLE);
                mediaWidgetWrapper.setVisibility(View.VISIBLE);
                
                setMsgLayoutBottomMargin(widgetManager.isVisible(ChattingWidget.Widget.MEDIA) ? 48 : 0);
            }

            if (chatGroup != null) {
                addToSession(CurryManagers.forumDaemon.findMyAccountAliasDto(chatGroup.getForumBoardId())).consume(accountAliasDto -> {
                    if (accountAliasDto != null) {
                        ((InputMessageWidget) widgetManager.get(ChattingWidget.Widget.INPUT)).setHint(accountAliasDto.getNickname() + ":");
                    }
                });
                tryLoadHotArticle();
            }
        }
        return true;
    }

    private void restartTopicMessageOnDemandLoader() {
        if (topicMessageOnDemandLoader != null) {
            topicMessageOnDemandLoader.destroy();
        }
        this.topicMessageOnDemandLoader = new TopicMessageOnDemandLoader(chatGroup, PAGE_SIZE);
    }

    /**
     * Loading is finished once the adapter holds every stored message. Example: 45 stored and 40
     * shown gives false; after the next page brings the last 5, 45 <= 45 gives true.
     */
    private void updateIsFinishedLoading() {
        finishedLoading =
                CurryManagers.chattingManager.getAllMessageCountByTopic(chatGroup.getTopic()) <= chattingAdapter.getCount();
    }

    /**
     * Saves the widget state to the group only when it differs from the stored one, so an
     * unchanged visit writes nothing.
     */
    private void updateLastAction() {
        if ((chatGroup != null) && !chatGroup.getLastActionState().equals(getLastAction())) {
            CurryManagers.chatGroupManager.updateLastAction(chatGroup, getLastAction());
        }
    }
    
    /**
     * Without mounted external storage it shows the unmount warning. With storage mounted it hides
     * the bar and then checks free space, which may show the low-space warning again.
     */
    void updateMediaMountStateTextView() {
        if (DeviceExternalStorage.getInstance().isMediaMounted()) {
            showMediaStateDetailBtn.setVisibility(View.GONE);
            mediaMountStateTextView.setVisibility(View.GONE);
            checkSDCardAvailableSize();
        } else {
            showMediaStateDetailBtn.setTag("UNMOUNT");
            showMediaStateDetailBtn.setVisibility(View.VISIBLE);
            mediaMountStateTextView.setText(R.string.warning_external_media_unmount);
            mediaMountStateTextView.setVisibility(View.VISIBLE);
        }
    }


    /**
     * Replaces the adapter's copy of a message; updates for other groups are ignored.
     */
    void updateMessage(DomainMessage message) {
        if (message != null && message.isSameChatGroup(chatGroup)) {
            chattingAdapter.replaceItem(message);
        }
    }

    /**
     * Needs both the service snapshot and an adapter, so it does nothing until both exist. After
     * seeding the rows it asks the service to broadcast progress so the bars fill in.
     */
    private void updateMessageFileTransferState() {
        if (fileTransferInfo != null && chattingAdapter != null) {
            chattingAdapter.initItemTansferState(fileTransferInfo.listDownloading(), fileTransferInfo.listUploading());
            fileTransferInfo.triggerBroadcastProgress();
        }
    }

    /**
     * Fetches the unread count for other groups and redraws the badge when it arrives.
     */
    void updateRemainUnreadCount() {
        addToSession(CurryManagers.chattingManager.getRemainUnreadCount(chatGroup)).consume(count -> {
            remainUnreadCount = count;
            setRemainUnreadCount();
        });
    }

    void updateTransferProgress(RemoteKeyPath key, int progress) {
        chattingAdapter.updateTransferProgress(key, progress);
    }

    /**
     * A blank draft is stored as an empty string, so whitespace-only input is not restored next
     * time.
     */
    void updateUnfinishedMessage() {
        InputMessageWidget inputMessage = (InputMessageWidget) widgetManager.get(ChattingWidget.Widget.INPUT);
        String unfinishedMessage = inputMessage.getText();
        if (chatGroup != null) {
            if (StringUtils.isBlank(unfinishedMessage)) {
                CurryManagers.chatGroupManager.updateUnfinishedMessage(chatGroup, "");
            } else {
                CurryManagers.chatGroupManager.updateUnfinishedMessage(chatGroup, unfinishedMessage);
            }
        }
    }
    
    /**
     * Ignored while the show or hide animation runs, so quick taps cannot start a second
     * animation. The widget is created if needed, and the list is refreshed on the next loop so
     * the playing row can update.
     */
    private void watchYoutube(YoutubeMessage message) {
        if (youtubeTranslateAnimation == null || !youtubeTranslateAnimation.isRunning()) {
            initYoutubeWidget();
            widgetManager.watchYoutube(message);
            new Handler().post(new Runnable() {
                @Override
                public void run() {
                    chattingAdapter.notifyDataSetChanged();
                }
            });
        }
    }

    /**
     * Slides the player up by 0.5625 of the screen width, less 48 dp, then hides it when done.
     * Example: a 1080 px wide screen at 3 pixels per dp gives 0 to -607.5 + 144 = -463.5 px.
     */
    private void youtubeHideAnimation() {
        youtubeTranslateAnimation = ObjectAnimator.ofFloat(findViewById(R.id.youtubeWidget), "translationY",
                0, -0.5625f*CurryUIs.getScreenWidth(this) + CurryUIs.toPixel(this, 48));
        youtubeTranslateAnimation.setInterpolator(new AccelerateInterpolator());
        youtubeTranslateAnimation.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                findViewById(R.id.youtubeWidget).setVisibility(View.GONE);
            }
        });
        youtubeTranslateAnimation.setDuration(250);
        youtubeTranslateAnimation.start();
    }

    /**
     * True only while the YouTube widget exists, is visible and is playing this message.
     */
    public boolean youtubeIsPlaying(YoutubeMessage message) {
        YoutubeWidget youtubeWidget = (YoutubeWidget) widgetManager.get(ChattingWidget.Widget.YOUTUBE);

        return (youtubeWidget != null && youtubeWidget.isVisible()) ? youtubeWidget.isPlaying(message) : false;
    }

    /**
     * The reverse of youtubeHideAnimation: it slides from the same offset back to 0, slower and
     * decelerating.
     */
    private void youtubeShowAnimation() {
        youtubeTranslateAnimation = ObjectAnimator.ofFloat(findViewById(R.id.youtubeWidget), "translationY",
                -0.5625f*CurryUIs.getScreenWidth(this) + CurryUIs.toPixel(this, 48), 0);
        youtubeTranslateAnimation.setInterpolator(new DecelerateInterpolator());
        youtubeTranslateAnimation.setDuration(500);
        youtubeTranslateAnimation.start();
    }

    private class ConnectionStateBroadcastReceiver extends BroadcastReceiver {
        /**
         * Shows each CONNECTION_EVENT state in the connection bar. Reaching CONNECTED also
         * rechecks external storage, so the storage warning is refreshed.
         */
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if ("com.obtazo.curry.android.service.CONNECTION_EVENT".equals(action)) {
                KeepConnectionAndroidService.ConnectionState state = (KeepConnectionAndroidService.ConnectionState) intent
                        .getSerializableExtra("com.obtazo.curry.android.service.KEY_CONNECT_STATE");
                connectionStateTextView.show(state);
                if (KeepConnectionAndroidService.ConnectionState.CONNECTED == state) {
                    updateMediaMountStateTextView();
                }
            }
        }
    }

    /**
     * Once the gap for the current group is filled, the on-demand loader is rebuilt and loads the
     * latest messages again; other topics are ignored.
     */
    void onUnreceivedMessageCompleted(String chatGroupTopic) {
        if (chatGroup != null && chatGroup.getTopic().equals(chatGroupTopic)) {
            restartTopicMessageOnDemandLoader();
            topicMessageOnDemandLoader.loadLatest();

        }
    }
}
