/*
 * Coordinates the chat message lifecycle on the device. It composes and sends text, sticker,
 * YouTube, picture, paint and video messages, takes in messages from the socket and from server
 * topic syncs, and applies friend and channel system events, while keeping the local message and
 * chat group stores and the UI broadcasts in step. Outgoing media messages are saved and broadcast
 * first; their files are then uploaded as one batch, and each message goes to the chatting client
 * only when that upload completes. Incoming messages all pass through
 * processDomainMessageWithInsert, which drops repeats, recovers the group and sender, runs
 * per-type handling, then inserts the message and counts it as unread. The open chat's topic and
 * mention collector are shared state set by setCurrentChatGroup and read when deciding
 * notifications and member suggestions.
 */
package com.obtazo.curry.chat.model;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Bitmap.CompressFormat;
import android.graphics.Bitmap.Config;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.media.ThumbnailUtils;
import android.net.Uri;
import android.provider.MediaStore;
import android.support.annotation.Nullable;
import android.util.Pair;
import android.webkit.MimeTypeMap;

import com.obtazo.curry.BuildConfig;
import com.obtazo.curry.CurryManagers;
import com.obtazo.curry.analytics.AnalyticsServices;
import com.obtazo.curry.analytics.IAnalyticsService;
import com.obtazo.curry.android.BroadcastManager;
import com.obtazo.curry.android.NotifyManager;
import com.obtazo.curry.android.provider.VideoInfo;
import com.obtazo.curry.android.service.FileTransferAndroidService;
import com.obtazo.curry.android.service.FileTransferAndroidService.FileTransferAction;
import com.obtazo.curry.android.service.FileTransferManager;
import com.obtazo.curry.android.service.FileTransferManager.DefaultFileTransferListener;
import com.obtazo.curry.android.service.FileTransferManager.FileTransferListener;
import com.obtazo.curry.client.AsyncException;
import com.obtazo.curry.client.service.ChattingClient;
import com.obtazo.curry.client.service.ForumService;
import com.obtazo.curry.client.service.OfflineSysEventService;
import com.obtazo.curry.client.service.TopicMessageService;
import com.obtazo.curry.db.AccountDao;
import com.obtazo.curry.db.ChatGroupDao;
import com.obtazo.curry.db.DeletedMessageIdDao;
import com.obtazo.curry.db.MessageDao;
import com.obtazo.curry.endpoint.frame.ReceiveText;
import com.obtazo.curry.endpoint.frame.SendAck;
import com.obtazo.curry.flake.FlakeId;
import com.obtazo.curry.friend.model.Account;
import com.obtazo.curry.friend.model.FriendManager;
import com.obtazo.curry.group.ChatGroupDaemon;
import com.obtazo.curry.group.model.ChatGroup;
import com.obtazo.curry.group.model.ChatGroupManager;
import com.obtazo.curry.message.model.AddChatGroupMemberMessage;
import com.obtazo.curry.message.model.CreateChatGroupMessage;
import com.obtazo.curry.message.model.DomainMessage;
import com.obtazo.curry.message.model.DomainMessage.SendState;
import com.obtazo.curry.message.model.DomainMessageSource;
import com.obtazo.curry.message.model.GeneratedServerId;
import com.obtazo.curry.message.model.IDomainMessage;
import com.obtazo.curry.message.model.IMediaMessage;
import com.obtazo.curry.message.model.LeaveChatGroupMessage;
import com.obtazo.curry.message.model.MessageInfo;
import com.obtazo.curry.message.model.MessageProcessor;
import com.obtazo.curry.message.model.OpenApiAppMessage;
import com.obtazo.curry.message.model.PaintMessage;
import com.obtazo.curry.message.model.PictureMessage;
import com.obtazo.curry.message.model.PubChannelMessage;
import com.obtazo.curry.message.model.StickerMessage;
import com.obtazo.curry.message.model.TextMessage;
import com.obtazo.curry.message.model.UnknownMessage;
import com.obtazo.curry.message.model.UpdateGroupIconMessage;
import com.obtazo.curry.message.model.UpdateGroupNameMessage;
import com.obtazo.curry.message.model.VideoMessage;
import com.obtazo.curry.message.model.YoutubeMessage;
import com.obtazo.curry.model.NotChatGroupMemberException;
import com.obtazo.curry.model.forum.AccountAliasDto;
import com.obtazo.curry.model.forum.AccountAliasKey;
import com.obtazo.curry.model.forum.ForumAbuseReason;
import com.obtazo.curry.model.message.OfflineSyncDto;
import com.obtazo.curry.model.message.OfflineSysEventDto;
import com.obtazo.curry.model.message.TopicMessageDto;
import com.obtazo.curry.model.message.sysevent.ChannelUnsubscribeSysEvent;
import com.obtazo.curry.model.message.sysevent.ConfirmFriendSysEvent;
import com.obtazo.curry.model.message.sysevent.InviteFriendSysEvent;
import com.obtazo.curry.model.message.sysevent.SysEvent;
import com.obtazo.curry.model.message.sysevent.SysEventMapper;
import com.obtazo.curry.model.message.sysevent.UnknownSysEvent;
import com.obtazo.curry.status.model.IChatStatus;
import com.obtazo.curry.status.model.ReadedMessageStatus;
import com.obtazo.curry.status.model.ReceivedStatus;
import com.obtazo.curry.sticker.StickerDaemon;
import com.obtazo.curry.sticker.StickerShopActivity;
import com.obtazo.curry.storage.CurryFileService;
import com.obtazo.curry.storage.LocalKeyPath;
import com.obtazo.curry.storage.VoidLocalKeyPath;
import com.obtazo.curry.storage.aws.DataTransferProgressListener.ErrorCode;
import com.obtazo.curry.storage.aws.RemoteKeyPath;
import com.obtazo.curry.util.CurryUIs;
import com.obtazo.curry.util.Files;
import com.obtazo.curry.util.ImageUtils;
import com.obtazo.curry.util.Logger;
import com.obtazo.curry.util.Optional;
import com.obtazo.curry.util.Pref;
import com.obtazo.curry.util.RemoteAccessLog;
import com.obtazo.future.Futures;
import com.obtazo.future.IFuture;
import com.obtazo.util.StringLean;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentLinkedQueue;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicReference;

import org.apache.commons.io.FileUtils;
import org.apache.commons.io.IOUtils;
import org.apache.commons.lang3.StringUtils;

public class ChattingManager {
    /**
     * Upper bound on the picture caption, applied with StringUtils.abbreviate in
     * sendPictureMessages; a 600-character caption becomes its first 497 characters followed by
     * "...", so the result is exactly 500 characters.
     */
    private static final int MAX_PICTURE_TEXT_LENGTH = 500;

    /**
     * Remote debug logger that archiveMessages writes to under the "Archive" tag, so archival runs
     * can be followed per group.
     */
    private static final RemoteAccessLog debugLogger = RemoteAccessLog.RemoteAccessLogFactory.getLogger();

    /**
     * Archival thresholds read by archiveMessages: a group is archived only when its count is
     * above 600, and the DAO is then asked to keep 300. A group with 750 messages is passed 750
     * and 300; a group with exactly 600 is skipped.
     */
    private static final long MSG_PER_CHAT_GROUP_TO_ARCHIVAL = 600;
    private static final long MSG_PER_CHAT_GROUP_AFTER_ARCHIVAL = 300;
    /**
     * Background color passed to ImageUtils.createBitmapWithBackground by savePaint; the share and
     * JPEG export paths use Color.WHITE instead.
     */
    public static final int PAINT_BACKGROUND_COLOR = 0xffededed;


    private final Logger logger = Logger.getInstance();
    private final Pref pref;
    private final AccountDao accountDao;
    private final ChatGroupDao chatGroupDao;
    private final MessageDao messageDao;
    private final ChattingClient chattingClient;
    private final FriendManager friendManager;
    private final CurryFileService curryFileService;
    private final ChatGroupManager chatGroupManager;
    private final BroadcastManager broadcastManager;
    private final NotifyManager notifyManager;
    private final FileTransferManager fileTransferManager;
    private final ForumService forumService;
    private final DeletedMessageIdDao deletedMessageIdDao;
    private final StickerDaemon stickerDaemon;
    private final TopicMessageService topicMessageService;
    private final OfflineSysEventService offlineSysEventService;
    private final ChatGroupDaemon chatGroupDaemon;
    private final AddReaderWorker addReaderWorker;
    /**
     * Topic of the chat group on screen, or null when none is open; written only by
     * setCurrentChatGroup and compared with each incoming message's topic to suppress status-bar
     * notifications and to decide whether a sound plays.
     */
    private final AtomicReference<String> currentChatGroupTopic = new AtomicReference<String>();
    private final AtomicBoolean isChatGroupScrolledToBottom = new AtomicBoolean();

    /**
     * Recent (messageId, topic) entries that were already handled, capped at 100 by
     * addMessageToRedundantCheck. Socket frames and topic syncs both pass through
     * checkIfRedundant, so a message arriving by both routes while still in this queue is
     * processed once.
     */
    private final ConcurrentLinkedQueue<RedundantMessage> redundantMessageCheckingQueue = new ConcurrentLinkedQueue<>();
    /**
     * Mention suggester for the open chat; replaced with a new collector on each
     * setCurrentChatGroup call and set to null when no chat is open, in which case suggestMembers
     * answers an empty list and viewed aliases are dropped.
     */
    private final AtomicReference<ChatMentionCollector> chatMentionCollector = new AtomicReference<ChatMentionCollector>();

    public ChattingManager(Pref pref, AccountDao accountDao, ChatGroupDao chatGroupDao, MessageDao messageDao,
            ChattingClient chattingClient, FriendManager friendManager, CurryFileService curryFileService, ChatGroupManager chatGroupManager,
            BroadcastManager broadcastManager, NotifyManager notifyManager, FileTransferManager fileTransferManager, ForumService forumService,
            DeletedMessageIdDao deletedMessageIdDao, StickerDaemon stickerDaemon, TopicMessageService topicMessageService,
            OfflineSysEventService offlineSysEventService, ChatGroupDaemon chatGroupDaemon) {
        this.pref = pref;
        this.accountDao = accountDao;
        this.chatGroupDao = chatGroupDao;
        this.messageDao = messageDao;
        this.chattingClient = chattingClient;
        this.friendManager = friendManager;
        this.curryFileService = curryFileService;
        this.chatGroupManager = chatGroupManager;
        this.broadcastManager = broadcastManager;
        this.notifyManager = notifyManager;
        this.fileTransferManager = fileTransferManager;
        this.forumService = forumService;
        this.deletedMessageIdDao = deletedMessageIdDao;
        this.stickerDaemon = stickerDaemon;
        this.topicMessageService = topicMessageService;
        this.offlineSysEventService = offlineSysEventService;
        this.chatGroupDaemon = chatGroupDaemon;
        // The read-marking worker shares pref, messageDao, chattingClient and topicMessageService
        // with this manager, so markMessageAsReaded works on the same store and connection.
        addReaderWorker  = new AddReaderWorker(pref, messageDao, chattingClient, topicMessageService);
    }

    /**
     * Archives groups one at a time against a single time budget. The budget is checked only after
     * a group has been archived, so the last group handled can take the budget below zero; groups
     * after it wait for the next call.
     */
    public void archiveMessages(long maxExecutionTime) {
        Map<String, Long> messageCounts = CurryManagers.chattingManager.listAllChatgroupMessageCount();
        long executionTimeLeft = maxExecutionTime;
        for (String topic : messageCounts.keySet()) {
            long currentMessageCount = messageCounts.get(topic);
            if (currentMessageCount <= MSG_PER_CHAT_GROUP_TO_ARCHIVAL) {
                continue;
            }
            debugLogger.debug(
                    "CM.archiveMessages:" + CurryManagers.chatGroupManager.findChatGroupByTopic(topic)
                            .getTitle() + " currentMessageCount:" + currentMessageCount + " executionTimeLeft:" + executionTimeLeft,
                    "Archive");
            // Whatever the DAO returns is treated as time spent. With a budget of 1000, a first
            // group returning 400 and a second returning 700 leave 1000 - 400 - 700 = -100, so the
            // loop stops before a third group.
            executionTimeLeft -= messageDao
                    .archiveMessages(topic, currentMessageCount, MSG_PER_CHAT_GROUP_AFTER_ARCHIVAL, executionTimeLeft);
            if (executionTimeLeft < 0) {
                debugLogger.debug("time's up", "Archive");
                break;
            }
        }
    }

