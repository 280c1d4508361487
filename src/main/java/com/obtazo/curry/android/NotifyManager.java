/*
 * Builds and posts the app's status-bar notifications through one process-wide instance bound to
 * the application context. Each kind of notification is posted with the ordinal of a
 * NotificationType value as its id, so a new post of the same kind replaces the old one, and the
 * cancel methods remove it by the same id. Counters and collections (unread message count, chat
 * topics, friend ids, failed-send topics, the message inbox style) build up across calls until the
 * matching cancel method resets them. Many posts run inside Futures.eventLoop and wait on an icon
 * future before build and notify. Per-category preferences, quiet hours, call state and a
 * two-second throttle decide whether sound and vibration are added.
 */
package com.obtazo.curry.android;

import android.app.Notification;
import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.VectorDrawable;
import android.media.AudioManager;
import android.media.Ringtone;
import android.net.Uri;
import android.os.Build;
import android.support.v4.app.NotificationCompat;
import android.support.v4.app.NotificationManagerCompat;
import android.support.v4.app.NotificationWithProgressBarBuilder;
import android.support.v4.app.TaskStackBuilder;
import android.support.v4.content.ContextCompat;
import android.support.v4.content.IntentCompat;
import android.telephony.TelephonyManager;
import android.util.Pair;

import com.obtazo.curry.CurryManagers;
import com.obtazo.curry.HomeActivity;
import com.obtazo.curry.HomeActivity.HomeTab;
import com.obtazo.curry.R;
import com.obtazo.curry.analytics.IAnalyticsService;
import com.obtazo.curry.chat.ChattingActivity;
import com.obtazo.curry.chat.ManageChatGroupActivity;
import com.obtazo.curry.forum.ArticleListActivity;
import com.obtazo.curry.forum.ArticleReplyListActivity;
import com.obtazo.curry.forum.model.article.Article;
import com.obtazo.curry.friend.model.Account;
import com.obtazo.curry.group.model.ChatGroup;
import com.obtazo.curry.message.model.AbstractMediaMessage;
import com.obtazo.curry.message.model.IDomainMessage;
import com.obtazo.curry.message.model.IMediaMessage;
import com.obtazo.curry.message.model.PaintMessage;
import com.obtazo.curry.message.model.PictureMessage;
import com.obtazo.curry.model.forum.AccountAliasDto;
import com.obtazo.curry.model.forum.ForumBoardDto;
import com.obtazo.curry.model.message.sysevent.ChannelUnsubscribeSysEvent;
import com.obtazo.curry.model.sticker.StickerPackageDto;
import com.obtazo.curry.notice.BaseNotice;
import com.obtazo.curry.notice.INotice;
import com.obtazo.curry.notice.PurchasedNotice;
import com.obtazo.curry.notice.ReactivationStickerNotice;
import com.obtazo.curry.notice.VersionNotice;
import com.obtazo.curry.notice.model.ImportNoticeResult;
import com.obtazo.curry.sticker.item.StickerItemActivity;
import com.obtazo.curry.timeline.TimelineActivity;
import com.obtazo.curry.util.CurryUIs;
import com.obtazo.curry.util.ExternalIntents;
import com.obtazo.curry.util.Files;
import com.obtazo.curry.util.ImageUtils;
import com.obtazo.curry.util.Logger;
import com.obtazo.curry.util.Optional;
import com.obtazo.curry.util.Sounds;
import com.obtazo.future.Futures;
import com.obtazo.future.IFuture;

import java.io.File;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;
import java.util.concurrent.atomic.AtomicInteger;

import org.apache.commons.lang3.StringUtils;

public class NotifyManager {

    /**
     * Values passed as the "from" argument of HomeActivity.CreateIntent when a content intent is
     * built, so the opened screen receives a tag for the kind of notification that launched it.
     */
    public static final String NOTICE_NOTIFICATION = "NOTICE_NOTIFICATION";
    public static final String FRIEND_INVITATION_NOTIFICATION = "FRIEND_INVITATION_NOTIFICATION";
    public static final String CONFIRM_FRIEND_NOTIFICATION = "CONFIRM_FRIEND_NOTIFICATION";
    public static final String MEDAL_NOTIFICATION = "MEDAL_NOTIFICATION";
    /**
     * Milliseconds that must pass between sound or vibration bursts.
     * notificationCombineWithRingtoneAndVibrate requires a gap of at least this much, while
     * getNewMsgNotificationBuilder requires strictly more.
     */
    private static final long THROTTLE_DURATION = 2000;
    /**
     * Time of the last ringtone or vibration applied by notificationCombineWithRingtoneAndVibrate.
     * Starting at -1 makes the first throttle check pass, because the current time minus -1 is far
     * larger than 2000.
     */
    private long lastNotifyTime = -1;
    /**
     * Separate timestamp for new-message vibration, set only in getNewMsgNotificationBuilder.
     * Because of this, the message vibration throttle runs apart from the general ringtone
     * throttle above.
     */
    private long lastNewMsgNotifyTime = -1;

    /**
     * Pairs the single in-progress sticker download builder with the package code whose thumbnail
     * is its large icon. setStickerDownloadLargeIcon compares that code so a thumbnail is decoded
     * only when a different package takes over the notification.
     */
    class DownloadStickerNotification {
        NotificationCompat.Builder builder;
        String currentSticker;

        public DownloadStickerNotification(NotificationCompat.Builder builder) {
            this.builder = builder;
        }

        public final NotificationCompat.Builder getBuilder() {
            return this.builder;
        }

        public final String getCurrentSticker() {
            return this.currentSticker;
        }

        public final void setCurrentSticker(String str) {
            this.currentSticker = str;
        }
    }

    /**
     * Preference buckets checked by isNotifiable. GLOBAL passes whenever the master switch is on,
     * while CHATTING and FORUM also need their own switch.
     */
    public enum NotifyCategory {
        GLOBAL,
        CHATTING,
        FORUM
    }

    /**
     * The ordinal of each value is the notification id given to notify and cancel, and
     * CURRY_HEAD's ordinal is handed to callers. Reordering or inserting values therefore changes
     * the id that every later value uses.
     */
    enum NotificationType {
        NEW_MESSAGE,
        FRIEND_INVITE,
        CONFIRM_FRIEND,
        CONFIRM_CHANNEL_SUBSCRIPTION,
        PURCHASED_NOTICE,
        DOWNLOAD_STICKER,
        DOWNLOAD_STICKER_FAIL,
        DOWNLOAD_WALLPAPER,
        DOWNLOAD_WALLPAPER_FAIL,
        SYSTEM_NOTICE,
        REACTIVATION_STICKER_NOTICE,
        GENERAL,
        CURRY_HEAD,
        VERSION_UPGRADE,
        MSG_SEND_FAILED,
        ADWAYS_CAMPAIGN_NOTICE,
        FORUM_REPLY_DIGEST,
        FORUM_MENTION_DIGEST,
        FOLLOWER_ADDED,
        BOARD_VOTING_SUCCESS,
        NEW_ACHIEVEMENT,
        ASK_JOIN;
    }

    /**
     * Upper bound on lines added to an InboxStyle for imported friends, unread messages and the
     * pending sticker list; anything past it goes into a summary count.
     */
    private static final int INBOX_STYLE_MAX_LINES = 5;
    private final Context context;
    /**
     * Ids of friends confirmed since the last cancelConfirmFriendNotification. Its size becomes
     * the count shown on the CONFIRM_FRIEND notification, and being a set, a repeated id is
     * counted only once.
     */
    private final Set<String> newConfirmFriendIds;
    /**
     * Ids of friends who sent invitations since the last cancelFriendInviteNotification; its size
     * drives the FRIEND_INVITE title and number in the same way.
     */
    private final Set<String> newInviteFriendIds;
    /**
     * Topics of chat groups that produced unread messages in the current run. More than one topic
     * switches the message notification from the single-group style to the multi-group style.
     */
    private final Set<String> newMsgChatRoomTopics;
    /**
     * Unread message total, raised by the addCount of each notifyNewMsgOnStatusBarWithStyle call
     * and set back to 0 by cancelNewMsgNotification. It supplies the notification number and
     * decides between adding inbox lines and showing a summary.
     */
    private final AtomicInteger newMsgCount;
    private final NotificationManagerCompat notificationManager;
    /**
     * Topics of chat groups with failed sends, newest first. notifyMessageSendFailed(List) removes
     * an earlier entry before inserting at index 0, so a topic appears at most once.
     */
    private final List<String> sendFailedTopics;
    /**
     * Created lazily by getInstance and kept for the life of the process.
     */
    private static NotifyManager instance;
    static Logger debugLogger = Logger.getInstance(NotifyManager.class);

    /**
     * Null while no sticker download notification is showing. notifyDownloadStickerStart creates
     * it; it is cleared on failure, or on completion once no downloads remain.
     */
    private DownloadStickerNotification downloadStickerBuilder;
    private NotificationCompat.Builder downloadWallPaperBuilder;
    /**
     * Number of lines added to inboxStyle in the current message run, used to count the messages
     * left out of it. Example: 7 unread with 5 lines added gives a summary of 7 - 5 = 2.
     */
    private int inboxLines;
    /**
     * Shared across new-message posts so lines build up from one message to the next. It stays
     * null until the first post that shows content after a reset.
     */
    private NotificationCompat.InboxStyle inboxStyle;
    /**
     * Id of the newest message passed to notifyNewMsgOnStatusBarWithStyle.
     * notifyNewMsgOnStatusBarWithBigPictureStyle acts only when its message still matches this id.
     */
    private String lastMessageId;
    /**
     * Large icon size in pixels, read from platform dimensions in the constructor, with 64dp as
     * the fallback.
     */
    private int largeIconHeight;
    private int largeIconWidth;
    private Ringtone ringtone;

