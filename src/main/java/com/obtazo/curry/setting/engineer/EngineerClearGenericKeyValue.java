/*
 * Engineer action that calls clear() on the generic key-value DAO, synchronously and without
 * confirmation.
 */
package com.obtazo.curry.setting.engineer;

import com.obtazo.curry.CurryManagers;

public final class EngineerClearGenericKeyValue extends EngineerRunnable
{
	public EngineerClearGenericKeyValue()
	{
		super("clear GenericKeyValue", ""); //$NON-NLS-1$ //$NON-NLS-2$
	}

	@Override
	public void run()
	{
		CurryManagers.genericKeyValueDao.clear();
	}
}