    /**
     * Adds before trimming, so the queue holds at most 100 entries and the oldest goes first.
     * ConcurrentLinkedQueue.size walks the whole queue, which stays cheap at this cap.
     */
    private void addMessageToRedundantCheck(DomainMessage domainMessage) {
        redundantMessageCheckingQueue.add(new RedundantMessage(domainMessage.getMessageId(), domainMessage.getChatGroupTopic()));
        if (redundantMessageCheckingQueue.size() > 100) {
            redundantMessageCheckingQueue.poll();
        }
    }

    /**
     * Only the asset download is cancelled; a message with no asset remote path is ignored.
     */
    public void cancelDownloadMedia(IMediaMessage message) {
        final RemoteKeyPath remoteKeyPath = message.getAssetRemoteKeyPath();
        if (remoteKeyPath != null) {
            fileTransferManager.cancelDownload(remoteKeyPath);
        }
    }

    /**
     * Cancels every upload of the message, for example both thumbnail and video, whereas
     * cancelDownloadMedia cancels only the asset.
     */
    public void cancelUploadMedia(IMediaMessage message) {
        final List<RemoteKeyPath> remoteKeyPaths = message.getAllRemoteKeyPaths();
        for (RemoteKeyPath rkPath : remoteKeyPaths) {
            fileTransferManager.cancelUpload(rkPath);
        }
    }

    /**
     * True when the id is in the recent queue or in the deleted-id store; the store is queried
     * only on a queue miss. RedundantMessage equality compares only the message id, so the topic
     * given here does not affect the queue match.
     */
    private boolean checkIfRedundant(DomainMessage domainMessage) {
        return redundantMessageCheckingQueue.contains(new RedundantMessage(domainMessage.getMessageId(), domainMessage.getChatGroupTopic()))
                ? true : deletedMessageIdDao.exist(domainMessage.getMessageId());
    }

    private List<PaintMessage> createPaintMessages(List<ChatGroup> chatGroups, LocalKeyPath assetLocalKeyPath) {
        List<PaintMessage> messages = new ArrayList<PaintMessage>(chatGroups.size());
        File paintFile = curryFileService.getKeyPathFile(assetLocalKeyPath);
        for (ChatGroup chatGroup : chatGroups) {
            // Every message in the list points at the same local file with a fixed 640x480 size,
            // matching the size writePaintFile draws. Each is saved and broadcast as LOCAL_SENT
            // before any upload starts.
            final PaintMessage message = PaintMessage
                    .createBySender(paintFile.getName(), paintFile.length(), 640, 480, pref.getBestS3Endpoint());
            message.setMessageInfo(MessageInfo.createMessageInfo(chatGroup.getTopic(), pref.getUid()));
            message.setForumBoardId(chatGroup.getForumBoardId());
            messages.add(message);
            saveAndBroadcastMessage(message, chatGroup);
        }
        return messages;
    }

    /**
     * Same pattern as createPaintMessages for pictures: each group gets its own message, but all
     * reuse assetFile's name and length and the same thumbnail name.
     */
    private List<PictureMessage> createPictureMessages(List<ChatGroup> chatGroups, String thumbFileName, File assetFile,
            int thumbnailWidth, int thumbnailHeight, int width, int height, String text) {
        List<PictureMessage> messages = new ArrayList<PictureMessage>(chatGroups.size());
        for (ChatGroup chatGroup : chatGroups) {
            final PictureMessage pictureMessage = PictureMessage.create(thumbFileName, assetFile.getName(), assetFile.length(),
                    thumbnailWidth, thumbnailHeight, width, height, text, pref.getBestS3Endpoint());
            pictureMessage.setMessageInfo(MessageInfo.createMessageInfo(chatGroup.getTopic(), pref.getUid()));
            pictureMessage.setForumBoardId(chatGroup.getForumBoardId());
            messages.add(pictureMessage);
            saveAndBroadcastMessage(pictureMessage, chatGroup);
        }
        return messages;
    }

    /**
     * Turns the transfer callbacks for one remote key path into broadcasts keyed by that path, so
     * any view watching the path can show progress, completion or failure.
     */
    private FileTransferListener createRemoteKeyPathTransferListener(final RemoteKeyPath remoteKeyPath) {
        return new FileTransferListener() {

            @Override
            public void onFailed(ErrorCode error) {
                broadcastManager.broadcastTransferFail(remoteKeyPath);
            }

            @Override
            public void onProgress(int percentage) {
                broadcastManager.broadcastTransferProgress(remoteKeyPath, percentage);
            }

            @Override
            public void onComplete() {
                broadcastManager.broadcastTransferComplete(remoteKeyPath);
            }
        };
    }

    /**
     * Draws the paint onto white and writes it as JPEG into the single temp file from
     * getTempPaintFile. It answers null when the source is missing or empty, when compression
     * fails, or when the output is empty. Each call overwrites the same file, so a previous result
     * must be used before the next call; deleteTempPaint removes it.
     */
    public File createSharablePaintFile(PaintMessage message) {
        final File mediaFile = message.getLocalKeyPath().toFile(curryFileService);

        File resultFile;
        if (!fileHasContent(mediaFile)) {
            resultFile = null;
        } else {
            Bitmap paintWithBgBitmap = ImageUtils.createBitmapWithBackground(mediaFile, Color.WHITE);
            resultFile = getTempPaintFile();
            boolean compressBitmapResult = ImageUtils.compressBitmapTo(CompressFormat.JPEG, paintWithBgBitmap, resultFile);
            if (!compressBitmapResult || !fileHasContent(resultFile)) {
                resultFile = null;
            }
        }
        return resultFile;
    }

    /**
     * thumbnailFile may be null, in which case no thumbnail name is set on the messages; the width
     * and height are passed through unchanged.
     */
    private List<VideoMessage> createVideoMessages(List<ChatGroup> chatGroups, File videoFile, File thumbnailFile, int thumbnailWidth,
            int thumbnailHeight) {
        List<VideoMessage> messages = new ArrayList<VideoMessage>(chatGroups.size());
        for (ChatGroup chatGroup : chatGroups) {
            final VideoMessage videoMessage = VideoMessage
                    .createBySender(thumbnailFile != null ? thumbnailFile.getName() : null, videoFile.getName(), videoFile.length(),
                            thumbnailWidth, thumbnailHeight, pref.getBestS3Endpoint());
            videoMessage.setMessageInfo(MessageInfo.createMessageInfo(chatGroup.getTopic(), pref.getUid()));
            videoMessage.setForumBoardId(chatGroup.getForumBoardId());
            messages.add(videoMessage);
            saveAndBroadcastMessage(videoMessage, chatGroup);
        }
        return messages;
    }

    /**
     * The message is re-read by id, so rawMessage only supplies the id. The server update runs
     * later on the event loop, while the local row, files and unread count are removed at once, so
     * the local delete neither waits for nor depends on the server call.
     */
    public void deleteMessage(IDomainMessage rawMessage) {
        DomainMessage message = messageDao.findById(rawMessage.getMessageId());
        Futures.eventLoop(() -> {
            final GeneratedServerId serverId = message.getServerId();
            // Only a non-pseudo server id is resolved and sent as a deleter; a message whose id is
            // still pseudo is removed locally only.
            if (!serverId.isPseudo()) {
                topicMessageService.addDeleters(message.getChatGroupTopic(), Arrays.asList(serverId.resolveRealServerId()));
            }
        });
        // The local delete records the id in the deleted-id store, so a later delivery of the same
        // message from a sync is treated as redundant.
        deleteLocalMessage(message);
    }

    /**
     * Deletes the message for the signed-in user only: the server records this user as a deleter
     * (see deleteMessage), so the sender and the other members keep it. sender is the message's
     * sender as the long-press menu showed it.
     */
    public void deleteMessageOnlyForUser(DomainMessage message, AccountAliasDto sender) {
        deleteMessage(message);
    }

    /**
     * Opens the sticker shop at the package that holds stickerCode.
     */
    public void enterStickerShop(Context context, String stickerCode) {
        context.startActivity(StickerShopActivity.createIntentForStickerCode(context, stickerCode));
    }

    /**
     * Only IMediaMessage instances have files; any other message gives false without touching the
     * disk.
     */
    private boolean deleteLocalAssetsOfMessage(IDomainMessage message) {
        List<LocalKeyPath> localKeyPaths = new ArrayList<LocalKeyPath>();
        if (message instanceof IMediaMessage) {
            IMediaMessage mediaMessage = (IMediaMessage) message;
            localKeyPaths.addAll(mediaMessage.getAllLocalKeyPaths());
        }

        boolean someFileDeleted = false;
        for (LocalKeyPath localKeyPath : localKeyPaths) {
            // deleteQuietly never throws and gives false for a file that is absent, so one missing
            // file does not stop the rest; the result is true when at least one file was really
            // removed.
            someFileDeleted |= FileUtils.deleteQuietly(localKeyPath.toFile(curryFileService));
        }
        return someFileDeleted;
    }

    /**
     * The order matters: the id is recorded as deleted before the row goes, so a delivery racing
     * with this delete is still rejected by checkIfRedundant. The gallery scan is broadcast only
     * when a file was actually removed.
     */
    private void deleteLocalMessage(IDomainMessage message) {
        deletedMessageIdDao.save(message);
        messageDao.delete(message.getMessageId());
        boolean someFileDeleted = deleteLocalAssetsOfMessage(message);
        if (someFileDeleted) {
            broadcastManager.broadcastScanGallery();
        }
        // The unread count is recounted from the store rather than decremented, so deleting a read
        // message leaves it unchanged and deleting an unread one lowers it by one.
        recoverUnreadCount(message.getChatGroupTopic());
        broadcastManager.broadcastMessageDeleted(message);
    }

    /**
     * Reloads the group and sets its unread count to the store's current count, narrowing long to
     * int; a topic with no stored group is ignored.
     */
    private void recoverUnreadCount(final String chatGroupTopic) {
        ChatGroup group = chatGroupDao.findByTopic(chatGroupTopic);
        if (group != null) {
            group.setUnreadCount(Long.valueOf(messageDao.getUnreadCount(group.getTopic())).intValue());
            chatGroupDao.updateUnreadCount(group);
            broadcastManager.broadcastChatGroupReadCountChange(group.getTopic());
        }
    }

    /**
     * Removes every message and file of the group. The unread count is not recomputed here, and no
     * deletion broadcast is sent per message; only a gallery scan when files went.
     */
    public void deleteAllLocalMessages(final ChatGroup chatGroup) {
        // Only the first page of 50 that listByChatGroup returns is recorded as deleted, so only
        // those ids are rejected if delivered again.
        List<DomainMessage> lastDeletedMessages = messageDao.listByChatGroup(chatGroup.getTopic(), 50, 0);
        deletedMessageIdDao.saveAll(lastDeletedMessages);
        boolean someFileDeleted = false;
        List<DomainMessage> remains;
        do {
            // Each page is read from offset 0 because the rows just deleted drop out of the next
            // query; the loop ends when a query comes back empty.
            remains = messageDao.listFullByChatGroup(chatGroup.getTopic(), 100, 0);
            for (DomainMessage message : remains) {
                messageDao.delete(message.getMessageId());
                someFileDeleted |= deleteLocalAssetsOfMessage(message);
            }
        } while (!remains.isEmpty());
        if (someFileDeleted) {
            broadcastManager.broadcastScanGallery();
        }
    }

    /**
     * Removes the temp JPEG shared by createSharablePaintFile; the boolean from delete is ignored,
     * so a file that is already gone is fine.
     */
    public void deleteTempPaint() {
        File resultFile = getTempPaintFile();
        if (resultFile != null) {
            resultFile.delete();
        }
    }

    /**
     * The download starts only when both the remote and local asset paths exist, and its progress
     * is broadcast by remote path through createRemoteKeyPathTransferListener.
     */
    public void downloadMedia(IMediaMessage message) {
        final RemoteKeyPath assetRemoteKeyPath = message.getAssetRemoteKeyPath();
        final LocalKeyPath assetLocalKeyPath = message.getAssetLocalKeyPath();
        if (assetRemoteKeyPath != null && assetLocalKeyPath != null) {
            fileTransferManager.downloadKeyPath(assetRemoteKeyPath, assetLocalKeyPath, createRemoteKeyPathTransferListener(assetRemoteKeyPath));
        }
    }

