/*
 * Engineer action whose summary shows the stored username. Clicking it starts DummyActivity and
 * prints the username and uid to standard output.
 */
package com.obtazo.curry.setting.engineer;

import android.content.Intent;

import com.obtazo.curry.CurryManagers;
import com.obtazo.curry.DummyActivity;
import com.obtazo.curry.setting.HelpSettingFragment;

public final class EngineerMyUid extends EngineerRunnable
{
	private HelpSettingFragment helpSettingFragment;

	public EngineerMyUid(HelpSettingFragment helpSettingFragment)
	{
		// The username is read once here, so the summary keeps this value even if the stored
		// username changes later.
		super("My Username", CurryManagers.pref.getUsername()); //$NON-NLS-1$
		this.helpSettingFragment = helpSettingFragment;
	}

	@Override
	public void run()
	{
		this.helpSettingFragment.startActivity(new Intent(this.helpSettingFragment.getActivity(), DummyActivity.class));
		System.out.println(">>>>> My Username: " + CurryManagers.pref.getUsername()); //$NON-NLS-1$
		System.out.println(">>>>> My Uid: " + CurryManagers.pref.getUid()); //$NON-NLS-1$
		
	}

}