    /**
     * Creates the instance on the first call, using the application context. The Context passed on
     * any later call is ignored, and no activity context is held.
     */
    public static NotifyManager getInstance(Context context) {
        if (instance == null) {
            instance = new NotifyManager(context.getApplicationContext());
        }
        return instance;
    }

    private NotifyManager(Context context) {
        newMsgCount = new AtomicInteger(0);
        newMsgChatRoomTopics = Collections.synchronizedSet(new HashSet<>());
        newInviteFriendIds = Collections.synchronizedSet(new HashSet<>());
        newConfirmFriendIds = Collections.synchronizedSet(new HashSet<>());
        sendFailedTopics = Collections.synchronizedList(new ArrayList<>());
        this.context = context;
        notificationManager = NotificationManagerCompat.from(context);
        // A new instance has no download builder, so any sticker or wallpaper progress
        // notification already showing under these ids is removed rather than left stuck.
        cancelNotificationSafely(NotificationType.DOWNLOAD_STICKER.ordinal());
        cancelNotificationSafely(NotificationType.DOWNLOAD_WALLPAPER.ordinal());
        // 64dp converted to pixels, used as the large icon size when the platform dimensions
        // cannot be read.
        int dm = CurryUIs.toPixel(context, 64);

        // If reading these platform dimensions throws, the error is logged and the fields stay 0.
        // The fallback lines below then replace the 0 values.
        try {
            largeIconWidth = context.getResources().getDimensionPixelSize(android.R.dimen.notification_large_icon_width);
            largeIconHeight = context.getResources().getDimensionPixelSize(android.R.dimen.notification_large_icon_height);
        } catch (Exception e) {
            debugLogger.error("get android.r.dimen.notification_large_icon_width failed", e);
        }

        // A dimension that is missing, or that reads as 0, is replaced by the 64dp pixel value.
        largeIconWidth = largeIconWidth == 0?dm:largeIconWidth;
        largeIconHeight = largeIconHeight == 0?dm:largeIconHeight;
    }


    /**
     * The master switch gates every category. A null category, or any value not listed here,
     * returns false.
     */
    private boolean isNotifiable(NotifyCategory notifyType) {
        boolean isNotifiabled = false;
        if (CurryManagers.pref.isAllNotificationEnable()) {
            if (notifyType == NotifyCategory.CHATTING) {
                isNotifiabled = CurryManagers.pref.isChattingNotificationEnable();
            } else if (notifyType == NotifyCategory.FORUM) {
                isNotifiabled = CurryManagers.pref.isForumReplyNotificationEnable();
            } else if (notifyType == NotifyCategory.GLOBAL) {
                isNotifiabled = true;
            }
        }
        return isNotifiabled;
    }

    /**
     * Only a NullPointerException from cancel is caught and logged; any other exception still
     * reaches the caller.
     */
    private void cancelNotificationSafely(int id) {
        try {
            notificationManager.cancel(id);
        } catch (NullPointerException e) {
            debugLogger.error("setNotificationVisible: cancel notificationManager npe", e);
        }
    }


    /**
     * Removes the system, purchased and reactivation notices, and the friend invite and confirm
     * notifications along with their id sets. The VERSION_UPGRADE notification is left in place.
     */
    public void cancelAllNoticeNotification() {
        cancelNotificationSafely(NotificationType.SYSTEM_NOTICE.ordinal());
        cancelNotificationSafely(NotificationType.PURCHASED_NOTICE.ordinal());
        cancelNotificationSafely(NotificationType.REACTIVATION_STICKER_NOTICE.ordinal());
        cancelFriendInviteNotification();
        cancelConfirmFriendNotification();
    }

    /**
     * Clearing the id set means the next confirm notification starts counting again from the
     * friends it is given.
     */
    public void cancelConfirmFriendNotification() {
        cancelNotificationSafely(NotificationType.CONFIRM_FRIEND.ordinal());
        newConfirmFriendIds.clear();
    }

    /**
     * Clearing the id set also resets the invite count, so the next invite shows only the newly
     * given friends.
     */
    public void cancelFriendInviteNotification() {
        cancelNotificationSafely(NotificationType.FRIEND_INVITE.ordinal());
        newInviteFriendIds.clear();
    }

    /**
     * Empties the failed-topic list only. No cancel is issued, so a posted MSG_SEND_FAILED
     * notification keeps its content until it is reposted or dismissed.
     */
    public void cancelMessageSendFailedNotification() {
        sendFailedTopics.clear();
    }

    /**
     * Removes one topic. When none remain, the notification is cancelled; otherwise
     * notifyMessageSendFailed rebuilds it from the shorter list, updating the count and the
     * per-group actions.
     */
    public void cancelMessageSendFailedNotification(String topic) {
        sendFailedTopics.remove(topic);
        if (sendFailedTopics.isEmpty()) {
            cancelNotificationSafely(NotificationType.MSG_SEND_FAILED.ordinal());
        } else {
            notifyMessageSendFailed();
        }
    }

    /**
     * Resets all new-message state, so the next message starts a new count, topic set and inbox
     * style instead of adding to the old ones.
     */
    public void cancelNewMsgNotification() {
        cancelNotificationSafely(NotificationType.NEW_MESSAGE.ordinal());
        newMsgCount.set(0);
        newMsgChatRoomTopics.clear();
        inboxLines = 0;
        inboxStyle = null;
        lastMessageId = "";
    }

    /**
     * Defaults applied to most notifications: auto-cancel on tap, black accent, the app's small
     * icon, and a green LED at 300 ms on and 1000 ms off. It returns the same builder so callers
     * keep chaining.
     */
    private NotificationCompat.Builder decorateDefaultNotifcation(NotificationCompat.Builder builder) {
        return builder.setAutoCancel(true)
                .setColor(Color.BLACK)
                .setSmallIcon(R.drawable.icon_notification_small)
                .setLights(Color.GREEN, 300, 1000);
    }

    /**
     * Returns a new default-decorated builder that carries the current time, the platform warning
     * icon at its own size (unscaled), and a content intent wrapping an empty Intent.
     */
    private NotificationCompat.Builder decorateDownloadFailedBuilder(NotificationCompat.Builder builder) {
        return decorateDefaultNotifcation(new NotificationCompat.Builder(context))
                .setWhen(System.currentTimeMillis())
                .setLargeIcon(getLargeIconFromResource(android.R.drawable.stat_sys_warning, false))
                .setContentIntent(PendingIntent.getActivity(context, 0, new Intent(), 0));
    }

    /**
     * Opens a two-activity stack with home on the chats tab below the chatting screen, so back
     * from the chat lands on home. PendingIntent matching ignores extras, and FLAG_UPDATE_CURRENT
     * would overwrite a matching one. Callers therefore pass distinct requestCodes so each chat
     * group action keeps its own topic.
     */
    private PendingIntent getChatGroupIntent(String chatGroupTopic, int requestCode) {
        Intent intent = (new ChattingActivity.CreateIntent(context, chatGroupTopic));
        intent.putExtra("CHAT_GROUP_TOPIC", chatGroupTopic);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
        // The home intent goes first in the array, which makes it the activity underneath the
        // chat.
        Intent homeIntent = Intent.makeMainActivity(new ComponentName(context, HomeActivity.class));
        homeIntent.putExtra("SELECTED_TAB", HomeActivity.HomeTab.CHATS);
        homeIntent.addFlags(Intent.FLAG_ACTIVITY_FORWARD_RESULT | Intent.FLAG_ACTIVITY_NEW_TASK);
        return PendingIntent.getActivities(context, requestCode,
                new Intent[]{homeIntent, intent},
                PendingIntent.FLAG_UPDATE_CURRENT);
    }

    /**
     * Builds an ongoing, non-dismissable, minimum-priority notification and returns it with its
     * id. Nothing is posted here; the caller decides how to show it.
     */
    public Pair<Integer, Notification> getCurryHeadNotification() {
        NotificationCompat.Builder builder = new NotificationCompat.Builder(context)
                .setWhen(System.currentTimeMillis())
                .setContentTitle(context.getString(R.string.cubie_head_notification_title))
                .setOngoing(true)
                .setAutoCancel(false)
                .setColor(Color.BLACK)
                .setContentIntent(PendingIntent.getActivity(context, 0, new Intent(), 0))
                .setPriority(Notification.PRIORITY_MIN)
                .setSmallIcon(R.drawable.icon_notification_small);
        return new Pair<Integer, Notification>(NotificationType.CURRY_HEAD.ordinal(), builder.build());
    }

    /**
     * App icon scaled to the large icon size.
     */
    private Bitmap getLargeIconDefault() {
        return getLargeIconFromResource(R.drawable.icon_notification_large, true);
    }

    /**
     * Loads the chat group bitmap asynchronously at the large icon size; callers set the icon
     * inside consume.
     */
    private IFuture<Bitmap> getLargeIconForChatGroup(String chatGroupTopic) {
        return CurryManagers.chatGroupDaemon.getChatGroupSmallBitmap(chatGroupTopic, largeIconWidth, largeIconHeight);
    }


    /**
     * Any Exception from the avatar lookup is mapped to the default member icon. Consumers
     * therefore get a bitmap even when the avatar cannot be found.
     */
    private IFuture<Bitmap> getLargeIconForFriend(final String uid) {
        return CurryManagers.accountDaemon.findAvatarSmallBitmap(uid).mapError(Exception.class, input -> defaultLargeMemberIcon());
    }