    /**
     * Downloads without progress broadcasts; on completion the message itself is re-broadcast so
     * views reload it.
     */
    public void downloadWithoutProgress(final IDomainMessage message, final RemoteKeyPath remoteKeyPath, LocalKeyPath localKeyPath) {
        fileTransferManager.downloadKeyPath(remoteKeyPath, localKeyPath, new DefaultFileTransferListener() {
            @Override
            public void onComplete() {
                broadcastManager.broadcastMessageUpdate(message);
            }

            @Override
            public void onFailed(ErrorCode error) {
                // NO_SUCH_KEY is not broadcast as a transfer failure; every other error code is.
                if (error != ErrorCode.NO_SUCH_KEY) {
                    broadcastManager.broadcastTransferFail(remoteKeyPath);
                }
            }
        });
    }

    /**
     * Null-safe check used before reading and after every write in this class; a zero-length file
     * counts as a failed write.
     */
    private boolean fileHasContent(File file) {
        return file != null && file.exists() && file.length() > 0;
    }

    public List<DomainMessage> filterByKeyword(String chatGroupTopic, String keyword) {
        return messageDao.listTextMessagesByChatGroupAndKeyword(chatGroupTopic, keyword);
    }

    public Pair<DomainMessage, Boolean> findByIdReturnTable(String messageId) {
        return messageDao.findByIdReturnTable(messageId);
    }

    public DomainMessage findMessage(String messageId) {
        return this.messageDao.findById(messageId);
    }

    /**
     * Re-reads the message by id so the stored content is forwarded. Text, paint, picture, video
     * and YouTube messages are handled; any other type, such as a sticker, or an unknown id gives
     * false and sends nothing.
     */
    public boolean forwardMessage(DomainMessage message, List<ChatGroup> chatGroups) {
        DomainMessage found = findMessage(message.getMessageId());
        boolean success = false;

        if (found != null) {
            if (found instanceof TextMessage) {
                String content = ((TextMessage) found).getContent();
                success = forwardTextMessage(content, chatGroups);
            } else if (found instanceof PaintMessage) {
                success = forwardPaintMessages((PaintMessage) found, chatGroups);
            } else if (found instanceof PictureMessage) {
                success = forwardPictureMessages((PictureMessage) found, chatGroups);
            } else if (found instanceof VideoMessage) {
                success = forwardVideoMessages((VideoMessage) found, chatGroups);
            } else if (found instanceof YoutubeMessage) {
                final YoutubeMessage youtubeMessage = (YoutubeMessage) found;
                success = forwardYoutubeMessage(youtubeMessage, chatGroups);
            }
        }
        return success;
    }

    /**
     * A paint this user sent is forwarded from its own file. A received one is first copied to a
     * path whose base name is a random UUID, so the forwarded messages own a file apart from the
     * received message's. A copy failure returns false before any message is created; otherwise
     * the result is true.
     */
    public boolean forwardPaintMessages(PaintMessage paintMessage, List<ChatGroup> chatGroups) {
        final LocalKeyPath assetLocalKeyPath;
        if (paintMessage.isSender(pref.getUid())) {
            assetLocalKeyPath = paintMessage.getLocalKeyPath();
        } else {
            // A new UUID per call keeps two forwards of the same paint from writing to the same
            // file.
            assetLocalKeyPath = paintMessage.getLocalKeyPath().replaceBaseName(UUID.randomUUID().toString());
            try {
                curryFileService.copyLocalKeyPathToLocalKeyPath(paintMessage.getLocalKeyPath(), assetLocalKeyPath);
            } catch (final IOException e) {
                logger.error("write forward paint message failed", e);
                return false;
            }
        }
        List<PaintMessage> messages = createPaintMessages(chatGroups, assetLocalKeyPath);
        uploadPaintsThenSend(messages);
        return true;
    }

    /**
     * Uses the same copy rule as forwardPaintMessages, but also checks that the file has content
     * and returns false without creating any message when it is empty. Each group's message is
     * built with PictureMessage.createForward from the original.
     */
    public boolean forwardPictureMessages(PictureMessage pictureMessage, List<ChatGroup> chatGroups) {
        boolean success = false;
        LocalKeyPath localKeyPath;

        if (pictureMessage.isSender(pref.getUid())) {
            localKeyPath = pictureMessage.getLocalKeyPath();
        } else {
            String uuid = UUID.randomUUID().toString();
            localKeyPath = pictureMessage.getLocalKeyPath().replaceBaseName(uuid);
            try {
                this.curryFileService.copyLocalKeyPathToLocalKeyPath(pictureMessage.getLocalKeyPath(), localKeyPath);
            } catch (final IOException e) {
                logger.error("copy forward picture file failed", e);
                return success;
            }
        }

        File assetFile = this.curryFileService.getKeyPathFile(localKeyPath);
        // Checked on the final path, so both a reused sender file and a fresh copy must be
        // non-empty.
        if (fileHasContent(assetFile)) {
            List<PictureMessage> messages = new ArrayList<PictureMessage>(chatGroups.size());
            for (ChatGroup chatGroup : chatGroups) {
                PictureMessage message = PictureMessage.createForward(pictureMessage, pref.getBestS3Endpoint());
                message.setMessageInfo(MessageInfo.createMessageInfo(chatGroup.getTopic(), pref.getUid()));
                message.setForumBoardId(chatGroup.getForumBoardId());
                messages.add(message);
                saveAndBroadcastMessage(message, chatGroup);
            }
            uploadPicturesThenSend(messages);
            success = true;
        }
        return success;
    }

    /**
     * Creates a fresh TextMessage per group with no mentions. The group is re-read from the store
     * so the board id and counters come from the stored row, and each message is sent at once
     * since text needs no upload. The result is always true.
     */
    public boolean forwardTextMessage(String content, List<ChatGroup> chatGroups) {
        for (ChatGroup chatGroup : chatGroups) {
            final TextMessage textMessage = TextMessage.createBySender(content, Collections.<String> emptyList());
            textMessage.setMessageInfo(MessageInfo.createMessageInfo(chatGroup.getTopic(), pref.getUid()));
            ChatGroup found = chatGroupDao.findByTopic(chatGroup.getTopic());
            textMessage.setForumBoardId(found.getForumBoardId());
            saveAndBroadcastMessage(textMessage, found);
            this.chattingClient.sendMessage(textMessage);
        }
        return true;
    }

    /**
     * Copies a received video and its thumbnail, if any, under one random UUID before forwarding;
     * a copy failure of either returns false before messages exist. When there is no thumbnail,
     * VoidLocalKeyPath.INSTANCE is used as the thumbnail path. Otherwise the result is true.
     */
    public boolean forwardVideoMessages(VideoMessage videoMessage, List<ChatGroup> chatGroups) {
        boolean success = false;
        final LocalKeyPath assetLocalKeyPath;
        final LocalKeyPath thumbLocalKeyPath;
        if (videoMessage.isSender(pref.getUid())) {
            thumbLocalKeyPath = videoMessage.getLocalKeyPath(true);
            assetLocalKeyPath = videoMessage.getLocalKeyPath(false);
        } else {
            String uuid = UUID.randomUUID().toString();
            try {
                if (videoMessage.isThumbnailExists()) {
                    // The thumbnail gets the asset's UUID plus "_s", the same pairing
                    // sendVideoMessages uses: a UUID abc gives "abc_s" and "abc".
                    thumbLocalKeyPath = videoMessage.getLocalKeyPath(true).replaceBaseName(uuid + "_s");
                    curryFileService.copyLocalKeyPathToLocalKeyPath(videoMessage.getLocalKeyPath(true), thumbLocalKeyPath);
                } else {
                    thumbLocalKeyPath = VoidLocalKeyPath.INSTANCE;
                }
                assetLocalKeyPath = videoMessage.getLocalKeyPath(false).replaceBaseName(uuid);
                curryFileService.copyLocalKeyPathToLocalKeyPath(videoMessage.getLocalKeyPath(false), assetLocalKeyPath);
            } catch (final IOException e) {
                logger.error("copy forward video file failed", e);
                return success;
            }
        }
        File thumbnailFile = thumbLocalKeyPath.toFile(curryFileService);
        File assetFile = curryFileService.getKeyPathFile(assetLocalKeyPath);

        List<VideoMessage> videoMessages = createVideoMessages(chatGroups, assetFile, thumbnailFile, videoMessage.getThumbnailWidth(),
                videoMessage.getThumbnailHeight());
        uploadVideosThenSend(videoMessages);
        success = true;
        return success;
    }

    /**
     * Same flow as forwardTextMessage for YouTube links: title and video id are copied into a new
     * message per group, which is sent at once.
     */
    private boolean forwardYoutubeMessage(YoutubeMessage youtubeMessage, List<ChatGroup> chatGroups) {
        for (ChatGroup chatGroup : chatGroups) {
            final YoutubeMessage message = YoutubeMessage.createBySender(youtubeMessage.getTitle(), youtubeMessage.getVideoId());
            message.setMessageInfo(MessageInfo.createMessageInfo(chatGroup.getTopic(), pref.getUid()));
            ChatGroup found = chatGroupDao.findByTopic(chatGroup.getTopic());
            message.setForumBoardId(found.getForumBoardId());
            saveAndBroadcastMessage(message, found);
            this.chattingClient.sendMessage(message);
        }
        return true;
    }

    /**
     * Total across the archived table and the live table; each count is taken separately, so a
     * message moved between the two queries can be counted twice or missed.
     */
    public long getAllMessageCountByTopic(String chatGroupTopic) {
        return messageDao.getCount(chatGroupTopic, "ARCHIVED_MESSAGES")
                + messageDao.getCount(chatGroupTopic, "MESSAGES");
    }

    public IDomainMessage getLastMessage(String chatGroupTopic) {
        return messageDao.getLastMessage(chatGroupTopic);
    }

    public IFuture<Long> getRemainUnreadCount(ChatGroup chatGroup) {
        return this.chatGroupDao.getRemainUnreadCount(chatGroup.getTopic());
    }

    /**
     * Fixed name "_temp.jpg", so there is only ever one temp paint file and later calls overwrite
     * it.
     */
    private File getTempPaintFile() {
        return PaintMessage.createLocalKeyPath("_temp.jpg").toFile(curryFileService);
    }

    /**
     * Fits a thumbnail into a 310-pixel box while keeping its aspect ratio; a null bitmap gives
     * (-1, -1). A 620x400 bitmap scales by 2.0 and about 1.29; width dominates, giving (310, 200).
     * A 400x200 bitmap exceeds only in width, giving (310, 155). Casts to int truncate.
     */
    private Pair<Integer, Integer> getVideoThumbnailWidthHeight(Bitmap bitmap) {
        final Pair<Integer, Integer> widthHeightPair;
        if (bitmap == null) {
            widthHeightPair = new Pair<Integer, Integer>(-1, -1);
        } else {
            int width = bitmap.getWidth();
            int height = bitmap.getHeight();
            // Images under 310 on both sides keep their size, so 200x100 stays 200x100.
            if (width < 310 && height < 310) {
                widthHeightPair = new Pair<Integer, Integer>(width, height);
            } else if (width > 310 && height > 310) {
                float scaleWidth = width * 1.0f / 310;
                float scaleHeight = height * 1.0f / 310;
                if (scaleWidth > scaleHeight) {
                    widthHeightPair = new Pair<Integer, Integer>(310, (int) (height * 1.0f / scaleWidth));
                } else {
                    widthHeightPair = new Pair<Integer, Integer>((int) (width * 1.0f / scaleHeight), 310);
                }
            } else {
                if (width > 310) {
                    float scaleWidth = width * 1.0f / 310;
                    widthHeightPair = new Pair<Integer, Integer>(310, (int) (height * 1.0f / scaleWidth));
                } else {
                    float scaleHeight = height * 1.0f / 310;
                    widthHeightPair = new Pair<Integer, Integer>((int) (width * 1.0f / scaleHeight), 310);
                }
            }
        }
        return widthHeightPair;
    }

    /**
     * Counts as sending for the first 5 seconds after createTime, or while the client still waits
     * for the ack. A message created 2 seconds ago is sending even if acked; one created 10
     * seconds ago and acked is not. updateResendMessage resets createTime, so a resend restarts
     * the 5-second window.
     */
    public boolean isSending(IDomainMessage message) {
        return System.currentTimeMillis() - message.getCreateTime().getTime() < 5 * 1000 /* 5 seconds */
                || chattingClient.isWaitSendAck(message.getMessageId());
    }

    public boolean isWaitingForSendAck(IDomainMessage message) {
        return chattingClient.isWaitSendAck(message.getMessageId());
    }

    /**
     * The DAO's raw list is cast to the caller's element type without checking, so the caller must
     * ask for the T that matches messageType; a mismatch throws ClassCastException only when
     * elements are read.
     */
    @SuppressWarnings("unchecked")
    public <T extends IDomainMessage> List<T> listAllArchivedMessagesByType(String chatGroupTopic, String messageType, int offset, int pageSize) {
        return (List<T>) (List) messageDao.listByChatGroupAndTypeByTable("ARCHIVED_MESSAGES", chatGroupTopic, messageType, offset, pageSize);
    }

