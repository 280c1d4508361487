package backend;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.node.ArrayNode;
import com.fasterxml.jackson.databind.node.ObjectNode;
import com.obtazo.curry.flake.FlakeId;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;
import java.util.UUID;

/**
 * Part of the stand-in for the app's backend (see Backend): the members and messages of chat
 * topics, and what each member has not received yet. A message sent on the chat endpoint is kept
 * here and stays unreceived for its recipients until their app answers ReceiveAck or
 * acknowledges a topicMessageService/getNextSync page that holds it, as does a message the
 * server posts to a topic's members (post). listLatest pages through a topic's history with each
 * message's reader count and whether the caller deleted it for himself (both kept by ChatGroups).
 */
public final class TopicMessages {

	static final class Message {
		final String clientId;
		final String senderUid;
		final String topic;
		final String data;
		final boolean requirePush;
		final long sendTime;
		final long serverId;
		final Set<String> recipients;

		Message(String clientId, String senderUid, String topic, String data, boolean requirePush, long sendTime,
				long serverId, Set<String> recipients) {
			this.clientId = clientId;
			this.senderUid = senderUid;
			this.topic = topic;
			this.data = data;
			this.requirePush = requirePush;
			this.sendTime = sendTime;
			this.serverId = serverId;
			this.recipients = recipients;
		}
	}

	private final Map<String, Set<String>> membersByTopic = new HashMap<String, Set<String>>();
	private final Map<String, List<Message>> messagesByTopic = new HashMap<String, List<Message>>();
	private final Map<String, List<Message>> unreceivedByUid = new HashMap<String, List<Message>>();
	private long lastServerId;
	/** What members have read and deleted for themselves (ChatGroups keeps it), for listLatest. */
	private volatile ChatGroups readsAndDeletes;
	/** The chat endpoint that delivers posted messages live, once set. */
	private volatile ChatEndpoint live;

	void registerTo(RpcServer rpc) {
		rpc.register("/topicMessageService/getNextSync", call -> nextSync(call.uid()));
		rpc.register("/topicMessageService/acknowledge", call -> {
			acknowledge(call.uid(), call.json());
			return null;
		});
		rpc.register("/topicMessageService/listLatest", call -> listLatest(call.uid(), call.requireParam("topic"),
				call.longParam("startServerId", Long.MAX_VALUE), (int) call.longParam("size", 30)));
	}

	void keepReadsAndDeletesIn(ChatGroups chatGroups) {
		readsAndDeletes = chatGroups;
	}

	void deliverLiveBy(ChatEndpoint chat) {
		live = chat;
	}

	public synchronized void addMember(String topic, String uid) {
		memberSet(topic).add(uid);
	}

	public synchronized void removeMember(String topic, String uid) {
		memberSet(topic).remove(uid);
	}

	public synchronized boolean isMember(String topic, String uid) {
		return memberSet(topic).contains(uid);
	}

	/**
	 * A copy of the topic's members.
	 */
	public synchronized Set<String> members(String topic) {
		return new LinkedHashSet<String>(memberSet(topic));
	}

	private Set<String> memberSet(String topic) {
		Set<String> members = membersByTopic.get(topic);
		if (members == null) {
			members = new LinkedHashSet<String>();
			membersByTopic.put(topic, members);
		}
		return members;
	}

	/**
	 * Stores a message of a member and returns it with its server id and recipients: the other
	 * members, or of them those in only when it is given. null when the sender is no member.
	 */
	synchronized Message send(String senderUid, String messageId, String topic, Set<String> only, String data,
			boolean requirePush) {
		Set<String> members = memberSet(topic);
		if (!members.contains(senderUid)) {
			return null;
		}
		Set<String> recipients = new LinkedHashSet<String>(members);
		recipients.remove(senderUid);
		if (only != null) {
			recipients.retainAll(only);
		}
		return keep(senderUid, messageId, topic, data, requirePush, recipients);
	}

	/**
	 * A message the server makes (data: its JSON with "@type"), from senderUid, for all the topic's
	 * members: kept as a sent one, and sent live to those online.
	 */
	void post(String senderUid, String topic, String data) {
		Message message;
		synchronized (this) {
			message = keep(senderUid, UUID.randomUUID().toString(), topic, data, false, members(topic));
		}
		ChatEndpoint chat = live;
		if (chat != null) {
			chat.receiveText(message, Json.typed("Destination").put("topic", topic));
		}
	}

