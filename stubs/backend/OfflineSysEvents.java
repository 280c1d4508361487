package backend;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.node.ArrayNode;
import com.fasterxml.jackson.databind.node.ObjectNode;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Part of the stand-in for the app's backend (see Backend): system events (friend invites and the
 * like) waiting for users, served by offlineSysEventService/getNextSync in pages and dropped once
 * acknowledged. An event posted for a user who is online also goes to his app live over the chat
 * endpoint (see ChatEndpoint.deliverSysEventsOf), whose ReceiveAck drops it as well.
 */
public final class OfflineSysEvents {

	private static final class Event {
		final String sequenceId;
		final String data;

		Event(String sequenceId, String data) {
			this.sequenceId = sequenceId;
			this.data = data;
		}
	}

	private final Map<String, List<Event>> eventsByUid = new HashMap<String, List<Event>>();
	private long lastSequenceId;
	/** The chat endpoint that delivers events live, once set. */
	private volatile ChatEndpoint live;

	void registerTo(RpcServer rpc) {
		rpc.register("/offlineSysEventService/getNextSync", call -> nextSync(call.uid(), (int) call.longParam("size", 50)));
		rpc.register("/offlineSysEventService/acknowledge", call -> {
			acknowledge(call.uid(), call.json());
			return null;
		});
	}

	void deliverLiveBy(ChatEndpoint chat) {
		live = chat;
	}

	/**
	 * Queues a system event for uid, and sends it to uid's connections now when uid is online; data
	 * is the event's JSON with its "@type".
	 */
	public void post(String uid, String data) {
		String sequenceId;
		synchronized (this) {
			sequenceId = Long.toString(++lastSequenceId);
			events(uid).add(new Event(sequenceId, data));
		}
		ChatEndpoint chat = live;
		if (chat != null) {
			chat.sysEvent(uid, sequenceId, data);
		}
	}

	/**
	 * The app of uid has handled the event it got live (ReceiveAck of its sequence id).
	 */
	synchronized void received(String uid, String sequenceId) {
		events(uid).removeIf(event -> event.sequenceId.equals(sequenceId));
	}

	/**
	 * How many events uid's app has not acknowledged yet.
	 */
	public synchronized int waitingCount(String uid) {
		return events(uid).size();
	}

	private List<Event> events(String uid) {
		List<Event> events = eventsByUid.get(uid);
		if (events == null) {
			events = new ArrayList<Event>();
			eventsByUid.put(uid, events);
		}
		return events;
	}

	/**
	 * The app's OfflineSyncDto: the oldest size events and the last one's sequence id as
	 * checkPoint; events is never null, and empty once all are acknowledged.
	 */
	private synchronized ObjectNode nextSync(String uid, int size) {
		ObjectNode sync = Json.MAPPER.createObjectNode();
		ArrayNode events = sync.putArray("events");
		String checkPoint = "0";
		for (Event event : events(uid)) {
			if (events.size() == size) {
				break;
			}
			ObjectNode dto = events.addObject();
			dto.put("receiverUid", uid);
			dto.put("data", event.data);
			dto.put("sequenceId", event.sequenceId);
			checkPoint = event.sequenceId;
		}
		sync.put("checkPoint", checkPoint);
		return sync;
	}

	private synchronized void acknowledge(String uid, JsonNode acknowledge) {
		if (acknowledge == null || !acknowledge.has("sequenceIds")) {
			throw RpcError.badRequest("acknowledge needs {checkPoint, sequenceIds}");
		}
		Set<String> sequenceIds = new HashSet<String>();
		for (JsonNode sequenceId : acknowledge.get("sequenceIds")) {
			sequenceIds.add(sequenceId.asText());
		}
		events(uid).removeIf(event -> sequenceIds.contains(event.sequenceId));
	}
}
