/*
 * Supplies the base preference activity with the notification settings fragment class and title.
 * It passes activity results received while logged in to the fragment registered under the
 * "prefFragment" tag.
 */
package com.obtazo.curry.setting;

import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v7.preference.PreferenceFragmentCompat;

import com.obtazo.curry.R;
import com.obtazo.curry.setting.preference.BasePreferenceFragmentActivity;

public class NotificationSettingActivity extends BasePreferenceFragmentActivity {

  @Override
  public void onLoggedInActivityResult(int requestCode, int resultCode, Intent data) {
    final Fragment prefFragment =
      getSupportFragmentManager().findFragmentByTag("prefFragment");
    prefFragment.onActivityResult(requestCode, resultCode, data);
  }

  @Override
  protected Class<? extends PreferenceFragmentCompat> getFragment() {
    return NotificationSettingFragment.class;
  }

  @Override
  protected int getTitleResId() {
    return R.string.notification_setting_category;
  }
}
