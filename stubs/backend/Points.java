package backend;

import com.fasterxml.jackson.core.type.TypeReference;
import com.fasterxml.jackson.databind.node.ArrayNode;
import com.obtazo.curry.model.exp.AdColonyExpDto;
import com.obtazo.curry.model.exp.ExpJournalDto;
import com.obtazo.curry.model.redeem.RedeemEventDto;
import com.obtazo.curry.model.redeem.RedeemEventI18nDto;
import com.obtazo.curry.model.redeem.RedeemedItemDto;
import com.obtazo.curry.model.redeem.UserRedeemEventDto;
import com.obtazo.curry.model.thumbor.ThumbnailUrl;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

/**
 * Part of the stand-in for the app's backend (see Backend): exp and points (expService) and the
 * point centre's rewards (redeemService). Every change of an account's karma or points is a journal
 * entry (addJournal, a redemption, a rewarded video); its points are the sum of the entries, and what
 * it earned since it last asked is its pending exp, reported once (collectPending), but for what
 * a check-in's answer showed already. Redeem
 * events are seeded with addRedeemEvent; redeeming one costs its points and gives a serial number
 * and a time-ordered redeemedTimeUuid.
 */
public final class Points {

	private final List<ExpJournalDto> journals = new ArrayList<ExpJournalDto>();
	private final Map<String, RedeemEventDto> events = new LinkedHashMap<String, RedeemEventDto>();
	private final List<RedeemedItemDto> redeemed = new ArrayList<RedeemedItemDto>();
	private final Map<String, List<AdColonyExpDto>> adColonyExpByUid = new HashMap<String, List<AdColonyExpDto>>();
	/** uid -> the id of the last journal entry collectPending went through */
	private final Map<String, String> collectedByUid = new HashMap<String, String>();
	/** ids of the journal entries whose exp the app was shown as they were earned */
	private final Set<String> reported = new HashSet<String>();
	private long sequence;

	void registerTo(RpcServer rpc) {
		rpc.register("/expService/listLatestJournal", call -> Json.MAPPER.readTree(Json.MAPPER
				.writerFor(new TypeReference<List<ExpJournalDto>>() { })
				.writeValueAsString(latestJournal(call.uid(), call.param("startJournalId"), (int) call.longParam("size", 20)))));
		rpc.register("/expService/collectPending", call -> collectPending(call.uid()));
		rpc.register("/expService/findAdColonyExpAfter", call -> adColonyExpAfter(call.uid(), call.param("timeId")));
		rpc.register("/redeemService/listPublishedEvents", call -> Json.MAPPER.readTree(Json.MAPPER
				.writerFor(new TypeReference<List<UserRedeemEventDto>>() { }).writeValueAsString(publishedEvents(call.uid()))));
		rpc.register("/redeemService/redeem", call -> redeem(call.uid(), call.requireParam("redeemEventId")));
		rpc.register("/redeemService/listRedeemedItems", call -> Json.MAPPER.readTree(Json.MAPPER
				.writerFor(new TypeReference<List<UserRedeemEventDto>>() { })
				.writeValueAsString(redeemedItems(call.uid(), call.param("startRedeemedTime"), (int) call.longParam("size", 20)))));
	}

	/** Records a change of uid's karma and points, as the server does when the user earns them. */
	public synchronized ExpJournalDto addJournal(String uid, long karma, long gamilyPoint, String summary) {
		ExpJournalDto journal = new ExpJournalDto(uid, String.format("%012d", ++sequence), null, karma, gamilyPoint,
				System.currentTimeMillis(), summary);
		journals.add(journal);
		return journal;
	}

	/** An entry whose exp the app was told of as it was earned (a check-in's answer); collectPending leaves it out. */
	public synchronized void reported(ExpJournalDto journal) {
		reported.add(journal.getJournalId());
	}

	/** A published event, open from a day ago for 30 days, costing gamilyPoint points, with an icon image. */
	public synchronized void addRedeemEvent(String redeemEventId, String title, String description, long gamilyPoint,
			String iconUrl) {
		long now = System.currentTimeMillis();
		events.put(redeemEventId, new RedeemEventDto(redeemEventId, new RedeemEventI18nDto(title, description),
				now - 24 * 3600 * 1000L, now + 30 * 24 * 3600 * 1000L, true, gamilyPoint, new ThumbnailUrl(iconUrl, iconUrl, iconUrl, iconUrl)));
	}

	/**
	 * What AdColony's server tells this one when uid has watched a rewarded video: the points
	 * credited, with a time id the app asks after.
	 */
	public synchronized AdColonyExpDto creditAdColonyVideo(String uid, long amount) {
		AdColonyExpDto exp = new AdColonyExpDto(String.format("%012d", ++sequence), amount);
		List<AdColonyExpDto> credits = adColonyExpByUid.get(uid);
		if (credits == null) {
			credits = new ArrayList<AdColonyExpDto>();
			adColonyExpByUid.put(uid, credits);
		}
		credits.add(exp);
		addJournal(uid, 0, amount, "AdColony video");
		return exp;
	}

