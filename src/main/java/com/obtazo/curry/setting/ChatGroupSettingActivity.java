/*
 * Supplies ChatGroupSettingFragment as the preference fragment and the chat group settings string
 * as the title, through the two overrides of BasePreferenceFragmentActivity.
 */
package com.obtazo.curry.setting;

import android.support.v7.preference.PreferenceFragmentCompat;

import com.obtazo.curry.R;
import com.obtazo.curry.setting.preference.BasePreferenceFragmentActivity;

public class ChatGroupSettingActivity extends BasePreferenceFragmentActivity {

    @Override
    protected Class<? extends PreferenceFragmentCompat> getFragment() {
        return ChatGroupSettingFragment.class;
    }

    @Override
    protected int getTitleResId() {
        return R.string.chatgroup_setting_title;
    }
}
