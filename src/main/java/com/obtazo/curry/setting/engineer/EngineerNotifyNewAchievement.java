/*
 * Engineer action that triggers the achievement daemon's new-achievement notification on demand,
 * on the calling thread.
 */
package com.obtazo.curry.setting.engineer;

import com.obtazo.curry.CurryManagers;

public final class EngineerNotifyNewAchievement extends EngineerRunnable{

	public EngineerNotifyNewAchievement()
	{
		super("Notify New Achievement", ""); //$NON-NLS-1$ //$NON-NLS-2$
	}
	
	@Override
	public void run()
	{
		CurryManagers.achievementDaemon.notifyNewAchievement();
	}

}
