/*
 * Engineer action, labelled as showing all tips again, that turns three tip flags back on, marks
 * the add-pal tutorial incomplete and clears the has-joined-board flag.
 */
package com.obtazo.curry.setting.engineer;

import com.obtazo.curry.CurryManagers;

public final class EngineerResetAllTips extends EngineerRunnable
{
	public EngineerResetAllTips()
	{
		super("再次顯示所有 tips", ""); //$NON-NLS-1$ //$NON-NLS-2$
	}

	@Override
	public void run()
	{
		CurryManagers.pref.setShowDragHandleTips(true);
		CurryManagers.pref.setShowSDCardMemoryLowWarning(true);
		CurryManagers.pref.setShowVoiceMessageSettingTips(true);
		CurryManagers.pref.setAddPalTutorialComplete(false);
		CurryManagers.pref.setHasJoinBoard(false);
	}
}