    /**
     * @return {chatGroupTopic : allMessageCount}
     */
    public Map<String, Long> listAllChatgroupMessageCount() {
        return messageDao.listAllChatGroupMessageCount();
    }


    /**
     * Same unchecked cast as listAllArchivedMessagesByType, on the live "MESSAGES" table.
     */
    @SuppressWarnings("unchecked")
    public <T extends IDomainMessage> List<T> listAllMessagesByType(String chatGroupTopic, String messageType, int offset, int pageSize) {
        return (List<T>) (List) messageDao.listByChatGroupAndTypeByTable("MESSAGES", chatGroupTopic, messageType, offset, pageSize);
    }

    /**
     * createTime is the reference point of the page and direction is passed to the DAO unchanged,
     * so its meaning is set there.
     */
    @SuppressWarnings("unchecked")
    public <T extends IDomainMessage> List<T> listArchivedMessagesByTypeAndTime(String chatGroupTopic, String messageType, long createTime,
            int direction, int pageSize) {
        return (List<T>) (List) messageDao
                .listByChatGroupAndTypeAndTimeByTable("ARCHIVED_MESSAGES", chatGroupTopic, messageType, createTime, direction,
                        pageSize);
    }

    /**
     * Same query that deleteAllLocalMessages pages through with offset 0.
     */
    public List<DomainMessage> listMessagesByChatGroup(String topic, int pageSize, int offset) {
        return messageDao.listFullByChatGroup(topic, pageSize, offset);
    }

    @SuppressWarnings("unchecked")
    public <T extends IDomainMessage> List<T> listMessagesByTypeAndTime(String chatGroupTopic, String messageType, long createTime, int direction,
            int pageSize) {
        return (List<T>) (List) messageDao.listByChatGroupAndTypeAndTimeByTable("MESSAGES", chatGroupTopic, messageType, createTime, direction,
                pageSize);
    }

    /**
     * Zeroes the count in memory and in the store and broadcasts a group update, not the
     * read-count change that recoverUnreadCount broadcasts.
     */
    public void resetUnreadCount(final ChatGroup chatGroup) {
        chatGroup.setUnreadCount(0);
        chatGroupDao.updateUnreadCount(chatGroup);
        broadcastManager.broadcastChatGroupUpdated(chatGroup.getTopic());
    }

    public IFuture<Void> markMessageAsReaded(DomainMessage message) {
        return addReaderWorker.markMessageAsReaded(message);
    }

    /**
     * The sender shown is the account of the first id the set's iterator gives; with several ids
     * in a HashSet that choice is not specified. The set must be non-empty, which both callers in
     * this class ensure. Broadcaster accounts get a channel-subscription notification instead of a
     * friend-confirm one; the confirm broadcast is sent either way.
     */
    public void notifyConfirmFriendOnStatusBar(Set<String> friendIds) {
        Account sender = this.accountDao.findById(friendIds.iterator().next());
        if (sender.isBroadcaster()) {
            notifyManager.notifyChannelSubscription(sender);
        } else {
            this.notifyManager.notifyFriendConfirmOnStatusBar(friendIds, sender.getName());
        }
        this.broadcastManager.broadcastFriendConfirmed(friendIds);
    }

    /**
     * Uses the same first-id rule as notifyConfirmFriendOnStatusBar to name the inviter; the set
     * must be non-empty.
     */
    public void notifyFriendInviteOnStatusBar(Set<String> friendIds) {
        Account sender = this.accountDao.findById(friendIds.iterator().next());
        this.notifyManager.notifyFriendInviteOnStatusBar(friendIds, sender.getName());
        this.broadcastManager.broadcastFriendInvitation(friendIds);
    }

    /**
     * Notifies only for messages outside the open chat, from a sender in the local account store,
     * in a known group, and only when requirePush is true. The sender alias is fetched on the
     * event loop, so the notification appears after this method returns.
     */
    public void notifyOnStatusBar(IDomainMessage domainMessage, int addCount, boolean shouldPlayChatRoomNotification) {
        if (!domainMessage.getChatGroupTopic().equals(currentChatGroupTopic.get())) {
            Account sender = this.accountDao.findById(domainMessage.getSenderId());
            if (sender != null) {
                ChatGroup chatGroup = this.chatGroupManager.findChatGroupByTopic(domainMessage.getChatGroupTopic());
                if (chatGroup != null && domainMessage.requirePush()) {
                    final ChatGroup finalChatGroup = chatGroup;
                    Futures.eventLoop(() -> {
                        AccountAliasKey aliasKey = domainMessage.toSenderAliasKey();
                        forumService.getAccountAlias(aliasKey.getUid(), aliasKey.getForumBoardId()).map(AccountAliasDto::getAlias)
                                .consume(nickname -> {
                                    String chatGroupTitle = finalChatGroup.getTitle();
                                    // A rename shows the new name carried in the message; create,
                                    // add, leave and icon events show the group's current title;
                                    // every other message shows only the sender alias.
                                    if (domainMessage instanceof UpdateGroupNameMessage) {
                                        String newTitle = ((UpdateGroupNameMessage) domainMessage).getName();
                                        notifyManager.notifyNewMsgOnStatusBarWithStyle(domainMessage, addCount, shouldPlayChatRoomNotification,
                                                nickname, newTitle);
                                    } else if (domainMessage instanceof CreateChatGroupMessage
                                            || domainMessage instanceof AddChatGroupMemberMessage
                                            || domainMessage instanceof LeaveChatGroupMessage
                                            || domainMessage instanceof UpdateGroupIconMessage) {
                                        notifyManager.notifyNewMsgOnStatusBarWithStyle(domainMessage, addCount, shouldPlayChatRoomNotification,
                                                nickname, chatGroupTitle);
                                    } else {
                                        notifyManager
                                                .notifyNewMsgOnStatusBarWithStyle(domainMessage, addCount, shouldPlayChatRoomNotification,
                                                        nickname);
                                    }
                                });
                    });
                }
            }
        }
    }

    public IFuture<Long> getTotalUnreadCount() {
        return this.chatGroupDao.getTotalUnreadCount();
    }

    /**
     * Collects every topic touched over all sync rounds and broadcasts completion for each only
     * after the whole chain succeeds; if the chain ends in an error, no completion is broadcast.
     */
    public IFuture<Void> retrieveUnreceivedMessage() {
        final Set<String> collectedTopics = new HashSet<>();
        return retrieveUnreceivedMessage(0, collectedTopics).map(v -> {
            for (String topic : collectedTopics) {
                broadcastManager.broadcastUnreceivedMessageCompleted(topic);
            }
            return v;
        });
    }

    /**
     * One sync round: fetch the next sync, process each listed topic's 30 latest messages,
     * acknowledge, then start another round if the sync had topics. Topics are chained with
     * flatMap, so they run one after another, not in parallel.
     */
    private IFuture<Void> retrieveUnreceivedMessage(int retryCount, Set<String> collectedTopics) {
        return topicMessageService.getNextSync().flatMap(sync -> {
            // An empty sync is passed on without being acknowledged; the next stage sees no topics
            // and finishes the chain.
            if (sync.getTopics().isEmpty()) {
                return Futures.value(sync);
            }
            // Starting from a completed future lets every topic be appended with flatMap in the
            // loop below.
            IFuture<Void> f = Futures.value(null);
            for (String topic : sync.getTopics().keySet()) {
                collectedTopics.add(topic);
                f = f.flatMap(v -> topicMessageService.listLatest(topic, null, 30)
                        .flatMap(dtos -> processTopicMessagesAsync(dtos, DomainMessageSource.UNRECEIVED_TOPIC_MESSAGE))
                        .mapError(NotChatGroupMemberException.class,
                                notMemberError -> {
                                    // A topic the user no longer belongs to is handed to the chat
                                    // group daemon and mapped to success, so the remaining topics
                                    // and the acknowledgement still run.
                                    CurryManagers.chatGroupDaemon.handleNotChatGroupMember(notMemberError);
                                    return null;
                                }));
            }
            return f.flatMap(v -> topicMessageService.acknowledge(sync)).map(v -> sync);
        }).flatMap(sync -> {
            // A round with topics starts the next round with the retry count reset to 0, so
            // earlier failures do not reduce the retries left for later rounds.
            if (!sync.getTopics().isEmpty()) {
                return retrieveUnreceivedMessage(0, collectedTopics);
            }
            return Futures.value(null);
        }).flatMapError(AsyncException.class, e -> {
            // AsyncException in a round is retried after 10 seconds. Counts 0 through 3 retry and
            // count 4 gives up, so a round is tried up to five times before the error is passed
            // on.
            if (retryCount > 3) {
                return Futures.error(e);
            }
            logger.warn("process unreceived messages failed, retry: " + retryCount, e);
            return Futures.delayed(10 * 1000).flatMap(v -> retrieveUnreceivedMessage(retryCount + 1, collectedTopics));
        });
    }

    /**
     * Blocking loop over offline system events. Each batch is processed and then acknowledged, so
     * a batch whose processing throws is not acknowledged and comes back on the next fetch. The
     * loop ends when the server returns no events or after three failures in a row; any success
     * resets the counter.
     */
    public void retrieveOfflineSysEvents() {
        int retryCount = 0;
        do {
            try {
                OfflineSyncDto offlineSyncDto = offlineSysEventService.getNextSync(50);
                if (offlineSyncDto.getEvents().isEmpty()) {
                    return;
                }
                processOfflineSysEvent(offlineSyncDto.getEvents());
                // Acknowledged only after every event in the batch has been applied.
                offlineSysEventService.acknowledge(offlineSyncDto);
                retryCount = 0;
            } catch (AsyncException e) {
                logger.debug("retrieveOfflineSysEvents has AsyncException:" + e);
                retryCount++;
            }
        } while (retryCount < 3);
    }

    /**
     * Re-syncs the group from the server so its member list includes the newcomer, broadcasts the
     * update, and recovers the added account's friend data unless the added uid is this user.
     */
    protected void receiveAddChatGroupMemberMessage(final ChatGroup chatGroup, AddChatGroupMemberMessage message) throws AsyncException {
        chatGroupManager.syncChatGroupFromServer(message.getTopic());
        broadcastManager.broadcastChatGroupUpdated(message.getTopic());

        String addedUid = message.getFriendUid();
        if (!pref.getUid().equals(addedUid)) {
            this.friendManager.recoverFriends(Arrays.asList(addedUid), false);
        }
    }

    private void receiveCreateChatGroupMessage(final CreateChatGroupMessage message) {
        this.broadcastManager.broadcastChatGroupCreated(message.getChatGroupTopic());
    }

    /**
     * Only ReadedMessageStatus changes stored data; every status, of any kind, is broadcast.
     */
    public void receiveChatStatus(ReceivedStatus receivedStatus) {
        IChatStatus chatStatus = receivedStatus.getChatStatus();
        if (chatStatus instanceof ReadedMessageStatus) {
            this.chatGroupDao.findByTopic(receivedStatus.getTopic());
            this.receiveReadedMessageStatus((ReadedMessageStatus) chatStatus);
        }
        broadcastManager.broadcastStatus(receivedStatus);
    }

    /**
     * Decodes a socket frame and runs it through the shared intake. It returns false only when
     * intake failed (no group, or an AsyncException); a skipped duplicate counts as success. The
     * new-message broadcast and the notification both need the message to have been inserted.
     */
    public boolean receiveDomainMessage(ReceiveText frame) {
        boolean success = true;
        DomainMessage domainMessage = CurryManagers.messageProcessor.fromReceiveText(frame);

        DomainMessageSource source = DomainMessageSource.SOCKET_RECEIVE_TEXT;
        final ProcessMessageResult result = processDomainMessageWithInsert(domainMessage, source);
        if (!result.isSuccess()) {
            success = false;
        } else {
            if (result.messageInserted) {
                broadcastManager.broadcastNewMessage(domainMessage, source);
            }
            if (result.shouldNotify(domainMessage, source)) {
                notifyOnStatusBar(domainMessage, 1, shouldPlayChatRoomNotification(domainMessage));
            }
        }
        return success;
    }

    /**
     * True only for paint, text, unknown, video and YouTube messages; pictures, stickers, group
     * events and every other type give false.
     */
    public boolean isMessageSendByOther(IDomainMessage domainMessage) {
        return (domainMessage instanceof PaintMessage) || (domainMessage instanceof TextMessage) || (domainMessage instanceof UnknownMessage)
                || (domainMessage instanceof VideoMessage) || (domainMessage instanceof YoutubeMessage);
    }