	private Message keep(String senderUid, String messageId, String topic, String data, boolean requirePush,
			Set<String> recipients) {
		long now = System.currentTimeMillis();
		// Time-ordered as the app's FlakeId, and increasing even within one millisecond.
		lastServerId = Math.max(lastServerId + 1, FlakeId.startOf(now).value());
		Message message = new Message(messageId, senderUid, topic, data, requirePush, now, lastServerId, recipients);
		List<Message> messages = messagesByTopic.get(topic);
		if (messages == null) {
			messages = new ArrayList<Message>();
			messagesByTopic.put(topic, messages);
		}
		messages.add(message);
		for (String recipient : recipients) {
			unreceived(recipient).add(message);
		}
		return message;
	}

	/**
	 * The app of uid has stored the message (ReceiveAck).
	 */
	synchronized void received(String uid, String messageId) {
		unreceived(uid).removeIf(message -> message.clientId.equals(messageId));
	}

	/**
	 * How many messages the app of uid has not acknowledged yet.
	 */
	public synchronized int unreceivedCount(String uid) {
		return unreceived(uid).size();
	}

	private List<Message> unreceived(String uid) {
		List<Message> unreceived = unreceivedByUid.get(uid);
		if (unreceived == null) {
			unreceived = new ArrayList<Message>();
			unreceivedByUid.put(uid, unreceived);
		}
		return unreceived;
	}

	/**
	 * The app's UnreceivedSyncDto: unreceived counts by topic, the newest server id among them as
	 * checkPoint, and their total. No topics once all are acknowledged, which ends the app's loop.
	 */
	private synchronized ObjectNode nextSync(String uid) {
		Map<String, Long> topics = new TreeMap<String, Long>();
		long checkPoint = 0;
		List<Message> unreceived = unreceived(uid);
		for (Message message : unreceived) {
			topics.merge(message.topic, 1L, Long::sum);
			checkPoint = Math.max(checkPoint, message.serverId);
		}
		ObjectNode sync = Json.MAPPER.createObjectNode();
		sync.set("topics", Json.MAPPER.valueToTree(topics));
		sync.put("checkPoint", Long.toString(checkPoint));
		sync.put("totalUnreceivedCount", (long) unreceived.size());
		return sync;
	}

	/**
	 * Marks received what a sync page covered: its topics up to its checkPoint.
	 */
	private synchronized void acknowledge(String uid, JsonNode sync) {
		if (sync == null || !sync.has("checkPoint")) {
			throw RpcError.badRequest("acknowledge needs the sync page as JSON");
		}
		long checkPoint = Long.parseLong(sync.get("checkPoint").asText());
		Set<String> topics = new HashSet<String>();
		for (Iterator<String> names = sync.path("topics").fieldNames(); names.hasNext();) {
			topics.add(names.next());
		}
		unreceived(uid).removeIf(message -> topics.contains(message.topic) && message.serverId <= checkPoint);
	}

	/**
	 * The app's TopicMessageDtos of topic older than startServerId, newest first, at most size, each
	 * with how many members have read it and whether uid deleted it for itself.
	 */
	private ArrayNode listLatest(String uid, String topic, long startServerId, int size) {
		List<Message> page = new ArrayList<Message>();
		synchronized (this) {
			if (!memberSet(topic).contains(uid)) {
				throw RpcError.domain("NotChatGroupMemberException", "topic", topic, "uid", uid);
			}
			List<Message> messages = messagesByTopic.get(topic);
			for (int i = messages == null ? -1 : messages.size() - 1; i >= 0 && page.size() < size; i--) {
				if (messages.get(i).serverId < startServerId) {
					page.add(messages.get(i));
				}
			}
		}
		// ChatGroups is asked outside this lock: it calls back into isMember under its own.
		ChatGroups chatGroups = readsAndDeletes;
		ArrayNode result = Json.MAPPER.createArrayNode();
		for (Message message : page) {
			ObjectNode dto = result.addObject();
			dto.put("clientId", message.clientId);
			dto.put("senderUid", message.senderUid);
			dto.put("topic", message.topic);
			dto.put("data", message.data);
			dto.put("sendTime", message.sendTime);
			dto.put("serverId", message.serverId);
			dto.put("readerCount", chatGroups == null ? 0 : chatGroups.readerCount(topic, message.serverId));
			dto.put("deleted", chatGroups != null && chatGroups.isDeletedFor(uid, topic, message.serverId));
		}
		return result;
	}
}
