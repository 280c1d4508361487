/*
 * Toggles the dismiss-chat preference flag; the summary shows on or off from the stored value at
 * construction and is refreshed after each toggle.
 */
package com.obtazo.curry.setting.engineer;

import com.obtazo.curry.CurryManagers;

public class EngineerDismissChat extends EngineerRunnable 
{

	public EngineerDismissChat()
	{
		super("Dismiss Chat Enable", (CurryManagers.pref.isDismissChatEnable())?"現在狀態：開啟":"現在狀態：關閉"); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
	}

	@Override
	public void run()
	{
		CurryManagers.pref.setDismissChatEnable(!CurryManagers.pref.isDismissChatEnable());
		this.updateSummary((CurryManagers.pref.isDismissChatEnable())?"現在狀態：開啟":"現在狀態：關閉"); //$NON-NLS-1$ //$NON-NLS-2$
	}
}
