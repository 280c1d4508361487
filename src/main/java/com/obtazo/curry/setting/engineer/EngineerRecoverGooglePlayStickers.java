/*
 * Engineer action that asks the in-app billing helper to recover sticker purchases from the Google
 * Play inventory and shows a toast with the count recovered.
 */
package com.obtazo.curry.setting.engineer;

import com.obtazo.curry.setting.HelpSettingFragment;
import com.obtazo.curry.sticker.StickerInAppBilling;
import com.obtazo.curry.util.CurryUIs;

public final class EngineerRecoverGooglePlayStickers extends EngineerRunnable
{

	private HelpSettingFragment helpSettingFragment;

	public EngineerRecoverGooglePlayStickers(HelpSettingFragment helpSettingFragment)
	{
		super("Recover google play stickers", ""); //$NON-NLS-1$ //$NON-NLS-2$
		this.helpSettingFragment = helpSettingFragment;
	}

	@Override
	public void run()
	{
		StickerInAppBilling billing = new StickerInAppBilling(this.helpSettingFragment.getActivity());
		// consume receives the recovered count for the toast, and whenComplete then destroys the
		// billing helper, so the helper is released once recovery ends.
		billing.tryRecoverAllPurchaseFromGoogleInventory().consume((count) -> {
			CurryUIs.showToast(this.helpSettingFragment.getActivity(), "total recovered:" + count + ", you have to manually download them again");
		}).whenComplete( () -> {
			billing.destroy();
		});
	}
}
