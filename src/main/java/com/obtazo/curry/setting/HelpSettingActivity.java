/*
 * Shows HelpSettingFragment under the help title and supplies the progress dialog for the waiting
 * id when showDialog asks for it.
 */
package com.obtazo.curry.setting;

import android.app.Dialog;
import android.support.v7.preference.PreferenceFragmentCompat;

import com.obtazo.curry.R;
import com.obtazo.curry.setting.preference.BasePreferenceFragmentActivity;
import com.obtazo.curry.util.CurryUIs;

public class HelpSettingActivity extends BasePreferenceFragmentActivity {

  public static final int HELP_SETTING_WAITING_KEY = 0;

  @Override
  protected Class<? extends PreferenceFragmentCompat> getFragment() {
    return HelpSettingFragment.class;
  }

  @Override
  protected int getTitleResId() {
    return R.string.help_title;
  }

  @Override
  protected Dialog onCreateDialog(int id) {
    Dialog dialog = null;
    switch (id) {
      case HELP_SETTING_WAITING_KEY: {
        // Builds the progress dialog with the waiting text for this id.
        dialog = CurryUIs.createProgressDialog(this, false, R.string.waiting);
        break;
      }
    }
    // Any other id returns null, so no dialog is created for it.
    return dialog;
  }
}
