/*
 * Coordinates client-side chat group work by joining calls to the remote chat group service with
 * the local group store, chat messages, broadcasts and analytics. Most methods return IFuture
 * chains in which the server call runs first and the local saves, broadcasts and analytics run
 * only after it succeeds. Icon changes upload the file to a freshly generated remote key path
 * before the server gets the resulting URL. Joining and adding members both end in one
 * refetch-save-broadcast step, and every local removal deletes a group's messages before the group
 * record.
 */
package com.obtazo.curry.group;

import android.content.Context;
import android.graphics.Bitmap;
import android.net.Uri;
import android.support.annotation.Nullable;

import com.obtazo.curry.CurryManagers;
import com.obtazo.curry.R;
import com.obtazo.curry.analytics.AnalyticsServices;
import com.obtazo.curry.analytics.IAnalyticsService;
import com.obtazo.curry.client.AsyncException;
import com.obtazo.curry.friend.model.Account;
import com.obtazo.curry.group.model.ChatGroup;
import com.obtazo.curry.model.NotChatGroupMemberException;
import com.obtazo.curry.model.forum.ForumBoardDto;
import com.obtazo.curry.model.forum.SecureChatGroupShareDto;
import com.obtazo.curry.model.group.BoardChatGroupDto;
import com.obtazo.curry.model.group.ChatGroupCandidateDto;
import com.obtazo.curry.model.group.ChatGroupDto;
import com.obtazo.curry.model.group.ChatGroupNameDto;
import com.obtazo.curry.model.group.JoinCheckDto;
import com.obtazo.curry.model.thumbor.ThumbnailUrl;
import com.obtazo.curry.storage.aws.RemoteKeyPath;
import com.obtazo.curry.util.UrlImageVm;
import com.obtazo.future.Futures;
import com.obtazo.future.IFuture;

import java.io.File;
import java.util.List;

public class ChatGroupDaemon {
    /**
     * Used only as the rendering context in getChatGroupSmallBitmap.
     */
    private final Context context;

    public ChatGroupDaemon(Context context) {
        this.context = context;
    }

    /**
     * A null thumbnail gives the bare default group icon; otherwise the small resolved URL is used
     * with the same drawable as its fallback, so both branches show the same placeholder.
     */
    private static UrlImageVm createSmallUrlImageVm(@Nullable ThumbnailUrl thumbnailUrl) {
        if (thumbnailUrl == null) {
            return UrlImageVm.createDefault(R.drawable.default_chat_group_icon);
        }
        else {
            return UrlImageVm.create(thumbnailUrl.resolveSmall(), R.drawable.default_chat_group_icon);
        }
    }

    public UrlImageVm createUrl(ChatGroup chatGroup) {
        // A null group is accepted and falls through to the default icon.
        ThumbnailUrl thumbnailUrl = chatGroup == null ? null : chatGroup.getThumbnailUrl();
        return createSmallUrlImageVm(thumbnailUrl);
    }

    /**
     * Private overload for name DTOs; the null cast in getChatGroupSmallBitmap selects this one.
     */
    private UrlImageVm createUrl(ChatGroupNameDto chatGroupNameDto) {
        ThumbnailUrl thumbnailUrl = chatGroupNameDto == null ? null : chatGroupNameDto.getThumbnailUrl();
        return createSmallUrlImageVm(thumbnailUrl);
    }

    public IFuture<List<BoardChatGroupDto>> listGuildChatGroup(String boardId, int offset, int limit) {
        // Scopes the listing to the current user's uid from preferences; offset and limit are
        // passed through unchanged.
        return CurryManagers.chatGroupService.listByForumBoardAndTime(CurryManagers.pref.getUid(), boardId, offset, limit);
    }

    /**
     * Steps are strictly ordered: upload, then server icon update with the upload URL, then the
     * update message and broadcast. A failed upload leaves the server icon untouched. The
     * broadcast uses the topic of the group passed in, not of the refreshed one.
     */
    public IFuture<Void> updateChatGroupIcon(ChatGroup chatGroup, File iconFile) {
        return createAndUploadChatGroupIcon(iconFile)
                .flatMap(remoteKeyPath -> CurryManagers.chatGroupManager.updateIconUrl(chatGroup, remoteKeyPath.toUploadUrl()))
                .consume(refreshChatGroup -> {
                    CurryManagers.chattingManager.sendUpdateGroupIconMessage(refreshChatGroup);
                    CurryManagers.broadcastManager.broadcastChatGroupIconChanged(chatGroup.getTopic());
                });
    }

