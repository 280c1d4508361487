/*
 * Hosts SettingFragment under the settings title and creates a progress dialog showing the waiting
 * text when the legacy onCreateDialog mechanism asks for SETTING_WAITING_KEY.
 */
package com.obtazo.curry.setting;

import android.app.Dialog;
import android.support.v7.preference.PreferenceFragmentCompat;

import com.obtazo.curry.R;
import com.obtazo.curry.setting.preference.BasePreferenceFragmentActivity;
import com.obtazo.curry.util.CurryUIs;

public class SettingActivity extends BasePreferenceFragmentActivity {
  public static final int SETTING_WAITING_KEY = 0;

  @Override
  protected Dialog onCreateDialog(int id) {
    Dialog dialog = null;
    switch (id) {
      case SETTING_WAITING_KEY:
        dialog = CurryUIs.createProgressDialog(this, false, R.string.waiting);
        break;
    }
    // Any other id falls through the switch and returns null, so no dialog is created for it.
    return dialog;
  }

  @Override
  protected Class<? extends PreferenceFragmentCompat> getFragment() {
    return SettingFragment.class;
  }

  @Override
  protected int getTitleResId() {
    return R.string.settings;
  }
}
