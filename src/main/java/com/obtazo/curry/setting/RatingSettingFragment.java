/*
 * Inflates the rating settings screen from its XML resource. It makes the preference keyed
 * google_play_rating_preference start the intent that ExternalIntents builds with a fixed query
 * string.
 */
package com.obtazo.curry.setting;

import android.os.Bundle;
import android.support.v7.preference.Preference;
import android.support.v7.preference.PreferenceFragmentCompat;

import com.obtazo.curry.R;
import com.obtazo.curry.util.ExternalIntents;

public class RatingSettingFragment extends PreferenceFragmentCompat {
  @Override
  public void onCreatePreferences(Bundle savedInstanceState, String rootKey) {
    addPreferencesFromResource(R.xml.activity_rating_setting);
    Preference googlePlayRatingPreference = getPreferenceScreen().findPreference
        ("google_play_rating_preference");
    googlePlayRatingPreference.setOnPreferenceClickListener((preference) -> {
      startActivity(ExternalIntents.createGooglePlayIntent(getActivity(),"utm_source%3Dandroid%26utm_medium%3Drating%26utm_campaign%3Drating"));
      // Returning false reports the click as not consumed, so the preference's own click handling
      // still runs after the activity starts.
      return false;
    });
  }
}