    private IFuture<RemoteKeyPath> createAndUploadChatGroupIcon(File iconFile) {
        // The upload result is discarded by the map and replaced with this key path, so callers
        // can derive the upload URL once the transfer has finished.
        RemoteKeyPath remoteKeyPath = ChatGroup.generateNewIconRemoteKeyPath();
        return CurryManagers.fileTransferManager
                .uploadKeyPath(iconFile, remoteKeyPath, CHAT_GROUP_ICON_CACHE_DURATION_IN_SECONDS)
                .map(input -> remoteKeyPath);
    }

    /**
     * The icon is optional when creating a forum board chat group, so it is only uploaded when given.
     */
    public IFuture<ChatGroupDto> createForumBoardChatGroup(String title, ForumBoardDto forumBoardDto, boolean hasAgreement, File iconFile) {
        // Resolves to the uploaded icon URL, or null when no icon file was given.
        IFuture<String> future;

        if (iconFile != null) {
            future = createAndUploadChatGroupIcon(iconFile)
                    .map(remote -> remote.toUploadUrl());
        }
        else {
            // The null value flows into the service call as the icon URL.
            future = Futures.value(null);
        }

        return future.flatMap(iconUrl ->
                CurryManagers.chatGroupService.createForumBoardChatGroup(title, forumBoardDto.getId(), hasAgreement, iconUrl)
                        .map(chatGroupDto -> {
                            // Analytics and the last-creation timestamp are recorded only after
                            // the server has created the group.
                            AnalyticsServices.getInstance().createChatGroup(forumBoardDto.getBoardCategoryDto(), forumBoardDto.getTitle(), hasAgreement);
                            CurryManagers.pref.saveLastCreateChatGroupTime(System.currentTimeMillis());
                            return chatGroupDto;
                        })
                        .map(chatGroupDto -> {
                            // Only after this call does the rest of the client learn of the new
                            // group.
                            CurryManagers.chatGroupManager.internalOnChatGroupCreated(chatGroupDto);
                            return chatGroupDto;
                        })
        );
    }

    public IFuture<Bitmap> getChatGroupSmallBitmap(String chatGroupTopic, int width, int height) {
        // A failed name lookup of type AsyncException is mapped to the default-icon image, so
        // rendering still proceeds at the requested size.
        return CurryManagers.chatGroupService.getChatGroupName(chatGroupTopic)
                .map(chatGroupNameDto -> {
                    return createUrl(chatGroupNameDto);
                })
                .mapError(AsyncException.class, input -> createUrl((ChatGroupNameDto) null))
                .flatMap(resolvedIconUrl -> resolvedIconUrl.renderBitmap(context, width, height));
    }

    public IFuture<JoinCheckDto> checkJoin(BoardChatGroupDto dto) {
        // When the DTO says the user already joined, the server is not asked; the local copy is
        // recovered if absent and JOINED is reported. Otherwise the server decides.
        if (dto.isJoined()) {
            return recoverLocalChatGroupIfRequired(dto.getTopic())
                    .map(chatGroup -> JoinCheckDto.createState(JoinCheckDto.ResultState.JOINED));
        }
        else {
            return CurryManagers.chatGroupService.checkJoin(dto.getTopic());
        }
    }

    /**
     * Unlike the board overload, this always asks the server and never touches local storage.
     */
    public IFuture<JoinCheckDto> checkJoin(ChatGroupDto chatGroupDto) {
        return CurryManagers.chatGroupService.checkJoin(chatGroupDto.getTopic());
    }

    public IFuture<Void> askJoin(String topic, @Nullable String reason) {
        return CurryManagers.chatGroupService.askJoin(topic, reason);
    }

    public IFuture<List<ChatGroupCandidateDto>> listAskCandidates(String topic) {
        return CurryManagers.chatGroupService.listAskCandidates(topic);
    }

