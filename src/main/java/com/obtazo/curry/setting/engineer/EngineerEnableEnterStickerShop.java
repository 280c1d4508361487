/*
 * Engineer action that opens the sticker shop by starting StickerShopActivity through the help
 * settings fragment, with the fragment's activity as the intent's context.
 */
package com.obtazo.curry.setting.engineer;

import android.content.Intent;

import com.obtazo.curry.setting.HelpSettingFragment;
import com.obtazo.curry.sticker.StickerShopActivity;

public final class EngineerEnableEnterStickerShop extends EngineerRunnable
{
	private HelpSettingFragment helpSettingFragment;

	public EngineerEnableEnterStickerShop(HelpSettingFragment helpSettingFragment)
	{
		super("Enter Sticker Shop", ""); //$NON-NLS-1$ //$NON-NLS-2$
		this.helpSettingFragment = helpSettingFragment;
	}

	@Override
	public void run()
	{
		Intent intent = new Intent(this.helpSettingFragment.getActivity(), StickerShopActivity.class);
		helpSettingFragment.startActivity(intent);
	}

}
