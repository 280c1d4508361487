package backend;

import com.fasterxml.jackson.core.JsonProcessingException;
import com.fasterxml.jackson.databind.node.ArrayNode;
import com.fasterxml.jackson.databind.node.ObjectNode;
import com.obtazo.curry.model.tongzhi.AgreeAskingJoinTongZhiBody;
import com.obtazo.curry.model.tongzhi.AskJoinTongZhiBody;
import com.obtazo.curry.model.tongzhi.SubscribeBroadcasterTongZhiBody;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

/**
 * Part of the stand-in for the app's backend (see Backend): managing the chat groups that
 * ChatGroups keeps (members in TopicMessages), board chat rooms, joining them and the owner's
 * tools, share links, and broadcast-channel subscriptions:
 * <ul>
 * <li>chatGroupService addMemberByMember (memberUid, topic), join, removeMember (leave), dismissChatGroup,
 * removeMemberByOwner (memberUid, topic), updateNameByMember (name, topic), updateIconUrlByMember (iconUrl, topic),
 * listMemberAlias (topic);</li>
 * <li>board rooms: createForumBoardChatGroup (forumBoardId, requireConsent, name, iconUrl; board members only),
 * listByForumBoardAndTime (uid, forumBoardId, offset, size: newest first);</li>
 * <li>joining: checkJoin (topic) gives JOINED, BLOCKED, DENY_ANY, MEMBER_FULL, REQUIRE_CONSENT or ALLOW_JOIN, in that
 * order; join only when ALLOW_JOIN; askJoin (topic, reason) only when REQUIRE_CONSENT, one pending ask a user;</li>
 * <li>the owner's: listAskCandidates, agreeAskingJoin, ignoreAskingJoin, block, listBlockedCandidates, unblock,
 * isDenyAnyJoin, updateDenyAnyJoin (topic, deny); agreeAskingJoin, and block and removeMemberByOwner of a member,
 * post the room message the app reads the change from (AddChatGroupMemberMessage from the owner,
 * LeaveChatGroupMessage from the member) to the members;</li>
 * <li>acquireShare (topic; members) gives https://share.example/c/&lt;token&gt;, one a group; findByShareUrl
 * {shareUrl} gives the group, or nothing for an unknown link;</li>
 * <li>pubChannelService subscribeFromUrl (rawUrl curryga://external/channel/&lt;broadcasterUid&gt;), unsubscribe
 * (broadcasterUid).</li>
 * </ul>
 * An ask to join, its acceptance and a subscription make a notification (Notices) for the owner, the
 * asker and the subscriber.
 */
public final class GroupManagement {

	/** The most members a chat group holds, as AddMemberToExistGroupActivity counts them. */
	static final int MAX_MEMBERS = 200;
	static final String SHARE_URL_PREFIX = "https://share.example/c/";
	static final String CHANNEL_URL_PREFIX = "curryga://external/channel/";

	/** An ask to join or a block: who, why and when. */
	static final class Candidate {
		final String uid;
		final String reason;
		final long updateTime;

		Candidate(String uid, String reason, long updateTime) {
			this.uid = uid;
			this.reason = reason;
			this.updateTime = updateTime;
		}
	}

	private final ChatGroups chatGroups;
	private final TopicMessages topicMessages;
	private final Forum forum;
	private final Accounts accounts;
	private final Notices notices;
	private final Map<String, Map<String, Candidate>> asksByTopic = new HashMap<String, Map<String, Candidate>>();
	private final Map<String, Map<String, Candidate>> blockedByTopic = new HashMap<String, Map<String, Candidate>>();
	private final Set<String> denyAnyJoinTopics = new HashSet<String>();
	private final Map<String, String> shareTokenByTopic = new HashMap<String, String>();
	private final Map<String, String> topicByShareToken = new HashMap<String, String>();
	private final Map<String, Set<String>> subscribedChannels = new HashMap<String, Set<String>>();

	GroupManagement(ChatGroups chatGroups, TopicMessages topicMessages, Forum forum, Accounts accounts, Notices notices) {
		this.chatGroups = chatGroups;
		this.topicMessages = topicMessages;
		this.forum = forum;
		this.accounts = accounts;
		this.notices = notices;
	}

