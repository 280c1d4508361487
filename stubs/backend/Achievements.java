package backend;

import com.fasterxml.jackson.core.JsonProcessingException;
import com.fasterxml.jackson.core.type.TypeReference;
import com.obtazo.curry.model.achievement.AchievementDto;
import com.obtazo.curry.model.achievement.MedalDto;
import com.obtazo.curry.model.achievement.MedalType;
import com.obtazo.curry.model.tongzhi.MedalPrimeTongZhiBody;
import com.obtazo.curry.model.thumbor.ThumbnailUrl;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Part of the stand-in for the app's backend (see Backend): medals and who achieved them
 * (medalService). Medals are seeded with addMedal and given with award, as the forum's rules meet
 * them (see Forum), once each, with a NEW_ACHIEVEMENTS push to the owner's app (and, for a PRIME
 * medal, a notification to his friends and followers); an account's
 * achievements list every medal, with the time it was achieved (null when not) and whether the
 * owner accepted it.
 */
public final class Achievements {

	private static final class Achieved {
		final long time;
		boolean accepted;

		Achieved(long time) {
			this.time = time;
		}
	}

	private final Map<String, MedalDto> medals = new LinkedHashMap<String, MedalDto>();
	/** uid -> medal code -> achievement */
	private final Map<String, Map<String, Achieved>> achievedByUid = new HashMap<String, Map<String, Achieved>>();
	private final Push push;
	private final Notices notices;
	private final Friends friends;
	private final Accounts accounts;

	Achievements(Push push, Notices notices, Friends friends, Accounts accounts) {
		this.push = push;
		this.notices = notices;
		this.friends = friends;
		this.accounts = accounts;
	}

	void registerTo(RpcServer rpc) {
		rpc.register("/medalService/listAchievements", call -> Json.MAPPER.readTree(Json.MAPPER
				.writerFor(new TypeReference<List<AchievementDto>>() { }).writeValueAsString(list(call.requireParam("uid")))));
		rpc.register("/medalService/accept", call -> {
			accept(call.uid(), call.requireParam("medalCode"));
			return null;
		});
	}

	/** medalType: "NORMAL" or "PRIME"; iconUrl: the medal's image. */
	public synchronized void addMedal(String code, String medalType, String name, String description, String iconUrl) {
		medals.put(code, new MedalDto(code, new ThumbnailUrl(iconUrl, iconUrl, iconUrl, iconUrl), medalType, name,
				description));
	}

	/** Gives uid a seeded medal he has not achieved yet, and tells his app; a PRIME one, his friends and followers too. */
	public void award(String uid, String medalCode) throws JsonProcessingException {
		MedalDto medal;
		synchronized (this) {
			medal = medals.get(medalCode);
			if (medal == null || achieved(uid).putIfAbsent(medalCode, new Achieved(System.currentTimeMillis())) != null) {
				return;
			}
		}
		push.send(uid, Collections.singletonMap("type", "NEW_ACHIEVEMENTS"));
		if (medal.resolveType() == MedalType.PRIME) {
			String nickname = accounts.nickname(uid);
			for (String other : friends.friendsAndFollowersOf(uid).keySet()) {
				notices.notify(other, new MedalPrimeTongZhiBody(uid, nickname, medalCode));
			}
		}
	}

	public synchronized boolean accepted(String uid, String medalCode) {
		Achieved achieved = achieved(uid).get(medalCode);
		return achieved != null && achieved.accepted;
	}

	private synchronized List<AchievementDto> list(String uid) {
		List<AchievementDto> list = new ArrayList<AchievementDto>();
		for (MedalDto medal : medals.values()) {
			Achieved achieved = achieved(uid).get(medal.getCode());
			list.add(achieved == null ? new AchievementDto(false, null, medal)
					: new AchievementDto(achieved.accepted, achieved.time, medal));
		}
		return list;
	}

	/** Only a medal the caller achieved can be accepted. */
	private synchronized void accept(String uid, String medalCode) {
		Achieved achieved = achieved(uid).get(medalCode);
		if (achieved == null) {
			throw RpcError.badRequest("medal not achieved: " + medalCode);
		}
		achieved.accepted = true;
	}

	private Map<String, Achieved> achieved(String uid) {
		Map<String, Achieved> achieved = achievedByUid.get(uid);
		if (achieved == null) {
			achieved = new HashMap<String, Achieved>();
			achievedByUid.put(uid, achieved);
		}
		return achieved;
	}
}