    /**
     * Walks the results in map order, which processTopicMessagesAsync fills in server-id order,
     * ignoring failures. Each inserted message that should notify gets its own status-bar call
     * with a count of 1, and all inserted messages go out in one batch broadcast, sent even when
     * the list is empty.
     */
    private void notifyAndBroadcastMessages(final DomainMessageSource source, Map<DomainMessage, ProcessMessageResult> processedMessages) {
        final List<DomainMessage> insertedMessages = new ArrayList<DomainMessage>();

        // Once a message qualifies for sound this stays set for the rest of the batch, so every
        // later notification in the same batch is also called with sound enabled.
        IDomainMessage playNotificationDomainMessage = null;
        for (Map.Entry<DomainMessage, ProcessMessageResult> entry : processedMessages.entrySet()) {
            final DomainMessage domainMessage = entry.getKey();
            ProcessMessageResult result = entry.getValue();
            if (result.isSuccess()) {
                if (result.messageInserted) {
                    insertedMessages.add(domainMessage);
                }
                if (result.shouldNotify(domainMessage, source)) {
                    if (shouldPlayChatRoomNotification(domainMessage)) {
                        playNotificationDomainMessage = domainMessage;
                    }
                    notifyOnStatusBar(domainMessage, 1, playNotificationDomainMessage != null);
                }
            }
        }
        // One batch broadcast per call lets views refresh once instead of once per message.
        broadcastManager.broadcastNewMessageBatch(insertedMessages, source);
    }

    /**
     * True when the message belongs to a chat other than the one on screen, or when chatting
     * notifications are enabled. With chat A open and the setting off, a message in A gives false
     * and a message in B gives true.
     */
    private boolean shouldPlayChatRoomNotification(DomainMessage domainMessage) {
        return !domainMessage.getChatGroupTopic().equals(currentChatGroupTopic.get()) || pref.isChattingNotificationEnable();
    }

    /**
     * Shared intake for socket frames and topic syncs. It returns skip for repeats, for groups the
     * user has left and for refused inserts, fail when the group cannot be recovered or an
     * AsyncException occurs, and inserted when a new row was stored.
     */
    private ProcessMessageResult processDomainMessageWithInsert(DomainMessage domainMessage, final DomainMessageSource source) {
        ProcessMessageResult result;
        if (checkIfRedundant(domainMessage)) {
            result = ProcessMessageResult.skip();
        } else {
            // Tracks whether this call switched analytics off, so the finally block only restores
            // what this call changed.
            boolean analyticsReceiveDisabled = false;
            try {
                ChatGroup chatGroup = chatGroupManager.recoverChatGroup(domainMessage.getChatGroupTopic());
                if (chatGroup == null) {
                    result = ProcessMessageResult.fail();
                } else if (!chatGroup.isSelfInMember()) {
                    chatGroupManager.deleteLocalChatGroup(chatGroup);
                    addMessageToRedundantCheck(domainMessage);
                    result = ProcessMessageResult.skip();
                } else {
                    domainMessage.setForumBoardId(chatGroup.getForumBoardId());
                    // Analytics receive counting is switched off for sources that do not want it;
                    // the finally block turns it back on even when a handler throws.
                    if (!source.shouldEnableAnalytics(domainMessage)) {
                        analyticsReceiveDisabled = true;
                        AnalyticsServices.getInstance().enableReceiveMessage(false);
                    }
                    friendManager.recoverFriends(Arrays.asList(domainMessage.getSenderId()), chatGroup.isOneToOne());
                    String myUid = pref.getUid();
                    // A sender missing from the local member list triggers a server refresh of the
                    // group; if the sender is still absent, it is deactivated in the group, but
                    // the message is still stored.
                    if (!chatGroup.containsMember(domainMessage.getSenderId(), myUid)) {
                        chatGroup = chatGroupManager.recoverChatGroupFromServer(chatGroup.getTopic());
                        if (!chatGroup.containsMember(domainMessage.getSenderId(), myUid)) {
                            chatGroupManager.deactivateMember(chatGroup.getTopic(), domainMessage.getSenderId());
                        }
                    }
                    domainMessage.setSendState(source.getSendState());
                    // The read mark is the inverse of source.isUnread, the same test
                    // saveAndCountMessage uses to raise the unread counter, so the mark and the
                    // count agree.
                    domainMessage.setReadMark(source.isUnread(domainMessage) ? false : true);

                    if (domainMessage instanceof TextMessage) {
                        receiveTextMessage(chatGroup, (TextMessage) domainMessage);
                        AnalyticsServices.getInstance().receiveTextMessage();
                    } else if (domainMessage instanceof CreateChatGroupMessage) {
                        receiveCreateChatGroupMessage((CreateChatGroupMessage) domainMessage);
                    } else if (domainMessage instanceof AddChatGroupMemberMessage) {
                        receiveAddChatGroupMemberMessage(chatGroup, (AddChatGroupMemberMessage) domainMessage);
                    } else if (domainMessage instanceof LeaveChatGroupMessage) {
                        receiveLeaveChatGroupMessage((LeaveChatGroupMessage) domainMessage);
                    } else if (domainMessage instanceof UpdateGroupNameMessage) {
                        receiveUpdateGroupNameMessage(chatGroup, (UpdateGroupNameMessage) domainMessage);
                    } else if (domainMessage instanceof UpdateGroupIconMessage) {
                        receiveUpdateGroupIconMessage(chatGroup, (UpdateGroupIconMessage) domainMessage);
                    } else if (domainMessage instanceof StickerMessage) {
                        receiveStickerMessage(chatGroup, (StickerMessage) domainMessage);
                        AnalyticsServices.getInstance().receiveStickerMessage();
                    } else if (domainMessage instanceof YoutubeMessage) {
                        AnalyticsServices.getInstance().receiveYoutubeMessage();
                    } else if (domainMessage instanceof IMediaMessage) {
                        receiveMediaMessage((IMediaMessage) domainMessage);
                    } else if (domainMessage instanceof OpenApiAppMessage) {
                        AnalyticsServices.getInstance().receiveOpenApiAppMessage();
                    } else if (domainMessage instanceof PubChannelMessage) {
                        AnalyticsServices.getInstance().receivePubChannelMessage();
                    } else if (domainMessage instanceof UnknownMessage) {
                        // unknown messages are stored without extra handling
                    } else if (!BuildConfig.SIGNED_AS_RELEASE) {
                        // In builds not signed as release, a type with no handler throws
                        // IllegalArgumentException; only AsyncException is caught below, so it
                        // propagates to the caller. Release builds store such a message like any
                        // other.
                        throw new IllegalArgumentException("lack of receiveMethod  for message:" + domainMessage);
                    }

                    // The id is remembered before the insert, so a later copy is skipped even when
                    // the insert reports false.
                    addMessageToRedundantCheck(domainMessage);
                    final boolean inserted = saveAndCountMessage(domainMessage, chatGroup, source);
                    if (inserted) {
                        result = ProcessMessageResult.successForInsertedMessage();
                    } else {
                        result = ProcessMessageResult.skip();
                    }
                }
            } catch (AsyncException e) {
                result = ProcessMessageResult.fail();
            } finally {
                if (analyticsReceiveDisabled) {
                    AnalyticsServices.getInstance().enableReceiveMessage(true);
                }
            }
        }
        return result;
    }

    /**
     * Acts only when the broadcaster is a known account, is a broadcaster, and its friend state is
     * not NONE. It then notifies, deletes the friend locally, deletes that account's chat groups,
     * and broadcasts the deletion; any other case is ignored.
     */
    private void receiveChannelUnsubscribeSysEvent(ChannelUnsubscribeSysEvent channelUnsubscribeSysEvent) {
        Account channel = this.friendManager.findFriendByFriendId(channelUnsubscribeSysEvent.getBroadcasterUid());
        if ((channel != null) && channel.isBroadcaster() && (channel.getFriendState() != Account.FriendState.NONE)) {
            this.notifyManager.notifyChannelUnsubscription(channelUnsubscribeSysEvent, channel);
            this.friendManager.deleteFriendLocally(channel.getId());
            this.chatGroupDaemon.deleteLocalChatGroupsByAccount(channel);
            this.broadcastManager.broadcastFriendDeleted(channel.getId());
        }
    }

    private void receiveConfirmFriendSysEvent(ConfirmFriendSysEvent sysEvent) throws AsyncException {
        this.friendManager.addFriend(sysEvent.getFriendUid());
        AnalyticsServices.getInstance().addFriendFrom(IAnalyticsService.AddFriendFrom.receive_confirm);
    }

    private void receiveInviteFriendEvent(InviteFriendSysEvent sysEvent) throws AsyncException {
        this.friendManager.addWaitConfirmFriend(sysEvent.getFriendUid());
    }

    protected void receiveLeaveChatGroupMessage(LeaveChatGroupMessage message) throws AsyncException {
        final String topic = message.getTopic();
        chatGroupManager.syncChatGroupFromServer(topic);
        broadcastManager.broadcastChatGroupUpdated(topic);
    }

    void receiveMediaMessage(IMediaMessage message) {
        if (message instanceof PaintMessage) {
            AnalyticsServices.getInstance().receivePaintMessage();
        } else if (message instanceof PictureMessage) {
            receivePictureMessage((PictureMessage) message);
        } else if (message instanceof VideoMessage) {
            final VideoMessage videoMessage = (VideoMessage) message;
            AnalyticsServices.getInstance().receiveVideoMessage();
        }
    }

    /**
     * Applies each event with fromOffline true, which suppresses per-event notifications, then
     * shows at most one invite and one confirm notification for the whole batch: three invites
     * from A, B and C give one invite notification. An AsyncException from any event stops the
     * batch and reaches retrieveOfflineSysEvents, so the batch is not acknowledged.
     */
    private void processOfflineSysEvent(List<OfflineSysEventDto> dtos) throws AsyncException {
        if (!dtos.isEmpty()) {
            Set<String> inviteFriendIds = new HashSet<>();
            Set<String> confirmFriendIds = new HashSet<>();
            for (OfflineSysEventDto dto : dtos) {
                final SysEvent sysEvent = SysEventMapper.INSTANCE.tryDecode(dto.getData());
                processSysEvent(sysEvent, true);

                if (sysEvent instanceof InviteFriendSysEvent) {
                    inviteFriendIds.add(((InviteFriendSysEvent) sysEvent).getFriendUid());
                } else if (sysEvent instanceof ConfirmFriendSysEvent) {
                    confirmFriendIds.add(((ConfirmFriendSysEvent) sysEvent).getFriendUid());
                }
            }
            if (!inviteFriendIds.isEmpty()) {
                this.notifyFriendInviteOnStatusBar(inviteFriendIds);
            }
            if (!confirmFriendIds.isEmpty()) {
                this.notifyConfirmFriendOnStatusBar(confirmFriendIds);
            }
        }
    }

    /**
     * Live events run with fromOffline false, so each invite or confirm notifies at once; an
     * AsyncException is logged and gives false.
     */
    public boolean receiveSysEvent(ReceiveText frame) {
        boolean received = false;
        final SysEvent sysEvent = SysEventMapper.INSTANCE.tryDecode(frame.getData());
        try {
            processSysEvent(sysEvent, false);
            received = true;
        } catch (AsyncException e) {
            logger.error("could not handle sys event:" + sysEvent);
        }
        return received;
    }

    /**
     * Invites are stored as waiting for confirmation and counted in analytics, confirmations add
     * the friend, and channel unsubscriptions remove the channel. Unknown events and any other
     * SysEvent type change nothing.
     */
    private void processSysEvent(SysEvent sysEvent, boolean fromOffline) throws AsyncException {
        if (sysEvent instanceof InviteFriendSysEvent) {
            this.receiveInviteFriendEvent((InviteFriendSysEvent) sysEvent);
            AnalyticsServices.getInstance().receiveFriendInvitation(1);
            if (!fromOffline) {
                Set<String> friendIds = new HashSet<String>();
                friendIds.add(((InviteFriendSysEvent) sysEvent).getFriendUid());
                this.notifyFriendInviteOnStatusBar(friendIds);
            }
        } else if (sysEvent instanceof ConfirmFriendSysEvent) {
            this.receiveConfirmFriendSysEvent((ConfirmFriendSysEvent) sysEvent);
            if (!fromOffline) {
                Set<String> friendIds = new HashSet<String>();
                friendIds.add(((ConfirmFriendSysEvent) sysEvent).getFriendUid());
                this.notifyConfirmFriendOnStatusBar(friendIds);
            }
        } else if (sysEvent instanceof ChannelUnsubscribeSysEvent) {
            receiveChannelUnsubscribeSysEvent((ChannelUnsubscribeSysEvent) sysEvent);
        } else if (sysEvent instanceof UnknownSysEvent) {
            // unknown events are ignored
        }
    }