	void registerTo(RpcServer rpc) {
		rpc.register("/chatGroupService/addMemberByMember", call ->
				Json.data(addMember(call.uid(), call.requireParam("topic"), call.requireParam("memberUid"))));
		rpc.register("/chatGroupService/join", call -> Json.data(join(call.uid(), call.requireParam("topic"))));
		rpc.register("/chatGroupService/removeMember", call -> Json.data(leave(call.uid(), call.requireParam("topic"))));
		rpc.register("/chatGroupService/dismissChatGroup", call -> Json.data(dismiss(call.requireParam("topic"))));
		rpc.register("/chatGroupService/removeMemberByOwner", call ->
				Json.data(removeByOwner(call.uid(), call.requireParam("topic"), call.requireParam("memberUid"))));
		rpc.register("/chatGroupService/updateNameByMember", call -> {
			rename(call.uid(), call.requireParam("topic"), call.requireParam("name"));
			return null;
		});
		rpc.register("/chatGroupService/updateIconUrlByMember", call -> {
			updateIcon(call.uid(), call.requireParam("topic"), call.requireParam("iconUrl"));
			return null;
		});
		rpc.register("/chatGroupService/listMemberAlias", call -> memberAliases(call.uid(), call.requireParam("topic")));
		rpc.register("/chatGroupService/createForumBoardChatGroup", call -> chatGroups.dto(createBoardRoom(call.uid(),
				call.requireParam("forumBoardId"), call.requireParam("name"), Boolean.parseBoolean(call.param("requireConsent")),
				call.param("iconUrl"))));
		rpc.register("/chatGroupService/listByForumBoardAndTime", call -> boardRooms(call.uid(), call.requireParam("forumBoardId"),
				(int) call.longParam("offset", 0), (int) call.longParam("size", 20)));
		rpc.register("/chatGroupService/checkJoin", call ->
				Json.MAPPER.createObjectNode().put("resultState", checkJoin(call.uid(), call.requireParam("topic"))));
		rpc.register("/chatGroupService/askJoin", call -> {
			askJoin(call.uid(), call.requireParam("topic"), call.param("reason"));
			return null;
		});
		rpc.register("/chatGroupService/listAskCandidates", call -> candidates(call.uid(), call.requireParam("topic"), asksByTopic));
		rpc.register("/chatGroupService/listBlockedCandidates", call -> candidates(call.uid(), call.requireParam("topic"), blockedByTopic));
		rpc.register("/chatGroupService/agreeAskingJoin", call ->
				Json.data(agreeAsk(call.uid(), call.requireParam("topic"), call.requireParam("uid"))));
		rpc.register("/chatGroupService/ignoreAskingJoin", call -> {
			ignoreAsk(call.uid(), call.requireParam("topic"), call.requireParam("uid"));
			return null;
		});
		rpc.register("/chatGroupService/block", call -> Json.data(block(call.uid(), call.requireParam("topic"), call.requireParam("uid"))));
		rpc.register("/chatGroupService/unblock", call -> {
			unblock(call.uid(), call.requireParam("topic"), call.requireParam("uid"));
			return null;
		});
		rpc.register("/chatGroupService/isDenyAnyJoin", call -> Json.data(isDenyAnyJoin(call.uid(), call.requireParam("topic"))));
		rpc.register("/chatGroupService/updateDenyAnyJoin", call -> {
			updateDenyAnyJoin(call.uid(), call.requireParam("topic"), Boolean.parseBoolean(call.requireParam("deny")));
			return null;
		});
		rpc.register("/chatGroupService/acquireShare", call -> acquireShare(call.uid(), call.requireParam("topic")));
		rpc.register("/chatGroupService/findByShareUrl", call -> {
			String shareUrl = call.json() == null ? null : call.json().path("shareUrl").asText(null);
			if (shareUrl == null) {
				throw RpcError.badRequest("findByShareUrl needs {shareUrl}");
			}
			ChatGroups.Group group = findByShareUrl(shareUrl);
			return group == null ? null : chatGroups.dto(group);
		});
		rpc.register("/pubChannelService/subscribeFromUrl", call -> {
			subscribe(call.uid(), call.requireParam("rawUrl"));
			return null;
		});
		rpc.register("/pubChannelService/unsubscribe", call -> {
			unsubscribe(call.uid(), call.requireParam("broadcasterUid"));
			return null;
		});
	}

	private ChatGroups.Group existing(String topic) {
		ChatGroups.Group group = chatGroups.group(topic);
		if (group == null) {
			throw RpcError.badRequest("no chat group " + topic);
		}
		return group;
	}

