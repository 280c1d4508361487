/*
 * Hosts RatingSettingFragment through BasePreferenceFragmentActivity, which receives the fragment
 * class and the title resource from these two overrides.
 */
package com.obtazo.curry.setting;

import android.support.v7.preference.PreferenceFragmentCompat;

import com.obtazo.curry.R;
import com.obtazo.curry.setting.preference.BasePreferenceFragmentActivity;

public class RatingSettingActivity extends BasePreferenceFragmentActivity {

  @Override
  protected Class<? extends PreferenceFragmentCompat> getFragment() {
    return RatingSettingFragment.class;
  }

  @Override
  protected int getTitleResId() {
    return R.string.rating_setting_title;
  }
}
