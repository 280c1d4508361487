/*
 * Client-side wrapper that turns chat group operations into remote calls through one
 * RpcRestClient. Each method passes the client a lambda that sets a path under /chatGroupService,
 * optionally POST, parameters or a JSON body, and how to map the response. Synchronous methods
 * call execute and turn a DomainException into a SyntaxErrorException, except removeMemberByOwner,
 * which lets NotChatGroupOwnerException through. The other methods call executeWithFuture and
 * return an IFuture. The group name lookup is a cacheable GET, and the methods that fetch or
 * change a group drop that cached entry by rebuilding the same request description.
 */
package com.obtazo.curry.client.service;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.fasterxml.jackson.core.type.TypeReference;
import com.obtazo.curry.client.AsyncException;
import com.obtazo.curry.client.SyntaxErrorException;
import com.obtazo.curry.client.mapper.SingleWrapperMapper;
import com.obtazo.curry.client.rpcrest.RpcRestClient;
import com.obtazo.curry.model.DomainException;
import com.obtazo.curry.model.NotChatGroupOwnerException;
import com.obtazo.curry.model.forum.AccountAliasDto;
import com.obtazo.curry.model.forum.SecureChatGroupShareDto;
import com.obtazo.curry.model.group.BoardChatGroupDto;
import com.obtazo.curry.model.group.ChatGroupCandidateDto;
import com.obtazo.curry.model.group.ChatGroupDto;
import com.obtazo.curry.model.group.ChatGroupNameDto;
import com.obtazo.curry.model.group.JoinCheckDto;
import com.obtazo.future.IFuture;

import java.util.HashMap;
import java.util.List;

public class ChatGroupService implements IChatGroupService {

    /**
     * The only state in this class; every request in it goes through this client.
     */
    private final RpcRestClient rpcRestClient;

    public ChatGroupService(RpcRestClient rpcRestClient) {
        this.rpcRestClient = rpcRestClient;
    }

    @Override
    public IFuture<Boolean> addMember(String topic, String memberUid) {
        // Posts to addMemberByMember with both uids. The raw SingleWrapperMapper converts the
        // response into the Boolean the future yields.
        return rpcRestClient.executeWithFuture(builder ->
                builder.withPath("/chatGroupService/addMemberByMember")
                        .withHttpPost()
                        .withAddParam("memberUid", memberUid)
                        .withAddParam("topic", topic)
                        .build(new SingleWrapperMapper()));
    }

    @Override
    public IFuture<Boolean> join(String topic) {
        return rpcRestClient.executeWithFuture(builder ->
                builder.withPath("/chatGroupService/join")
                        .withHttpPost()
                        .withAddParam("topic", topic)
                        .build(new SingleWrapperMapper()));
    }

    @Override
    public ChatGroupDto createChatGroup(String name, List<String> memberUids)  throws AsyncException {
        // Blocking call. A DomainException raised by execute is not passed on; callers only see a
        // SyntaxErrorException or an AsyncException.
        try {
            return rpcRestClient.execute(builder ->
                    builder.withPath("/chatGroupService/createChatGroup")
                            .withHttpPost()
                            .withAddParam("name", name)
                            .withAddParam("memberUids", memberUids)
                            .build(ChatGroupDto.class));
        } catch (DomainException e) {
            // The replacement exception is built without the caught one, so the domain error's
            // type and message are not carried to the caller.
            throw new SyntaxErrorException();
        }
    }

    @Override
    public List<ChatGroupDto> findOrCreateOneToOneGroups(List<String> friendUids)  throws AsyncException {
        try {
            // No withHttpPost here, so the request uses the builder's default method. The
            // anonymous TypeReference subclass keeps the List<ChatGroupDto> element type available
            // to Jackson at runtime.
            return rpcRestClient.execute(builder ->
                    builder.withPath("/chatGroupService/findOrCreateOneToOneGroups")
                            .withAddParam("memberUids", friendUids)
                            .build(new TypeReference<List<ChatGroupDto>>(){}));
        } catch (DomainException e) {
            throw new SyntaxErrorException();
        }
    }

