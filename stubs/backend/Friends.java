package backend;

import com.fasterxml.jackson.core.JsonProcessingException;
import com.fasterxml.jackson.databind.node.ObjectNode;
import com.obtazo.curry.model.message.sysevent.ConfirmFriendSysEvent;
import com.obtazo.curry.model.message.sysevent.InviteFriendSysEvent;
import com.obtazo.curry.model.message.sysevent.SysEventMapper;
import com.obtazo.curry.model.tongzhi.BecomeFriendTongZhiBody;
import com.obtazo.curry.model.tongzhi.FollowedTongZhiBody;
import com.obtazo.curry.model.tongzhi.FriendWaitConfirmTongZhiBody;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Part of the stand-in for the app's backend (see Backend): friends and follows between accounts
 * (friendService, followService). Each account keeps its own friend state towards another, named
 * as the app's Account.FriendState: an invite leaves the inviter WAIT_ACCEPT and the invited
 * WAIT_CONFIRM, and an invite back makes both FRIEND; blocking keeps the state it came from, which
 * unblocking returns to. Follows are one-way; lists are newest first, a page starting after the
 * uid the app last got. Accounts themselves live in Accounts. The invited hears of an invite, and
 * the inviter of its acceptance, by a system event (InviteFriendSysEvent, ConfirmFriendSysEvent)
 * and a notification; the followed by a notification.
 */
public final class Friends {

	private static final String NONE = "NONE";
	private static final String WAIT_ACCEPT = "WAIT_ACCEPT";
	private static final String WAIT_CONFIRM = "WAIT_CONFIRM";
	private static final String FRIEND = "FRIEND";
	private static final String BLOCK = "BLOCK";

	private static final class Relation {
		String state = NONE;
		String stateBeforeBlock;
	}

	private final Accounts accounts;
	private final Notices notices;
	private final OfflineSysEvents sysEvents;
	/** owner uid → other uid → the owner's state towards the other */
	private final Map<String, Map<String, Relation>> relations = new HashMap<String, Map<String, Relation>>();
	/** uid → the uids it follows, in the order followed */
	private final Map<String, Set<String>> followings = new HashMap<String, Set<String>>();
	/** uid → the uids following it, in the order they followed */
	private final Map<String, Set<String>> followers = new HashMap<String, Set<String>>();

	Friends(Accounts accounts, Notices notices, OfflineSysEvents sysEvents) {
		this.accounts = accounts;
		this.notices = notices;
		this.sysEvents = sysEvents;
	}

