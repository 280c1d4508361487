/*
 * Logs a fixed IllegalStateException to the crash-reporting service without throwing it.
 */
package com.obtazo.curry.setting.engineer;

import com.obtazo.curry.analytics.CrittercismService;
import com.obtazo.curry.setting.HelpSettingFragment;

public final class EngineerTestCrittercism extends EngineerRunnable {
  private HelpSettingFragment helpSettingFragment;

  public EngineerTestCrittercism(HelpSettingFragment helpSettingFragment) {
    // A null summary passes the isBlank check in showInPreference, so no summary is set.
    super("Send Crittercism Test Exception", null);
    this.helpSettingFragment = helpSettingFragment;
  }

  @Override
  public void run() {
    CrittercismService.getInstance().logException(new IllegalStateException("Developer Test Crittercism"));
  }
}