    @Override
    public ChatGroupDto getChatGroup(String topic)  throws AsyncException {
        try {
            // The cached group name for this topic is dropped before the full group is fetched.
            // This happens even if the fetch then fails, so the next getChatGroupName call skips
            // the cached copy.
            invalidateChatGroupName(topic);
            return rpcRestClient.execute(builder ->
                    builder.withPath("/chatGroupService/getGroup")
                            .withAddParam("topic", topic)
                            .build(ChatGroupDto.class));
        } catch (DomainException e) {
            throw new SyntaxErrorException();
        }
    }

    @Override
    public IFuture<ChatGroupDto> getChatGroupAsync(String topic) {
        // Same invalidation as getChatGroup. It runs when this method is called, before the
        // returned future completes.
        invalidateChatGroupName(topic);
        return rpcRestClient.executeWithFuture(builder ->
                builder.withPath("/chatGroupService/getGroup")
                        .withAddParam("topic", topic)
                        .build(ChatGroupDto.class));
    }

    @Override
    public IFuture<ChatGroupNameDto> getChatGroupName(String topic) {
        // Runs the shared cacheable request, so a repeated call for the same topic may be answered
        // from the client's cache.
        return rpcRestClient.executeWithFuture(configureGetChatGroupName(topic));
    }

    private void invalidateChatGroupName(String topic) {
        // Builds the same request description that getChatGroupName executes for this topic and
        // hands it to invalidateCache, so both refer to the same topic-specific request.
        rpcRestClient.invalidateCache(configureGetChatGroupName(topic));
    }

    @NonNull
    private RpcRestClient.RequestConfig<ChatGroupNameDto> configureGetChatGroupName(String topic) {
        // Returning the request description instead of running it lets getChatGroupName and every
        // invalidation share one definition. Changing the path or parameters here changes both the
        // fetch and the cache removal together. Cached GETs are allowed, and stale data may be
        // used when the request errors.
        return builder ->
                builder.withPath("/chatGroupService/getGroupName")
                        .withHttpGetAllowCache()
                        .withAllowStaleIfError()
                        .withAddParam("topic", topic)
                        .build(ChatGroupNameDto.class);
    }

    @Override
    public List<ChatGroupDto> listMultiChatGroups()   throws AsyncException {
        // Takes no parameters; the request carries only the path.
        try {
            return rpcRestClient.execute(builder ->
                    builder.withPath("/chatGroupService/listMultiChatGroups")
                            .build(new TypeReference<List<ChatGroupDto>>() {}));
        } catch (DomainException e) {
            throw new SyntaxErrorException();
        }
    }

    @Override
    public IFuture<Boolean> removeMember(String topic) {
        // Sends only the topic, with no member uid, unlike addMember and removeMemberByOwner.
        return rpcRestClient.executeWithFuture(builder ->
                builder.withPath("/chatGroupService/removeMember")
                        .withHttpPost()
                        .withAddParam("topic", topic)
                        .build(new SingleWrapperMapper()));
    }

    @Override
    public IFuture<Boolean> dismissChatGroup(String topic) {
        return rpcRestClient.executeWithFuture(builder ->
                builder.withPath("/chatGroupService/dismissChatGroup")
                        .withHttpPost()
                        .withAddParam("topic", topic)
                        .build(new SingleWrapperMapper()));
    }

    @Override
    public boolean removeMemberByOwner(String topic, String removeMemberUid)
            throws AsyncException, NotChatGroupOwnerException {
        try {
            // Uses the generic SingleWrapperMapper with a diamond so that execute yields a
            // Boolean, which is unboxed into the primitive return value.
            return rpcRestClient.execute(builder ->
                    builder.withPath("/chatGroupService/removeMemberByOwner")
                            .withHttpPost()
                            .withAddParam("memberUid", removeMemberUid)
                            .withAddParam("topic", topic)
                            .build(new SingleWrapperMapper<>()));
        } catch (DomainException e) {
            // NotChatGroupOwnerException is a DomainException, and this method declares it, so it
            // is rethrown unchanged. Any other DomainException becomes a SyntaxErrorException.
            if (e instanceof NotChatGroupOwnerException) {
                throw ((NotChatGroupOwnerException) e);
            } else {
                throw new SyntaxErrorException();
            }
        }
    }

