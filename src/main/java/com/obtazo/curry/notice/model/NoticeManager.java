/*
 * Coordinates notice storage with server sync. Local notices live in NoticeDao, and ids of server
 * system notices already seen live in ExistingSystemNoticeDao. NoticeService fetches system
 * notices for the device's default locale. importSystemNoticesFromServer uses the seen-id table to
 * store each server notice once and picks out an important version notice newer than the running
 * one. Marking notices read broadcasts a view update after the write.
 */
package com.obtazo.curry.notice.model;

import com.obtazo.curry.Constants;
import com.obtazo.curry.android.BroadcastManager;
import com.obtazo.curry.client.AsyncException;
import com.obtazo.curry.notice.BaseNotice;
import com.obtazo.curry.notice.BaseSystemNotice;
import com.obtazo.curry.notice.ExistingSystemNotice;
import com.obtazo.curry.notice.ExistingSystemNoticeDao;
import com.obtazo.curry.notice.INotice;
import com.obtazo.curry.notice.NoticeDao;
import com.obtazo.curry.notice.NoticeService;
import com.obtazo.curry.notice.PurchasedNotice;
import com.obtazo.curry.notice.VersionNotice;
import com.obtazo.future.Futures;
import com.obtazo.future.IFuture;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Locale;
import java.util.TreeSet;
import java.util.concurrent.Callable;

public class NoticeManager {
	private final NoticeDao noticeDao;
	private final ExistingSystemNoticeDao existingSystemNoticeDao;
	private final NoticeService noticeService;
	private final BroadcastManager broadcastManager;

	public NoticeManager(NoticeDao noticeDao, ExistingSystemNoticeDao existingSystemNoticeDao, NoticeService noticeService, BroadcastManager broadcastManager) {
		this.noticeDao = noticeDao;
		this.existingSystemNoticeDao = existingSystemNoticeDao;
		this.noticeService = noticeService;
		this.broadcastManager = broadcastManager;
	}

	public void deleteAllNotices() {
		noticeDao.deleteAll();
	}

	public void deleteAllNoticesForTest() {
		noticeDao.deleteAll();
		existingSystemNoticeDao.deleteAll();
	}

	public void deleteById(long noticeId) {
		noticeDao.deleteById(noticeId);
	}

	public BaseNotice findById(long noticeId) {
		return noticeDao.findById(noticeId);
	}

	/**
	 * The comparator negates the version comparison, so the set is ordered newest first and its
	 * first element is the highest version. Example: important notices for 2.1 and 2.3, both newer
	 * than CURRENT_VERSION, are held as 2.3 then 2.1, and 2.3 is returned. Two notices with the
	 * same version compare as 0, so the set keeps only the first one added. Returns null when none
	 * qualify.
	 */
	private VersionNotice findVersionUpgrade(List<BaseSystemNotice> systemNotices) {
		TreeSet<VersionNotice> importantNotices = new TreeSet<VersionNotice>(new Comparator<VersionNotice>() {
			@Override
			public int compare(VersionNotice lhs, VersionNotice rhs) {
				return -lhs.resolveCurryVersion().compareTo(rhs.resolveCurryVersion());
			}
		});
		
		for (BaseSystemNotice systemNotice : systemNotices) {
			if (systemNotice instanceof VersionNotice) {
				VersionNotice versionNotice = (VersionNotice)systemNotice;
				if (versionNotice.isImportant()
						&& versionNotice.resolveCurryVersion().isNewer(Constants.CURRENT_VERSION)) {
					importantNotices.add(versionNotice);
				}
			}
		}

		return importantNotices.isEmpty() ? null : importantNotices.iterator().next();
	}

	public long getLastNoticeId() {
		return noticeDao.getLastNoticeId();
	}

	public IFuture<Long> getTotalNewCount(final long lastReadNoticeId) {
		return Futures.async(new Callable<Long>() {
			@Override
			public Long call() throws Exception {
				return noticeDao.getTotalNewCount(lastReadNoticeId);
			}
		});
	}

	/**
	 * Fetches one system notice for the default locale and stores it only when the service returns
	 * one. A null result is passed back unchanged.
	 */
	public BaseNotice importSystemNoticeById(String systemNoticeId) throws AsyncException {
		BaseSystemNotice notice = noticeService.findSystemNoticeById(systemNoticeId, Locale.getDefault().toString());
		if (notice != null) {
			noticeDao.insert(notice);
		}
		return notice;
	}
	