    /**
     * A missing thumbnail file falls back to the app icon. A file that BitmapFactory cannot decode
     * returns null, which setStickerDownloadLargeIcon treats as a reason to keep the current icon.
     */
    private Bitmap getLargeIconForSticker(String thumbnailPath) {
        File file = CurryManagers.curryFileService.getExternalKeyPathFile(thumbnailPath);
        if (!Files.exists(file)) {
            return getLargeIconDefault();
        }
        Bitmap decoded = BitmapFactory.decodeFile(file.getAbsolutePath());
        if (decoded == null) {
            return null;
        }
        return Bitmap.createScaledBitmap(decoded, largeIconWidth, largeIconHeight, true);
    }

    /**
     * A BitmapDrawable's bitmap is used directly, a VectorDrawable is drawn into a new bitmap, and
     * any other drawable type throws IllegalArgumentException. With needToScale false, the bitmap
     * keeps its own size.
     */
    private Bitmap getLargeIconFromResource(int resourceId, boolean needToScale) {
        Bitmap largeIcon;
        Drawable drawable = ContextCompat.getDrawable(context, resourceId);
        if(drawable instanceof BitmapDrawable){
            largeIcon = ((BitmapDrawable)drawable).getBitmap();
        }else if(drawable instanceof VectorDrawable){
            largeIcon = getBitmap((VectorDrawable) drawable);
        }else{
            throw new IllegalArgumentException("unsupported drawable type");
        }
        if (needToScale) {
            largeIcon = Bitmap.createScaledBitmap(largeIcon, largeIconWidth, largeIconHeight, true);
        }
        return largeIcon;
    }