	void registerTo(RpcServer rpc) {
		rpc.register("/friendService/findFriendCandidateByCurrygaId", call -> {
			call.uid();
			String uid = accounts.uidOfCurrygaId(call.requireParam("currygaId"));
			return uid == null ? null : accounts.accountDto(uid);
		});
		rpc.register("/friendService/findFriendCandidateByUsername", call -> {
			call.uid();
			String uid = accounts.uidOfUsername(call.requireParam("username"));
			return uid == null ? null : accounts.accountDto(uid);
		});
		rpc.register("/friendService/findFriendCandidateByUid", call -> {
			call.uid();
			return accounts.accountDto(call.requireParam("uid"));
		});
		rpc.register("/friendService/addFriends", call -> {
			for (String friendUid : call.listParam("friendUids")) {
				addFriend(call.uid(), existing(friendUid));
			}
			return null;
		});
		rpc.register("/friendService/deleteFriend", call -> {
			deleteFriend(call.uid(), existing(call.requireParam("friendUid")));
			return null;
		});
		rpc.register("/friendService/inviteFriend", call -> inviteFriend(call.uid(), existing(call.requireParam("friendUid"))));
		rpc.register("/friendService/blockFriend", call -> {
			blockFriend(call.uid(), existing(call.requireParam("friendUid")), call.requireParam("previousFriendState"));
			return null;
		});
		rpc.register("/friendService/unblockFriend", call -> {
			unblockFriend(call.uid(), existing(call.requireParam("friendUid")), call.requireParam("beforeBlockFriendState"));
			return null;
		});
		rpc.register("/friendService/listFriendsWithState", call -> listFriendsWithState(call.uid()));
		rpc.register("/followService/follow", call -> {
			follow(call.uid(), existing(call.requireParam("followingUid")));
			return null;
		});
		rpc.register("/followService/unfollow", call -> {
			unfollow(call.uid(), call.requireParam("followingUid"));
			return null;
		});
		rpc.register("/followService/isFollowing", call -> Json.data(isFollowing(call.uid(), call.requireParam("followingUid"))));
		rpc.register("/followService/listFollowings", call -> {
			String uid = call.uid();
			List<ObjectNode> page = new ArrayList<ObjectNode>();
			for (String following : page(followings, uid, call.param("startFollowingUid"), (int) call.longParam("size", 30))) {
				page.add(accounts.accountDto(following));
			}
			return page;
		});
		rpc.register("/followService/listFollowers", call -> {
			String uid = call.uid();
			List<ObjectNode> page = new ArrayList<ObjectNode>();
			for (String follower : page(followers, uid, call.param("startFollowerUid"), (int) call.longParam("size", 30))) {
				page.add(accounts.accountDto(follower));
			}
			return page;
		});
		rpc.register("/followService/listFollowerInfos", call -> {
			String uid = call.uid();
			List<ObjectNode> page = new ArrayList<ObjectNode>();
			for (String follower : page(followers, uid, call.param("startFollowerUid"), (int) call.longParam("size", 30))) {
				ObjectNode info = Json.MAPPER.createObjectNode();
				info.set("account", accounts.accountDto(follower));
				info.put("following", isFollowing(uid, follower));
				page.add(info);
			}
			return page;
		});
	}

	private synchronized boolean isFollowing(String uid, String followingUid) {
		Set<String> followed = followings.get(uid);
		return followed != null && followed.contains(followingUid);
	}

	private String existing(String uid) {
		if (accounts.accountDto(uid) == null) {
			throw RpcError.domain("AccountNotFoundException", "username", null);
		}
		return uid;
	}

	private Relation relation(String uid, String otherUid) {
		Map<String, Relation> own = relations.get(uid);
		if (own == null) {
			own = new LinkedHashMap<String, Relation>();
			relations.put(uid, own);
		}
		Relation relation = own.get(otherUid);
		if (relation == null) {
			relation = new Relation();
			own.put(otherUid, relation);
		}
		return relation;
	}

	/**
	 * Inviting someone who has invited you makes you friends; one who has blocked you does not
	 * hear of it.
	 */
	private synchronized ObjectNode inviteFriend(String uid, String friendUid) throws JsonProcessingException {
		if (uid.equals(friendUid)) {
			throw RpcError.badRequest("cannot invite oneself");
		}
		Relation mine = relation(uid, friendUid);
		Relation theirs = relation(friendUid, uid);
		String nickname = accounts.nickname(uid);
		if (theirs.state.equals(WAIT_ACCEPT) || theirs.state.equals(FRIEND)) {
			mine.state = FRIEND;
			if (theirs.state.equals(WAIT_ACCEPT)) {
				sysEvents.post(friendUid, SysEventMapper.INSTANCE.encodeStrict(new ConfirmFriendSysEvent(uid, false, nickname)));
				notices.notify(friendUid, new BecomeFriendTongZhiBody(uid, nickname));
			}
			theirs.state = FRIEND;
		} else if (!mine.state.equals(FRIEND)) {
			mine.state = WAIT_ACCEPT;
			if (theirs.state.equals(NONE)) {
				theirs.state = WAIT_CONFIRM;
				sysEvents.post(friendUid, SysEventMapper.INSTANCE.encodeStrict(new InviteFriendSysEvent(uid, nickname)));
				notices.notify(friendUid, new FriendWaitConfirmTongZhiBody(uid, nickname));
			}
		}
		return friendDto(friendUid, mine);
	}

