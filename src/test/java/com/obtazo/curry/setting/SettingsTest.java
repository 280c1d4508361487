/*
 * Robolectric test that signs up a user, opens SettingActivity and finds the Notifications entry
 * by its title. It clicks the entry, builds NotificationSettingActivity from the intent that was
 * recorded, and checks that the chatting switch is enabled. preferences returns the fragment
 * tagged "prefFragment" from either screen.
 */
package com.obtazo.curry.setting;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.support.v4.app.FragmentActivity;
import android.support.v7.preference.Preference;
import android.support.v7.preference.PreferenceFragmentCompat;
import android.support.v7.preference.PreferenceScreen;

import com.obtazo.curry.start.AppRun;
import com.obtazo.curry.start.AppTest;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The settings root lists the setting screens and opens the one tapped; the
 * notification settings screen shows its switches.
 */
public class SettingsTest extends AppTest {

	@Test
	public void settingsRootOpensNotificationSettings() throws Exception {
		AppRun.grantStartPermissions();
		AppRun.registerByEmail(backend, "settings-me@example.com");
		Application app = RuntimeEnvironment.getApplication();

		Activity settings = Robolectric.buildActivity(SettingActivity.class, new Intent(app, SettingActivity.class)).setup().get();
		AppRun.settle(500);
		PreferenceScreen screen = preferences(settings).getPreferenceScreen();
		Preference notifications = null;
		// The loop does not stop at a hit, so if two entries share the title the last one is kept.
		for (int i = 0; i < screen.getPreferenceCount(); i++) {
			if ("Notifications".equals(String.valueOf(screen.getPreference(i).getTitle()))) {
				notifications = screen.getPreference(i);
			}
		}
		assertNotNull("no notification settings entry", notifications);
		// The forum country entry must already show a summary when the root opens.
		assertNotNull(screen.findPreference("forum_country_setting").getSummary());

		notifications.performClick();
		// Robolectric records the start without launching, so the next screen is built from this
		// intent below.
		Intent next = shadowOf(app).getNextStartedActivity();
		assertEquals(NotificationSettingActivity.class.getName(), next.getComponent().getClassName());
		Activity notificationSettings = Robolectric.buildActivity(NotificationSettingActivity.class, next).setup().get();
		AppRun.settle(500);
		Preference chatting = preferences(notificationSettings).findPreference("chatting_notification");
		assertNotNull(chatting);
		assertTrue(chatting.isEnabled());
	}

	/**
	 * Both screens must be FragmentActivity instances holding their fragment under this tag, or
	 * the casts fail.
	 */
	private static PreferenceFragmentCompat preferences(Activity activity) {
		return (PreferenceFragmentCompat) ((FragmentActivity) activity).getSupportFragmentManager().findFragmentByTag("prefFragment");
	}
}
