/*
 * Engineer action that asks the forum manager to delete report-abuse boards and articles. It then
 * shows a success toast whenever that call returns without throwing.
 */
package com.obtazo.curry.setting.engineer;

import com.obtazo.curry.CurryManagers;
import com.obtazo.curry.setting.HelpSettingFragment;
import com.obtazo.curry.util.CurryUIs;

public final class EngineerDeleteReportAbuseForum extends EngineerRunnable
{
	private HelpSettingFragment helpSettingFragment;

	public EngineerDeleteReportAbuseForum(HelpSettingFragment helpSettingFragment)
	{
		super("Delete Report abuse forum board/article", ""); //$NON-NLS-1$ //$NON-NLS-2$
		this.helpSettingFragment = helpSettingFragment;
	}

	@Override
	public void run()
	{
		CurryManagers.forumManager.deleteReportAbuse();
		CurryUIs.showToast(this.helpSettingFragment.getActivity(), "Delete report abuse board/article success!");
	}
}
