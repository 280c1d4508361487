/*
 * Robolectric tests that open setting screens with open and click their preferences. open builds
 * the activity, lets it settle and returns the fragment tagged "prefFragment". The tests then
 * check CurryManagers.pref, alert dialogs, started intents, the log and the test backend. Each
 * test begins with signIn, which grants start permissions and registers a fresh user. The engineer
 * tests tap the version entry twice and look up the revealed entries by title with find. The
 * analysis tests run a ChatServiceRun and fire its reconnect alarm to step the diagnosis through
 * its rounds. Another holds the diagnosis's AsyncTask work in a list, so it can run only after the
 * screen is destroyed.
 */
package com.obtazo.curry.setting;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.support.v4.app.FragmentActivity;
import android.support.v7.preference.CheckBoxPreference;
import android.support.v7.preference.Preference;
import android.support.v7.preference.PreferenceFragmentCompat;
import android.support.v7.preference.PreferenceScreen;

import com.obtazo.curry.CurryManagers;
import com.obtazo.curry.R;
import com.obtazo.curry.android.service.ChatServiceRun;
import com.obtazo.curry.android.service.KeepConnectionAndroidService.ConnectionState;
import com.obtazo.curry.forum.CustomDialogActivity;
import com.obtazo.curry.notice.BaseNotice;
import com.obtazo.curry.notice.HtmlSystemNoticeDto;
import com.obtazo.curry.start.AppRun;
import com.obtazo.curry.start.AppTest;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The chat and album settings keep what is ticked; tapping the version reveals the
 * engineer items, which work against the server; diagnosis asks before using the default S3
 * endpoint, and its connection analysis runs a round over SSL and one over LiteSecure with the chat
 * service, then offers its report by mail; rating opens the Play store, and the rate dialog counts feedback as rated.
 */
public class SettingScreensTest extends AppTest {

	@Test
	public void chatAndAlbumSettingsKeepWhatIsTicked() throws Exception {
		signIn("ticks@example.com");
		PreferenceFragmentCompat chat = open(ChatGroupSettingActivity.class);
		CheckBoxPreference rotate = (CheckBoxPreference) chat.findPreference("auto_rotate_chatting_activity_preference");
		// The stored value is read first so the test holds whichever way the default lies; one
		// click must flip both the stored setting and the box.
		boolean rotating = CurryManagers.pref.isAutoRotateInChattingActivity();
		rotate.performClick();
		assertEquals(!rotating, CurryManagers.pref.isAutoRotateInChattingActivity());
		assertEquals(!rotating, rotate.isChecked());

		// The album screen is a separate activity with its own fragment, yet it reads the same
		// shared preference store.
		PreferenceFragmentCompat album = open(CameraSettingActivity.class);
		CheckBoxPreference nativeGallery = (CheckBoxPreference) album.findPreference("use_native_gallery");
		boolean useNative = CurryManagers.pref.isUseNativeGallery();
		nativeGallery.performClick();
		assertEquals(!useNative, CurryManagers.pref.isUseNativeGallery());
		// shown again, the screen reads the stored choice
		assertEquals(!useNative, ((CheckBoxPreference) open(CameraSettingActivity.class).findPreference("use_native_gallery")).isChecked());
	}

	@Test
	public void versionTappedRevealsEngineerItemsThatWork() throws Exception {
		signIn("engineer@example.com");
		// A notice the device has not loaded yet, so it can only turn up locally after a reload.
		backend.notices().publish(new HtmlSystemNoticeDto("Engineer notice", "eng-1", System.currentTimeMillis(), "<p>x</p>"));
		PreferenceFragmentCompat help = open(HelpSettingActivity.class);
		Preference version = help.findPreference("version_preference");
		version.performClick();
		// After one tap find returns null, since the engineer entries are not on the screen yet.
		assertNull("engineer items shown after one tap", find(help.getPreferenceScreen(), "Click to reload all notices"));
		version.performClick();
		Preference reload = find(help.getPreferenceScreen(), "Click to reload all notices");
		assertNotNull(reload);

		// The reload runs in the background; the loop polls the local database every 200 ms for up
		// to 10 s, and the assert after it turns a timeout into a failure.
		reload.performClick();
		long deadline = System.currentTimeMillis() + 10000;
		while (!hasNotice("Engineer notice") && System.currentTimeMillis() < deadline) {
			AppRun.settle(200);
		}
		assertTrue(hasNotice("Engineer notice"));
	}

