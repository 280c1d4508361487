/*
 * Base for engineer menu actions that run synchronously and keep a title and summary in step with
 * a preference row. Once showInPreference binds the row, updateTitle and updateSummary store the
 * new text and push it to the row; before that they only store it.
 */
package com.obtazo.curry.setting.engineer;

import android.support.v7.preference.Preference;

import org.apache.commons.lang3.StringUtils;

public abstract class EngineerRunnable implements IEngineerFunction, Runnable {
  private Preference preference;
  private String title;
  private String summary;

  public EngineerRunnable(String title, String summary) {
    this.title = title;
    this.summary = summary;
  }

  @Override
  public final void executeFunction() {
    run();
  }

  @Override
  public final void showInPreference(Preference preference) {
    this.preference = preference;
    preference.setTitle(title);
    // A blank or null summary leaves the row's summary as it was.
    if (!StringUtils.isBlank(summary)) {
      preference.setSummary(summary);
    }
  }

  public final void updateSummary(String summary) {
    this.summary = summary;
    if (preference != null) {
      preference.setSummary(summary);
    }
  }

  public final void updateTitle(String title) {
    this.title = title;
    if (preference != null) {
      preference.setTitle(title);
    }
  }

}
