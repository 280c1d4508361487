package backend;

import com.fasterxml.jackson.core.JsonProcessingException;
import com.fasterxml.jackson.databind.node.ArrayNode;
import com.fasterxml.jackson.databind.node.ObjectNode;
import com.obtazo.curry.model.tongzhi.BoardVotingFailedTongZhiBody;
import com.obtazo.curry.model.tongzhi.BoardVotingSuccessTongZhiBody;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Part of the stand-in for the app's backend (see Backend): proposals of new boards, voted on by
 * everyone (boardVotingService createVoting, findVoting, listVotings newest first, getVotingCount,
 * findVoter, voteAgree, voteDisagree, closeVotingByCreator). A voting runs for a week; each account
 * votes once. When AGREE_TO_PASS accounts agree, the board is created in Forum (its proposer is its
 * creator) and the voting ends with that targetBoardId. Its creator and voters hear that it
 * passed; its voters hear that it failed when its creator closes it (Notices).
 */
public final class BoardVoting {

	static final int AGREE_TO_PASS = 3;
	static final long DURATION = 7L * 24 * 3600 * 1000;

	static final class Voting {
		final String id;
		final String title;
		final String description;
		final String icon;
		final String boardCategory;
		final String creatorUid;
		final String country;
		String targetBoardId;
		long endTime;
		final Set<String> agree = new LinkedHashSet<String>();
		final Set<String> disagree = new LinkedHashSet<String>();

		Voting(String id, String title, String description, String icon, String boardCategory, String creatorUid, String country, long endTime) {
			this.id = id;
			this.title = title;
			this.description = description;
			this.icon = icon;
			this.boardCategory = boardCategory;
			this.creatorUid = creatorUid;
			this.country = country;
			this.endTime = endTime;
		}
	}

	private final Forum forum;
	private final Accounts accounts;
	private final Notices notices;
	private final Map<String, Voting> votings = new LinkedHashMap<String, Voting>();
	private long nextId = 1;

	BoardVoting(Forum forum, Accounts accounts, Notices notices) {
		this.forum = forum;
		this.accounts = accounts;
		this.notices = notices;
	}

	void registerTo(RpcServer rpc) {
		rpc.register("/boardVotingService/createVoting", call -> {
			synchronized (this) {
				String title = call.requireParam("title");
				if (title.trim().isEmpty()) {
					throw RpcError.badRequest("empty voting title");
				}
				Voting voting = new Voting("v" + nextId++, title, call.param("description"), call.param("iconUrl"),
						call.requireParam("boardCategory"), call.uid(), call.param("country"), System.currentTimeMillis() + DURATION);
				votings.put(voting.id, voting);
				return dto(voting);
			}
		});
		rpc.register("/boardVotingService/findVoting", call -> dto(voting(call.requireParam("boardVotingId"))));
		rpc.register("/boardVotingService/listVotings", call -> {
			synchronized (this) {
				List<Voting> newestFirst = new ArrayList<Voting>(votings.values());
				java.util.Collections.reverse(newestFirst);
				String start = call.param("startBoardVotingId");
				boolean started = start == null || start.isEmpty();
				ArrayNode result = Json.MAPPER.createArrayNode();
				for (Voting voting : newestFirst) {
					if (started && result.size() < call.longParam("size", 20)) {
						result.add(dto(voting));
					}
					started = started || voting.id.equals(start);
				}
				return result;
			}
		});
		rpc.register("/boardVotingService/getVotingCount", call -> {
			synchronized (this) {
				Voting voting = voting(call.requireParam("boardVotingId"));
				return Json.MAPPER.createObjectNode().put("boardVotingId", voting.id)
						.put("agreeCount", voting.agree.size()).put("disagreeCount", voting.disagree.size());
			}
		});
		rpc.register("/boardVotingService/findVoter", call -> {
			synchronized (this) {
				Voting voting = voting(call.requireParam("boardVotingId"));
				String uid = call.uid();
				return Json.MAPPER.createObjectNode().put("boardVotingId", voting.id).put("uid", uid)
						.put("agree", voting.agree.contains(uid)).put("disagree", voting.disagree.contains(uid));
			}
		});
		rpc.register("/boardVotingService/voteAgree", call -> Json.data(vote(call.uid(), call.requireParam("boardVotingId"), true)));
		rpc.register("/boardVotingService/voteDisagree", call -> Json.data(vote(call.uid(), call.requireParam("boardVotingId"), false)));
		rpc.register("/boardVotingService/closeVotingByCreator", call -> {
			synchronized (this) {
				Voting voting = voting(call.requireParam("boardVotingId"));
				if (!voting.creatorUid.equals(call.uid()) || !open(voting)) {
					return Json.data(false);
				}
				voting.endTime = System.currentTimeMillis();
				Set<String> told = voters(voting);
				told.remove(voting.creatorUid);
				for (String voter : told) {
					notices.notify(voter, new BoardVotingFailedTongZhiBody(voting.id, voting.title));
				}
				return Json.data(true);
			}
		});
	}

	/**
	 * false when the voting has ended or the account has voted already.
	 */
	private synchronized boolean vote(String uid, String votingId, boolean agree) throws JsonProcessingException {
		Voting voting = voting(votingId);
		if (!open(voting) || voting.agree.contains(uid) || voting.disagree.contains(uid)) {
			return false;
		}
		(agree ? voting.agree : voting.disagree).add(uid);
		if (voting.agree.size() >= AGREE_TO_PASS) {
			voting.targetBoardId = forum.createBoard(voting.creatorUid, voting.title, voting.description, voting.icon, voting.boardCategory, voting.country).id;
			voting.endTime = System.currentTimeMillis();
			Set<String> told = voters(voting);
			told.add(voting.creatorUid);
			for (String voter : told) {
				notices.notify(voter, new BoardVotingSuccessTongZhiBody(voting.id, voting.creatorUid,
						accounts.nickname(voting.creatorUid), voting.targetBoardId, voting.title));
			}
		}
		return true;
	}

	private static Set<String> voters(Voting voting) {
		Set<String> voters = new LinkedHashSet<String>(voting.agree);
		voters.addAll(voting.disagree);
		return voters;
	}

	private static boolean open(Voting voting) {
		return voting.targetBoardId == null && voting.endTime > System.currentTimeMillis();
	}

	private synchronized Voting voting(String id) {
		Voting voting = votings.get(id);
		if (voting == null) {
			throw RpcError.badRequest("no board voting " + id);
		}
		return voting;
	}

	private static ObjectNode dto(Voting voting) {
		ObjectNode dto = Json.MAPPER.createObjectNode();
		dto.put("boardVotingId", voting.id);
		dto.put("title", voting.title);
		dto.put("description", voting.description);
		dto.put("icon", voting.icon);
		dto.put("boardCategory", voting.boardCategory);
		dto.put("creatorUid", voting.creatorUid);
		dto.put("targetBoardId", voting.targetBoardId);
		dto.put("endTime", voting.endTime);
		return dto;
	}
}