	@Test
	public void diagnosisAsksBeforeUsingDefaultS3Endpoint() throws Exception {
		signIn("diagnosis@example.com");
		PreferenceFragmentCompat diagnosis = open(DiagnosisActivity.class);
		CheckBoxPreference useDefault = (CheckBoxPreference) diagnosis.findPreference("use_default_s3_endpoint_preference");
		// The starting value is unknown, so the box is first brought to off, which needs no
		// dialog.
		if (useDefault.isChecked()) {
			// turning it off needs no confirmation
			useDefault.performClick();
			assertFalse(CurryManagers.pref.isUseDefaultS3EndPoint());
			assertFalse(useDefault.isChecked());
		}
		// Turning the box on opens a confirmation dialog instead of changing the setting at once.
		useDefault.performClick();
		AlertDialog ask = ShadowAlertDialog.getLatestAlertDialog();
		// Declining leaves both the stored setting and the box off.
		ask.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		AppRun.settle(100);
		assertFalse(CurryManagers.pref.isUseDefaultS3EndPoint());
		assertFalse(useDefault.isChecked());

		useDefault.performClick();
		// Confirming is the only path that turns both on.
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		AppRun.settle(100);
		assertTrue(CurryManagers.pref.isUseDefaultS3EndPoint());
		assertTrue(useDefault.isChecked());
	}

	@Test
	public void analyzeConnectionRunsAnSslAndALiteSecureRoundAndMailsTheReport() throws Exception {
		signIn("analyze@example.com");
		String uid = CurryManagers.pref.getUid();
		// Started here and destroyed in finally, so the service does not outlive this test even
		// when an assertion fails.
		ChatServiceRun chat = new ChatServiceRun();
		chat.start();
		try {
			// The analysis needs a logged-in chat connection before it can run its rounds.
			ChatServiceRun.waitFor(() -> backend.chat().isOnline(uid), "logged in");
			open(DiagnosisActivity.class).findPreference("analyze_preference").performClick();
			// each round drops the connection; the reconnect alarm opens it over the round's layer
			chat.fireAlarm(ChatServiceRun.ACTION_RECONNECT);
			// Waits for the first round to log in, then checks that it went over SSL.
			ChatServiceRun.waitFor(() -> ChatServiceRun.lastConnectionState() == ConnectionState.LOGINED, "first round logged in");
			assertEquals("SSL", ChatServiceRun.lastConnectionEvent(ConnectionState.KEY_LAYER_TYPE));
			// The second alarm starts the LiteSecure round; when that ends, the report is mailed.
			chat.fireAlarm(ChatServiceRun.ACTION_RECONNECT);
			Application app = RuntimeEnvironment.getApplication();
			// Peeks, so the same intent is still returned by getNextStartedActivity below.
			ChatServiceRun.waitFor(() -> shadowOf(app).peekNextStartedActivity() != null, "report mailed");
			assertEquals("LiteSecure", ChatServiceRun.lastConnectionEvent(ConnectionState.KEY_LAYER_TYPE));
			Intent mail = shadowOf(app).getNextStartedActivity();
			assertEquals(Intent.ACTION_SEND, mail.getAction());
			assertEquals("support@app.example", mail.getStringArrayExtra(Intent.EXTRA_EMAIL)[0]);
			// The attached report file must exist and not be empty.
			assertTrue(new File(((Uri) mail.getParcelableExtra(Intent.EXTRA_STREAM)).getPath()).length() > 0);
			// its storage line times the speed test file of the S3 stand-in (the report is logged before it is encrypted)
			assertTrue(ShadowLog.getLogs().stream().anyMatch(log -> log.msg.matches("(?s).*pick s3 endpoints : US Standard:\\d+ms.*")));
		} finally {
			chat.destroy();
		}
	}

	// The user taps "analyze" and leaves the diagnosis screen while its logs are still being read:
	// when the reading ends nothing breaks and no report is mailed.
	@Test
	public void analyzeLeftBeforeItsLogsAreReadMailsNothing() throws Exception {
		signIn("analyze-left@example.com");
		Application app = RuntimeEnvironment.getApplication();
		// the background part is held until the screen is gone
		List<Runnable> held = new ArrayList<>();
		// From here on, every AsyncTask execution lands in held instead of running.
		ShadowPausedAsyncTask.overrideExecutor(held::add);
		ActivityController<DiagnosisActivity> screen = Robolectric.buildActivity(DiagnosisActivity.class,
				new Intent(app, DiagnosisActivity.class)).setup();
		AppRun.settle(300);
		((PreferenceFragmentCompat) screen.get().getSupportFragmentManager().findFragmentByTag("prefFragment"))
				.findPreference("analyze_preference").performClick();
		// Tapping analyze starts exactly one background task.
		assertEquals(1, held.size());
		// The screen is taken fully through pause, stop and destroy before its task runs.
		screen.pause().stop().destroy();

		// Run on a plain thread and joined for up to 20 s; the assert turns a hang into a failure
		// rather than a blocked run.
		Thread reading = new Thread(held.get(0));
		reading.start();
		reading.join(20000);
		assertFalse(reading.isAlive());
		AppRun.settle(300);
		// No mail or other activity was started once the reading finished.
		assertNull(shadowOf(app).peekNextStartedActivity());
	}