    /**
     * Draws the vector at its intrinsic width and height into an ARGB_8888 bitmap. The bounds must
     * be set to the canvas size first, or the drawable would draw with empty bounds.
     */
    private static Bitmap getBitmap(VectorDrawable vectorDrawable) {
        Bitmap bitmap = Bitmap.createBitmap(vectorDrawable.getIntrinsicWidth(),
                vectorDrawable.getIntrinsicHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        vectorDrawable.setBounds(0, 0, canvas.getWidth(), canvas.getHeight());
        vectorDrawable.draw(canvas);
        return bitmap;
    }

    /**
     * Same stack as getChatGroupIntent, but it always uses request code 0 and adds no topic extra.
     * Each new post therefore updates the one shared PendingIntent to point at the latest
     * message's group.
     */
    private PendingIntent getLastChatGroupIntent(IDomainMessage message) {
        Intent intent = (new ChattingActivity.CreateIntent(context, (message.getChatGroupTopic())));
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
        Intent homeIntent = Intent.makeMainActivity(new ComponentName(context, HomeActivity.class));
        homeIntent.putExtra("SELECTED_TAB", HomeActivity.HomeTab.CHATS);
        homeIntent.addFlags(Intent.FLAG_ACTIVITY_FORWARD_RESULT | Intent.FLAG_ACTIVITY_NEW_TASK);
        return PendingIntent.getActivities(context, 0, new Intent[]{homeIntent, intent},
                PendingIntent.FLAG_UPDATE_CURRENT);
    }

    /**
     * Home screen on the chats tab, tagged with the given "from" value; request code 0 is shared
     * with the other home intents.
     */
    private PendingIntent createHomeIntentWithChatGroupListDialog(String from) {
        Intent intent = HomeActivity.CreateIntent.of(context, from, HomeActivity.HomeTab.CHATS);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
        return PendingIntent.getActivity(context, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);
    }

    /**
     * Like the method above, but the caller chooses the tab.
     */
    private PendingIntent createHomeIntentWithDefaultTab(String from, HomeTab defaultTab) {
        Intent intent = HomeActivity.CreateIntent.of(context, from, defaultTab);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
        return PendingIntent.getActivity(context, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);
    }

    /**
     * Vibration is added only when every condition holds: the preference is on, the message came
     * from someone else, the ringer is not silent, no call is active, chatting is allowed, the
     * throttle has passed, quiet hours allow it, and the group exists and is not muted. Only that
     * branch moves lastNewMsgNotifyTime, so two messages 1.5 s apart vibrate once. Both branches
     * set the current unread count as the number.
     */
    private NotificationCompat.Builder getNewMsgNotificationBuilder(IDomainMessage message) {
        ChatGroup chatGroup = CurryManagers.chatGroupManager.findChatGroupByTopic(message.getChatGroupTopic());
        AudioManager audioMgr = (AudioManager)context.getSystemService(Context.AUDIO_SERVICE);
        NotificationCompat.Builder builder;
        if (CurryManagers.pref.getVibrationSetting() &&
                CurryManagers.chattingManager.isMessageSendByOther(message) &&
                audioMgr.getRingerMode() != AudioManager.RINGER_MODE_SILENT &&
                isCallStateIdle() &&
                isNotifiable(NotifyCategory.CHATTING) &&
                System.currentTimeMillis() - lastNewMsgNotifyTime > THROTTLE_DURATION &&
                isWithinNotificationTime() && chatGroup != null &&
                !chatGroup.isMute()) {
            lastNewMsgNotifyTime = System.currentTimeMillis();
            builder = decorateDefaultNotifcation(new NotificationCompat.Builder(context))
                    .setColor(Color.BLACK)
                    .setWhen(System.currentTimeMillis())
                    .setPriority(Notification.PRIORITY_HIGH)
                    .setVibrate(new long[]{0, 500, 300, 200})
                    .setNumber(newMsgCount.get());

        } else {
            builder = decorateDefaultNotifcation(new NotificationCompat.Builder(context))
                    .setColor(Color.BLACK)
                    .setWhen(System.currentTimeMillis())
                    .setPriority(Notification.PRIORITY_HIGH)
                    .setNumber(newMsgCount.get());
        }
        return builder;
    }

    /**
     * Each Integer is read as a string resource id, and any other value is converted with
     * toString. Every param must be non-null. The result array is a String[] typed as Object[],
     * ready for varargs formatting.
     */
    private Object[] getParamResults(Object... params) {
        Object[] paramResults = new String[params.length];
        for (int i = 0; i < params.length; ++i) {
            Object param = params[i];
            if (param instanceof Integer)
                paramResults[i] = context.getResources().getString(((Integer)param).intValue());
            else
                paramResults[i] = param.toString();
        }
        return paramResults;
    }

    /**
     * Opens the timeline of the given account id in a new or cleared task.
     */
    private PendingIntent createTimelinePendingIntent(String uid) {
        Intent intent = TimelineActivity.createIntent(context, uid);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
        return PendingIntent.getActivity(context, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);
    }

    /**
     * A null TelephonyManager counts as idle, so sound and vibration are not blocked when the
     * service is unavailable.
     */
    private boolean isCallStateIdle() {
        TelephonyManager telephonyManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        return telephonyManager == null || telephonyManager.getCallState() == TelephonyManager.CALL_STATE_IDLE;
    }

    /**
     * Does nothing when chatting notifications are off. When content is hidden, the app name and a
     * count of 1 replace the channel details. The builder is shared with the icon callback, so
     * notify runs only after the avatar future sets the large icon; with hidden content the future
     * is already complete.
     */
    public void notifyChannelSubscription(final Account channelAccount) {
        if (isNotifiable(NotifyCategory.CHATTING)) {
            Futures.eventLoop(() -> {
                final NotificationCompat.Builder notificationBuilder = decorateDefaultNotifcation(new NotificationCompat.Builder(context))
                        .setWhen(System.currentTimeMillis()).setNumber(1);
                IFuture<Void> future = Futures.value(null);
                if (showContent()) {
                    notificationBuilder.setTicker(context.getString(R.string.confirm_channel_subscription_title, channelAccount.getScreenName()))
                            .setContentTitle(context.getString(R.string.confirm_channel_subscription_title, channelAccount.getScreenName()))
                            .setContentIntent(createTimelinePendingIntent(channelAccount.getId()));
                    future = getLargeIconForFriend(channelAccount.getId()).consume((Bitmap resource) -> {
                        notificationBuilder.setLargeIcon(resource);
                    });
                } else {
                    notificationBuilder.setContentTitle(context.getString(R.string.app_name))
                            .setContentText(String.format(context.getString(R.string.unread_message_with_count), String.valueOf(1)))
                            .setContentIntent(createHomeIntentWithChatGroupListDialog(CONFIRM_FRIEND_NOTIFICATION));
                }
                // Sound and vibration are added to the builder before the avatar arrives; they
                // take effect when the later build happens.
                notificationCombineWithRingtoneAndVibrate(notificationBuilder, NotifyCategory.CHATTING, false);

                future.consume((Void resource) -> {
                    Notification notification = notificationBuilder.build();
                    // Sets the number field directly on the built notification, in addition to
                    // setNumber on the builder.
                    notification.number = 1;
                    notificationManager.notify(NotificationType.CONFIRM_CHANNEL_SUBSCRIPTION.ordinal(), notification);
                });
            });
        }
    }

    /**
     * Uses the same id as the subscription notification, so an unsubscription replaces a pending
     * subscription notice. Unlike the subscription path, no ringtone or vibration step is applied,
     * and the event argument is not read.
     */
    public void notifyChannelUnsubscription(ChannelUnsubscribeSysEvent event, final Account channelAccount) {
        if (isNotifiable(NotifyCategory.CHATTING)) {
            Futures.eventLoop(() -> {
                final NotificationCompat.Builder notificationBuilder = decorateDefaultNotifcation(new NotificationCompat.Builder(context))
                        .setWhen(System.currentTimeMillis()).setNumber(1);
                IFuture<Void> future;
                if (showContent()) {
                    String nickname = channelAccount.getName();
                    String notificationContent = String.format(context.getString(R.string.confirm_channel_unsubscription_title), nickname);
                    notificationBuilder.setTicker(notificationContent)
                            .setContentTitle(notificationContent)
                            .setContentIntent(createHomeIntentWithChatGroupListDialog(CONFIRM_FRIEND_NOTIFICATION));
                    future = getLargeIconForFriend(channelAccount.getId()).consume((Bitmap resource) -> {
                        notificationBuilder.setLargeIcon(resource);
                    });

                } else {
                    notificationBuilder.setContentTitle(context.getString(R.string.app_name))
                            .setContentText(String.format(context.getString(R.string.unread_message_with_count), String.valueOf(1)))
                            .setContentIntent(createHomeIntentWithChatGroupListDialog(CONFIRM_FRIEND_NOTIFICATION));
                    future = Futures.value(null);
                }
                future.consume((Void resource) -> {
                    Notification notification = notificationBuilder.build();
                    notification.number = 1;
                    notificationManager.notify(NotificationType.CONFIRM_CHANNEL_SUBSCRIPTION.ordinal(), notification);
                });
            });

        }
    }

    /**
     * Removes the progress notification only once the sticker manager reports no downloads left.
     * While others are still running, the existing progress notification stays.
     */
    public void notifyDownloadStickerComplete() {
        debugLogger.debug("notifyDownloadStickerComplete: getNumberOfDownloadingStickers:" + CurryManagers.stickerManager.getNumberOfDownloadingStickers());
        if (CurryManagers.stickerManager.getNumberOfDownloadingStickers() == 0) {
            cancelNotificationSafely(NotificationType.DOWNLOAD_STICKER.ordinal());
            downloadStickerBuilder = null;
        }
    }


    /**
     * Posts a separate failure notification, then removes the progress notification and its
     * builder even if other stickers are still downloading. The next progress call then starts a
     * new notification through notifyDownloadStickerStart.
     */
    public void notifyDownloadStickerFailed(StickerPackageDto packageDto) {
        debugLogger.debug("notifyDownloadStickerFailed:" + packageDto.getCode());
        NotificationCompat.Builder b = decorateDownloadFailedBuilder(new NotificationCompat.Builder(context))
                .setTicker(context.getString(R.string.download_sticker_failed))
                .setContentTitle(context.getString(R.string.download_sticker_failed));
        notificationManager.notify(NotificationType.DOWNLOAD_STICKER_FAIL.ordinal(), b.build());
        cancelNotificationSafely(NotificationType.DOWNLOAD_STICKER.ordinal());
        downloadStickerBuilder = null;
    }

    /**
     * With no builder yet, this hands off to notifyDownloadStickerStart. Otherwise it updates the
     * title, progress bar, pending list and icon, then posts with the number of downloads in
     * progress as the badge.
     */
    public void notifyDownloadStickerProgress(StickerPackageDto packageDto, int maxProgress, int progress, String thumbnail) {
        debugLogger.debug("notifyDownloadStickerProgress:" + packageDto.getCode() + " " + maxProgress + " " + progress);
        if (downloadStickerBuilder == null) {
            notifyDownloadStickerStart(packageDto, maxProgress, progress, thumbnail);
            return;
        }
        downloadStickerBuilder.getBuilder().setContentTitle(packageDto.getTitle())
                .setProgress(maxProgress, progress, false);
        setStickerDownloadInbox(packageDto);
        setStickerDownloadLargeIcon(packageDto, thumbnail);
        Notification notification = downloadStickerBuilder.getBuilder().build();
        notification.number = CurryManagers.stickerManager.getNumberOfDownloadingStickers();
        notificationManager.notify(NotificationType.DOWNLOAD_STICKER.ordinal(), notification);
    }

    /**
     * The builder, title and progress are set only when none exists yet. A repeated start call
     * only refreshes the pending list and reposts. setWhen(0) keeps the shown time fixed across
     * repeated updates.
     */
    public void notifyDownloadStickerStart(StickerPackageDto packageDto, int maxProgress, int progress, String thumbnail) {
        debugLogger.debug("notifyDownloadStickerStart:" + packageDto.getCode() + " " + maxProgress + " " + progress);
        if (downloadStickerBuilder == null) {
            downloadStickerBuilder = new DownloadStickerNotification(new NotificationWithProgressBarBuilder(context)
                    .setOngoing(true)
                    .setColor(Color.BLACK)
                    .setSmallIcon(R.drawable.icon_notification_small)
                    .setContentTitle(packageDto.getTitle())
                    .setProgress(maxProgress, progress, false)
                    .setWhen(0)
                    .setContentIntent(PendingIntent.getActivity(context, 0, new Intent(), 0)));
            setStickerDownloadLargeIcon(packageDto, thumbnail);
        }
        setStickerDownloadInbox(packageDto);
        notificationManager.notify(NotificationType.DOWNLOAD_STICKER.ordinal(), downloadStickerBuilder.getBuilder().build());
    }

    /**
     * Runs on the event loop. paramResults holds one more slot than params, filled with the count
     * minus one. Example: one name param and three accumulated ids give paramResults of the name
     * and "2". With several friends the inbox lists every nickname (no line cap here) and opens
     * home. A single friend opens that friend's timeline and waits for their avatar.
     */
    public void notifyFriendConfirmOnStatusBar(Set<String> friendIds, Object... params) {
        Futures.eventLoop(() -> {
            final Object[] paramResults = new String[params.length + 1];
            for (int i = 0; i < params.length; i++) {
                final Object param = params[i];
                if (param instanceof Integer)
                    paramResults[i] = context.getResources().getText((Integer)param).toString();
                else
                    paramResults[i] = param.toString();
            }
            // Ids build up across calls even when chatting notifications are off, because the
            // notifiable check comes only at the end.
            newConfirmFriendIds.addAll(friendIds);
            final int countOfConfirmFriends = newConfirmFriendIds.size();
            paramResults[params.length] = String.valueOf(countOfConfirmFriends - 1);
            final NotificationCompat.Builder notificationBuilder = decorateDefaultNotifcation(new NotificationCompat.Builder(context))
                    .setWhen(System.currentTimeMillis()).setNumber(countOfConfirmFriends);
            // The ticker uses the full paramResults, including the "others" count in the last
            // slot.
            if (showContent()) {
                String notificationContent = String.format(context.getString(R.string.confirm_invite_confirm_success), paramResults);
                notificationBuilder.setTicker(notificationContent);
            }
            IFuture<Void> future = Futures.value(null);
            if (showContent()) {
                if(countOfConfirmFriends > 1){
                    NotificationCompat.InboxStyle friendListInboxStyle = new NotificationCompat.InboxStyle();
                    Iterator<String> it = newConfirmFriendIds.iterator();
                    while (it.hasNext()) {
                        String friendId = it.next();
                        String friendNickname = CurryManagers.friendManager.getNickname(context, friendId);
                        friendListInboxStyle.addLine(friendNickname);
                    }
                    notificationBuilder.setContentTitle(String.format(context.getString(R.string.confirm_invite_friend_messages_title), Integer.valueOf(countOfConfirmFriends)))
                            .setContentText(String.format(context.getString(R.string.confirm_multiple_invite_friend_messages_content), paramResults))
                            .setStyle(friendListInboxStyle)
                            .setLargeIcon(getLargeIconDefault())
                            .setContentIntent(createHomeIntentWithChatGroupListDialog(CONFIRM_FRIEND_NOTIFICATION));
                }else{
                    String newConfirmFriendId = newConfirmFriendIds.iterator().next();
                    notificationBuilder.setContentTitle(String.format(context.getString(R.string.confirm_invite_friend_messages_title), Integer.valueOf(countOfConfirmFriends)))
                            .setContentText(String.format(context.getString(R.string.confirm_single_invite_friend_messages_content), paramResults))
                            .setContentIntent(createTimelinePendingIntent(newConfirmFriendId));
                    future = getLargeIconForFriend(newConfirmFriendId).consume((Bitmap resource) -> {
                        notificationBuilder.setLargeIcon(resource);
                    });
                }
            } else {
                notificationBuilder.setContentTitle(context.getString(R.string.app_name)).setContentText(String.format(context.getString(R.string.unread_message_with_count),
                        String.valueOf(countOfConfirmFriends)))
                        .setContentIntent(createHomeIntentWithChatGroupListDialog(CONFIRM_FRIEND_NOTIFICATION));
            }
            notificationCombineWithRingtoneAndVibrate(notificationBuilder, NotifyCategory.CHATTING, false);

            // Checked after the builder is prepared; when it fails, the prepared builder is
            // dropped and nothing is posted.
            if (isNotifiable(NotifyCategory.CHATTING)) {
                future.consume((Void resource) -> {
                    Notification notification = notificationBuilder.build();
                    notification.number = countOfConfirmFriends;
                    notificationManager.notify(NotificationType.CONFIRM_FRIEND.ordinal(), notification);
                });
            }
        });
    }

    /**
     * Gated only by the master switch. A null icon is replaced by the default member icon, and
     * tapping opens the follower's timeline.
     */
    public void notifyFollowerAdded(String followerId, String followerName, Bitmap followerIcon) {
        if (isNotifiable(NotifyCategory.GLOBAL)) {
            NotificationCompat.Builder notificationBuilder = decorateDefaultNotifcation(new NotificationCompat.Builder(context))
                    .setWhen(System.currentTimeMillis());
            notificationBuilder.setTicker(context.getString(R.string.tong_zhi_followed, followerName))
                    .setContentTitle(context.getString(R.string.tong_zhi_followed, followerName))
                    .setAutoCancel(true)
                    .setLargeIcon(followerIcon == null?defaultLargeMemberIcon():followerIcon)
                    .setContentIntent(createTimelinePendingIntent(followerId));
            notificationCombineWithRingtoneAndVibrate(notificationBuilder, NotifyCategory.GLOBAL, false);
            notificationManager.notify(NotificationType.FOLLOWER_ADDED.ordinal(), notificationBuilder.build());
        }
    }

    /**
     * Member placeholder decoded from resources and scaled to the large icon size.
     */
    private Bitmap defaultLargeMemberIcon() {
        return Bitmap.createScaledBitmap(BitmapFactory.decodeResource(context.getResources(), R.drawable.notif_icon_member), largeIconWidth, largeIconHeight, true);
    }

    /**
     * Same flow as the confirm path: ids build up, the last param slot gets the count minus one,
     * and the ticker is shown only with content. Several inviters are listed without a line cap
     * and open home on the chats tab. A single inviter opens that timeline and waits for the
     * avatar.
     */
    public void notifyFriendInviteOnStatusBar(Set<String> friendIds, Object... params) {
        Futures.eventLoop(() -> {
            final Object[] paramResults = new String[params.length + 1];
            for (int i = 0; i < params.length; i++) {
                final Object param = params[i];
                if (param instanceof Integer)
                    paramResults[i] = context.getResources().getText((Integer)param).toString();
                else
                    paramResults[i] = param.toString();
            }
            newInviteFriendIds.addAll(friendIds);
            final int countOfInviteFriends = newInviteFriendIds.size();
            paramResults[params.length] = String.valueOf(countOfInviteFriends - 1);
            final NotificationCompat.Builder notificationBuilder = decorateDefaultNotifcation(new NotificationCompat.Builder(context))
                    .setWhen(System.currentTimeMillis()).setNumber(countOfInviteFriends);
            IFuture<Void> future = Futures.value(null);
            if (showContent()) {
                String notificationContent = String.format(context.getString(R.string.receive_invite_friend_message), paramResults);
                notificationBuilder.setTicker(notificationContent);
                if(countOfInviteFriends > 1){
                    NotificationCompat.InboxStyle friendListInboxStyle = new NotificationCompat.InboxStyle();
                    Iterator<String> it = newInviteFriendIds.iterator();
                    while (it.hasNext()) {
                        String friendId = it.next();
                        String friendNickname = CurryManagers.friendManager.getNickname(context, friendId);
                        friendListInboxStyle.addLine(friendNickname);
                    }
                    notificationBuilder.setContentTitle(String.format(context.getString(R.string.receive_invite_friend_messages_title), Integer.valueOf(countOfInviteFriends)))
                            .setContentText(String.format(context.getString(R.string.receive_multiple_invite_friend_messages_content), paramResults))
                            .setStyle(friendListInboxStyle)
                            .setLargeIcon(getLargeIconDefault())
                            .setContentIntent(createHomeIntentWithDefaultTab(FRIEND_INVITATION_NOTIFICATION, HomeTab.CHATS));
                }else{
                    String newInviteFriendId = newInviteFriendIds.iterator().next();
                    notificationBuilder.setContentTitle(String.format(context.getString(R.string.receive_invite_friend_messages_title), Integer.valueOf(countOfInviteFriends)))
                            .setContentText(String.format(context.getString(R.string.receive_single_invite_friend_messages_content), paramResults))
                            .setContentIntent(createTimelinePendingIntent(newInviteFriendId));
                    future = getLargeIconForFriend(newInviteFriendId).consume((Bitmap resource) -> {
                        notificationBuilder.setLargeIcon(resource);
                    });
                }
            } else {
                notificationBuilder.setContentTitle(context.getString(R.string.app_name)).setContentText(String.format(context.getString(R.string.unread_message_with_count),
                        String.valueOf(countOfInviteFriends)))
                        .setContentIntent(createHomeIntentWithDefaultTab(FRIEND_INVITATION_NOTIFICATION, HomeTab.CHATS));
            }
            notificationCombineWithRingtoneAndVibrate(notificationBuilder, NotifyCategory.CHATTING, false);
            if (isNotifiable(NotifyCategory.CHATTING)) {
                future.consume((Void resource) -> {
                    Notification notification = notificationBuilder.build();
                    notification.number = countOfInviteFriends;
                    notificationManager.notify(NotificationType.FRIEND_INVITE.ordinal(), notification);
                });
            }
        });
    }

    /**
     * Posts right away without checking preferences and without sound or vibration; a later
     * general notice replaces this one.
     */
    public void notifyGeneral(String content) {
        Intent intent = HomeActivity.CreateIntent.of(context, "notifyGeneral");
        PendingIntent contentIntent = PendingIntent.getActivity(context, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);
        NotificationCompat.Builder b = decorateDefaultNotifcation(new NotificationCompat.Builder(context))
                .setWhen(System.currentTimeMillis()).setTicker(content).setContentTitle(content)
                .setContentIntent(contentIntent).setLargeIcon(getLargeIconDefault());
        notificationManager.notify(NotificationType.GENERAL.ordinal(), b.build());
    }

    /**
     * Rebuilt entirely from sendFailedTopics on each call. It is not auto-cancelled, and its
     * delete intent broadcasts to DeleteNotificationReceiver with MSG_SEND_FAILED as the type. One
     * topic opens that chat with request code 1. Several topics open home and add one action per
     * known group.
     */
    public void notifyMessageSendFailed() {
        if (isNotifiable(NotifyCategory.CHATTING)) {
            NotificationCompat.Builder notificationBuilder =
                    decorateDefaultNotifcation(new NotificationCompat.Builder(context))
                            .setWhen(System.currentTimeMillis())
                            .setAutoCancel(false);
            notificationBuilder.setTicker(context.getString(R.string.message_send_failed_title))
                    .setContentTitle(context.getString(R.string.message_send_failed_title))
                    .setContentText(String.format(context.getString(R.string.message_send_failed_text), sendFailedTopics.size()))
                    .setStyle(null)
                    .setDeleteIntent(PendingIntent.getBroadcast(context, 0, DeleteNotificationReceiver.createIntent(context, NotificationType.MSG_SEND_FAILED), 0));
            if (sendFailedTopics.size() == 1) {
                notificationBuilder.setContentIntent(getChatGroupIntent(sendFailedTopics.get(0), 1));
            } else {
                notificationBuilder.setContentIntent(createHomeIntentWithChatGroupListDialog(NotificationType.MSG_SEND_FAILED.name()));
                // Request codes start at 1 and go up only for groups that are found, so actions
                // get 1, 2, 3 even when a topic in between is skipped.
                int i = 1;
                for (String topic : sendFailedTopics) {
                    ChatGroup chatGroup = CurryManagers.chatGroupManager.findChatGroupByTopic(topic);
                    if (chatGroup == null) {
                        continue;
                    }
                    String chatGroupName = chatGroup.getTitle();
                    notificationBuilder.addAction(R.drawable.notif_icon_enter_chat, chatGroupName, getChatGroupIntent(topic, i++));
                }
            }
            Notification notification = notificationBuilder.build();
            notificationManager.notify(NotificationType.MSG_SEND_FAILED.ordinal(), notification);
        }
    }

    /**
     * Moves each message's topic to the front without duplicates, then reposts. Example: with [A,
     * B] and messages for B then C, the list becomes [B, A] and then [C, B, A].
     */
    public void notifyMessageSendFailed(List<? extends AbstractMediaMessage> messages) {
        for (AbstractMediaMessage message : messages) {
            if (sendFailedTopics.indexOf(message.getChatGroupTopic()) != -1) {
                sendFailedTopics.remove(message.getChatGroupTopic());
            }
            sendFailedTopics.add(0, message.getChatGroupTopic());
        }
        notifyMessageSendFailed();
    }

    /**
     * Posts under CONFIRM_FRIEND, so it replaces a manual confirm notification, but it does not
     * add to newConfirmFriendIds. With content shown the list must not be empty, because the
     * single-friend branch reads friends.get(0). No ringtone or vibration is applied.
     */
    public void notifyNewFriendFromImportContactsOnStatusBar(final List<Account> friends) {
        Futures.eventLoop(() -> {
            final int countOfNewFriends = friends.size();
            final NotificationCompat.Builder notificationBuilder = decorateDefaultNotifcation(new NotificationCompat.Builder(context))
                    .setWhen(System.currentTimeMillis()).setNumber(countOfNewFriends);
            if (showContent()) {
                notificationBuilder.setTicker(String.format(context.getString(R.string.confirm_invite_friend_messages_title), String.valueOf(countOfNewFriends)));
            }
            IFuture<Void> future = Futures.value(null);
            PendingIntent intent = createHomeIntentWithChatGroupListDialog(CONFIRM_FRIEND_NOTIFICATION);
            if (showContent()) {
                if (countOfNewFriends > 1) {
                    // Uses the last friend's name and the count minus one, for example "name and 7
                    // others" when there are 8 friends.
                    String[] paramResults = new String[]{friends.get(countOfNewFriends - 1).getScreenName(), String.valueOf(countOfNewFriends - 1)};
                    NotificationCompat.InboxStyle friendListInboxStyle = new NotificationCompat.InboxStyle();
                    int i = 0;
                    for (Account friend : friends) {
                        friendListInboxStyle.addLine(friend.getScreenName());
                        i += 1;
                        // Stops after 5 lines; the summary below reports the rest. Example: 8
                        // friends give 5 lines and a summary of 8 - 5 = 3.
                        if (i == INBOX_STYLE_MAX_LINES) {
                            break;
                        }
                    }
                    if (friends.size() > INBOX_STYLE_MAX_LINES) {
                        friendListInboxStyle.setSummaryText(String.format(context.getString(R.string.notify_new_friend_summary), friends.size() - INBOX_STYLE_MAX_LINES));
                    }
                    notificationBuilder.setContentTitle(String.format(context.getString(R.string.confirm_invite_friend_messages_title), Integer.valueOf(countOfNewFriends)))
                            .setContentText(String.format(context.getString(R.string.confirm_multiple_invite_friend_messages_content), (Object[]) paramResults)).setStyle(friendListInboxStyle).setLargeIcon(getLargeIconDefault());
                } else {
                    String[] paramResults = {friends.get(0).getScreenName()};
                    notificationBuilder.setContentTitle(String.format(context.getString(R.string.confirm_invite_friend_messages_title), Integer.valueOf(countOfNewFriends)))
                            .setContentText(String.format(context.getString(R.string.confirm_single_invite_friend_messages_content), (Object[]) paramResults));
                    future = getLargeIconForFriend(friends.get(0).getId()).consume((Bitmap resource) -> {
                        notificationBuilder.setLargeIcon(resource);
                    });

                }
            } else {
                notificationBuilder.setContentTitle(context.getString(R.string.app_name)).setContentText(String.format(context.getString(R.string.unread_message_with_count),
                        String.valueOf(countOfNewFriends)));
            }
            // Every branch, with or without content, shares the same home intent.
            notificationBuilder.setContentIntent(intent);

            if (isNotifiable(NotifyCategory.CHATTING)) {
                future.consume((Void resource) -> {
                    Notification notification = notificationBuilder.build();
                    notification.number = countOfNewFriends;
                    notificationManager.notify(NotificationType.CONFIRM_FRIEND.ordinal(), notification);
                });
            }
        });
    }

    /**
     * Acts only when content is shown, the message is still the latest recorded one, and it is the
     * only unread message. It waits for the sender alias, then posts only if setBigPictureStyle
     * attached an image and the chat icon has loaded; otherwise nothing is posted here.
     */
    public void notifyNewMsgOnStatusBarWithBigPictureStyle(final IDomainMessage message) {
        if (isNotifiable(NotifyCategory.CHATTING) && showContent()) {
            Futures.eventLoop(() -> {
                if (message.getMessageId().equals(lastMessageId) && newMsgCount.get() == 1) {
                    final ChatGroup chatGroup = CurryManagers.chatGroupManager.findChatGroupByTopic(message.getChatGroupTopic());
                    CurryManagers.forumDaemon.getAccountAliasDto(message.toSenderAliasKey()).consume((AccountAliasDto value) -> {
                        // A new builder is made here, so the vibration and throttle rules in
                        // getNewMsgNotificationBuilder apply again to this repost.
                        final NotificationCompat.Builder notificationBuilder = getNewMsgNotificationBuilder(message)
                                .setContentTitle(chatGroup != null ? chatGroup.getTitle() : context.getString(R.string.app_name))
                                .setContentText(message.getNotificationMsg(context, value.getNickname()))
                                .setContentIntent(getLastChatGroupIntent(message));
                        if (setBigPictureStyle(notificationBuilder, message)) {
                            getLargeIconForChatGroup(message.getChatGroupTopic()).consume((Bitmap resource) -> {
                                notificationBuilder.setLargeIcon(resource);
                                notificationManager.notify(NotificationType.NEW_MESSAGE.ordinal(), notificationBuilder.build());
                            });
                        }
                    });
                }
            });
        }
    }

    /**
     * Main unread-message path, run on the event loop. It records the message id, adds addCount to
     * the total and notes the topic. It then picks the multi-group or single-group style, or a
     * generic count when content is hidden. Sound is added only when the caller asks for it.
     */
    public void notifyNewMsgOnStatusBarWithStyle(final IDomainMessage message, int addCount, final boolean shouldPlayChatRoomNotification, Object... params) {
        Futures.eventLoop(() -> {
            lastMessageId = message.getMessageId();
            final Object[] paramResults = getParamResults(params);
            final int count = newMsgCount.addAndGet(addCount);
            newMsgChatRoomTopics.add(message.getChatGroupTopic());
            final NotificationCompat.Builder notificationBuilder = getNewMsgNotificationBuilder(message);

            IFuture<Void> future = Futures.value(null);
            if (showContent()) {
                if (inboxStyle == null) {
                    // Created once per run and kept, so later messages add lines to the same style
                    // instead of starting over.
                    inboxStyle = new NotificationCompat.InboxStyle(notificationBuilder);
                }

                if (newMsgChatRoomTopics.size() > 1) {
                    setMultiChatGroupsStyle(notificationBuilder, count, message, paramResults);
                } else {
                    // Only the single-group path waits on an icon future; the multi-group path
                    // completes before the post.
                    future = setSingleChatGroupStyle(notificationBuilder, count, message, paramResults);
                }
            } else {
                notificationBuilder.setContentTitle(context.getString(R.string.app_name)).setContentText(String.format(context.getString(R.string.unread_message_with_count),
                        String.valueOf(count))).setContentIntent(getLastChatGroupIntent(message)).setStyle(null);
            }

            if(shouldPlayChatRoomNotification){
                notificationCombineWithRingtoneAndVibrate(notificationBuilder, message);
            }

            if (isNotifiable(NotifyCategory.CHATTING)) {
                future.consume((Void value) -> {
                    Notification notification = notificationBuilder.build();
                    // Reads the counter again at build time, so a later addition made before the
                    // icon arrived is reflected in the posted number.
                    notification.number = newMsgCount.get();
                    notificationManager.notify(NotificationType.NEW_MESSAGE.ordinal(), notification);
                });
            }
        });
    }


    /**
     * Treats the last element as the newest notice and casts it to BaseNotice, so every element
     * used this way must be a BaseNotice. The list must not be empty; notifyNotices checks that
     * before calling.
     */
    private void notifyNewNotices(List<INotice> newNotices) {
        final int numberOfNewNotices = newNotices.size();
        String notificationTitle = String.format(this.context.getString(R.string.new_system_notice_title), Integer.valueOf(numberOfNewNotices));
        BaseNotice latestNotice = (BaseNotice) newNotices.get(numberOfNewNotices - 1);
        String ticker = notificationTitle;
        String content = latestNotice.getDisplayTitle(context);
        Intent intent = HomeActivity.CreateIntent.of(context, NOTICE_NOTIFICATION, HomeTab.ACTIVITIES);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
        PendingIntent contentIntent = PendingIntent.getActivity(context, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);
        NotificationCompat.Builder b = decorateDefaultNotifcation(new NotificationCompat.Builder(context))
                .setWhen(System.currentTimeMillis()).setTicker(ticker).setContentTitle(notificationTitle)
                .setContentText(content).setContentIntent(contentIntent).setLargeIcon(getLargeIconDefault())
                .setNumber(numberOfNewNotices);
        notificationCombineWithRingtoneAndVibrate(b, NotifyCategory.GLOBAL, false);
        Notification n = b.build();
        n.number = numberOfNewNotices;
        notificationManager.notify(NotificationType.SYSTEM_NOTICE.ordinal(), n);
    }

    /**
     * A result without an upgrade notice cancels any earlier upgrade notification, so that notice
     * disappears once it no longer applies.
     */
    public void notifyNotices(ImportNoticeResult importNoticeResult) {
        if (importNoticeResult.getNewNotices().size() > 0) {
            notifyNewNotices(importNoticeResult.getNewNotices());
        }
        VersionNotice versionNotice = importNoticeResult.findUpgrade();
        if (versionNotice != null) {
            notifyVersionUpgrade(versionNotice);
        }else{
            cancelNotificationSafely(NotificationType.VERSION_UPGRADE.ordinal());
        }
    }

    /**
     * An empty list posts nothing. Otherwise the last element is treated as the newest, and its
     * title is both ticker and title; no preference check or sound is applied.
     */
    public void notifyPurchasedNoticeOnStatusBar(List<PurchasedNotice> newPurchasedNotice) {
        if (!newPurchasedNotice.isEmpty()) {
            PurchasedNotice latestPurchasedNotice = newPurchasedNotice.get(newPurchasedNotice.size() - 1);
            String ticker = latestPurchasedNotice.getDisplayTitle(context);
            String content = ticker;
            Intent returnIntent = HomeActivity.CreateIntent.of(context, NOTICE_NOTIFICATION, HomeTab.ACTIVITIES);
            returnIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
            PendingIntent contentIntent = PendingIntent.getActivity(context, 0, returnIntent, PendingIntent.FLAG_UPDATE_CURRENT);
            NotificationCompat.Builder b = decorateDefaultNotifcation(new NotificationCompat.Builder(context))
                    .setWhen(System.currentTimeMillis()).setTicker(ticker).setContentTitle(content)
                    .setContentIntent(contentIntent).setLargeIcon(getLargeIconDefault());
            notificationManager.notify(NotificationType.PURCHASED_NOTICE.ordinal(), b.build());
        }
    }

    /**
     * TaskStackBuilder places home under the sticker item screen, so back from the sticker returns
     * home. The ticker text is reused as the title.
     */
    public void notifyReactivationStickerNotice(String ticker, ReactivationStickerNotice reactivationStickerNotice) {
        String descrpition = ticker;
        StickerItemActivity.CreateIntent returnIntent = new StickerItemActivity.CreateIntent(
                context, reactivationStickerNotice.getPackageCode(),
                reactivationStickerNotice.getProductId());
        returnIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
        TaskStackBuilder taskBuilder = TaskStackBuilder.create(context);
        PendingIntent contentIntent = taskBuilder
                .addNextIntent(HomeActivity.CreateIntent.of(context, "notifyReactivationStickerNotice"))
                .addNextIntent(returnIntent)
                .getPendingIntent(0, PendingIntent.FLAG_UPDATE_CURRENT);
        NotificationCompat.Builder b = decorateDefaultNotifcation(new NotificationCompat.Builder(context))
                .setWhen(System.currentTimeMillis()).setTicker(ticker).setContentTitle(descrpition)
                .setContentIntent(contentIntent).setLargeIcon(getLargeIconDefault());
        notificationManager.notify(NotificationType.REACTIVATION_STICKER_NOTICE.ordinal(), b.build());
    }

    /**
     * Tapping opens the intent built by ExternalIntents.createGooglePlayIntent. Sound follows the
     * GLOBAL rules.
     */
    private void notifyVersionUpgrade(VersionNotice versionNotice) {
        String ticker = versionNotice.getDisplayTitle(context);
        Intent intent = ExternalIntents.createGooglePlayIntent(context, null);
        PendingIntent contentIntent = PendingIntent.getActivity(context, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);

        NotificationCompat.Builder b = decorateDefaultNotifcation(new NotificationCompat.Builder(context))
                .setWhen(System.currentTimeMillis()).setTicker(ticker).setContentTitle(ticker)
                .setContentIntent(contentIntent).setLargeIcon(getLargeIconDefault());
        notificationCombineWithRingtoneAndVibrate(b, NotifyCategory.GLOBAL, false);
        notificationManager.notify(NotificationType.VERSION_UPGRADE.ordinal(), b.build());
    }


    /**
     * With the preference off, every time counts as allowed. Otherwise only the hour and minute of
     * now are placed into a Date with fixed year, month and day fields, so the check holds only if
     * the stored start and end use the same fields. Both ends are inclusive. Example: a window of
     * 08:00 to 22:00 allows 22:00 but not 22:01.
     */
    private boolean isWithinNotificationTime() {
        boolean isWithinNotificationTime = false;
        if (CurryManagers.pref.isNotificationTimeEnable()) {
            Date now = new Date();
            Calendar calendar = new GregorianCalendar();
            calendar.setTime(now);
            int hour24 = calendar.get(Calendar.HOUR_OF_DAY);
            int minutes = calendar.get(Calendar.MINUTE);
            Date proposedSubject = new Date(0, 0, 0, hour24, minutes);
            Date start = CurryManagers.pref.getNotificationStartTime();
            Date end = CurryManagers.pref.getNotificationEndTime();
            isWithinNotificationTime = !proposedSubject.before(start) && !proposedSubject.after(end);
        } else
            isWithinNotificationTime = true;
        return isWithinNotificationTime;
    }

    /**
     * Adds sound and vibration only when no call is active, the category is allowed, at least 2000
     * ms have passed since the last burst, and quiet hours allow it. The timestamp moves whenever
     * these checks pass, even if neither sound nor vibration ends up set. The boolean argument
     * suppresses only vibration.
     */
    private void notificationCombineWithRingtoneAndVibrate(NotificationCompat.Builder builder, NotifyCategory category, boolean isVibrationEnableOnInforground) {
        if (isCallStateIdle() && isNotifiable(category) && System.currentTimeMillis() - lastNotifyTime >= THROTTLE_DURATION
                && isWithinNotificationTime()) {
            AudioManager audioMgr = (AudioManager)context.getSystemService(Context.AUDIO_SERVICE);
            if (CurryManagers.pref.getRingtoneSetting()) {
                Uri defRingtoneUri = Sounds.findNotificationSound(context);
                if (defRingtoneUri != null) {
                    // From API 24 on, the system UI process needs read access to the sound URI in
                    // order to play it, so access is granted before the URI is attached.
                    if(Build.VERSION.SDK_INT >= 24){
                        try {
                            // A failed grant is ignored and the sound URI is still set on the
                            // builder.
                            context.grantUriPermission("com.android.systemui",
                                    defRingtoneUri,
                                    Intent.FLAG_GRANT_READ_URI_PERMISSION);
                        }catch (Exception e){
                            //just catch exception
                        }
                    }
                    builder.setSound(defRingtoneUri);
                }
            }
            if (!isVibrationEnableOnInforground && CurryManagers.pref.getVibrationSetting()
                    && audioMgr.getRingerMode() != AudioManager.RINGER_MODE_SILENT)
                builder.setVibrate(new long[]{0, 500, 300, 200});
            lastNotifyTime = System.currentTimeMillis();
        }
    }

    /**
     * Muted or unknown groups get neither sound nor vibration. Passing isMessageSendByOther as the
     * flag skips vibration here for messages from others, since getNewMsgNotificationBuilder
     * already attaches its own vibrate pattern for those.
     */
    private void notificationCombineWithRingtoneAndVibrate(NotificationCompat.Builder builder, IDomainMessage message) {
        ChatGroup chatGroup = CurryManagers.chatGroupManager.findChatGroupByTopic(message.getChatGroupTopic());
        if(chatGroup != null && !chatGroup.isMute()){
            notificationCombineWithRingtoneAndVibrate(builder, NotifyCategory.CHATTING, CurryManagers.chattingManager.isMessageSendByOther(message));
        }
    }

    /**
     * Applies only while exactly one message is unread and it is a media message whose local file
     * exists. A paint message is drawn onto a solid background colour. A picture is decoded and
     * scaled down to screen width, and leaves no style if decoding fails. Returns whether a style
     * was attached.
     */
    private boolean setBigPictureStyle(NotificationCompat.Builder notificationBuilder, IDomainMessage message) {
        boolean isSet = false;
        if (newMsgCount.get() == 1 && message instanceof IMediaMessage) {
            IMediaMessage mediaMessage = (IMediaMessage) message;
            File file = mediaMessage.getAssetLocalKeyPath().toFile(CurryManagers.curryFileService);
            if (Files.exists(file)) {
                if (message instanceof PaintMessage) {
                    isSet = true;
                    NotificationCompat.BigPictureStyle picStyle = new NotificationCompat.BigPictureStyle(notificationBuilder).bigPicture(ImageUtils.createBitmapWithBackground(file, -1184275));
                    notificationBuilder.setStyle(picStyle);
                } else if (message instanceof PictureMessage) {
                    Optional<Bitmap> optBitmap = ImageUtils.decodeAndScaleDownToBitmap(file.getAbsolutePath(), 0, CurryUIs.getScreenWidth(context));
                    if (optBitmap.isPresent()) {
                        NotificationCompat.BigPictureStyle picStyle = new NotificationCompat.BigPictureStyle(
                                notificationBuilder).bigPicture(optBitmap.get());
                        notificationBuilder.setStyle(picStyle);
                        isSet = true;
                    }
                }
            }
        }
        return isSet;
    }

    /**
     * Copies the topic set first, so the title count and the loop see a stable snapshot while
     * other calls add topics. Actions get request codes from 1 upward for groups that exist. Inbox
     * lines are added while the total is 5 or less; after that only the summary changes. Example:
     * a total of 7 with 5 lines reads 2 unread.
     */
    private void setMultiChatGroupsStyle(NotificationCompat.Builder notificationBuilder, int count, IDomainMessage message, Object[] paramResults) {
        Set<String> topics = new HashSet<>(this.newMsgChatRoomTopics);
        notificationBuilder.setSmallIcon(R.drawable.icon_notification_small)
                .setTicker(message.getNotificationMsg(context, paramResults))
                .setContentTitle(String.format(context.getString(R.string.new_messages_and_chat_groups),
                                String.valueOf(count), Integer.valueOf(topics.size())))
                .setContentText(message.getNotificationMsg(context, paramResults))
                .setContentIntent(createHomeIntentWithChatGroupListDialog(NotificationType.NEW_MESSAGE.name()));
        int requestCode = 1;
        for (String topic : topics) {
            ChatGroup chat = CurryManagers.chatGroupManager.findChatGroupByTopic(topic);
            if (chat != null) {
                String name = chat.getTitle();
                notificationBuilder.addAction(R.drawable.notif_icon_enter_chat, name, getChatGroupIntent(topic, requestCode++));
            }
        }
        if (inboxStyle != null) {
            if (newMsgCount.get() <= INBOX_STYLE_MAX_LINES) {
                inboxStyle.addLine(message.getNotificationMsg(context, paramResults));
                inboxLines += 1;
            } else
                inboxStyle.setSummaryText(String.format(context.getString(R.string.new_message_unread), newMsgCount.get() - inboxLines));
            notificationBuilder.setStyle(inboxStyle);
        }
    }

    /**
     * The returned future completes after the chat icon loads, and all content is set inside that
     * callback. Inbox lines follow the same 5-line rule as the multi-group path. When
     * setBigPictureStyle attaches an image, the inbox style is not applied.
     */
    private IFuture<Void> setSingleChatGroupStyle(final NotificationCompat.Builder notificationBuilder, final int count, final IDomainMessage message, final Object[] paramResults) {
        return getLargeIconForChatGroup(message.getChatGroupTopic()).consume((Bitmap resource) -> {
            ChatGroup chatGroup = CurryManagers.chatGroupManager.findChatGroupByTopic(message.getChatGroupTopic());
            notificationBuilder.setLargeIcon(resource);
            notificationBuilder.setTicker(message.getNotificationMsg(context, paramResults))
                    .setContentTitle(chatGroup != null ? chatGroup.getTitle() : context.getString(R.string.app_name))
                    .setContentText(message.getNotificationMsg(context, paramResults))
                    .setContentIntent(getLastChatGroupIntent(message))
                    .setNumber(count);

            if (inboxStyle != null) {
                if (newMsgCount.get() <= INBOX_STYLE_MAX_LINES) {
                    inboxStyle.addLine(message.getNotificationMsg(context, paramResults));
                    inboxLines += 1;
                } else
                    inboxStyle.setSummaryText(String.format(context.getString(R.string.new_message_unread), newMsgCount.get() - inboxLines));

            }
            if (!setBigPictureStyle(notificationBuilder, message)) {
                if (inboxStyle != null)
                    notificationBuilder.setStyle(inboxStyle);
            }
        });
    }

    /**
     * Lists the other pending downloads, leaving out the package being reported. Up to 5 titles
     * are added, and the text gives the count minus one; example: 3 downloads read "2 pending".
     * With one download or none, the text and style are cleared.
     */
    private void setStickerDownloadInbox(StickerPackageDto packageDto) {
        List<String> stickers = CurryManagers.stickerManager.getDownloadingStickerTitles();
        if (stickers.size() > 1) {
            downloadStickerBuilder.getBuilder().setContentText(String.format(context
                    .getString(R.string.download_sticker_pending_items), stickers.size() - 1));
            NotificationCompat.InboxStyle inboxStyle = new NotificationCompat.InboxStyle(downloadStickerBuilder.getBuilder())
                    .setSummaryText(String.format(context.getString(R.string.download_sticker_pending_items),
                            stickers.size() - 1));
            int count = 0;
            for (String title : stickers) {
                // If another pending package has the same title, it is skipped as well, since
                // matching is by title rather than code.
                if (title.equals(packageDto.getTitle())) { //skip the incoming
                    continue;
                }
                inboxStyle.addLine(title);
                count++;
                if (count == INBOX_STYLE_MAX_LINES) //no more inbox
                    break;
            }
        } else {
            downloadStickerBuilder.getBuilder().setContentText("").setStyle(null);
        }
    }

    /**
     * Decodes a thumbnail only when the package code differs from the one last shown. A null
     * bitmap leaves currentSticker unchanged, so the next call tries again.
     */
    private void setStickerDownloadLargeIcon(StickerPackageDto packageDto, String thumbnail) {
        if (!StringUtils.equals(downloadStickerBuilder.getCurrentSticker(), packageDto.getCode())) {
            Bitmap large = getLargeIconForSticker(thumbnail);
            if (large != null) {
                downloadStickerBuilder.getBuilder().setLargeIcon(large);
                downloadStickerBuilder.setCurrentSticker(packageDto.getCode());
            }
        }
    }

    /**
     * Privacy preference. When false, callers replace names and message text with the app name and
     * a count.
     */
    private boolean showContent() {
        return CurryManagers.pref.isNotificationShowContent();
    }

    /**
     * Reply variant of notifyForumDigest, with its own id, analytics source and string resource.
     */
    public void notifyForumReplyDigest(String replierNickname, Bitmap replierIcon, ForumBoardDto board, Article article) {
        notifyForumDigest(replierNickname, replierIcon, board, article, NotificationType.FORUM_REPLY_DIGEST, IAnalyticsService.ForumArticleFrom.notify_forum_reply_digest, R.string.forum_reply_digest);
    }

    /**
     * Gated by the forum preference. The old notification of this type is cancelled first, so the
     * new one alerts again instead of updating silently. The article title is shortened to at most
     * 20 characters with StringUtils.abbreviate. Tapping opens home on the explore tab, under the
     * reply list for the article.
     */
    private void notifyForumDigest(String replierNickname, Bitmap replierIcon, ForumBoardDto board, Article article, NotificationType notificationType, IAnalyticsService.ForumArticleFrom analyticsFrom, int forumDigest) {
        if(isNotifiable(NotifyCategory.FORUM)){
            // Called directly on notificationManager, so a NullPointerException here is not caught
            // as it would be in cancelNotificationSafely.
            notificationManager.cancel(notificationType.ordinal());
            String notificationContent = context.getString(forumDigest, replierNickname, StringUtils.abbreviate(article.getArticleBody().getTitle(), 20));
            Intent intent = ArticleReplyListActivity.CreateIntent.of(context, board.getId(), article.getArticleId(), analyticsFrom);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            Intent homeIntent = Intent.makeMainActivity(new ComponentName(context, HomeActivity.class));
            homeIntent.putExtra("SELECTED_TAB", HomeTab.EXPLORE);
            homeIntent.addFlags(Intent.FLAG_ACTIVITY_FORWARD_RESULT | Intent.FLAG_ACTIVITY_NEW_TASK);
            PendingIntent pendingIntent = PendingIntent.getActivities(context, 0,
                    new Intent[] {homeIntent, intent},
                    PendingIntent.FLAG_UPDATE_CURRENT);
            NotificationCompat.Builder notificationBuilder = decorateDefaultNotifcation(new NotificationCompat.Builder(context))
                    .setLargeIcon(replierIcon)
                    .setTicker(notificationContent)
                    .setContentTitle(board.getTitle())
                    .setContentText(notificationContent)
                    .setAutoCancel(true)
                    .setContentIntent(pendingIntent);

            notificationCombineWithRingtoneAndVibrate(notificationBuilder, NotifyCategory.FORUM, false);
            notificationManager.notify(notificationType.ordinal(), notificationBuilder.build());
        }
    }

    /**
     * Mention variant of notifyForumDigest; it posts under a separate id, so replies and mentions
     * do not replace each other.
     */
    public void notifyForumMentionDigest(String replierNickname, Bitmap replierIcon, ForumBoardDto board, Article article) {
        notifyForumDigest(replierNickname, replierIcon, board, article, NotificationType.FORUM_MENTION_DIGEST, IAnalyticsService.ForumArticleFrom.notify_forum_mention_digest, R.string.forum_mention_digest);
    }

    /**
     * Gated by the FORUM preference and alerting under the FORUM category. It posts only after the
     * chat icon future delivers a bitmap. Every request shares the ASK_JOIN id, so the latest
     * request replaces earlier ones.
     */
    public void notifyAskJoin(String chatGroupTopic, String nickname, String chatGroupName) {
        if (isNotifiable(NotifyCategory.FORUM)){
            NotificationType notificationType = NotificationType.ASK_JOIN;
            String notificationContent = context.getString(R.string.APNS_ASJ, nickname, chatGroupName);
            Intent intent = ManageChatGroupActivity.CreateIntent.of(context, (chatGroupTopic), IAnalyticsService.EnterRoomManage.notification);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            PendingIntent pendingIntent = PendingIntent.getActivities(context, 0,
                    new Intent[]{intent},
                    PendingIntent.FLAG_UPDATE_CURRENT);
            getLargeIconForChatGroup(chatGroupTopic).consume((Bitmap chatIcon) -> {
                NotificationCompat.Builder notificationBuilder = decorateDefaultNotifcation(new NotificationCompat.Builder(context))
                        .setLargeIcon(chatIcon)
                        .setTicker(notificationContent)
                        .setContentTitle(chatGroupName)
                        .setContentText(notificationContent)
                        .setAutoCancel(true)
                        .setContentIntent(pendingIntent);

                notificationCombineWithRingtoneAndVibrate(notificationBuilder, NotifyCategory.FORUM, false);
                notificationManager.notify(notificationType.ordinal(), notificationBuilder.build());
            });
        }
    }

    /**
     * Cancels any earlier voting notice first so the new one alerts again. The board title is
     * shortened to 20 characters, and tapping opens the board's article list.
     */
    public void notifyBoardVotingSuccess(String replierId, String replierNickname, ForumBoardDto board) {
        if(isNotifiable(NotifyCategory.FORUM)) {
            notificationManager.cancel(NotificationType.BOARD_VOTING_SUCCESS.ordinal());
            String notificationContent = context.getString(R.string.APNS_BVS, StringUtils.abbreviate(board.getTitle(), 20));
            Intent intent = ArticleListActivity.CreateIntent.of(context, (board), IAnalyticsService.ForumBoardFrom.voting_gcm);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            PendingIntent pendingIntent = PendingIntent.getActivity(context, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);
            NotificationCompat.Builder notificationBuilder = decorateDefaultNotifcation(new NotificationCompat.Builder(context))
                    .setTicker(notificationContent)
                    .setContentTitle(board.getTitle())
                    .setContentText(notificationContent)
                    .setAutoCancel(true)
                    .setContentIntent(pendingIntent);

            notificationCombineWithRingtoneAndVibrate(notificationBuilder, NotifyCategory.FORUM, false);
            notificationManager.notify(NotificationType.BOARD_VOTING_SUCCESS.ordinal(), notificationBuilder.build());
        }
    }

    /**
     * Gated only by the master switch. It cancels and reposts so each achievement alerts again,
     * and tapping opens home on the explore tab tagged "Medal".
     */
    public void notifyNewAchievement() {
        if(isNotifiable(NotifyCategory.GLOBAL)) {

            notificationManager.cancel(NotificationType.NEW_ACHIEVEMENT.ordinal());
            NotificationCompat.Builder notificationBuilder = decorateDefaultNotifcation(new NotificationCompat.Builder(context))
                    .setTicker(context.getString(R.string.new_achievement))
                    .setContentTitle(context.getString(R.string.new_achievement))
                    .setContentIntent(createHomeIntentWithDefaultTab("Medal", HomeTab.EXPLORE))
                    .setAutoCancel(true);
            notificationCombineWithRingtoneAndVibrate(notificationBuilder, NotifyCategory.GLOBAL, false);
            notificationManager.notify(NotificationType.NEW_ACHIEVEMENT.ordinal(), notificationBuilder.build());
        }

    }
}
