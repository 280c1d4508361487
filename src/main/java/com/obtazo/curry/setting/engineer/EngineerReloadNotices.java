/*
 * Background engineer task that deletes all notices and imports system notices from the server
 * again. When the import returns any, it resets the last-read notice id, refreshes notice views
 * and posts notifications.
 */
package com.obtazo.curry.setting.engineer;

import android.content.Context;

import com.obtazo.curry.CurryManagers;
import com.obtazo.curry.client.AsyncException;
import com.obtazo.curry.model.DomainException;
import com.obtazo.curry.notice.INotice;
import com.obtazo.curry.notice.StickerThumbnailNotice;
import com.obtazo.curry.notice.model.ImportNoticeResult;

public final class EngineerReloadNotices extends EngineerAsyncTask<Void, ImportNoticeResult>
{
	public EngineerReloadNotices(Context context)
	{
		super(context, "Click to reload all notices",""); //$NON-NLS-1$ //$NON-NLS-2$
	}

	@Override
	protected ImportNoticeResult doInBackground(Void... voids) throws AsyncException, DomainException
	{
		CurryManagers.noticeManager.deleteAllNoticesForTest();
		return CurryManagers.noticeManager.importSystemNoticesFromServer();
	}

	@Override
	protected void postExecuteSuccess(ImportNoticeResult noticeResult)
	{
		// An empty import result skips every follow-up step, so nothing is broadcast or notified.
		if (!noticeResult.isEmpty())
		{
			CurryManagers.pref.setLastReadNoticeId(-1);
			CurryManagers.broadcastManager.broadcastNoticeViewUpdate();
			CurryManagers.notifyManager.notifyNotices(noticeResult);
			// The loop stops at the first sticker-thumbnail notice, since one match is enough to
			// set the sticker-shop-updated flag.
			for (INotice baseNotice : noticeResult.getNewNotices())
			{
				if (baseNotice.isType(StickerThumbnailNotice.class))
				{
					CurryManagers.pref.setStickerShopUpdated(true);
					break;
				}
			}
		}
	}
}
