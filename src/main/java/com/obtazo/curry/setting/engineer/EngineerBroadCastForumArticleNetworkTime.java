/*
 * Toggles the debug network-speed preference flag; the summary shows the current state ("現在狀態：開啟"
 * on, "現在狀態：關閉" off) at construction and after each toggle.
 */
package com.obtazo.curry.setting.engineer;

import com.obtazo.curry.CurryManagers;

public final class EngineerBroadCastForumArticleNetworkTime extends EngineerRunnable
{

	public EngineerBroadCastForumArticleNetworkTime()
	{
		super("Debug image download speed", (CurryManagers.pref.isDebugNetWorkSpeedEnabled())?"現在狀態：開啟":"現在狀態：關閉"); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
	}

	@Override
	public void run()
	{
		CurryManagers.pref.setDebugNetWorkSpeedEnabled(!CurryManagers.pref.isDebugNetWorkSpeedEnabled());
		// The flag is read back after setting it, so the label shows the stored value.
		this.updateSummary((CurryManagers.pref.isDebugNetWorkSpeedEnabled())?"現在狀態：開啟":"現在狀態：關閉"); //$NON-NLS-1$ //$NON-NLS-2$
	}

}