    private void receivePictureMessage(PictureMessage pictureMessage) {
        AnalyticsServices.getInstance().receivePictureMessage();
    }

    /**
     * A zero count, an unknown message id, or a count equal to the stored one does nothing, which
     * avoids needless broadcasts; otherwise the new count is stored and the re-read message is
     * broadcast.
     */
    protected void receiveReadedMessageStatus(ReadedMessageStatus readedMessageStatus) {
        if (readedMessageStatus.getCount() == 0) {
            return;
        }
        String messageId = readedMessageStatus.getReadedMessageId();
        IDomainMessage message = messageDao.findById(messageId);
        if (message == null) {
            return;
        }
        if (message.getReadCount() == readedMessageStatus.getCount()) {
            return;
        }
        // A read receipt is taken as proof the message was delivered, so a message not yet marked
        // sent is set to SUCCESS.
        if (!message.isSendSuccess()) {
            messageDao.updateMessageSendStatus(messageId, SendState.SUCCESS);
        }
        messageDao.updateMessageReadedCount(messageId, readedMessageStatus.getCount());
        this.broadcastManager.broadcastMessageUpdate(messageDao.findById(messageId));
    }

    /**
     * Prefetches the sticker image so it is at hand when the message is shown; always answers
     * true.
     */
    protected boolean receiveStickerMessage(ChatGroup chatGroup, StickerMessage textMessage) {
        this.stickerDaemon.prefetchSticker(textMessage.getCode());
        return true;
    }

    protected boolean receiveTextMessage(ChatGroup chatGroup, TextMessage textMessage) {
        return true;
    }

    /**
     * Fetches the group from the server and copies the thumbnail onto the instance the intake
     * keeps using, so later steps in the same call see the new icon.
     */
    private void receiveUpdateGroupIconMessage(ChatGroup chatGroup, UpdateGroupIconMessage updateGroupIconMessage) throws AsyncException {
        ChatGroup refresh = chatGroupManager.syncChatGroupFromServer(chatGroup.getTopic());
        chatGroup.setThumbnailUrl(refresh.getThumbnailUrl());
        broadcastManager.broadcastChatGroupHistoryIconChanged(updateGroupIconMessage);
    }

    /**
     * Same refresh as the icon handler for the name; the title change is broadcast by topic.
     */
    protected void receiveUpdateGroupNameMessage(final ChatGroup chatGroup, UpdateGroupNameMessage domainMessage) throws AsyncException {
        ChatGroup refresh = chatGroupManager.syncChatGroupFromServer(chatGroup.getTopic());
        chatGroup.setName(refresh.getName());
        broadcastManager.broadcastChatGroupTitleChanged(chatGroup.getTopic());
    }

    /**
     * Normalizes to a file Uri. A "file" Uri is kept; a scheme-less string is treated as a path
     * and accepted only if that file exists and has content, so "/sdcard/a.mp4" becomes a file
     * Uri. Any other scheme, such as content, gives null.
     */
    private Uri redressFileUri(Uri uri) {
        Uri result = null;
        if ("file".equals(uri.getScheme())) {
            result = uri;
        } else if (uri.getScheme() == null) {
            File file = new File(uri.toString());
            if (fileHasContent(file)) {
                result = Uri.fromFile(file);
            }
        }
        return result;
    }

    /**
     * Resets the message to SENDING with a new create time and broadcasts it before checking
     * files. Pictures need their asset file and videos need both thumbnail and asset; if one is
     * missing the result is false, with the resend bookkeeping already done. Media is uploaded
     * again before sending; other types are sent directly.
     */
    public boolean resendMessage(String msgId) {
        boolean resent = false;
        final DomainMessage message = findMessage(msgId);
        if (message != null) {
            updateResendMessage(message);
            if (message instanceof PictureMessage) {
                PictureMessage pictureMessage = (PictureMessage) message;
                final File assetFile = pictureMessage.getLocalKeyPath().toFile(CurryManagers.curryFileService);
                if (!Files.exists(assetFile)) {
                    return false;
                }
                uploadPicturesThenSend(Arrays.asList(pictureMessage));
            } else if (message instanceof PaintMessage) {
                uploadPaintsThenSend(Arrays.asList((PaintMessage) message));
            } else if (message instanceof VideoMessage) {
                final VideoMessage videoMessage = (VideoMessage) message;
                final File thumbnailFile = videoMessage.getLocalKeyPath(true).toFile(CurryManagers.curryFileService);
                final File assetFile = videoMessage.getLocalKeyPath(false).toFile(CurryManagers.curryFileService);
                // Both files must exist here, so a video that was sent without a thumbnail file
                // cannot be resent through this path.
                if (!Files.exists(thumbnailFile) || !Files.exists(assetFile)) {
                    return false;
                }
                uploadVideosThenSend(Arrays.asList(videoMessage));
            } else {
                this.chattingClient.sendMessage(message);
            }
            resent = true;
        }
        return resent;
    }

    /**
     * Stores a locally composed message with source LOCAL_SENT and broadcasts it only when the
     * insert succeeded.
     */
    private boolean saveAndBroadcastMessage(DomainMessage message, ChatGroup chatGroup) {
        DomainMessageSource source = DomainMessageSource.LOCAL_SENT;
        boolean inserted = saveAndCountMessage(message, chatGroup, source);
        if (inserted) {
            broadcastManager.broadcastNewMessage(message, source);
        }
        return inserted;
    }

    /**
     * Copies the group's board id onto the message, then inserts it. Only on success does it
     * update the group's last update time to the message's create time and, when the source counts
     * it as unread, raise the unread count by one in memory and in the store; a refused insert
     * leaves the group untouched.
     */
    private boolean saveAndCountMessage(DomainMessage message, ChatGroup chatGroup, final DomainMessageSource source) {
        message.setForumBoardId(chatGroup.getForumBoardId());
        boolean success = this.messageDao.insert(message);
        if (success) {
            chatGroup.setLastUpdateTime(message.getCreateTime());
            this.chatGroupDao.updateLastUpdateTime(chatGroup);
            // Incremented on the passed instance, so callers must pass the current group object; a
            // stale copy would store a wrong count.
            if (source.isUnread(message)) {
                chatGroup.setUnreadCount(chatGroup.getUnreadCount() + 1);
                this.chatGroupDao.updateUnreadCount(chatGroup);
            }
        }
        return success;
    }

    /**
     * Draws the paint over PAINT_BACKGROUND_COLOR into a new PNG with a random name, then starts
     * FileTransferAndroidService with the SCAN_MEDIA action. It answers true once the service is
     * asked, before any scan has run, and false when the source is missing or empty or compression
     * fails.
     */
    public boolean savePaint(Context context, PaintMessage message) {

        boolean saved = false;
        final File mediaFile = message.getLocalKeyPath().toFile(curryFileService);

        if (fileHasContent(mediaFile)) {
            Bitmap paintWithBgBitmap = ImageUtils.createBitmapWithBackground(mediaFile, ChattingManager.PAINT_BACKGROUND_COLOR);

            String picUid = UUID.randomUUID().toString();
            LocalKeyPath newPictureLocalKeyPath = PaintMessage.createLocalKeyPath(picUid + ".png");

            final File resultFile = newPictureLocalKeyPath.toFile(curryFileService);
            boolean compressBitmapResult = ImageUtils.compressBitmapTo(CompressFormat.PNG, paintWithBgBitmap, resultFile);
            if (compressBitmapResult) {
                final Intent intent = new Intent(context, FileTransferAndroidService.class);
                intent.setAction(FileTransferAction.SCAN_MEDIA.name());
                // The File is passed as a Serializable extra under the key "from".
                intent.putExtra("from", resultFile);
                context.startService(intent);
                saved = true;
            }
        }
        return saved;
    }

    /**
     * Same white-background JPEG export as createSharablePaintFile, but into a caller-chosen file;
     * true only when compression succeeds and the output has content.
     */
    public boolean savePictureImageAsJpeg(File srcFile, File resultFile) {
        final boolean saved;
        if (!fileHasContent(srcFile)) {
            saved = false;
        } else {
            Bitmap paintWithBgBitmap = ImageUtils.createBitmapWithBackground(srcFile, Color.WHITE);
            boolean compressBitmapResult = ImageUtils.compressBitmapTo(CompressFormat.JPEG, paintWithBgBitmap, resultFile);
            saved = compressBitmapResult && fileHasContent(resultFile);
        }
        return saved;
    }

    private void saveWallpaperFitXY(Context context, File file) {
        if (fileHasContent(file)) {
            BitmapFactory.Options sampleBitmapOption = new BitmapFactory.Options();
            sampleBitmapOption.inJustDecodeBounds = true;
            String pathName = file.getAbsolutePath();
            BitmapFactory.decodeFile(pathName, sampleBitmapOption);
            int width = sampleBitmapOption.outWidth;
            int height = sampleBitmapOption.outHeight;
            int screenWidth = CurryUIs.getScreenWidth(context);
            int screenHeight = CurryUIs.getScreenHeight(context);
            if (screenHeight < height || screenWidth < width) {
                float widthRatioToScreen = (float) width / screenWidth;
                float heightRatioToScreen = (float) height / screenHeight;
                int widthWallpaper = screenWidth;
                int heightWallpaper = screenHeight;
                if (widthRatioToScreen > heightRatioToScreen) {
                    widthWallpaper = (int) Math.ceil(width / heightRatioToScreen);
                } else {
                    heightWallpaper = (int) Math.ceil(height / widthRatioToScreen);
                }
                Optional<Bitmap> scaleUpOrDownToBitmap = ImageUtils.decodeAndScaleUpOrDownToBitmap(pathName, widthWallpaper, heightWallpaper);
                if (scaleUpOrDownToBitmap.isPresent()) {
                    FileOutputStream fileOutputStream = null;
                    try {
                        try {
                            fileOutputStream = new FileOutputStream(file);
                            scaleUpOrDownToBitmap.get().compress(CompressFormat.JPEG, 100, fileOutputStream);
                        } catch (FileNotFoundException e) {
                            e.printStackTrace();
                        }
                    } finally {
                        scaleUpOrDownToBitmap.get().recycle();
                        IOUtils.closeQuietly(fileOutputStream);
                    }
                }
            }
        }
    }

    /**
     * A null topic, such as when no chat is open, is ignored.
     */
    public void sendChatStatus(String chatGroupTopic, IChatStatus chatStatus) {
        if (chatGroupTopic == null) {
            return;
        }
        this.chattingClient.sendStatus(chatGroupTopic, chatStatus);
    }

    /**
     * Draws the bitmap at 640x480 into a file named after a random UUID, then creates and uploads
     * one message per group. False only when writing fails; no message exists in that case.
     */
    public boolean sendPaintMessages(List<ChatGroup> chatGroups, Bitmap picBitmap, CompressFormat compressFormat) {
        final String picUid = UUID.randomUUID().toString();
        // The extension is the lowercased format name, so PNG gives ".png" and JPEG gives ".jpeg".
        String suffix = compressFormat.toString().toLowerCase(Locale.ENGLISH);
        final LocalKeyPath assetLocalKeyPath = PaintMessage.createLocalKeyPath(picUid + "." + suffix);

        final boolean writePaintFileResult = writePaintFile(picBitmap, compressFormat, assetLocalKeyPath);

        final boolean sent;
        if (!writePaintFileResult) {
            sent = false;
        } else {
            List<PaintMessage> messages = createPaintMessages(chatGroups, assetLocalKeyPath);
            uploadPaintsThenSend(messages);
            sent = true;
        }
        return sent;
    }

