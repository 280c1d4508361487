/*
 * Drives StartRegistrationActivity's sign-up buttons with Robolectric. Each child screen the
 * activity starts for a result is fetched with nextForResult, run, and its result fed back with
 * receiveResult, since Robolectric does not deliver results by itself. The debug phone path goes
 * restore, then country, then finish. The Facebook path goes through
 * CreateProfileWithFacebookActivity. Facebook and Google both end with the profile stored in Pref
 * and handed to RestoreDataActivity. The Facebook SDK is redirected to the backend's graph once
 * for the class, and each test starts with permissions granted and Play Services off.
 */
package com.obtazo.curry.regist;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import com.facebook.login.FacebookLoginStandIn;
import com.google.android.gms.auth.api.signin.GoogleSignInStandIn;
import com.obtazo.curry.BuildConfig;
import com.obtazo.curry.CurryManagers;
import com.obtazo.curry.IntroActivity;
import com.obtazo.curry.R;
import com.obtazo.curry.model.account.ProfileDto;
import com.obtazo.curry.start.AppRun;
import com.obtazo.curry.start.AppTest;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;


import backend.FacebookGraph;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * StartRegistrationActivity's sign-up buttons. The developer's debug phone runs the
 * whole registration (restore, country, finish); Facebook and Google run through their stand-ins'
 * login answers to the profile the backend makes, stored in Pref, and on to the restore step.
 */
public class SignUpWithProvidersTest extends AppTest {

	@BeforeClass
	public static void setUpBackend() throws Exception {
		// Runs once before any test, so the Facebook SDK's calls reach the backend's graph, where
		// test users are added.
		backend.facebookGraph().redirectFacebookSdk();
	}

	@Before
	public void device() {
		AppRun.grantStartPermissions();
		AppRun.withoutPlayServices();
	}

	@Test
	public void debugPhoneRegistersThroughRestoreAndCountry() throws Exception {
		StartRegistrationActivity screen = startScreen();
		View debugButton = screen.findViewById(R.id.developerRegisterBtn);
		// The debug button exists only in builds not signed as release. Elsewhere it is GONE.
		assertEquals(BuildConfig.SIGNED_AS_RELEASE ? View.GONE : View.VISIBLE, debugButton.getVisibility());
		debugButton.performClick();
		AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
		((EditText) dialog.findViewById(R.id.editText)).setText("4321");
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();

		ShadowActivity.IntentForResult restore = nextForResult(screen);
		assertEquals(RestoreDataActivity.class.getName(), restore.intent.getComponent().getClassName());
		ProfileDto profile = (ProfileDto) restore.intent.getSerializableExtra("profileDto");
		assertEquals(profile.getUid(), CurryManagers.pref.getUid());
		assertEquals("+9990004321", profile.getPhone());
		Activity restoring = Robolectric.buildActivity(RestoreDataActivity.class, restore.intent).setup().get();
		AppRun.waitUntil(restoring::isFinishing);
		// Hands the restore screen's result back to the registration screen, which then moves on
		// to the country step.
		shadowOf(screen).receiveResult(restore.intent, shadowOf(restoring).getResultCode(), shadowOf(restoring).getResultIntent());

		ShadowActivity.IntentForResult country = nextForResult(screen);
		assertEquals(PreferCountryActivity.class.getName(), country.intent.getComponent().getClassName());
		Activity choosing = Robolectric.buildActivity(PreferCountryActivity.class, country.intent).setup().get();
		// Connecting without picking keeps a preset country, so only a non-empty value is checked.
		choosing.findViewById(R.id.connectBtn).performClick();
		AppRun.waitUntil(choosing::isFinishing);
		assertTrue(CurryManagers.pref.getCurrentForumCountry().length() > 0);
		shadowOf(screen).receiveResult(country.intent, shadowOf(choosing).getResultCode(), shadowOf(choosing).getResultIntent());

		// The registration screen finishes by itself once the country result arrives.
		AppRun.waitUntil(screen::isFinishing);
		assertEquals(Activity.RESULT_OK, shadowOf(screen).getResultCode());
		assertTrue(CurryManagers.pref.isAccountExists());
	}

