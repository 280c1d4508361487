/*
 * Supplies AlbumSettingFragment as the preference fragment and the camera settings string as the
 * title, through the two overrides of BasePreferenceFragmentActivity.
 */
package com.obtazo.curry.setting;

import android.support.v7.preference.PreferenceFragmentCompat;

import com.obtazo.curry.R;
import com.obtazo.curry.setting.preference.BasePreferenceFragmentActivity;

public class CameraSettingActivity extends BasePreferenceFragmentActivity {

    @Override
    protected Class<? extends PreferenceFragmentCompat> getFragment() {
        return AlbumSettingFragment.class;
    }

    @Override
    protected int getTitleResId() {
        return R.string.camera_settings_title;
    }
}