    /**
     * Abbreviates the caption, picks the format from the source, decodes a thumbnail-sized bitmap
     * only for its dimensions, decodes the full rotated bitmap, writes it, then creates,
     * broadcasts and uploads the messages. A missing source, a failed decode or a failed write
     * returns false before any message is saved.
     */
    public boolean sendPictureMessages(Context context, List<ChatGroup> chatGroups, Uri fileUri, int rotateDegree, String rawText) {
        String text = StringUtils.abbreviate(rawText, MAX_PICTURE_TEXT_LENGTH);

        final CompressFormat compressFormat;
        try {
            compressFormat = ImageUtils.getPreferedPictureCompressFormat(context, fileUri);
        } catch (FileNotFoundException e) {
            return false;
        }
        final String suffix;
        // Only PNG keeps ".png"; every other format gets ".jpg".
        if (compressFormat == CompressFormat.PNG) {
            suffix = ".png";
        } else {
            suffix = ".jpg";
        }
        final String picUid = UUID.randomUUID().toString();
        int thumbnailWidth = -1;
        int thumbnailHeight = -1;
        // The thumbnail bitmap is decoded only to read its width and height; it is never written
        // to disk.
        Optional<Bitmap> thumbnailBitmapOptional = ImageUtils
                .decodeToPictureMessageBitmap(context, fileUri, true, rotateDegree);
        if (!thumbnailBitmapOptional.isPresent()) {
            return false;
        }
        thumbnailWidth = thumbnailBitmapOptional.get().getWidth();
        thumbnailHeight = thumbnailBitmapOptional.get().getHeight();
        final Optional<Bitmap> assetBitmapOptional = ImageUtils.decodeToPictureMessageBitmap(context, fileUri, false, rotateDegree);
        if (!assetBitmapOptional.isPresent()) {
            return false;
        }
        final LocalKeyPath assetKeyPath = PictureMessage.createLocalKeyPath(picUid + suffix);

        final boolean writeAssetResult = writePictureFile(assetBitmapOptional.get(), compressFormat, assetKeyPath);
        if (!writeAssetResult) {
            return false;
        } else {
            File assetFile = curryFileService.getKeyPathFile(assetKeyPath);
            // The asset file name is passed as the thumbnail name, so thumbnail and full picture
            // share one file; the thumbnail dimensions come from the thumbnail decode, the full
            // ones from the asset bitmap.
            List<PictureMessage> messages = createPictureMessages(chatGroups, assetFile.getName(), assetFile, thumbnailWidth, thumbnailHeight,
                    assetBitmapOptional.get().getWidth(), assetBitmapOptional.get().getHeight(), text);
            broadcastManager.broadcastSharingPictureMedia(fileUri);
            uploadPicturesThenSend(messages);
            return true;
        }
    }

    /**
     * Stickers need no upload, so the message is saved, broadcast and sent at once; the group is
     * re-read from the store so the counters update the stored row.
     */
    public void sendStickerMessage(ChatGroup chatGroup, String stickerCode) {
        final StickerMessage animMessage = StickerMessage.createBySender(stickerCode);
        animMessage.setMessageInfo(MessageInfo.createMessageInfo(chatGroup.getTopic(), pref.getUid()));
        ChatGroup found = chatGroupDao.findByTopic(chatGroup.getTopic());
        animMessage.setForumBoardId(found.getForumBoardId());
        saveAndBroadcastMessage(animMessage, found);
        this.chattingClient.sendMessage(animMessage);
    }

    public void sendTextMessage(ChatGroup chatGroup, String text, List<String> mentionNames) {
        final TextMessage textMessage = TextMessage.createBySender(text, mentionNames);
        textMessage.setMessageInfo(MessageInfo.createMessageInfo(chatGroup.getTopic(), pref.getUid()));
        ChatGroup found = chatGroupDao.findByTopic(chatGroup.getTopic());
        textMessage.setForumBoardId(found.getForumBoardId());
        saveAndBroadcastMessage(textMessage, found);
        this.chattingClient.sendMessage(textMessage);
    }

    /**
     * Carries the original-size thumbnail URL and uses the passed group as is, without re-reading
     * it from the store.
     */
    public void sendUpdateGroupIconMessage(ChatGroup chatGroup) {
        final UpdateGroupIconMessage updateGroupIconMessage = UpdateGroupIconMessage
                .createBySender(chatGroup.getTopic(), chatGroup.getThumbnailUrl().getOriginal());
        updateGroupIconMessage.setMessageInfo(MessageInfo.createMessageInfo(chatGroup.getTopic(), pref.getUid()));
        updateGroupIconMessage.setForumBoardId(chatGroup.getForumBoardId());
        saveAndBroadcastMessage(updateGroupIconMessage, chatGroup);
        this.chattingClient.sendMessage(updateGroupIconMessage);
    }

    /**
     * Single-group form of sendVideoMessages that takes the VideoInfo overload.
     */
    public boolean sendVideoMessage(ChatGroup chatGroup, VideoInfo videoInfo) {
        return sendVideoMessages(Arrays.asList(chatGroup), videoInfo);
    }

    public boolean sendVideoMessages(List<ChatGroup> chatGroups, Uri uri) {
        Uri fileUri = redressFileUri(uri);
        if (fileUri == null) {
            return false;
        }

        final String suffix;
        // The suffix is the text after the last dot of the last path segment: "clip.mp4" gives
        // "mp4", and "clip" gives "", which makes the stored file name just the UUID.
        String uriPath = fileUri.getLastPathSegment();
        int index = uriPath.lastIndexOf(".");
        if (index != -1) {
            suffix = uriPath.substring(index + 1);
        } else {
            suffix = "";
        }
        return sendVideoMessages(chatGroups, fileUri, suffix);
    }

    /**
     * Copies the video into app storage under a random name, then tries to build a thumbnail. A
     * thumbnail failure does not stop the send; the messages simply go out with no thumbnail.
     * False only when the copy fails.
     */
    private boolean sendVideoMessages(List<ChatGroup> chatGroups, Uri uri, String suffix) {
        final String mediaUid = UUID.randomUUID().toString();
        String toFileName;
        if (StringLean.isBlank(suffix)) {
            toFileName = mediaUid;
        } else {
            toFileName = mediaUid + "." + suffix;
        }
        final LocalKeyPath videoLocalKeyPath = VideoMessage.createLocalKeyPath(false, toFileName);

        final boolean writeVideoResult = curryFileService.copyUriToLocalKeyPath(uri, videoLocalKeyPath);
        final boolean sent;
        if (!writeVideoResult) {
            sent = false;
        } else {
            final File videoFile = curryFileService.getKeyPathFile(videoLocalKeyPath);
            CompressFormat compressFormat = CompressFormat.JPEG;
            File thumbnailFile = null;
            int thumbnailWidth = -1;
            int thumbnailHeight = -1;
            try {
                // Named mediaUid plus "_s.jpg" so it pairs with the video file of the same UUID,
                // as forwardVideoMessages also expects.
                thumbnailFile = curryFileService.createFile(VideoMessage.createLocalKeyPath(true, mediaUid + "_s.jpg"));
                Bitmap thumbnailBitmap = ThumbnailUtils.createVideoThumbnail(videoFile.getAbsolutePath(), MediaStore.Images.Thumbnails.MINI_KIND);
                if (thumbnailBitmap != null) {
                    final Pair<Integer, Integer> widthHeightPair = this.getVideoThumbnailWidthHeight(thumbnailBitmap);
                    thumbnailWidth = widthHeightPair.first;
                    thumbnailHeight = widthHeightPair.second;
                    ImageUtils.compressBitmapTo(compressFormat, thumbnailBitmap, thumbnailFile);
                }
                // Covers both a null bitmap and a failed compression: the file was created but
                // stayed empty, so no thumbnail is used.
                if (!fileHasContent(thumbnailFile)) {
                    thumbnailFile = null;
                }
            } catch (IOException e) {
                this.logger.debug("sendVideoMessages create file error:" + e.getMessage());
                thumbnailFile = null;
            }
            if (thumbnailFile == null) {
                thumbnailWidth = -1;
                thumbnailHeight = -1;
            }
            // The dimensions are halved with integer division: a 310x200 thumbnail is recorded as
            // 155x100.
            List<VideoMessage> videoMessages = createVideoMessages(chatGroups, videoFile, thumbnailFile, thumbnailWidth / 2, thumbnailHeight / 2);
            uploadVideosThenSend(videoMessages);
            sent = true;
        }
        return sent;
    }

    /**
     * The extension comes from the MIME type through MimeTypeMap, so "video/mp4" gives "mp4".
     */
    public boolean sendVideoMessages(List<ChatGroup> chatGroups, VideoInfo videoInfo) {
        String type = videoInfo.getMimeType();
        MimeTypeMap typeMap = MimeTypeMap.getSingleton();
        String suffix = typeMap.getExtensionFromMimeType(type);
        return sendVideoMessages(chatGroups, videoInfo.getUri(), suffix);
    }

    public void sendYoutubeMessage(ChatGroup chatGroup, String title, String videoId) {
        final YoutubeMessage message = YoutubeMessage.createBySender(title, videoId);
        message.setMessageInfo(MessageInfo.createMessageInfo(chatGroup.getTopic(), pref.getUid()));
        ChatGroup found = chatGroupDao.findByTopic(chatGroup.getTopic());
        message.setForumBoardId(found.getForumBoardId());
        saveAndBroadcastMessage(message, found);
        this.chattingClient.sendMessage(message);
    }

    /**
     * Each group gets its own message, saved and sent separately.
     */
    public void sendYoutubeMessage(List<ChatGroup> chatGroups, String title, String videoId) {
        for (ChatGroup chatGroup : chatGroups) {
            sendYoutubeMessage(chatGroup, title, videoId);
        }
    }

    /**
     * Passing null clears both the topic and the mention collector; any group builds a new
     * collector, so suggestions never carry over between chats.
     */
    public void setCurrentChatGroup(@Nullable ChatGroup chatGroup) {
        if (chatGroup == null) {
            this.currentChatGroupTopic.set(null);
            this.chatMentionCollector.set(null);
        } else {
            this.currentChatGroupTopic.set(chatGroup.getTopic());
            this.chatMentionCollector.set(new ChatMentionCollector(chatGroup));
        }
    }

    /**
     * With no chat open the answer is an already completed empty list.
     */
    public IFuture<List<AccountAliasDto>> suggestMembers(String term, int maxCount) {
        return this.chatMentionCollector.get() == null ?
                Futures.value(Collections.<AccountAliasDto>emptyList())
                : this.chatMentionCollector.get().suggestMembers(term, maxCount);
    }

    /**
     * compareAndSet(!value, value) changes the flag only when it currently differs, so the result
     * is the same as a plain set of value.
     */
    public void setIsChatGroupScrolledToBottom(boolean isChatGroupScrolledToBottom) {
        this.isChatGroupScrolledToBottom.compareAndSet(!isChatGroupScrolledToBottom, isChatGroupScrolledToBottom);
    }

    /**
     * Drops expired deleted-id records; the expiry rule is applied by the DAO.
     */
    public void truncateDeletedMessageIds() {
        this.deletedMessageIdDao.truncateExpired();
    }

    /**
     * Stores the server id and send time from the ack and broadcasts the re-read message. The
     * finally block removes the wait entry even for an unknown id, so isWaitingForSendAck is false
     * afterwards in every case.
     */
    public void updateReceiveSendAck(SendAck sendAck) {
        try {
            IDomainMessage message = messageDao.findById(sendAck.getMessageId());
            if (message == null) {
                return;
            }
            messageDao.updateMessageSendAcked(sendAck.getMessageId(), sendAck.getServerId(), sendAck.getSendTime());
            IDomainMessage updated = messageDao.findById(sendAck.getMessageId());
            broadcastManager.broadcastMessageUpdate(updated);
        } finally {
            // Runs even on the early return, so a wait entry is never left behind for an unknown
            // message.
            chattingClient.removeWaitSendAcks(sendAck.getMessageId());
        }
    }

    /**
     * Marks the message FAILED and broadcasts it; as with acks, the wait entry is removed in every
     * case.
     */
    public void updateReceiveSendError(String messageId) {
        try {
            IDomainMessage message = messageDao.findById(messageId);
            if (message == null) {
                return;
            }
            messageDao.updateMessageSendStatus(message.getMessageId(), SendState.FAILED);
            broadcastManager.broadcastMessageUpdate(messageDao.findById(messageId));
        } finally {
            chattingClient.removeWaitSendAcks(messageId);
        }
    }

    /**
     * Gives the message the current time as its create time, sets SENDING, moves the group's last
     * update time to match, and broadcasts the resend. The group is read from the store and must
     * exist.
     */
    private void updateResendMessage(final DomainMessage message) {
        message.resend(new Date());
        messageDao.updateMessageCreateTime(message);
        messageDao.updateMessageSendStatus(message.getMessageId(), SendState.SENDING);
        ChatGroup chatGroup = chatGroupDao.findByTopic(message.getChatGroupTopic());
        chatGroup.setLastUpdateTime(message.getCreateTime());
        this.chatGroupDao.updateLastUpdateTime(chatGroup);
        broadcastManager.broadcastResendMessage(message);
    }