    public IFuture<List<ChatGroupCandidateDto>> listBlockedCandidates(String topic) {
        return CurryManagers.chatGroupService.listBlockedCandidates(topic);
    }

    public IFuture<Boolean> agreeAskingJoin(String topic, String uid) {
        // After the server agrees, analytics and the agree-list refresh broadcast run, and the
        // server's Boolean is passed on unchanged.
        return CurryManagers.chatGroupService.agreeAskingJoin(topic, uid)
                .flatMap(input -> {
                    AnalyticsServices.getInstance().ownerAcceptJoinRequest();
                    CurryManagers.broadcastManager.broadcastChatAgreeListRefresh();
                    return Futures.value(input);
                });
    }

    public IFuture<Void> updateDenyAnyJoin(String topic, boolean denyAnyJoin) {
        return CurryManagers.chatGroupService.updateDenyAnyJoin(topic, denyAnyJoin);
    }

    public IFuture<Boolean> isDenyAnyJoin(String topic) {
        return CurryManagers.chatGroupService.isDenyAnyJoin(topic);
    }

    public IFuture<SecureChatGroupShareDto> acquireShare(String topic) {
        return CurryManagers.chatGroupService.acquireShare(topic);
    }

    public IFuture<Boolean> block(String topic, String uid, IAnalyticsService.BlockChatMember from) {
        // Same pattern as agreeAskingJoin: the refresh broadcast and analytics follow the server
        // block, and its result is returned as is.
        return CurryManagers.chatGroupService.block(topic, uid)
                .flatMap(input -> {
                    CurryManagers.broadcastManager.broadcastChatBlockListRefresh();
                    AnalyticsServices.getInstance().blockChatMember(from);
                    return Futures.value(input);
                });
    }

    public IFuture<Void> unblock(String topic, String uid) {
        return CurryManagers.chatGroupService.unblock(topic, uid);
    }

    public IFuture<Void> ignoreAskingJoin(String topic, String uid) {
        return CurryManagers.chatGroupService.ignoreAskingJoin(topic, uid);
    }

    /**
     * Syncs the chat group from the server when no local copy exists.
     */
    private IFuture<ChatGroup> recoverLocalChatGroupIfRequired(String chatGroupTopic) {
        // A local miss (null) triggers a server sync; a local hit is returned without any network
        // call.
        return CurryManagers.chatGroupManager.findChatGroupByTopicAsync(chatGroupTopic)
                .flatMap(chatGroup ->
                        chatGroup == null
                                ? CurryManagers.chatGroupManager.syncChatGroupFromServerAsync(chatGroupTopic)
                                : Futures.value(chatGroup));
    }

    public IFuture<ChatGroup> joinChatGroup(String chatGroupTopic) {
        // Order matters: the server join comes first, then old and deleted messages are allowed to
        // be received again, then the group is refetched with the current user as the new member.
        return CurryManagers.chatGroupService.join(chatGroupTopic)
                .flatMap(added -> {
                    return CurryManagers.chattingManager.allowChatGroupReceiveOldAndDeletedMessageAgain(chatGroupTopic);
                })
                .flatMap(aVoid -> syncNewMemberThenSaveChatGroup(chatGroupTopic, CurryManagers.pref.getUid()));
    }


    public IFuture<ChatGroup> addMembers(String chatGroupTopic, List<String> memberAccountIds) {
        List<Account> accounts = CurryManagers.friendManager.listFriendsByUids(memberAccountIds);

        ChatGroup chatGroup = CurryManagers.chatGroupManager.findChatGroupByTopic(chatGroupTopic);

        // The chain is seeded with the local group, but each step ignores the prior value, so
        // accounts are added one after another. With accounts A and B it runs addMember A, sync A,
        // addMember B, sync B and yields the last synced group; with no accounts it yields the
        // local lookup, possibly null.
        IFuture<ChatGroup> future = Futures.value(chatGroup);
        for (Account account : accounts) {
            future = future.flatMap(value -> CurryManagers.chatGroupService.addMember(chatGroupTopic, account.getId()))
                    .flatMap(added -> syncNewMemberThenSaveChatGroup(chatGroupTopic, account.getId()));
        }
        return future;
    }