	/**
	 * The app adds as friends those it already knows (a restored or a found contact): both become
	 * FRIEND, unless the other has blocked uid.
	 */
	private synchronized void addFriend(String uid, String friendUid) {
		relation(uid, friendUid).state = FRIEND;
		Relation theirs = relation(friendUid, uid);
		if (!theirs.state.equals(BLOCK)) {
			theirs.state = FRIEND;
		}
	}

	/**
	 * uid drops friendUid; friendUid's own state towards uid stays as it is.
	 */
	private synchronized void deleteFriend(String uid, String friendUid) {
		relation(uid, friendUid).state = NONE;
	}

	private synchronized void blockFriend(String uid, String friendUid, String previousFriendState) {
		Relation mine = relation(uid, friendUid);
		mine.stateBeforeBlock = previousFriendState;
		mine.state = BLOCK;
	}

	private synchronized void unblockFriend(String uid, String friendUid, String beforeBlockFriendState) {
		Relation mine = relation(uid, friendUid);
		if (mine.state.equals(BLOCK)) {
			mine.state = beforeBlockFriendState;
			mine.stateBeforeBlock = null;
		}
	}

	/**
	 * Every account uid has a state other than NONE towards.
	 */
	private synchronized List<ObjectNode> listFriendsWithState(String uid) {
		List<ObjectNode> friends = new ArrayList<ObjectNode>();
		Map<String, Relation> own = relations.get(uid);
		if (own != null) {
			for (Map.Entry<String, Relation> entry : own.entrySet()) {
				if (!entry.getValue().state.equals(NONE)) {
					friends.add(friendDto(entry.getKey(), entry.getValue()));
				}
			}
		}
		return friends;
	}

	/**
	 * The JSON of the app's FriendDto.
	 */
	private ObjectNode friendDto(String uid, Relation relation) {
		ObjectNode dto = Json.MAPPER.createObjectNode();
		dto.set("account", accounts.accountDto(uid));
		dto.put("friendState", relation.state);
		if (relation.stateBeforeBlock != null) {
			dto.put("friendStateBeforeBlock", relation.stateBeforeBlock);
		}
		return dto;
	}

	private synchronized void follow(String uid, String followingUid) throws JsonProcessingException {
		if (uid.equals(followingUid)) {
			throw RpcError.badRequest("cannot follow oneself");
		}
		followed(followings, uid).add(followingUid);
		if (followed(followers, followingUid).add(uid)) {
			notices.notify(followingUid, new FollowedTongZhiBody(uid, accounts.nickname(uid)));
		}
	}

	/**
	 * Whom uid's new article concerns: uid's friends (false) and the others following uid (true).
	 */
	synchronized Map<String, Boolean> friendsAndFollowersOf(String uid) {
		Map<String, Boolean> fromFollow = new LinkedHashMap<String, Boolean>();
		for (Map.Entry<String, Relation> entry : relations.getOrDefault(uid, Collections.<String, Relation>emptyMap()).entrySet()) {
			if (entry.getValue().state.equals(FRIEND)) {
				fromFollow.put(entry.getKey(), false);
			}
		}
		for (String follower : followed(followers, uid)) {
			fromFollow.putIfAbsent(follower, true);
		}
		return fromFollow;
	}

	private synchronized void unfollow(String uid, String followingUid) {
		followed(followings, uid).remove(followingUid);
		followed(followers, followingUid).remove(uid);
	}

	private static Set<String> followed(Map<String, Set<String>> follows, String uid) {
		Set<String> uids = follows.get(uid);
		if (uids == null) {
			uids = new LinkedHashSet<String>();
			follows.put(uid, uids);
		}
		return uids;
	}

	/**
	 * Up to size uids of uid's list, newest first, after start (from the newest when start is
	 * null, empty or no longer in the list).
	 */
	private synchronized List<String> page(Map<String, Set<String>> follows, String uid, String start, int size) {
		List<String> newestFirst = new ArrayList<String>(followed(follows, uid));
		Collections.reverse(newestFirst);
		int from = start == null ? 0 : newestFirst.indexOf(start) + 1;
		return new ArrayList<String>(newestFirst.subList(from, Math.min(newestFirst.size(), from + size)));
	}
}