    @Override
    public void updateChatGroupName(String topic, String name)   throws AsyncException {
        try {
            // Void.class as the result type means the response body is not used; only success or
            // an exception matters.
            rpcRestClient.execute(builder ->
                    builder.withPath("/chatGroupService/updateNameByMember")
                            .withHttpPost()
                            .withAddParam("name", name)
                            .withAddParam("topic", topic)
                            .build(Void.class));

            // The cache is invalidated only after execute returns normally. If the update throws,
            // whether a DomainException or an AsyncException, the cached name is left in place.
            invalidateChatGroupName(topic);
       } catch (DomainException e) {
            throw new SyntaxErrorException();
        }
    }

    @Override
    public IFuture<Void> updateChatGroupIcon(String topic, String iconUrl) {
        // Invalidation runs when the call is made, before the icon update is sent and whatever its
        // outcome. A name fetch made in between can store data from before the update.
        invalidateChatGroupName(topic);
        return rpcRestClient.executeWithFuture(builder ->
                builder.withPath("/chatGroupService/updateIconUrlByMember")
                        .withHttpPost()
                        .withAddParam("iconUrl", iconUrl)
                        .withAddParam("topic", topic)
                        .build(Void.class));
    }

    @Override
    public IFuture<List<BoardChatGroupDto>> listByForumBoardAndTime(String uid, String forumBoardId, int offset, int size) {
        // Offset and size are passed as given, with no checks on range or sign, and this list
        // request has no cache options.
        return rpcRestClient.executeWithFuture(builder ->
                builder.withPath("/chatGroupService/listByForumBoardAndTime")
                        .withAddParam("uid", uid)
                        .withAddParam("forumBoardId", forumBoardId)
                        .withAddParam("offset", offset)
                        .withAddParam("size", size)
                        .build(new TypeReference<List<BoardChatGroupDto>>(){}));
    }

    @Override
    public IFuture<ChatGroupDto> createForumBoardChatGroup(String name, String forumBoardId, boolean requireConsent, String iconUrl) {
        // The requireConsent flag travels as a request parameter next to the name, board id and
        // icon URL.
        return rpcRestClient.executeWithFuture(builder ->
                builder.withPath("/chatGroupService/createForumBoardChatGroup")
                        .withHttpPost()
                        .withAddParam("forumBoardId", forumBoardId)
                        .withAddParam("requireConsent", requireConsent)
                        .withAddParam("name", name)
                        .withAddParam("iconUrl", iconUrl)
                        .build(ChatGroupDto.class));
    }

    @Override
    public IFuture<JoinCheckDto> checkJoin(String topic) {
        // Read-only query on the topic that maps the response straight into a JoinCheckDto.
        return rpcRestClient.executeWithFuture(builder ->
                builder.withPath("/chatGroupService/checkJoin")
                        .withAddParam("topic", topic)
                        .build(JoinCheckDto.class));
    }

    @Override
    public IFuture<List<ChatGroupCandidateDto>> listAskCandidates(String topic) {
        // Candidates waiting to join and blocked candidates come from two separate endpoints but
        // map to the same element type.
        return rpcRestClient.executeWithFuture(builder ->
                builder.withPath("/chatGroupService/listAskCandidates")
                        .withAddParam("topic", topic)
                        .build(new TypeReference<List<ChatGroupCandidateDto>>(){}));
    }

    @Override
    public IFuture<List<ChatGroupCandidateDto>> listBlockedCandidates(String topic) {
        return rpcRestClient.executeWithFuture(builder ->
                builder.withPath("/chatGroupService/listBlockedCandidates")
                        .withAddParam("topic", topic)
                        .build(new TypeReference<List<ChatGroupCandidateDto>>(){}));
    }