	private ChatGroups.Group memberGroup(String uid, String topic) {
		ChatGroups.Group group = chatGroups.group(topic);
		if (group == null || !topicMessages.isMember(topic, uid)) {
			throw RpcError.domain("NotChatGroupMemberException", "topic", topic, "uid", uid);
		}
		return group;
	}

	private ChatGroups.Group ownedGroup(String uid, String topic) {
		ChatGroups.Group group = existing(topic);
		if (!uid.equals(group.ownerUid)) {
			throw RpcError.domain("NotChatGroupOwnerException", "topic", topic, "uid", uid);
		}
		return group;
	}

	private static Map<String, Candidate> of(Map<String, Map<String, Candidate>> byTopic, String topic) {
		return byTopic.computeIfAbsent(topic, t -> new LinkedHashMap<String, Candidate>());
	}

	/**
	 * A member adds another user; false when already a member.
	 */
	public synchronized boolean addMember(String uid, String topic, String memberUid) {
		ChatGroups.Group group = memberGroup(uid, topic);
		if (group.oneToOne) {
			throw RpcError.badRequest("one-to-one group " + topic + " takes no members");
		}
		if (topicMessages.isMember(topic, memberUid)) {
			return false;
		}
		if (topicMessages.members(topic).size() >= MAX_MEMBERS) {
			throw RpcError.badRequest("chat group " + topic + " is full");
		}
		topicMessages.addMember(topic, memberUid);
		return true;
	}

	/**
	 * The join state of uid for the group, as JoinCheckDto.ResultState names it.
	 */
	public synchronized String checkJoin(String uid, String topic) {
		ChatGroups.Group group = existing(topic);
		if (topicMessages.isMember(topic, uid)) {
			return "JOINED";
		}
		if (of(blockedByTopic, topic).containsKey(uid)) {
			return "BLOCKED";
		}
		if (denyAnyJoinTopics.contains(topic)) {
			return "DENY_ANY";
		}
		if (topicMessages.members(topic).size() >= MAX_MEMBERS) {
			return "MEMBER_FULL";
		}
		return group.requireConsent ? "REQUIRE_CONSENT" : "ALLOW_JOIN";
	}

	/**
	 * Joins an open room; false when already a member.
	 */
	public synchronized boolean join(String uid, String topic) {
		String state = checkJoin(uid, topic);
		if ("JOINED".equals(state)) {
			return false;
		}
		if (!"ALLOW_JOIN".equals(state)) {
			throw RpcError.badRequest("cannot join " + topic + ": " + state);
		}
		topicMessages.addMember(topic, uid);
		return true;
	}

	public synchronized void askJoin(String uid, String topic, String reason) throws JsonProcessingException {
		String state = checkJoin(uid, topic);
		if (!"REQUIRE_CONSENT".equals(state)) {
			throw RpcError.badRequest("cannot ask to join " + topic + ": " + state);
		}
		Map<String, Candidate> asks = of(asksByTopic, topic);
		if (asks.containsKey(uid)) {
			throw RpcError.domain("ChatGroupAskJoinLimitException");
		}
		asks.put(uid, new Candidate(uid, reason, System.currentTimeMillis()));
		ChatGroups.Group group = existing(topic);
		notices.notify(group.ownerUid, new AskJoinTongZhiBody(group.forumBoardId, topic, uid, alias(group, uid).path("nickname").asText(), group.name));
	}

	/**
	 * The owner lets an asking user in; false when that user has no pending ask.
	 */
	public synchronized boolean agreeAsk(String ownerUid, String topic, String uid) throws JsonProcessingException {
		ChatGroups.Group group = ownedGroup(ownerUid, topic);
		if (of(asksByTopic, topic).remove(uid) == null) {
			return false;
		}
		topicMessages.addMember(topic, uid);
		notices.notify(uid, new AgreeAskingJoinTongZhiBody(group.forumBoardId, topic, ownerUid, group.name));
		topicMessages.post(ownerUid, topic, Json.typed("AddChatGroupMemberMessage").put("topic", topic).put("friendUid", uid).toString());
		return true;
	}

	public synchronized void ignoreAsk(String ownerUid, String topic, String uid) {
		ownedGroup(ownerUid, topic);
		of(asksByTopic, topic).remove(uid);
	}

