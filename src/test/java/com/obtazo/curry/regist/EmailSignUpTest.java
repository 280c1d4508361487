/*
 * Drives CreateProfileWithEmailActivity from e-mail entry to a stored profile with Robolectric. An
 * empty e-mail and a wrong PIN are refused on the way, and the PIN is read back from the backend's
 * record of mailed pincodes. A successful verify finishes the screen with the profile as its
 * result, stores the uid in Pref, and registers this device with the backend.
 */
package com.obtazo.curry.regist;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;

import com.obtazo.curry.CurryManagers;
import com.obtazo.curry.R;
import com.obtazo.curry.model.account.ProfileDto;
import com.obtazo.curry.start.AppRun;
import com.obtazo.curry.start.AppTest;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Signing up with an e-mail and the PIN mailed to it, on CreateProfileWithEmailActivity,
 * against the stand-in backend; an empty field and a wrong PIN are turned back on the way.
 */
public class EmailSignUpTest extends AppTest {

	@Test
	public void emailAndMailedPincodeCreateTheProfileAndStoreIt() throws Exception {
		// Permissions are granted first so that creating the screen doesn't stop for them.
		AppRun.grantStartPermissions();
		Activity screen = Robolectric.buildActivity(CreateProfileWithEmailActivity.class,
				new Intent(RuntimeEnvironment.getApplication(), CreateProfileWithEmailActivity.class)).setup().get();
		EditText email = (EditText) screen.findViewById(R.id.email);
		View pincodeStep = screen.findViewById(R.id.inputPincodeScrollView);

		// An empty e-mail sends nothing.
		screen.findViewById(R.id.prepareBtn).performClick();
		// Lets any request from the empty-field click run before the backend is checked.
		AppRun.settle(300);
		assertNull(backend.accounts().mailedPincode(""));

		email.setText("pat@example.com");
		screen.findViewById(R.id.prepareBtn).performClick();
		// The PIN step appears only after the mail has been sent, so the backend holds the pincode
		// by then.
		AppRun.waitUntil(() -> pincodeStep.getVisibility() == View.VISIBLE);
		String mailed = backend.accounts().mailedPincode("pat@example.com");
		assertNotNull(mailed);

		EditText pincode = (EditText) screen.findViewById(R.id.pincode);
		// The wrong pincode always differs from the real one: "0000", or "1111" if "0000" was
		// mailed.
		pincode.setText(mailed.equals("0000") ? "1111" : "0000");
		screen.findViewById(R.id.verifyBtn).performClick();
		AppRun.waitUntil(() -> ShadowToast.getLatestToast() != null);
		// A wrong PIN gives the invalid_pincode toast and keeps the screen open for another try.
		assertEquals(screen.getString(R.string.invalid_pincode), ShadowToast.getTextOfLatestToast());
		assertFalse(screen.isFinishing());

		pincode.setText(mailed);
		screen.findViewById(R.id.verifyBtn).performClick();
		AppRun.waitUntil(screen::isFinishing);
		assertEquals(Activity.RESULT_OK, shadowOf(screen).getResultCode());
		// The screen returns the new profile in the "profileDto" extra.
		ProfileDto profile = (ProfileDto) shadowOf(screen).getResultIntent().getSerializableExtra("profileDto");
		assertEquals("pat@example.com", profile.getEmail());
		assertEquals(profile.getUid(), CurryManagers.pref.getUid());
		assertTrue(CurryManagers.pref.isAccountExists());
		// The backend binds the new uid to this device's DeviceCredential id.
		assertEquals(DeviceCredential.id(screen), backend.accounts().deviceOf(profile.getUid()));
	}
}
