package backend;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.node.ArrayNode;
import com.fasterxml.jackson.databind.node.ObjectNode;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

/**
 * Part of the stand-in for the app's backend (see Backend): the chat groups (name, creator and
 * owner, one-to-one flag; their members live in TopicMessages, which the chat endpoint reads), what
 * members have read and deleted for themselves, and the abuse reports on chat messages:
 * <ul>
 * <li>chatGroupService createChatGroup (name, memberUids[]: the caller is added), findOrCreateOneToOneGroups
 * (memberUids[]: the caller's one-to-one group with each), getGroup and getGroupName (topic; members only),
 * listMultiChatGroups (the caller's groups that are not one-to-one);</li>
 * <li>topicMessageService addReaderMessages {topic, messageReadeds:[{messageId, serverId, senderUid}]} and
 * addDeleters {topic, serverIds};</li>
 * <li>forumService reportDomainMessageAbuse (chatGroupTopic, messageServerId, targetUid, reason).</li>
 * </ul>
 * A group is kept as a Group, so the group-management calls can be added here over the same state.
 */
public final class ChatGroups {

	static final class Group {
		final String topic;
		String name;
		final String creatorUid;
		String ownerUid;
		String forumBoardId;
		final long createTime;
		final boolean oneToOne;
		boolean requireConsent;
		/** The group's icon, set by GroupManagement; null for none. */
		String iconUrl;

		Group(String topic, String name, String creatorUid, long createTime, boolean oneToOne) {
			this.topic = topic;
			this.name = name;
			this.creatorUid = creatorUid;
			this.ownerUid = creatorUid;
			this.createTime = createTime;
			this.oneToOne = oneToOne;
		}
	}

	/** One abuse report on a chat message. */
	public static final class Report {
		public final String reporterUid;
		public final String topic;
		public final long messageServerId;
		public final String targetUid;
		public final String reason;

		Report(String reporterUid, String topic, long messageServerId, String targetUid, String reason) {
			this.reporterUid = reporterUid;
			this.topic = topic;
			this.messageServerId = messageServerId;
			this.targetUid = targetUid;
			this.reason = reason;
		}
	}

	private final TopicMessages topicMessages;
	final Map<String, Group> groups = new LinkedHashMap<String, Group>();
	/** The readers of each message, by topic and server id. */
	private final Map<String, Map<Long, Set<String>>> readers = new HashMap<String, Map<Long, Set<String>>>();
	/** The messages each uid deleted for itself, as topic + "/" + server id. */
	private final Map<String, Set<String>> deleted = new HashMap<String, Set<String>>();
	private final List<Report> reports = new ArrayList<Report>();

	ChatGroups(TopicMessages topicMessages) {
		this.topicMessages = topicMessages;
		topicMessages.keepReadsAndDeletesIn(this);
	}

	void registerTo(RpcServer rpc) {
		rpc.register("/chatGroupService/createChatGroup", call ->
				dto(create(call.uid(), call.requireParam("name"), call.listParam("memberUids"), false)));
		rpc.register("/chatGroupService/findOrCreateOneToOneGroups", call -> {
			ArrayNode result = Json.MAPPER.createArrayNode();
			for (String memberUid : call.listParam("memberUids")) {
				result.add(dto(findOrCreateOneToOne(call.uid(), memberUid)));
			}
			return result;
		});
		rpc.register("/chatGroupService/getGroup", call -> dto(memberGroup(call.uid(), call.requireParam("topic"))));
		rpc.register("/chatGroupService/getGroupName", call -> {
			Group group = memberGroup(call.uid(), call.requireParam("topic"));
			ObjectNode name = Json.MAPPER.createObjectNode();
			name.put("topic", group.topic);
			name.put("name", group.name);
			return name;
		});
		rpc.register("/chatGroupService/listMultiChatGroups", call -> {
			ArrayNode result = Json.MAPPER.createArrayNode();
			for (Group group : groupsOf(call.uid())) {
				if (!group.oneToOne) {
					result.add(dto(group));
				}
			}
			return result;
		});
		rpc.register("/topicMessageService/addReaderMessages", call -> {
			addReaders(call.uid(), call.json());
			return null;
		});
		rpc.register("/topicMessageService/addDeleters", call -> {
			addDeleters(call.uid(), call.json());
			return null;
		});
		rpc.register("/forumService/reportDomainMessageAbuse", call -> {
			report(call.uid(), call.requireParam("chatGroupTopic"), call.longParam("messageServerId", 0),
					call.requireParam("targetUid"), call.requireParam("reason"));
			return null;
		});
	}