	/**
	 * The owner blocks a member or an asking user: out of the group, its ask dropped, and no
	 * joining again until unblocked.
	 */
	public synchronized boolean block(String ownerUid, String topic, String uid) {
		ownedGroup(ownerUid, topic);
		if (ownerUid.equals(uid)) {
			throw RpcError.badRequest("the owner cannot block himself");
		}
		Candidate ask = of(asksByTopic, topic).remove(uid);
		remove(topic, uid);
		of(blockedByTopic, topic).put(uid, new Candidate(uid, ask == null ? null : ask.reason, System.currentTimeMillis()));
		return true;
	}

	public synchronized void unblock(String ownerUid, String topic, String uid) {
		ownedGroup(ownerUid, topic);
		of(blockedByTopic, topic).remove(uid);
	}

	public synchronized boolean isDenyAnyJoin(String ownerUid, String topic) {
		ownedGroup(ownerUid, topic);
		return denyAnyJoinTopics.contains(topic);
	}

	public synchronized void updateDenyAnyJoin(String ownerUid, String topic, boolean deny) {
		ownedGroup(ownerUid, topic);
		if (deny) {
			denyAnyJoinTopics.add(topic);
		} else {
			denyAnyJoinTopics.remove(topic);
		}
	}

	/**
	 * The ChatGroupCandidateDto list of asks or blocks, oldest first; owner only.
	 */
	private synchronized ArrayNode candidates(String ownerUid, String topic, Map<String, Map<String, Candidate>> byTopic) {
		ChatGroups.Group group = ownedGroup(ownerUid, topic);
		ArrayNode result = Json.MAPPER.createArrayNode();
		for (Candidate candidate : of(byTopic, topic).values()) {
			ObjectNode dto = result.addObject();
			dto.putObject("accountAliasKey").put("uid", candidate.uid).put("forumBoardId", group.forumBoardId);
			dto.put("reason", candidate.reason);
			dto.put("updateTime", candidate.updateTime);
		}
		return result;
	}

	/**
	 * A member leaves; false when not a member.
	 */
	public synchronized boolean leave(String uid, String topic) {
		ChatGroups.Group group = existing(topic);
		if (group.oneToOne) {
			throw RpcError.badRequest("could not leave one to one group " + topic);
		}
		return remove(topic, uid);
	}

	/**
	 * The engineers' dismiss of a board room: the group and all its members go.
	 */
	public synchronized boolean dismiss(String topic) {
		ChatGroups.Group group = existing(topic);
		for (String uid : topicMessages.members(topic)) {
			topicMessages.removeMember(topic, uid);
		}
		synchronized (chatGroups) {
			chatGroups.groups.remove(group.topic);
		}
		return true;
	}

	public synchronized boolean removeByOwner(String ownerUid, String topic, String memberUid) {
		ownedGroup(ownerUid, topic);
		return remove(topic, memberUid);
	}

	/**
	 * Puts uid out of the group; a member's leave is told to the members left, as his
	 * LeaveChatGroupMessage. False when not a member.
	 */
	private boolean remove(String topic, String uid) {
		boolean member = topicMessages.isMember(topic, uid);
		topicMessages.removeMember(topic, uid);
		if (member) {
			topicMessages.post(uid, topic, Json.typed("LeaveChatGroupMessage").put("topic", topic).toString());
		}
		return member;
	}

	public synchronized void rename(String uid, String topic, String name) {
		ChatGroups.Group group = memberGroup(uid, topic);
		if (name.trim().isEmpty()) {
			throw RpcError.badRequest("empty chat group name");
		}
		group.name = name;
	}

	public synchronized void updateIcon(String uid, String topic, String iconUrl) {
		memberGroup(uid, topic).iconUrl = iconUrl;
	}

	/**
	 * A new room of a board, owned by its creator, who must have joined the board.
	 */
	public synchronized ChatGroups.Group createBoardRoom(String uid, String boardId, String name, boolean requireConsent, String iconUrl) {
		Forum.Board board = forum.board(boardId);
		if (!board.members.containsKey(uid)) {
			throw RpcError.badRequest(uid + " has not joined board " + boardId);
		}
		ChatGroups.Group group = chatGroups.create(uid, name, Collections.<String>emptyList(), false);
		group.forumBoardId = boardId;
		group.requireConsent = requireConsent;
		group.iconUrl = iconUrl;
		return group;
	}

