/*
 * Shows one switch that controls whether anyone may join the chat group. The topic and the consent
 * flag come from the fragment arguments. When consent is required, the server's deny-any value is
 * loaded, shown inverted on the switch, and each toggle writes the inverse back. Otherwise the
 * switch is disabled.
 */
package com.obtazo.curry.chat;

import android.os.Bundle;
import android.support.v7.preference.SwitchPreferenceCompat;

import com.obtazo.curry.CurryManagers;
import com.obtazo.curry.R;
import com.obtazo.curry.setting.BasePreferenceFragmentCompat;

public class ManageSettingFragment extends BasePreferenceFragmentCompat {

	private String topic;
	private boolean requireConsent;

	@Override
	public void onCreatePreferences(Bundle savedInstanceState, String rootKey) {
		topic = ManageChatGroupActivity.CreateIntent.getTopic(getArguments());
		requireConsent = ManageChatGroupActivity.CreateIntent.isRequireConsent(getArguments());
		addPreferencesFromResource(R.xml.fragment_manage_setting);
		initDenyAnySwitch();
	}

	private void initDenyAnySwitch() {
		SwitchPreferenceCompat allowSwitch = (SwitchPreferenceCompat) findPreference("allow_any");
		if(requireConsent) {
			// the switch shows "allow any", the server stores "deny any"
			CurryManagers.chatGroupDaemon.isDenyAnyJoin(topic).consume(deny -> {
				// With deny = true the switch shows off; turning it on later sends
				// updateDenyAnyJoin(topic, false).
				allowSwitch.setChecked(!deny);
				// The listener is attached only after the server value has loaded, so the initial
				// setChecked is never sent back as an update.
				allowSwitch.setOnPreferenceChangeListener((pref, newValue) -> {
					boolean isAllowOn = (boolean) newValue;
					CurryManagers.chatGroupDaemon.updateDenyAnyJoin(topic, !isAllowOn);
					// Returning true lets the switch change at once; the result of the update call
					// is not waited on.
					return true;
				});
			});
		} else {
			allowSwitch.setEnabled(false);
		}
	}
}