	/**
	 * A new group of creatorUid and memberUids (the creator is always a member).
	 */
	public synchronized Group create(String creatorUid, String name, List<String> memberUids, boolean oneToOne) {
		if (name == null || name.trim().isEmpty()) {
			throw RpcError.badRequest("empty chat group name");
		}
		Group group = new Group(UUID.randomUUID().toString().replace("-", ""), name, creatorUid, System.currentTimeMillis(), oneToOne);
		groups.put(group.topic, group);
		topicMessages.addMember(group.topic, creatorUid);
		for (String memberUid : memberUids) {
			topicMessages.addMember(group.topic, memberUid);
		}
		return group;
	}

	/**
	 * The one-to-one group of uid and otherUid, made on first use.
	 */
	public synchronized Group findOrCreateOneToOne(String uid, String otherUid) {
		if (uid.equals(otherUid)) {
			throw RpcError.domain("SyntaxErrorException", "memberUid", otherUid);
		}
		for (Group group : groups.values()) {
			if (group.oneToOne && topicMessages.members(group.topic).equals(new HashSet<String>(java.util.Arrays.asList(uid, otherUid)))) {
				return group;
			}
		}
		List<String> members = new ArrayList<String>();
		members.add(otherUid);
		return create(uid, otherUid, members, true);
	}

	public synchronized Group group(String topic) {
		return groups.get(topic);
	}

	private synchronized Group memberGroup(String uid, String topic) {
		Group group = groups.get(topic);
		if (group == null || !topicMessages.isMember(topic, uid)) {
			throw RpcError.domain("NotChatGroupMemberException", "topic", topic, "uid", uid);
		}
		return group;
	}

	synchronized List<Group> groupsOf(String uid) {
		List<Group> result = new ArrayList<Group>();
		for (Group group : groups.values()) {
			if (topicMessages.isMember(group.topic, uid)) {
				result.add(group);
			}
		}
		return result;
	}

	/**
	 * The app's ChatGroupDto.
	 */
	ObjectNode dto(Group group) {
		ObjectNode dto = Json.MAPPER.createObjectNode();
		dto.put("topic", group.topic);
		dto.put("name", group.name);
		dto.put("creatorUid", group.creatorUid);
		dto.put("ownerUid", group.ownerUid);
		dto.put("forumBoardId", group.forumBoardId);
		// The app reads the icon without a null check (ChatGroupInfoActivity), so a group without icon sends empty urls.
		String iconUrl = group.iconUrl == null ? "" : group.iconUrl;
		dto.set("thumbnailUrl", Json.MAPPER.createObjectNode().put("original", iconUrl).put("small", iconUrl)
				.put("small2", iconUrl).put("medium", iconUrl));
		dto.set("memberUids", Json.MAPPER.valueToTree(new ArrayList<String>(topicMessages.members(group.topic))));
		dto.put("createTime", group.createTime);
		dto.put("oneToOne", group.oneToOne);
		dto.put("requireConsent", group.requireConsent);
		return dto;
	}

	private synchronized void addReaders(String uid, JsonNode body) {
		String topic = body == null ? null : body.path("topic").asText(null);
		if (topic == null) {
			throw RpcError.badRequest("addReaderMessages needs {topic, messageReadeds}");
		}
		memberGroup(uid, topic);
		Map<Long, Set<String>> byServerId = readers.computeIfAbsent(topic, t -> new HashMap<Long, Set<String>>());
		for (JsonNode readed : body.path("messageReadeds")) {
			// A member does not read his own message.
			if (!uid.equals(readed.path("senderUid").asText())) {
				byServerId.computeIfAbsent(readed.path("serverId").asLong(), id -> new LinkedHashSet<String>()).add(uid);
			}
		}
	}

	private synchronized void addDeleters(String uid, JsonNode body) {
		String topic = body == null ? null : body.path("topic").asText(null);
		if (topic == null) {
			throw RpcError.badRequest("addDeleters needs {topic, serverIds}");
		}
		memberGroup(uid, topic);
		Set<String> deletedOfUid = deleted.computeIfAbsent(uid, u -> new HashSet<String>());
		for (JsonNode serverId : body.path("serverIds")) {
			deletedOfUid.add(topic + "/" + serverId.asLong());
		}
	}

	private synchronized void report(String uid, String topic, long messageServerId, String targetUid, String reason) {
		memberGroup(uid, topic);
		reports.add(new Report(uid, topic, messageServerId, targetUid, reason));
	}

	/**
	 * How many members have read the message.
	 */
	public synchronized int readerCount(String topic, long serverId) {
		Map<Long, Set<String>> byServerId = readers.get(topic);
		Set<String> uids = byServerId == null ? null : byServerId.get(serverId);
		return uids == null ? 0 : uids.size();
	}

	/**
	 * Whether uid deleted the message for itself.
	 */
	public synchronized boolean isDeletedFor(String uid, String topic, long serverId) {
		Set<String> deletedOfUid = deleted.get(uid);
		return deletedOfUid != null && deletedOfUid.contains(topic + "/" + serverId);
	}

	public synchronized List<Report> reports() {
		return new ArrayList<Report>(reports);
	}
}
