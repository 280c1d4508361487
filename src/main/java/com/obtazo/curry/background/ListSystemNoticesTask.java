/*
 * Scheduled task that runs every 6 hours on a waking alarm and imports system notices from the
 * server. When any notices arrive, it broadcasts a view update and posts notifications, and it
 * flags the sticker shop as updated if a sticker thumbnail notice is among them. Before 08:00
 * local time it skips the import and only schedules the next run.
 */
package com.obtazo.curry.background;

import android.app.AlarmManager;
import android.content.Context;

import com.obtazo.curry.CurryManagers;
import com.obtazo.curry.client.AsyncException;
import com.obtazo.curry.notice.INotice;
import com.obtazo.curry.notice.StickerThumbnailNotice;
import com.obtazo.curry.notice.model.ImportNoticeResult;

import java.util.Calendar;

public class ListSystemNoticesTask extends SchedulableTask implements BackgroundRunnable {

	private static final long serialVersionUID = 465732114996946227L;

	@Override
	public int getAlarmType() {
		return AlarmManager.RTC_WAKEUP;
	}

	@Override
	public long getScheduleInterval() {
		return 21600000; // 6 hours
	}

	@Override
	public long getScheduleIntervalOnError() {
		return 3600000; // 1 hour
	}

	@Override
	public void runInBackground(Context context) {
		final int hourOfDay = Calendar
				.getInstance()
				.get(Calendar.HOUR_OF_DAY);
		// E.g. an alarm at 03:00 records a successful run, so the next attempt comes 6 hours
		// later, at 09:00.
		if (hourOfDay < 8) {
			// reschedue the next task
			runSuccessfully(context);
		} else {
			try {
				ImportNoticeResult importResult = CurryManagers.noticeManager
						.importSystemNoticesFromServer();
				if (!importResult.isEmpty()) {

					CurryManagers.broadcastManager
							.broadcastNoticeViewUpdate();

					CurryManagers.notifyManager.notifyNotices(importResult);
					
					for (INotice baseNotice : importResult.getNewNotices()) {
						if (baseNotice.isType(StickerThumbnailNotice.class)) {
							CurryManagers.pref.setStickerShopUpdated(true);
							break;
						}
					}
				}
				runSuccessfully(context);
			} catch (AsyncException e) {
				runUnsuccessfully(context);
			}

		}
	}
}
