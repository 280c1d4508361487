/*
 * Engineer action that launches IntroActivity from the help settings fragment so the intro screens
 * can be opened on demand; it passes a null summary.
 */
package com.obtazo.curry.setting.engineer;

import android.content.Intent;

import com.obtazo.curry.IntroActivity;
import com.obtazo.curry.setting.HelpSettingFragment;

public final class EngineerIntro extends EngineerRunnable
{
	private HelpSettingFragment helpSettingFragment;

	public EngineerIntro(HelpSettingFragment helpSettingFragment)
	{
		super("Intro", null); //$NON-NLS-1$
		this.helpSettingFragment = helpSettingFragment;
	}

	@Override
	public void run()
	{
		helpSettingFragment.startActivity(new Intent(this.helpSettingFragment.getActivity(), IntroActivity.class));
	}
}
