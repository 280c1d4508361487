/*
 * Shows a preference screen whose checkbox reads from and writes back to CurryManagers.pref, not
 * to the preference library's own storage.
 */
package com.obtazo.curry.setting;

import android.os.Bundle;
import android.support.v7.preference.CheckBoxPreference;
import android.support.v7.preference.Preference;

import com.obtazo.curry.CurryManagers;
import com.obtazo.curry.R;

public class AlbumSettingFragment extends BasePreferenceFragmentCompat {

    @Override
    public void onCreatePreferences(Bundle savedInstanceState, String rootKey) {
        addPreferencesFromResource(R.xml.activity_camera_setting);

        final CheckBoxPreference useNativeGallery = (CheckBoxPreference) getPreferenceScreen().findPreference("use_native_gallery");
        useNativeGallery.setChecked(CurryManagers.pref.isUseNativeGallery());
        useNativeGallery.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
            @Override
            public boolean onPreferenceChange(Preference preference, Object newValue) {
                boolean use = (boolean) newValue;
                CurryManagers.pref.setUseNativeGallery(use);
                useNativeGallery.setChecked(use);
                // Returning false stops the preference from storing the new value itself, which is
                // why setChecked above updates the checkbox by hand after the value is saved to
                // CurryManagers.pref.
                return false;
            }
        });
    }
}
