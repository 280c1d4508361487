/*
 * Builds the main settings screen and keeps the forum-country preference's summary in step with
 * the country held by CurryManagers.forumDaemon. Clicking that preference starts
 * PreferCountryActivity, and when the result reports completion, the country is read again to
 * refresh the summary.
 */
package com.obtazo.curry.setting;

import android.os.Bundle;
import android.support.v7.preference.Preference;

import com.obtazo.curry.CurryManagers;
import com.obtazo.curry.R;
import com.obtazo.curry.lifecycle.IManagedActivity;
import com.obtazo.curry.model.forum.ForumCountry;
import com.obtazo.curry.regist.PreferCountryActivity;

public class SettingFragment extends BasePreferenceFragmentCompat {


  @Override
  public void onCreatePreferences(Bundle savedInstanceState, String rootKey) {
    addPreferencesFromResource(R.xml.activity_setting);
    final Preference forumCountryPref = getPreferenceScreen().findPreference("forum_country_setting");
    final ForumCountry country = CurryManagers.forumDaemon.getCountry();
    forumCountryPref.setSummary(getString(R.string.current_forum_country, country.getNativeName()));
    forumCountryPref.setOnPreferenceClickListener(pref -> {
      // The host activity must implement IManagedActivity, or this cast fails.
      IManagedActivity activity = (IManagedActivity) getActivity();
      PreferCountryActivity.start(activity, false).consume(result -> {
        boolean done = result;
        // The summary changes only when the result is true; a false result leaves the previous
        // country name showing.
        if (done) {
          String countryName = CurryManagers.forumDaemon.getCountry().getNativeName();
          forumCountryPref.setSummary(getString(R.string.current_forum_country, countryName));
        }
      });
      // Returning false leaves the click unconsumed, so the preference's default click handling
      // still runs.
      return false;
    });
  }

  @Override
  public void onResume() {
    super.onResume();

  }

}