    @Override
    public IFuture<Void> askJoin(String topic, @Nullable String reason) {
        // The reason may be null and is handed to withAddParam unchanged.
        return rpcRestClient.executeWithFuture(builder ->
                builder.withPath("/chatGroupService/askJoin")
                        .withHttpPost()
                        .withAddParam("topic", topic)
                        .withAddParam("reason", reason)
                        .build(Void.class));
    }

    @Override
    public IFuture<Boolean> agreeAskingJoin(String topic, String uid) {
        // Approving a join request yields a Boolean through SingleWrapperMapper, while
        // ignoreAskingJoin below yields Void.
        return rpcRestClient.executeWithFuture(builder ->
                builder.withPath("/chatGroupService/agreeAskingJoin")
                        .withHttpPost()
                        .withAddParam("topic", topic)
                        .withAddParam("uid", uid)
                        .build(new SingleWrapperMapper()));
    }

    @Override
    public IFuture<Boolean> block(String topic, String uid) {
        // Like agreeAskingJoin, the result is a Boolean. Its counterpart unblock returns Void.
        return rpcRestClient.executeWithFuture(builder ->
                builder.withPath("/chatGroupService/block")
                        .withHttpPost()
                        .withAddParam("topic", topic)
                        .withAddParam("uid", uid)
                        .build(new SingleWrapperMapper()));
    }

    @Override
    public IFuture<Void> ignoreAskingJoin(String topic, String uid) {
        return rpcRestClient.executeWithFuture(builder ->
                builder.withPath("/chatGroupService/ignoreAskingJoin")
                        .withHttpPost()
                        .withAddParam("topic", topic)
                        .withAddParam("uid", uid)
                        .build(Void.class));
    }

    @Override
    public IFuture<Void> unblock(String topic, String uid) {
        return rpcRestClient.executeWithFuture(builder ->
                builder.withPath("/chatGroupService/unblock")
                        .withHttpPost()
                        .withAddParam("topic", topic)
                        .withAddParam("uid", uid)
                        .build(Void.class));
    }

    @Override
    public IFuture<Boolean> isDenyAnyJoin(String topic) {
        // Reads the flag that updateDenyAnyJoin sets, using the same topic parameter.
        return rpcRestClient.executeWithFuture(builder ->
                builder.withPath("/chatGroupService/isDenyAnyJoin")
                        .withAddParam("topic", topic)
                        .build(new SingleWrapperMapper()));
    }

    @Override
    public IFuture<Void> updateDenyAnyJoin(String topic, boolean deny) {
        // The boolean deny is sent as a request parameter, and the response body is ignored.
        return rpcRestClient.executeWithFuture(builder ->
                builder.withPath("/chatGroupService/updateDenyAnyJoin")
                        .withHttpPost()
                        .withAddParam("topic", topic)
                        .withAddParam("deny", deny)
                        .build(Void.class));
    }

    @Override
    public IFuture<SecureChatGroupShareDto> acquireShare(String topic) {
        // Uses a POST even though it returns data, which keeps it out of any GET caching.
        return rpcRestClient.executeWithFuture(builder ->
                builder.withPath("/chatGroupService/acquireShare")
                        .withHttpPost()
                        .withAddParam("topic", topic)
                        .build(SecureChatGroupShareDto.class));
    }

    @Override
    public IFuture<ChatGroupDto> findByShareUrl(String shareUrl) {
        // The only method that sends its input as a JSON body rather than as request parameters.
        // The map is built before the lambda and captured by it.
        HashMap<String, Object> params = new HashMap<>();
        params.put("shareUrl", shareUrl);
        return rpcRestClient.executeWithFuture(builder ->
                builder.withPath("/chatGroupService/findByShareUrl")
                        .withHttpPost()
                        .withJsonBody(params)
                        .build(ChatGroupDto.class));
    }

    @Override
    public IFuture<List<AccountAliasDto>> listMemberAlias(String topic) {
        // Read-only list query; each element is mapped into an AccountAliasDto through a
        // TypeReference.
        return rpcRestClient.executeWithFuture(builder ->
                builder.withPath("/chatGroupService/listMemberAlias")
                        .withAddParam("topic", topic)
                        .build(new TypeReference<List<AccountAliasDto>>(){}));
    }
}
