package com.obtazo.curry.setting;

import android.support.v7.preference.PreferenceFragmentCompat;

/**
 * Base of the app's preference screens. Each subclass fills its screen from an xml resource in
 * onCreatePreferences; the host activity (a BasePreferenceFragmentActivity) adds it by class.
 */
public abstract class BasePreferenceFragmentCompat extends PreferenceFragmentCompat {
}
