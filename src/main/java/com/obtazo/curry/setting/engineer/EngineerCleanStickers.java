/*
 * Background engineer task that reloads the sticker tables and then updates the sticker root,
 * using the fragment's activity as context. Its summary warns that sticker packages must be
 * downloaded again.
 */
package com.obtazo.curry.setting.engineer;

import android.content.Context;

import com.obtazo.curry.CurryManagers;
import com.obtazo.curry.client.AsyncException;
import com.obtazo.curry.model.DomainException;
import com.obtazo.curry.setting.HelpSettingFragment;

public final class EngineerCleanStickers extends EngineerAsyncTask<Void, Void>
{

	private HelpSettingFragment helpSettingFragment;

	public EngineerCleanStickers(HelpSettingFragment helpSettingFragment, Context context)
	{
		super(context, "清空 sticker 相關 tables", "sticker packages 必須重新下載"); //$NON-NLS-1$ //$NON-NLS-2$
		this.helpSettingFragment = helpSettingFragment;
	}

	@Override
	protected Void doInBackground(Void... voids) throws AsyncException, DomainException
	{
		// The table reload finishes before updateStickerRoot is called; both run on the background
		// thread.
		CurryManagers.stickerManager.reloadStickerTables(this.helpSettingFragment.getActivity());
		CurryManagers.stickerManager.updateStickerRoot(this.helpSettingFragment.getActivity());
		return null;
	}
}
