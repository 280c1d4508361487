/*
 * Engineer action, labelled as clearing the chat-room hot-article record, that asks the preference
 * store to clear the seen chat article IDs, synchronously and with no feedback.
 */
package com.obtazo.curry.setting.engineer;

import com.obtazo.curry.CurryManagers;
import com.obtazo.curry.setting.HelpSettingFragment;

public final class EngineerCleanSeenChatArticleId extends EngineerRunnable
{
    private HelpSettingFragment helpSettingFragment;

    public EngineerCleanSeenChatArticleId(HelpSettingFragment helpSettingFragment)
    {
        super("清空聊天室熱門文章記錄", null);
        this.helpSettingFragment = helpSettingFragment;
    }

    @Override
    public void run()
    {
    	CurryManagers.pref.cleanSeenChatArticleId();
    }
}
