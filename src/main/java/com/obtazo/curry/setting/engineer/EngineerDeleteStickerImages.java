/*
 * Background engineer task that deletes the "sticker" folder and the temp sticker-thumbnail folder
 * in device external storage.
 */
package com.obtazo.curry.setting.engineer;

import android.content.Context;

import com.obtazo.curry.client.AsyncException;
import com.obtazo.curry.model.DomainException;
import com.obtazo.curry.storage.DeviceExternalStorage;

import java.io.File;

import org.apache.commons.io.FileUtils;

public final class EngineerDeleteStickerImages extends EngineerAsyncTask<Void, Void>
{
	

	public EngineerDeleteStickerImages(Context context)
	{
		super(context,"刪除所有 stickers 的圖片",""); //$NON-NLS-1$ //$NON-NLS-2$
	}

	@Override
	protected Void doInBackground(Void... voids) throws AsyncException, DomainException
	{
		// deleteQuietly removes a directory with its contents and returns false instead of
		// throwing on failure or a missing path, so a rerun with nothing left does nothing.
		FileUtils.deleteQuietly(DeviceExternalStorage.getInstance().getFile("sticker")); //$NON-NLS-1$
		FileUtils.deleteQuietly(DeviceExternalStorage.getInstance().getFile("temp"+File.separator+"sticker_thumbnail")); //$NON-NLS-1$ //$NON-NLS-2$
		return null;
	}

}
