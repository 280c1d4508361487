/*
 * Coordinates chat groups between the remote group service, the local group, member and message
 * tables, and app-wide broadcasts. Most mutations follow the same order: call the server first so
 * a thrown AsyncException leaves local data untouched, then write to the DAOs, then broadcast so
 * listeners read the already-updated rows. Group-changing actions also build a system message,
 * send it over the chatting client, store it locally and broadcast it as locally sent. Server
 * results are persisted through saveChatGroup, which inserts or updates the group together with
 * its members.
 */
package com.obtazo.curry.group.model;

import android.util.Pair;

import com.obtazo.curry.BuildConfig;
import com.obtazo.curry.CurryManagers;
import com.obtazo.curry.android.BroadcastManager;
import com.obtazo.curry.client.AsyncException;
import com.obtazo.curry.client.service.ChattingClient;
import com.obtazo.curry.client.service.IChatGroupService;
import com.obtazo.curry.db.ChatGroupDao;
import com.obtazo.curry.db.ChatGroupMemberDao;
import com.obtazo.curry.db.DeletedMessageIdDao;
import com.obtazo.curry.db.MessageDao;
import com.obtazo.curry.friend.model.Account;
import com.obtazo.curry.friend.model.FriendListComparator;
import com.obtazo.curry.friend.model.FriendManager;
import com.obtazo.curry.message.model.AddChatGroupMemberMessage;
import com.obtazo.curry.message.model.DomainMessage;
import com.obtazo.curry.message.model.DomainMessageSource;
import com.obtazo.curry.message.model.MessageInfo;
import com.obtazo.curry.message.model.UpdateGroupNameMessage;
import com.obtazo.curry.model.group.ChatGroupDto;
import com.obtazo.curry.util.Logger;
import com.obtazo.curry.util.Pref;
import com.obtazo.future.IFuture;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.List;

import org.apache.commons.lang3.StringUtils;

public class ChatGroupManager {

    private static final Logger logger = Logger.getInstance(ChatGroupManager.class);

    /**
     * 1000 * 60 * 60 * 24 = 86,400,000 ms, well within int range.
     */
    private static final int ONE_DAY = 1000 * 60 * 60 * 24;

    private final ChatGroupDao chatGroupDao;
    private final ChatGroupMemberDao chatGroupMemberDao;
    private final MessageDao messageDao;
    private final IChatGroupService chatGroupService;
    private final Pref pref;
    private final ChattingClient chattingClient;
    private final FriendManager friendManager;
    private final BroadcastManager notificationService;
    private final DeletedMessageIdDao deletedMessageIdDao;

    public ChatGroupManager(Pref pref, ChatGroupDao chatGroupDao, ChatGroupMemberDao chatGroupMemberDao,
            MessageDao messageDao, IChatGroupService chatGroupService, ChattingClient chattingClient,
            BroadcastManager notificationService, FriendManager friendManager, DeletedMessageIdDao deletedMessageIdDao) {
        this.pref = pref;
        this.chatGroupDao = chatGroupDao;
        this.chatGroupMemberDao = chatGroupMemberDao;
        this.messageDao = messageDao;
        this.chatGroupService = chatGroupService;
        this.chattingClient = chattingClient;
        this.notificationService = notificationService;
        this.friendManager = friendManager;
        this.deletedMessageIdDao = deletedMessageIdDao;
    }

    /**
     * The member is only announced here: the group's update time is bumped and saved, then an
     * add-member message is sent, stored and broadcast, followed by a member-added broadcast for
     * the topic.
     */
    public void notifyAddMember(String memberUid, ChatGroup chatGroup) {
        chatGroup.setLastUpdateTime(new Date());
        chatGroupDao.updateLastUpdateTime(chatGroup);

        AddChatGroupMemberMessage addMemberMessage = AddChatGroupMemberMessage.createBySender(chatGroup.getTopic(),
                memberUid);

        // The message is stamped with the group topic and the current user's uid as sender.
        addMemberMessage.setMessageInfo(MessageInfo.createMessageInfo(chatGroup.getTopic(), pref.getUid()));

        addMemberMessage.setForumBoardId(chatGroup.getForumBoardId());

        chattingClient.sendMessage(addMemberMessage);
        messageDao.insert(addMemberMessage);

        // broadcast newMessage and chatGroupMemberAdded
        notificationService.broadcastNewMessage(addMemberMessage, DomainMessageSource.LOCAL_SENT);
        notificationService.broadcastChatGroupMemberAdded(chatGroup.getTopic());
    }

    private void saveRecentMessagesAsDeleted(String topic) {
        List<DomainMessage> lastDeletedMessages = messageDao.listByChatGroup(topic, 50, 0);
        deletedMessageIdDao.saveAll(lastDeletedMessages);
    }

    /**
     * Marks the membership inactive rather than deleting the row, so the member stays listed with
     * an inactive flag.
     */
    public void deactivateMember(String topic, String removedUid) {
        chatGroupMemberDao.updateActive(topic, removedUid, false);
        notificationService.broadcastChatGroupUpdated(topic);
    }

