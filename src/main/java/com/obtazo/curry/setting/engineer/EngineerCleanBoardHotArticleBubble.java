/*
 * Engineer action that asks the forum manager to delete its stored read-article IDs; it runs
 * synchronously on the calling thread and gives no feedback.
 */
package com.obtazo.curry.setting.engineer;

import com.obtazo.curry.CurryManagers;
import com.obtazo.curry.setting.HelpSettingFragment;

public final class EngineerCleanBoardHotArticleBubble extends EngineerRunnable
{
    private HelpSettingFragment helpSettingFragment;

    public EngineerCleanBoardHotArticleBubble(HelpSettingFragment helpSettingFragment)
    {
        super("Clean Read Board Hot Article", null);
        this.helpSettingFragment = helpSettingFragment;
    }

    @Override
    public void run()
    {
    	CurryManagers.forumManager.deleteReadArticleIds();
    }

}