    private IFuture<ChatGroup> syncNewMemberThenSaveChatGroup(String chatGroupTopic, String newMemberId) {
        // Refetches the group from the server, saves it locally, and takes the saved ChatGroup
        // that saveChatGroup returns on to the member notification and join broadcast.
        return CurryManagers.chatGroupService.getChatGroupAsync(chatGroupTopic)
                .map(chatGroupDto -> CurryManagers.chatGroupManager.saveChatGroup(chatGroupDto))
                .map(syncedGroup -> {
                    CurryManagers.chatGroupManager.notifyAddMember(newMemberId, syncedGroup);
                    CurryManagers.broadcastManager.broadcastJoinChatGroup(syncedGroup.getTopic());
                    return syncedGroup;
                });
    }

    public IFuture<Void> leaveChatGroup(final String chatGroupTopic) {
        // One-to-one groups are rejected by throwing inside the map, which fails the returned
        // future. A group with no local copy passes through as null, so deleteLocalChatGroup
        // returns false and the server is not told.
        return CurryManagers.chatGroupManager.findChatGroupByTopicAsync(chatGroupTopic)
                .map(chatGroup -> {
                    if(chatGroup != null && chatGroup.isOneToOne()){
                        throw new IllegalArgumentException("could not leave one to one group");
                    }
                    else{
                        return chatGroup;
                    }
                })
                .map(chatGroup -> deleteLocalChatGroup(chatGroup))
                .flatMap(needNotifyServer -> {
                    // The server removal runs only when a local group was found and deleted.
                    if (needNotifyServer) {
                        return CurryManagers.chatGroupService.removeMember(chatGroupTopic)
                                .map(input -> (Void) null); // transform to Void return type
                    }
                    else {
                        return Futures.value(null);
                    }
                });
    }

    /**
     * Returns true only when something was deleted; messages go before the group record.
     */
    private boolean deleteLocalChatGroup(ChatGroup chatGroup) {
        boolean result;

        if (chatGroup == null) {
            result = false;
        }
        else {
            CurryManagers.chattingManager.deleteAllLocalMessages(chatGroup);
            CurryManagers.chatGroupManager.deleteLocalChatGroup(chatGroup);
            result = true;
        }

        return result;

    }

    /**
     * Deletes synchronously and returns an already completed future.
     */
    public IFuture<Void> deleteLocalChatGroupsByBoard(String boardId) {
        List<ChatGroup> chatGroups = CurryManagers.chatGroupManager.listByForumBoardId(boardId);
        for (ChatGroup chatGroup : chatGroups) {
            deleteLocalChatGroup(chatGroup);
        }
        return Futures.value(null);
    }

    public void deleteLocalChatGroupsByAccount(Account acc) {
        // Only the one-to-one group with this account is removed; a null lookup means nothing to
        // delete.
        ChatGroup chatGroup = CurryManagers.chatGroupManager.findOneToOneByAccountId(acc.getId());
        if (chatGroup != null) {
            deleteLocalChatGroup(chatGroup);
        }
    }

    /**
     * Deletes the local copy of a chat group the user is no longer a member of.
     */
    public void handleNotChatGroupMember(NotChatGroupMemberException exception) {
        // A group missing locally yields null, which deleteLocalChatGroup treats as a no-op.
        String topic = exception.getTopic();
        ChatGroup chatGroup = CurryManagers.chatGroupManager.findChatGroupByTopic(topic);

        deleteLocalChatGroup(chatGroup);
    }

    public IFuture<ChatGroupDto> findChatGroupByShareUri(Uri uri) {
        return CurryManagers.chatGroupService.findByShareUrl(uri.toString());
    }

    public IFuture<ChatGroupDto> getChatGroupAsync(String topic) {
        return CurryManagers.chatGroupService.getChatGroupAsync(topic);
    }

    public IFuture<Boolean> dismissChatGroup(String chatGroupTopic) {
        return CurryManagers.chatGroupService.dismissChatGroup(chatGroupTopic);
    }

    /**
     * Passed to uploadKeyPath on every icon upload; 31536000 is 365 × 24 × 3600 seconds.
     */
    private static final int CHAT_GROUP_ICON_CACHE_DURATION_IN_SECONDS = 31536000; // one year

    public static final int CHAT_GROUP_ICON_FILE_WIDTH = 250;
}