    /**
     * The list must be non-empty: the first message's local and remote paths form a single upload
     * shared by all messages, which createPaintMessages builds over one file. Only onComplete is
     * overridden, so the messages are marked complete, stored and sent only after the upload
     * finishes.
     */
    private void uploadPaintsThenSend(final List<PaintMessage> messages) {
        final LocalKeyPath localKeyPath = messages.get(0).getLocalKeyPath();
        final RemoteKeyPath remoteKeyPath = messages.get(0).getRemoteKeyPathWithS3EndPoint();
        FileTransferManager.UploadBatch uploadBatch = new FileTransferManager.UploadBatch();
        uploadBatch.addUpload(localKeyPath, remoteKeyPath);
        this.fileTransferManager.uploadKeyPaths(messages, uploadBatch, new DefaultFileTransferListener() {

            @Override
            public void onComplete() {
                for (PaintMessage message : messages) {
                    message.complete();
                    messageDao.updateMessageContent(message);
                    chattingClient.sendMessage(message);
                }
            }
        });
    }

    /**
     * Uploads the first message's picture once for the whole list; after completion both completeS
     * and completeN are called on every message before it is stored and sent. The list must be
     * non-empty.
     */
    private void uploadPicturesThenSend(final List<PictureMessage> messages) {
        final PictureMessage pictureMessage = messages.get(0);
        FileTransferManager.UploadBatch uploadBatch = new FileTransferManager.UploadBatch();
        uploadBatch.addUpload(pictureMessage.getLocalKeyPath(), pictureMessage.getRemoteKeyPath());
        fileTransferManager.uploadKeyPaths(messages, uploadBatch, new DefaultFileTransferListener() {
            public void onComplete() {
                for (PictureMessage message : messages) {
                    message.completeS();
                    message.completeN();
                    messageDao.updateMessageContent(message);
                    ChattingManager.this.chattingClient.sendMessage(message);
                }
            }
        });
    }

    /**
     * A batch holds the thumbnail upload only when the first message has a thumbnail, followed by
     * the video upload; after completion every message marks both parts complete, is stored and is
     * sent. The list must be non-empty.
     */
    private void uploadVideosThenSend(final List<VideoMessage> messages) {
        final VideoMessage videoMessage = messages.get(0);
        FileTransferManager.UploadBatch uploadBatch = new FileTransferManager.UploadBatch();
        if (videoMessage.isThumbnailExists()) {
            uploadBatch.addUpload(videoMessage.getLocalKeyPath(true), videoMessage.getRemoteKeyPathWithS3EndPoint(true));
        }
        uploadBatch.addUpload(videoMessage.getLocalKeyPath(false), videoMessage.getRemoteKeyPathWithS3EndPoint(false));
        fileTransferManager.uploadKeyPaths(messages, uploadBatch, new DefaultFileTransferListener() {
            public void onComplete() {
                for (VideoMessage message : messages) {
                    message.thumbnailComplete();
                    message.videoComplete();
                    messageDao.updateMessageContent(message);
                    ChattingManager.this.chattingClient.sendMessage(message);
                }
            }
        });
    }

    /**
     * Writes the bitmap at a fixed 640x480. An IOException from creating the file gives false, and
     * so does a failed compression or an empty file.
     */
    private boolean writePaintFile(Bitmap bitmap, CompressFormat compressFormat, final LocalKeyPath localKeyPath) {
        try {
            final File paintFile = this.curryFileService.createFile(localKeyPath);
            final Bitmap decodedBitmap;
            // PNG keeps the bitmap's alpha and is just scaled; other formats are drawn stretched
            // onto a white 640x480 canvas because JPEG cannot store transparency. Aspect ratio is
            // not kept: 1280x720 becomes 640x480.
            if (compressFormat.equals(CompressFormat.PNG)) {
                decodedBitmap = Bitmap.createScaledBitmap(bitmap, 640, 480, true);
            } else {
                decodedBitmap = Bitmap.createBitmap(640, 480, Config.ARGB_8888);
                Canvas canvas = new Canvas(decodedBitmap);
                canvas.drawColor(Color.WHITE);
                canvas.drawBitmap(bitmap, new Rect(0, 0, bitmap.getWidth(), bitmap.getHeight()),
                        new Rect(0, 0, decodedBitmap.getWidth(), decodedBitmap.getHeight()), new Paint());
            }
            final boolean compressResult = ImageUtils.compressBitmapTo(compressFormat, decodedBitmap, paintFile);
            if (!compressResult) {
                return false;
            }
            return fileHasContent(paintFile);
        } catch (final IOException e) {
            e.printStackTrace();
        }
        return false;
    }

    private boolean writePictureFile(Bitmap bitmap, CompressFormat compressFormat, final LocalKeyPath localKeyPath) {
        boolean written;
        try {
            final File file = this.curryFileService.createFile(localKeyPath);
            final boolean compressBitmapResult = ImageUtils.compressBitmapTo(compressFormat, bitmap, file, 60);
            if (!compressBitmapResult) {
                written = false;
            } else {
                written = fileHasContent(file);
            }
        } catch (final IOException e) {
            logger.error("write picture file failed", e);
            written = false;
        }
        return written;
    }

    private boolean writeVoiceFile(File voiceFile, final LocalKeyPath localKeyPath) {
        boolean written;
        try {
            this.curryFileService.copyFileToLocalKeyPath(voiceFile, localKeyPath);
            written = true;
        } catch (final IOException e) {
            logger.error("copy voice file failed", e);
            written = false;
        }
        return written;
    }

    /**
     * Processes a sorted copy of the dtos on Futures.async, leaving the caller's list untouched.
     * An unknown id that is not deleted goes through full intake; a deleted unknown one is
     * ignored; a known deleted one is removed locally; a known live one is reconciled field by
     * field. A dto with null data throws and fails the returned future.
     */
    public IFuture<Void> processTopicMessagesAsync(List<TopicMessageDto> dtos, final DomainMessageSource source) {
        ArrayList<TopicMessageDto> sorted = new ArrayList<>(dtos);
        Collections.sort(sorted, (dto1, dto2) -> {
            long serverId1 = dto1.getServerId();
            long serverId2 = dto2.getServerId();
            // Compares explicitly instead of subtracting, since the difference of two longs cast
            // to int can overflow. Ids 7, 3, 5 are processed as 3, 5, 7.
            return serverId1 < serverId2 ? -1 : (serverId1 == serverId2 ? 0 : 1);
        });
        return Futures.async(() -> {
            // LinkedHashMap keeps the sorted order for notifyAndBroadcastMessages, so
            // notifications follow server order.
            Map<DomainMessage, ProcessMessageResult> processedMessages = new LinkedHashMap<DomainMessage, ProcessMessageResult>();
            for (TopicMessageDto dto : sorted) {
                if (dto.getData() == null) {
                    throw new RuntimeException(" fix bug of topic message dto with null data: " + dto);
                }
                final MessageInfo info = new MessageInfo(dto.getClientId(), dto.getTopic(), new Date(dto.getSendTime()), dto.getSenderUid(),
                        GeneratedServerId.providedByServer(dto.getServerId()));
                DomainMessage converted = MessageProcessor.getInstance().decode(dto.getData(), info);
                // The server's reader count is set on the decoded message before either branch
                // compares or stores it.
                converted.setReadCount(dto.getReaderCount());
                DomainMessage found = messageDao.findById(dto.getClientId());
                // Lookup is by client id, which is also the message id used locally, so a message
                // sent from this device is matched to its server copy.
                if (found == null) {
                    if (!dto.isDeleted()) {
                        ProcessMessageResult processMessageResult = processDomainMessageWithInsert(converted, source);
                        processedMessages.put(converted, processMessageResult);
                    }
                } else {
                    if (dto.isDeleted()) {
                        deleteLocalMessage(found);
                    } else {
                        // Collects any change so a known message is broadcast at most once,
                        // however many fields changed.
                        boolean dirty = false;
                        if (found.getReadCount() != converted.getReadCount()) {
                            messageDao.updateMessageReadedCount(found.getMessageId(), converted.getReadCount());
                            dirty = true;
                        }
                        if (found.getSendState() != SendState.SUCCESS) {
                            messageDao.updateMessageSendStatus(found.getMessageId(), SendState.SUCCESS);
                            dirty = true;
                        }
                        // A differing server id or send time rewrites both together through
                        // updateMessageSendAcked, the same call a socket ack uses.
                        if (!found.getServerId().equals(converted.getServerId())
                                || found.getCreateTime().getTime() != dto.getSendTime()) {
                            messageDao.updateMessageSendAcked(found.getMessageId(), converted.getServerId().resolveRealServerId(),
                                    dto.getSendTime());
                            dirty = true;
                        }
                        if (dirty) {
                            broadcastManager.broadcastMessageUpdate(messageDao.findById(found.getMessageId()));
                        }
                    }
                }
            }
            // Runs after the whole list, so the batch broadcast covers every message inserted in
            // this call.
            notifyAndBroadcastMessages(source, processedMessages);
            return null;
        });
    }

    /**
     * This method will allow old messages and deleted message received by this user again.
     */
    public IFuture<Void> allowChatGroupReceiveOldAndDeletedMessageAgain(String topic) {
        // Drops the topic's in-memory entries and then its stored deleted ids, so seen or deleted
        // messages of the topic are accepted again. Removing while iterating is allowed because
        // ConcurrentLinkedQueue iterators are weakly consistent; remove matches by message id.
        for (RedundantMessage message : this.redundantMessageCheckingQueue) {
            if (message.topic.equals(topic)) {
                this.redundantMessageCheckingQueue.remove(message);
            }
        }
        return deletedMessageIdDao.cleanTopic(topic);
    }

    /**
     * Reports using the real server id as a FlakeId; the message is deleted locally only after the
     * report future succeeds, so on error nothing is removed.
     */
    public IFuture<Void> reportMessage(IDomainMessage domainMessage, ForumAbuseReason abuseReason) {
        return this.forumService
                .reportDomainMessageAbuse(domainMessage.getChatGroupTopic(),
                        FlakeId.valueOf(domainMessage.getServerId().resolveRealServerId()), domainMessage.getSenderId(),
                        abuseReason.toString())
                .consume(v -> deleteMessage(domainMessage));
    }

    /**
     * Writes off the calling thread and swallows IOException; other errors stay in the returned
     * future, which is not kept.
     */
    public void tryWriteToLocalKeyPath(final byte[] data, final LocalKeyPath localKeyPath) {
        Futures.async(() -> {
            this.curryFileService.writeToLocalKeyPath(data, localKeyPath);
            return null;
        }).consumeError(IOException.class, ignore -> {
            // write failures are ignored
        });
    }

    /**
     * Ignored when no chat is open, because the collector is null then.
     */
    public void collectViewedMemberAliasForChatMentions(AccountAliasDto memberViewed) {
        if (this.chatMentionCollector.get() != null) {
            this.chatMentionCollector.get().collectViewed(memberViewed);
        }
    }

    /**
     * Outcome of processDomainMessageWithInsert: fail is (false, false), skip is (true, false) for
     * repeats, left groups and refused inserts, and inserted is (true, true). Only inserted
     * messages are broadcast, and a notification needs both insertion and the source's consent.
     */
    private static class ProcessMessageResult {
        final boolean success;
        final boolean messageInserted;

        public static ProcessMessageResult fail() {
            return new ProcessMessageResult(false, false);
        }

        public static ProcessMessageResult skip() {
            return new ProcessMessageResult(true, false);
        }

        public static ProcessMessageResult successForInsertedMessage() {
            return new ProcessMessageResult(true, true);
        }

        private ProcessMessageResult(boolean success, boolean messageInserted) {
            this.success = success;
            this.messageInserted = messageInserted;
        }

        public boolean isSuccess() {
            return this.success;
        }

        public boolean shouldNotify(DomainMessage domainMessage, final DomainMessageSource source) {
            return messageInserted && source.shouldNotify(domainMessage);
        }
    }

    /**
     * Entry of the recent-message queue. Equality and hash use the message id alone, so the same
     * id under another topic still matches; the topic is read only when clearing a topic's
     * entries.
     */
    private static class RedundantMessage {
        public RedundantMessage(String messageId, String topic) {
            this.messageId = messageId;
            this.topic = topic;
        }

        @Override
        public boolean equals(Object o) {
            if (this == o) {
                return true;
            }
            if (!(o instanceof RedundantMessage)) {
                return false;
            }

            RedundantMessage that = (RedundantMessage) o;

            // Two entries with null ids are equal, matching the hashCode of 0 given for a null id.
            return messageId != null ? messageId.equals(that.messageId) : that.messageId == null;

        }

        @Override
        public int hashCode() {
            return messageId != null ? messageId.hashCode() : 0;
        }

        private final String messageId;
        private final String topic;
    }
}