	@Test
	public void ratingOpensPlayStoreWithReferrer() throws Exception {
		signIn("rater@example.com");
		Application app = RuntimeEnvironment.getApplication();
		open(RatingSettingActivity.class).findPreference("google_play_rating_preference").performClick();
		Intent play = shadowOf(app).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, play.getAction());
		String url = play.getData().toString();
		// The link names this app's package, so the store opens its own page.
		assertTrue(url, url.contains("id=" + app.getPackageName()));
		assertTrue(url, url.contains("referrer=utm_source%3Dandroid"));
		// The referrer is encoded once: "%3D" is an encoded '=', while "%253D" would be that '%'
		// encoded a second time.
		assertFalse(url, url.contains("%253D"));
	}

	@Test
	public void rateDialogFromEngineerItemSendsFeedbackAndCountsAsRated() throws Exception {
		signIn("rate-dialog@example.com");
		Application app = RuntimeEnvironment.getApplication();
		// Reset first, so the final assert shows that the dialog set it.
		CurryManagers.pref.setRated(false);
		PreferenceFragmentCompat help = open(HelpSettingActivity.class);
		Preference version = help.findPreference("version_preference");
		version.performClick();
		version.performClick();
		find(help.getPreferenceScreen(), "RateDialog").performClick();
		// Robolectric only records started activities, so the dialog is built from the same intent
		// to be driven by hand.
		Intent dialogIntent = shadowOf(app).getNextStartedActivity();
		assertEquals(CustomDialogActivity.class.getName(), dialogIntent.getComponent().getClassName());
		Activity dialog = Robolectric.buildActivity(CustomDialogActivity.class, dialogIntent).setup().get();
		AppRun.settle(300);

		// The suggest button offers a mailto chooser, counts the user as rated and closes the
		// dialog, all in one click.
		dialog.findViewById(R.id.suggestBtn).performClick();
		Intent chooser = shadowOf(dialog).getNextStartedActivity();
		assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
		Intent mail = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Intent.ACTION_SENDTO, mail.getAction());
		assertEquals("mailto", mail.getData().getScheme());
		assertTrue(CurryManagers.pref.isRated());
		assertTrue(dialog.isFinishing());
	}

	/**
	 * Granting the start permissions first lets registration and the later screens run without a
	 * permission prompt.
	 */
	private static void signIn(String email) throws Exception {
		AppRun.grantStartPermissions();
		AppRun.registerByEmail(backend, email);
	}

	/**
	 * Every screen passed in must be a FragmentActivity with a fragment tagged "prefFragment"; the
	 * 300 ms settle lets it load before clicks.
	 */
	private static PreferenceFragmentCompat open(Class<? extends Activity> screen) throws Exception {
		Application app = RuntimeEnvironment.getApplication();
		Activity activity = Robolectric.buildActivity(screen, new Intent(app, screen)).setup().get();
		AppRun.settle(300);
		return (PreferenceFragmentCompat) ((FragmentActivity) activity).getSupportFragmentManager().findFragmentByTag("prefFragment");
	}

	/**
	 * Searches only the top level of the screen and returns the first title match. String.valueOf
	 * turns a missing title into "null" instead of throwing.
	 */
	private static Preference find(PreferenceScreen screen, String title) {
		for (int i = 0; i < screen.getPreferenceCount(); i++) {
			if (title.equals(String.valueOf(screen.getPreference(i).getTitle()))) {
				return screen.getPreference(i);
			}
		}
		return null;
	}

	/**
	 * Waits up to 10 s for the database read, then compares each notice's display title.
	 */
	private static boolean hasNotice(String title) throws Exception {
		List<BaseNotice> notices = AppRun.await(CurryManagers.noticeManager.listNoticesFromDbFuture(100, 0), 10000);
		for (BaseNotice notice : notices) {
			if (title.equals(notice.getDisplayTitle(RuntimeEnvironment.getApplication()))) {
				return true;
			}
		}
		return false;
	}
}