	@Test
	public void facebookLoginCreatesProfileWithTheFacebookUser() throws Exception {
		FacebookGraph.User fay = backend.facebookGraph().addUser("Fay Book", "female", null, "en_US");
		StartRegistrationActivity screen = startScreen();
		screen.findViewById(R.id.fbLoginBtn).performClick();
		ShadowActivity.IntentForResult login = nextForResult(screen);
		// Answers the login intent with the user's id and access token, as the SDK's login screen
		// would.
		shadowOf(screen).receiveResult(login.intent, Activity.RESULT_OK,
				FacebookLoginStandIn.loginResult(login.intent, fay.id, fay.accessToken));

		// The Facebook answer leads to CreateProfileWithFacebookActivity, which makes the profile
		// from that user.
		ShadowActivity.IntentForResult create = nextForResult(screen);
		assertEquals(CreateProfileWithFacebookActivity.class.getName(), create.intent.getComponent().getClassName());
		Activity creating = Robolectric.buildActivity(CreateProfileWithFacebookActivity.class, create.intent).setup().get();
		AppRun.waitUntil(creating::isFinishing);
		assertEquals(Activity.RESULT_OK, shadowOf(creating).getResultCode());
		shadowOf(screen).receiveResult(create.intent, Activity.RESULT_OK, shadowOf(creating).getResultIntent());

		assertRestoring(screen, "Fay Book");
		assertEquals(fay.id, CurryManagers.pref.getFbuid());
		// After the login the Facebook button is INVISIBLE, not GONE.
		assertEquals(View.INVISIBLE, screen.findViewById(R.id.fbLoginBtn).getVisibility());
		// Signing up this way also sends the activation ping.
		AppRun.waitUntil(() -> backend.accounts().lastActivationTime(CurryManagers.pref.getUid()) > 0);
	}

	@Test
	public void googleSignInCreatesProfileWithTheGoogleAccount() throws Exception {
		StartRegistrationActivity screen = startScreen();
		// Google's SignInButton hands its listener the clicks of the button inside it.
		((ViewGroup) screen.findViewById(R.id.googleSignInBtn)).getChildAt(0).performClick();
		ShadowActivity.IntentForResult signIn = nextForResult(screen);
		shadowOf(screen).receiveResult(signIn.intent, Activity.RESULT_OK,
				GoogleSignInStandIn.signInResult(signIn.intent, "gail@example.com", "Gail Google"));

		assertRestoring(screen, "Gail Google");
		// The Google user id is stored in Pref.
		assertNotNull(CurryManagers.pref.getGoogleUserId());
	}

	private static StartRegistrationActivity startScreen() throws Exception {
		StartRegistrationActivity screen = Robolectric.buildActivity(StartRegistrationActivity.class,
				new Intent(RuntimeEnvironment.getApplication(), StartRegistrationActivity.class)).setup().get();
		// Creating the screen also starts IntroActivity as a plain start. It is taken here so that
		// it is not mistaken for a later intent.
		Intent intro = shadowOf((Application) RuntimeEnvironment.getApplication()).getNextStartedActivity();
		assertEquals(IntroActivity.class.getName(), intro.getComponent().getClassName());
		return screen;
	}

	/**
	 * The profile made from the provider's user is stored and handed to the restore step.
	 */
	private static void assertRestoring(Activity screen, String nickname) throws Exception {
		ShadowActivity.IntentForResult restore = nextForResult(screen);
		assertEquals(RestoreDataActivity.class.getName(), restore.intent.getComponent().getClassName());
		ProfileDto profile = (ProfileDto) restore.intent.getSerializableExtra("profileDto");
		assertEquals(nickname, profile.getNickname());
		assertEquals(profile.getUid(), CurryManagers.pref.getUid());
		assertEquals(profile.getRpcAccessToken(), CurryManagers.pref.findRpcAccessToken());
	}

	/**
	 * The next activity the screen started for a result (plain starts, such as IntroActivity's,
	 * are passed over).
	 */
	private static ShadowActivity.IntentForResult nextForResult(Activity screen) throws Exception {
		// A one-element array lets the lambda hand out the intent it found.
		ShadowActivity.IntentForResult[] next = new ShadowActivity.IntentForResult[1];
		AppRun.waitUntil(() -> {
			// Entries from plain startActivity carry a negative request code, so they are skipped
			// until a for-result entry or none is left.
			do {
				next[0] = shadowOf(screen).getNextStartedActivityForResult();
			} while (next[0] != null && next[0].requestCode < 0);
			// waitUntil runs the lambda again until a for-result entry appears.
			return next[0] != null;
		});
		return next[0];
	}
}