    /**
     * The server creates the group first; if it throws, nothing is saved or broadcast.
     */
    public ChatGroup createChatGroup(String groupTitle, List<String> memberUids) throws AsyncException {
        ChatGroupDto chatGroupDto = chatGroupService.createChatGroup(groupTitle, memberUids);
        return internalOnChatGroupCreated(chatGroupDto);
    }

    public ChatGroup internalOnChatGroupCreated(ChatGroupDto chatGroupDto) {
        ChatGroup chatGroup = saveChatGroup(chatGroupDto);
        notificationService.broadcastChatGroupCreated(chatGroup.getTopic());
        return chatGroup;
    }

    /**
     * Member rows are removed before the group row, and the broadcast comes last so listeners see
     * the group already gone.
     */
    public void deleteLocalChatGroup(ChatGroup chatGroup) {
        chatGroupMemberDao.deleteAllByChatGroup(chatGroup);
        chatGroupDao.delete(chatGroup);
        notificationService.broadcastChatGroupDeleted(chatGroup.getTopic());
    }

    /**
     * Returns null when the uid is not a known friend, without querying the group table.
     */
    public ChatGroup findOneToOneByAccountId(String uid) {
        Account friend = friendManager.findFriendByFriendId(uid);
        return (friend == null) ? null : chatGroupDao.findOneToOneByAccount(friend);
    }

    public List<ChatGroup> filterByNotChannel(List<ChatGroup> chatGroups) {
        List<ChatGroup> result = new ArrayList<ChatGroup>();
        for (ChatGroup chatGroup : chatGroups) {
            if (!chatGroup.isBroadcastChannel()) {
                result.add(chatGroup);
            }
        }
        return result;
    }

    /**
     * One-to-one groups are sorted by their first member, so each must have at least one member or
     * get(0) throws; other groups are sorted by title ignoring case and need non-null titles.
     */
    public List<ChatGroup> filterByOneToOne(List<ChatGroup> chatGroups, boolean isOneToOne) {
        List<ChatGroup> result = new ArrayList<ChatGroup>();
        for (ChatGroup chatGroup : chatGroups) {
            if (chatGroup.isOneToOne() == isOneToOne) {
                result.add(chatGroup);
            }
        }
        if (isOneToOne) {
            final FriendListComparator friendListComparator = new FriendListComparator();
            Collections.sort(result, (lhs, rhs) ->
                    friendListComparator.compare(lhs.getMembers().get(0), rhs.getMembers().get(0)));
        } else {
            Collections.sort(result, (lhs, rhs) -> lhs.getTitle().compareToIgnoreCase(rhs.getTitle()));
        }
        return result;
    }

    public IFuture<ChatGroup> findChatGroupByTopicAsync(String chatGroupTopic) {
        return chatGroupDao.findByTopicAsync(chatGroupTopic);
    }

    public ChatGroup findChatGroupByTopic(String chatGroupTopic) {
        return chatGroupDao.findByTopic(chatGroupTopic);
    }

    /**
     * Loads every group synchronously and counts those that are not one-to-one, broadcast channels
     * included.
     */
    public int getMultiChatGroupCount() {
        int result = 0;
        for (ChatGroup chatGroup : chatGroupDao.listAll()) {
            if (!chatGroup.isOneToOne()) {
                result++;
            }
        }
        return result;
    }

    public Pair<Integer, Integer> getNumberOfChatGroupsWithMessages() {
        return chatGroupDao.getNumberOfChatGroupsWithMessages();
    }

    /**
     * Group chats are always kept; a one-to-one chat is kept only if it has a member and that
     * first member is still a friend, so an empty one-to-one group is dropped.
     */
    final List<ChatGroup> filterActiveChatGroup(List<ChatGroup> chatGroups) {
        final List<ChatGroup> activeChatGroups = new ArrayList<>();
        for (final ChatGroup chatGroup : chatGroups) {
            if (chatGroup.isOneToOne()) {
                if (!chatGroup.getMembers().isEmpty()) {
                    final Account account = chatGroup.getMembers().get(0);
                    final boolean isFriend = account.isFriend();
                    if (isFriend) {
                        activeChatGroups.add(chatGroup);
                    }
                }
            } else {
                activeChatGroups.add(chatGroup);
            }
        }
        return activeChatGroups;
    }

    public IFuture<List<ChatGroup>> listActiveChatGroupsByTopics(List<String> topics) {
        return chatGroupDao.listByTopics(topics).map(this::filterActiveChatGroup);
    }

    public IFuture<List<ChatGroup>> listMultiChatGroups() {
        return chatGroupDao.listMultiChatGroups();
    }

    public IFuture<List<ChatGroup>> listAllChatGroups() {
        return chatGroupDao.listAllAsync();
    }

    public void modifyChatGroupBackground(ChatGroup chatGroup) {
        chatGroupDao.updateBackground(chatGroup);
    }

