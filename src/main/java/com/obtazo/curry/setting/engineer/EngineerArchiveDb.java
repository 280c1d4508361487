/*
 * Offers an action that archives chat messages on a background task, passing a one-hour span to
 * the chatting manager, with a blank summary.
 */
package com.obtazo.curry.setting.engineer;

import android.content.Context;

import com.obtazo.curry.CurryManagers;
import com.obtazo.curry.client.AsyncException;
import com.obtazo.curry.model.DomainException;

public final class EngineerArchiveDb extends EngineerAsyncTask<Void, Void>
{
	public EngineerArchiveDb(Context context)
	{
		super(context, "Archive DB", ""); //$NON-NLS-1$ //$NON-NLS-2$
	}

	@Override
	protected Void doInBackground(Void... voids) throws AsyncException, DomainException
	{
		// 3600 × 1000 = 3,600,000, the number of milliseconds in one hour.
		CurryManagers.chattingManager.archiveMessages(3600l * 1000l);
		return null;
	}
}
