/*
 * Contract for engineer menu actions: bind to a preference row, then run.
 */
package com.obtazo.curry.setting.engineer;

import android.support.v7.preference.Preference;

public interface IEngineerFunction {
  public void executeFunction();

  public void showInPreference(Preference preference);
}