    /**
     * Precondition: the group must already exist locally, otherwise findChatGroupByTopic returns
     * null and setName throws after the server rename has already succeeded.
     */
    public void modifyChatGroupName(String topic, String name) throws AsyncException {
        chatGroupService.updateChatGroupName(topic, name);
        ChatGroup chatGroup = findChatGroupByTopic(topic);
        chatGroup.setName(name);
        chatGroup.setLastUpdateTime(new Date());
        chatGroupDao.updateName(chatGroup);
        chatGroupDao.updateLastUpdateTime(chatGroup);

        UpdateGroupNameMessage updateGroupNameMessage = UpdateGroupNameMessage.createBySender(topic, name);
        updateGroupNameMessage.setMessageInfo(MessageInfo.createMessageInfo(topic, pref.getUid()));
        updateGroupNameMessage.setForumBoardId(chatGroup.getForumBoardId());

        chattingClient.sendMessage(updateGroupNameMessage);
        messageDao.insert(updateGroupNameMessage);

        // The title-changed broadcast goes out before the new-message broadcast.
        notificationService.broadcastChatGroupTitleChanged(chatGroup.getTopic());
        notificationService.broadcastNewMessage(updateGroupNameMessage, DomainMessageSource.LOCAL_SENT);
    }

    public void muteChatGroup(ChatGroup chatGroup, boolean mute) {
        chatGroup.setMute(mute);
        chatGroupDao.updateMute(chatGroup);
    }

    /**
     * Uses the local copy only when it exists and the current user is still a member; otherwise
     * the group is fetched from the server and saved, overwriting the local row.
     */
    public ChatGroup recoverChatGroup(String topic) throws AsyncException {
        ChatGroup chatGroup = chatGroupDao.findByTopic(topic);
        if (chatGroup == null || !chatGroup.isSelfInMember()) {
            chatGroup = recoverChatGroupFromServer(topic);
        }
        return chatGroup;
    }

    public ChatGroup recoverChatGroupFromServer(String topic) throws AsyncException {
        ChatGroupDto chatGroupDto = chatGroupService.getChatGroup(topic);
        // Member accounts are recovered before the group is saved so its member rows can refer to
        // them.
        friendManager.recoverFriends(chatGroupDto.resolveMemberUids(pref.getUid()), false);
        return saveChatGroup(chatGroupDto);
    }

    public ChatGroup saveChatGroup(ChatGroupDto chatGroupDto) {
        return chatGroupDao.insertOrUpdateChatGroupWithMembers(chatGroupDto);
    }

    /**
     * A service failure aborts before any save; groups missing from the server list are left
     * untouched locally.
     */
    public void syncAllMultiChatGroupsFromServer() throws AsyncException {
        List<ChatGroupDto> all = chatGroupService.listMultiChatGroups();
        for (ChatGroupDto chatGroupDto : all) {
            saveChatGroup(chatGroupDto);
        }
    }

    public ChatGroup syncChatGroupFromServer(String topic) throws AsyncException {
        return saveChatGroup(chatGroupService.getChatGroup(topic));
    }

    public IFuture<ChatGroup> syncChatGroupFromServerAsync(String topic) {
        return chatGroupService.getChatGroupAsync(topic).map(this::saveChatGroup);
    }

    public void updateLastAction(ChatGroup chatGroup, ChatGroup.ChatGroupLastActionType type) {
        chatGroup.setLastActionState(type);
        chatGroupDao.updateLastAction(chatGroup);
    }

    /**
     * StringUtils.equals is null-safe, so the database is written only when the draft actually
     * changes, e.g. null to "hi", but not null to null.
     */
    public void updateUnfinishedMessage(ChatGroup chatGroup, String unfinishedMessage) {
        if (!StringUtils.equals(chatGroup.getUnfinishedMessage(), unfinishedMessage)) {
            chatGroup.setUnfinishedMessage(unfinishedMessage);
            chatGroupDao.updateUnfinishedMessage(chatGroup);
        }
    }

    /**
     * The first future's result is ignored; once the server accepts the icon, the group is
     * re-fetched from the server and saved, and the future completes with that saved group.
     */
    public IFuture<ChatGroup> updateIconUrl(ChatGroup chatGroup, String newIconUrl) {
        return chatGroupService.updateChatGroupIcon(chatGroup.getTopic(), newIconUrl).flatMap(
                ignore -> syncChatGroupFromServerAsync(chatGroup.getTopic()));
    }

    public boolean canCreateChatGroup() {
        // Debug and unsigned builds can always create groups; release builds need more than
        // ONE_DAY since the last creation, e.g. 90,000,000 ms elapsed is allowed but 86,400,000
        // exactly is not.
        return !BuildConfig.SIGNED_AS_RELEASE || System.currentTimeMillis() - CurryManagers.pref.getLastCreateChatGroupTime() > ONE_DAY;
    }

    public List<ChatGroup> listByForumBoardId(String boardId) {
        return chatGroupDao.listByForumBoardId(boardId);
    }
}
