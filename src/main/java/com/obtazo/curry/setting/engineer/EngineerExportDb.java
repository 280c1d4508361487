/*
 * Engineer action that copies the app's "curry-db" database file to external storage as
 * curry-db.sqlite.
 */
package com.obtazo.curry.setting.engineer;

import com.obtazo.curry.storage.DeviceExternalStorage;

import java.io.File;
import java.io.IOException;

import org.apache.commons.io.FileUtils;

public final class EngineerExportDb extends EngineerRunnable
{
	public EngineerExportDb()
	{
		super("Export database", ""); //$NON-NLS-1$ //$NON-NLS-2$
	}

	@Override
	public void run()
	{
		File in = new File("/data/data/com.obtazo.curry/databases/curry-db"); //$NON-NLS-1$
		File out = DeviceExternalStorage.getInstance().getFile("curry-db.sqlite"); //$NON-NLS-1$
		try
		{
			// copyFile overwrites any earlier export; an I/O failure is only printed, and the
			// action ends quietly.
			FileUtils.copyFile(in, out);
		}
		catch (IOException e)
		{
			e.printStackTrace();
		}
	}
}
