/*
 * Declares the client's chat group operations, most of them keyed by a chat group uid. Most
 * methods return an IFuture. The ones at the end, except getChatGroupAsync, block, return their
 * value directly and may throw AsyncException. Mutating calls differ in their result: some report
 * a Boolean, others Void.
 */
package com.obtazo.curry.client.service;

import android.support.annotation.Nullable;

import com.obtazo.curry.client.AsyncException;
import com.obtazo.curry.model.NotChatGroupOwnerException;
import com.obtazo.curry.model.forum.AccountAliasDto;
import com.obtazo.curry.model.forum.SecureChatGroupShareDto;
import com.obtazo.curry.model.group.BoardChatGroupDto;
import com.obtazo.curry.model.group.ChatGroupCandidateDto;
import com.obtazo.curry.model.group.ChatGroupDto;
import com.obtazo.curry.model.group.ChatGroupNameDto;
import com.obtazo.curry.model.group.JoinCheckDto;
import com.obtazo.future.IFuture;

import java.util.List;

public interface IChatGroupService {

	public IFuture<SecureChatGroupShareDto> acquireShare(String chatGroupUid);

	public IFuture<Boolean> removeMember(String chatGroupUid);

	public IFuture<Boolean> addMember(String chatGroupUid, String memberUid);

	public IFuture<Boolean> block(String chatGroupUid, String memberUid);

	public IFuture<Void> unblock(String chatGroupUid, String memberUid);

	public IFuture<Boolean> isDenyAnyJoin(String chatGroupUid);

	public IFuture<Void> updateDenyAnyJoin(String chatGroupUid, boolean denyAnyJoin);

	public IFuture<Boolean> dismissChatGroup(String chatGroupUid);

	public IFuture<Void> ignoreAskingJoin(String chatGroupUid, String askingUid);

	public IFuture<Boolean> agreeAskingJoin(String chatGroupUid, String askingUid);

	public IFuture<Void> askJoin(String chatGroupUid, @Nullable String message);

	public IFuture<List<ChatGroupCandidateDto>> listAskCandidates(String chatGroupUid);

	public IFuture<JoinCheckDto> checkJoin(String chatGroupUid);

	public IFuture<ChatGroupDto> findByShareUrl(String shareUrl);

	public IFuture<Boolean> join(String chatGroupUid);

	public IFuture<ChatGroupNameDto> getChatGroupName(String chatGroupUid);

	public IFuture<ChatGroupDto> createForumBoardChatGroup(String forumUid, String boardUid, boolean share, String groupImageUrl);

	public IFuture<List<BoardChatGroupDto>> listByForumBoardAndTime(String forumUid, String boardUid, int offsetTime, int limit);

	public IFuture<List<ChatGroupCandidateDto>> listBlockedCandidates(String chatGroupUid);

	public IFuture<List<AccountAliasDto>> listMemberAlias(String chatGroupUid);

	public IFuture<Void> updateChatGroupIcon(String chatGroupUid, String groupIcon);

	/**
	 * First of the blocking calls; each of these can throw the checked AsyncException and must not
	 * be awaited on a thread that cannot block.
	 */
	public List<ChatGroupDto> listMultiChatGroups() throws AsyncException;

	public List<ChatGroupDto> findOrCreateOneToOneGroups(List<String> uids) throws AsyncException;

	/**
	 * Future-returning counterpart of getChatGroup with the same ChatGroupDto result and no
	 * checked exception in its signature.
	 */
	public IFuture<ChatGroupDto> getChatGroupAsync(String uid);

	public ChatGroupDto getChatGroup(String chatGroupUid) throws AsyncException;

	/**
	 * The only method that also declares NotChatGroupOwnerException; the final modifiers on its
	 * parameters do not bind implementations.
	 */
	public boolean removeMemberByOwner(final String chatGroupUid, final String memberUid) throws AsyncException, NotChatGroupOwnerException;

	public ChatGroupDto createChatGroup(final String name, final List<String> members) throws AsyncException;

	public void updateChatGroupName(String chatGroupUid, String chatGroupName) throws AsyncException;

}