	/**
	 * The BoardChatGroupDto page of a board's rooms, newest first, joined telling whether uid is a
	 * member.
	 */
	private synchronized ArrayNode boardRooms(String uid, String boardId, int offset, int size) {
		List<ChatGroups.Group> rooms = new ArrayList<ChatGroups.Group>();
		synchronized (chatGroups) {
			for (ChatGroups.Group group : chatGroups.groups.values()) {
				if (boardId.equals(group.forumBoardId)) {
					rooms.add(group);
				}
			}
		}
		Collections.reverse(rooms);
		ArrayNode result = Json.MAPPER.createArrayNode();
		for (ChatGroups.Group group : rooms.subList(Math.min(offset, rooms.size()), Math.min(offset + size, rooms.size()))) {
			ObjectNode dto = result.addObject();
			dto.put("topic", group.topic);
			dto.put("name", group.name);
			dto.set("thumbnailUrl", chatGroups.dto(group).get("thumbnailUrl"));
			dto.put("memberCount", topicMessages.members(group.topic).size());
			dto.set("owner", alias(group, group.ownerUid));
			dto.put("requireConsent", group.requireConsent);
			dto.put("joined", topicMessages.isMember(group.topic, uid));
		}
		return result;
	}

	private synchronized ArrayNode memberAliases(String uid, String topic) {
		ChatGroups.Group group = memberGroup(uid, topic);
		ArrayNode result = Json.MAPPER.createArrayNode();
		for (String memberUid : topicMessages.members(topic)) {
			result.add(alias(group, memberUid));
		}
		return result;
	}

	/**
	 * A member's AccountAliasDto: his board nickname in a board room, else his account's nickname.
	 */
	private ObjectNode alias(ChatGroups.Group group, String uid) {
		String nickname = null;
		if (group.forumBoardId != null) {
			Forum.Alias alias = forum.board(group.forumBoardId).members.get(uid);
			nickname = alias == null ? null : alias.nickname;
		}
		if (nickname == null) {
			ObjectNode account = accounts.accountDto(uid);
			nickname = account == null ? uid : account.path("nickname").asText(uid);
		}
		ObjectNode dto = Json.MAPPER.createObjectNode();
		dto.put("uid", uid);
		dto.put("forumBoardId", group.forumBoardId);
		dto.put("nickname", nickname);
		dto.set("thumbnailUrl", Json.MAPPER.createObjectNode().put("original", "").put("small", "").put("small2", "").put("medium", ""));
		return dto;
	}

	/**
	 * The group's SecureChatGroupShareDto; members only, one link a group.
	 */
	public synchronized ObjectNode acquireShare(String uid, String topic) {
		memberGroup(uid, topic);
		String token = shareTokenByTopic.get(topic);
		if (token == null) {
			token = UUID.randomUUID().toString().replace("-", "");
			shareTokenByTopic.put(topic, token);
			topicByShareToken.put(token, topic);
		}
		return Json.MAPPER.createObjectNode().put("topic", topic).put("url", SHARE_URL_PREFIX + token);
	}

	/**
	 * The group a share link names, or null for an unknown link or a dismissed group.
	 */
	public synchronized ChatGroups.Group findByShareUrl(String shareUrl) {
		if (!shareUrl.startsWith(SHARE_URL_PREFIX)) {
			return null;
		}
		String topic = topicByShareToken.get(shareUrl.substring(SHARE_URL_PREFIX.length()));
		return topic == null ? null : chatGroups.group(topic);
	}

	/**
	 * Subscribes uid to the channel of the broadcaster the URL names; an unknown broadcaster or a
	 * URL naming none fails with PubChannelSubscribeException.
	 */
	public synchronized void subscribe(String uid, String rawUrl) throws JsonProcessingException {
		String broadcasterUid = rawUrl.toLowerCase(java.util.Locale.US).startsWith(CHANNEL_URL_PREFIX)
				? rawUrl.substring(CHANNEL_URL_PREFIX.length()) : "";
		if (broadcasterUid.isEmpty() || accounts.accountDto(broadcasterUid) == null) {
			throw RpcError.domain("PubChannelSubscribeException");
		}
		if (subscribedChannels.computeIfAbsent(uid, u -> new HashSet<String>()).add(broadcasterUid)) {
			notices.notify(uid, new SubscribeBroadcasterTongZhiBody(broadcasterUid, accounts.nickname(broadcasterUid)));
		}
	}

	public synchronized void unsubscribe(String uid, String broadcasterUid) {
		Set<String> channels = subscribedChannels.get(uid);
		if (channels != null) {
			channels.remove(broadcasterUid);
		}
	}
}
