package backend;

import com.fasterxml.jackson.core.JsonProcessingException;
import com.fasterxml.jackson.core.type.TypeReference;
import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.node.ArrayNode;
import com.obtazo.curry.model.tongzhi.ITongZhiBody;
import com.obtazo.curry.notice.ISystemNoticeDto;
import com.obtazo.curry.model.tongzhi.TongZhiDto;
import com.obtazo.curry.model.tongzhi.TongZhiSyncDto;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Part of the stand-in for the app's backend (see Backend): each account's notifications
 * (tongZhiService: likes, replies, medals, ...). The server side of the app adds them with notify;
 * findNextSync counts those after the account's acknowledged check point, acknowledgeSync moves it.
 * Beside them, the system notices every user gets (systemNoticeService), published with publish,
 * oldest first, each written with its "@type".
 */
public final class Notices {

	private static final class TongZhi {
		final String uid;
		final String tongZhiId;
		final long createTime;
		final String data;
		boolean markedAsRead;

		TongZhi(String uid, String tongZhiId, long createTime, String data) {
			this.uid = uid;
			this.tongZhiId = tongZhiId;
			this.createTime = createTime;
			this.data = data;
		}

		TongZhiDto dto() {
			return new TongZhiDto(tongZhiId, createTime, markedAsRead, data);
		}
	}

	private final List<TongZhi> tongZhis = new ArrayList<TongZhi>();
	private final List<ISystemNoticeDto> systemNotices = new ArrayList<ISystemNoticeDto>();
	private final Map<String, String> checkPointByUid = new HashMap<String, String>();
	private long sequence;

	void registerTo(RpcServer rpc) {
		rpc.register("/tongZhiService/listLatestTongZhi", call -> Json.MAPPER.readTree(Json.MAPPER
				.writerFor(new TypeReference<List<TongZhiDto>>() { })
				.writeValueAsString(latest(call.uid(), call.param("startTongZhiId"), (int) call.longParam("size", 20)))));
		rpc.register("/tongZhiService/markAsRead", call -> {
			markAsRead(call.uid(), call.requireParam("tongZhiId"));
			return null;
		});
		rpc.register("/tongZhiService/findNextSync", call -> nextSync(call.uid()));
		rpc.register("/systemNoticeService/recentSystemNotices", call -> recentSystemNotices());
		rpc.register("/systemNoticeService/systemNotice", call -> systemNotice(call.requireParam("systemId")));
		rpc.register("/tongZhiService/acknowledgeSync", call -> {
			acknowledge(call.uid(), call.requireParam("checkPoint"));
			return null;
		});
	}

	/** A notification for uid, its body written as the app reads it (with its "@type"). */
	public synchronized String notify(String uid, ITongZhiBody body) throws JsonProcessingException {
		TongZhi tongZhi = new TongZhi(uid, String.format("%012d", ++sequence), System.currentTimeMillis(),
				Json.MAPPER.writeValueAsString(body));
		tongZhis.add(tongZhi);
		return tongZhi.tongZhiId;
	}

	/** A system notice (HtmlSystemNoticeDto, UrlSystemNoticeDto, ...) for every user. */
	public synchronized void publish(ISystemNoticeDto notice) {
		systemNotices.add(notice);
	}

	public synchronized boolean markedAsRead(String tongZhiId) {
		for (TongZhi tongZhi : tongZhis) {
			if (tongZhi.tongZhiId.equals(tongZhiId)) {
				return tongZhi.markedAsRead;
			}
		}
		return false;
	}

	/** Newest first; older than startTongZhiId when given. */
	private synchronized List<TongZhiDto> latest(String uid, String startTongZhiId, int size) {
		List<TongZhiDto> page = new ArrayList<TongZhiDto>();
		for (int i = tongZhis.size() - 1; i >= 0 && page.size() < size; i--) {
			TongZhi tongZhi = tongZhis.get(i);
			if (tongZhi.uid.equals(uid) && (startTongZhiId == null || tongZhi.tongZhiId.compareTo(startTongZhiId) < 0)) {
				page.add(tongZhi.dto());
			}
		}
		return page;
	}

	private synchronized ArrayNode recentSystemNotices() {
		ArrayNode notices = Json.MAPPER.createArrayNode();
		for (ISystemNoticeDto notice : systemNotices) {
			notices.add(Json.MAPPER.valueToTree(notice));
		}
		return notices;
	}

	private synchronized JsonNode systemNotice(String systemId) {
		for (ISystemNoticeDto notice : systemNotices) {
			if (systemId.equals(notice.getSystemId())) {
				return Json.MAPPER.valueToTree(notice);
			}
		}
		throw RpcError.badRequest("no system notice " + systemId);
	}

	private synchronized void markAsRead(String uid, String tongZhiId) {
		for (TongZhi tongZhi : tongZhis) {
			if (tongZhi.uid.equals(uid) && tongZhi.tongZhiId.equals(tongZhiId)) {
				tongZhi.markedAsRead = true;
			}
		}
	}

	/** How many came after the acknowledged check point, and the newest id as the next check point. */
	private synchronized TongZhiSyncDto nextSync(String uid) {
		String acknowledged = checkPointByUid.containsKey(uid) ? checkPointByUid.get(uid) : "0";
		String latest = acknowledged;
		int remain = 0;
		for (TongZhi tongZhi : tongZhis) {
			if (tongZhi.uid.equals(uid) && tongZhi.tongZhiId.compareTo(acknowledged) > 0) {
				remain++;
				latest = tongZhi.tongZhiId;
			}
		}
		return new TongZhiSyncDto(remain, latest);
	}

	private synchronized void acknowledge(String uid, String checkPoint) {
		String acknowledged = checkPointByUid.get(uid);
		if (acknowledged == null || checkPoint.compareTo(acknowledged) > 0) {
			checkPointByUid.put(uid, checkPoint);
		}
	}
}
