/*
 * Engineer action that plays the karma experience animation over the current activity's container
 * layout, using fixed arguments.
 */
package com.obtazo.curry.setting.engineer;

import android.widget.FrameLayout;

import com.obtazo.curry.R;
import com.obtazo.curry.setting.HelpSettingFragment;
import com.obtazo.curry.util.ExpAnimationUtil;

public class EngineerKarmaSnackBar extends EngineerRunnable
{
	private HelpSettingFragment helpSettingFragment;

	public EngineerKarmaSnackBar(HelpSettingFragment helpSettingFragment)
	{
		super("show karma snack bar", null); //$NON-NLS-1$ 
		this.helpSettingFragment = helpSettingFragment;
	}

	@Override
	public void run()
	{
		// The cast needs R.id.container to be a FrameLayout in the current activity's layout, or a
		// ClassCastException is thrown.
		FrameLayout view = (FrameLayout) helpSettingFragment.getActivity().findViewById(R.id.container);
		ExpAnimationUtil.showAnim(view, 1234, 999);
	}
}
