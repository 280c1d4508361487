/*
 * Engineer action that opens the board-category creation screen by starting
 * CreateBoardCategoryActivity from the help settings fragment, with the fragment's activity as the
 * intent's context.
 */
package com.obtazo.curry.setting.engineer;

import android.content.Intent;

import com.obtazo.curry.forum.CreateBoardCategoryActivity;
import com.obtazo.curry.setting.HelpSettingFragment;

public final class EngineerCreateBoardCategory extends EngineerRunnable
{
	private HelpSettingFragment helpSettingFragment;

	public EngineerCreateBoardCategory(HelpSettingFragment helpSettingFragment)
	{
		super("Create Board Category", ""); //$NON-NLS-1$ //$NON-NLS-2$
		this.helpSettingFragment = helpSettingFragment;
	}

	@Override
	public void run()
	{
		helpSettingFragment.startActivity(new Intent(helpSettingFragment.getActivity(), CreateBoardCategoryActivity.class));
	}
}