	public synchronized long points(String uid) {
		long points = 0;
		for (ExpJournalDto journal : journals) {
			if (journal.getUid().equals(uid)) {
				points += journal.getGamilyPoint();
			}
		}
		return points;
	}

	/** Newest first; after startJournalId (older than it) when given. */
	private synchronized List<ExpJournalDto> latestJournal(String uid, String startJournalId, int size) {
		List<ExpJournalDto> page = new ArrayList<ExpJournalDto>();
		for (int i = journals.size() - 1; i >= 0 && page.size() < size; i--) {
			ExpJournalDto journal = journals.get(i);
			if (journal.getUid().equals(uid)
					&& (startJournalId == null || journal.getJournalId().compareTo(startJournalId) < 0)) {
				page.add(journal);
			}
		}
		return page;
	}

	/** One report per entry that earned uid karma or points since the last collection. */
	private synchronized ArrayNode collectPending(String uid) {
		ArrayNode reports = Json.MAPPER.createArrayNode();
		String collected = collectedByUid.get(uid);
		for (ExpJournalDto journal : journals) {
			if (journal.getUid().equals(uid) && (collected == null || journal.getJournalId().compareTo(collected) > 0)) {
				if ((journal.getKarma() > 0 || journal.getGamilyPoint() > 0) && !reported.contains(journal.getJournalId())) {
					reports.addObject().put("karma", journal.getKarma()).put("gamilyPoint", journal.getGamilyPoint())
							.put("summary", journal.getSummary());
				}
				collectedByUid.put(uid, journal.getJournalId());
			}
		}
		return reports;
	}

	/**
	 * uid's newest AdColony credit, when it is newer than timeId (any, when none given); otherwise
	 * an empty answer. The app asks once before a video and again after it.
	 */
	private synchronized AdColonyExpDto adColonyExpAfter(String uid, String timeId) {
		List<AdColonyExpDto> credits = adColonyExpByUid.get(uid);
		if (credits == null || credits.isEmpty()) {
			return null;
		}
		AdColonyExpDto newest = credits.get(credits.size() - 1);
		return timeId == null || newest.getTimeId().compareTo(timeId) > 0 ? newest : null;
	}

	private synchronized List<UserRedeemEventDto> publishedEvents(String uid) {
		List<UserRedeemEventDto> list = new ArrayList<UserRedeemEventDto>();
		long now = System.currentTimeMillis();
		for (RedeemEventDto event : events.values()) {
			if (event.isPublished() && event.getStartTime() <= now && now < event.getEndTime()) {
				list.add(new UserRedeemEventDto(event, lastRedeemed(uid, event.getRedeemEventId())));
			}
		}
		return list;
	}

	/**
	 * Takes the event's points from uid and gives a serial number; GamilyPointNotEnoughException
	 * when uid has fewer points than the event costs.
	 */
	private synchronized RedeemedItemDto redeem(String uid, String redeemEventId) {
		RedeemEventDto event = events.get(redeemEventId);
		if (event == null) {
			throw RpcError.badRequest("no redeem event " + redeemEventId);
		}
		if (points(uid) < event.getGamilyPoint()) {
			throw RpcError.domain("GamilyPointNotEnoughException");
		}
		addJournal(uid, 0, -event.getGamilyPoint(), event.getI18nDto().getTitle());
		long now = System.currentTimeMillis();
		RedeemedItemDto item = new RedeemedItemDto(uid, redeemEventId, now,
				UUID.randomUUID().toString().substring(0, 8).toUpperCase(), String.format("%013d-%012d", now, ++sequence));
		redeemed.add(item);
		return item;
	}

	/**
	 * Newest first; after the item whose redeemedTimeUuid is startRedeemedTime when given (the app
	 * pages on that id, which sorts by time).
	 */
	private synchronized List<UserRedeemEventDto> redeemedItems(String uid, String startRedeemedTime, int size) {
		List<UserRedeemEventDto> page = new ArrayList<UserRedeemEventDto>();
		for (int i = redeemed.size() - 1; i >= 0 && page.size() < size; i--) {
			RedeemedItemDto item = redeemed.get(i);
			if (item.getUid().equals(uid)
					&& (startRedeemedTime == null || item.getRedeemedTimeUuid().compareTo(startRedeemedTime) < 0)) {
				page.add(new UserRedeemEventDto(events.get(item.getRedeemEventId()), item));
			}
		}
		return page;
	}

	private RedeemedItemDto lastRedeemed(String uid, String redeemEventId) {
		for (int i = redeemed.size() - 1; i >= 0; i--) {
			RedeemedItemDto item = redeemed.get(i);
			if (item.getUid().equals(uid) && item.getRedeemEventId().equals(redeemEventId)) {
				return item;
			}
		}
		return null;
	}
}
