/*
 * Engineer action that shows the rate dialog by starting CustomDialogActivity with an intent built
 * for RateDialogFragment.
 */
package com.obtazo.curry.setting.engineer;

import com.obtazo.curry.forum.CustomDialogActivity;
import com.obtazo.curry.main.RateDialogFragment;
import com.obtazo.curry.setting.HelpSettingFragment;

public final class EngineerRate extends EngineerRunnable
{
	private HelpSettingFragment helpSettingFragment;

	public EngineerRate(HelpSettingFragment helpSettingFragment)
	{
		super("RateDialog", null); //$NON-NLS-1$
		this.helpSettingFragment = helpSettingFragment;
	}

	@Override
	public void run()
	{
		helpSettingFragment.startActivity(CustomDialogActivity.CreateIntent.of(this.helpSettingFragment.getActivity(), RateDialogFragment.class));
	}
}