	public ImportNoticeResult importSystemNoticesFromServer() throws AsyncException {
		List<BaseSystemNotice> systemNoticesFromServer = noticeService.listSystemNotices(Locale.getDefault().toString());
		// The upgrade is chosen from the full server list, not just unseen notices. An important
		// version notice newer than CURRENT_VERSION is therefore reported on every import.
		VersionNotice versionNotice = findVersionUpgrade(systemNoticesFromServer);
		
		List<ExistingSystemNotice> existingSystemNotices = new ArrayList<ExistingSystemNotice>();
		for (BaseSystemNotice baseSystemNotice : systemNoticesFromServer) {
			existingSystemNotices.add(new ExistingSystemNotice(baseSystemNotice.getSystemId()));
		}
		
		// Only the entries returned here are copied into noticeDao below, so this table decides
		// which server notices count as new.
		List<ExistingSystemNotice> newSystemNotices = existingSystemNoticeDao.insertAll(existingSystemNotices);
		
		List<BaseNotice> noticesToInsert = new ArrayList<BaseNotice>();
		// The current version of the system notice assumes that the messages put into the list in an
		// incremental fashion, i.e. X older than Y implies that the occurrence of X in the list is 
		// earlier than the one of Y
		Collections.reverse(newSystemNotices);
		// Because of the reversal, noticesToInsert follows the opposite of the returned order: ids
		// A, B, C are stored as C, B, A.
		for (ExistingSystemNotice existingSystemNotice : newSystemNotices) {
			for (BaseSystemNotice baseSystemNotice : systemNoticesFromServer) {
				// Matching is by systemId, and break keeps the first server notice with that id,
				// so duplicate ids in the server list yield one stored notice.
				if (existingSystemNotice.getSystemId().equals(baseSystemNotice.getSystemId())) {
					noticesToInsert.add(baseSystemNotice);
					break;
				}
			}
		}
		
		noticeDao.insertAll(noticesToInsert);

		// The copy gives a List<INotice>, since a List<BaseNotice> cannot be passed as one.
		List<INotice> copyForGenerics = new ArrayList<INotice>(noticesToInsert);
		if (versionNotice != null) {
			// remove relies on equals and does nothing when the upgrade notice was already seen.
			// When it does remove it, the notice is reported only through findUpgrade.
			copyForGenerics.remove(versionNotice);
		}
		
		ImportNoticeResult result = new ImportNoticeResult(copyForGenerics, versionNotice);
		
		return result;
	}

	public PurchasedNotice insertPurchasedNotice(String orderId, String productId, String productName, String to) {
		// Duplicate guard: every stored purchased notice is scanned by order id, and null is
		// returned when one already exists. Each stored notice must have a non-null orderId.
		List<BaseNotice> purchasedNotices = listNoticesByType(PurchasedNotice.class.getSimpleName());
		for (BaseNotice baseNotice : purchasedNotices) {
			PurchasedNotice purchaseNotice = (PurchasedNotice) baseNotice;
			if (purchaseNotice.getOrderId().equals(orderId)) {
				return null;
			}
		}
		// Stamped with the current wall-clock time in milliseconds.
		PurchasedNotice purchaseNotice = new PurchasedNotice(orderId, productId, productName, to, System.currentTimeMillis());
		noticeDao.insert(purchaseNotice);
		return purchaseNotice;
	}

	public IFuture<List<BaseNotice>> listNoticesFromDbFuture(int numberOfMessage, int offset) {
		// The query runs on the calling thread before the future is created, because the argument
		// is evaluated first.
		return Futures.value(noticeDao.listNotice(numberOfMessage, offset));
	}
	
	public List<BaseNotice> listNoticesByType(String type) {
		return noticeDao.listNoticesByType(type);
	}

	public void expireReadNoticesToHide() {
		noticeDao.expireReadNoticesToHide();
	}

	public void markNoticesAsRead() {
		// The write comes before the broadcast, so listeners that reload on NOTICE_VIEW_UPDATE see
		// the read flags.
		noticeDao.updateAllNoticesRead();
		broadcastManager.broadcastNoticeViewUpdate();
	}

	public void updateNotice(BaseNotice notice) {
		noticeDao.update(notice);
	}

}
