/*
 * Engineer action that resets the last-run time of four background tasks to 0. It then
 * re-initialises the scheduler with the current time.
 */
package com.obtazo.curry.setting.engineer;

import com.obtazo.curry.CurryManagers;
import com.obtazo.curry.background.C2DMRegisterIdUpdateTask;
import com.obtazo.curry.background.ListSystemNoticesTask;
import com.obtazo.curry.background.SyncStickerRootTask;
import com.obtazo.curry.background.TrackRelatedAppsTask;
import com.obtazo.curry.setting.HelpSettingFragment;

public final class EngineerRerunScheduler extends EngineerRunnable
{
	private HelpSettingFragment helpSettingFragment;
	
	public EngineerRerunScheduler(HelpSettingFragment helpSettingFragment)
	{
		super("重跑 Scheduler", ""); //$NON-NLS-1$ //$NON-NLS-2$
		this.helpSettingFragment = helpSettingFragment;
	}
	
	@Override
	public void run()
	{
		// Each task is built only to read its key. All four times must be reset before init is
		// called, so init sees the zeroed values.
		CurryManagers.scheduler.setScheduleTaskLastRunTime(new TrackRelatedAppsTask().getKey(),0L);
		CurryManagers.scheduler.setScheduleTaskLastRunTime(new SyncStickerRootTask().getKey(),0L);
		CurryManagers.scheduler.setScheduleTaskLastRunTime(new ListSystemNoticesTask().getKey(),0L);
		CurryManagers.scheduler.setScheduleTaskLastRunTime(new C2DMRegisterIdUpdateTask().getKey(),0L);
		CurryManagers.scheduler.init(this.helpSettingFragment.getActivity(),System.currentTimeMillis());
	}
}
