/*
 * Robolectric tests that start ConnectActivity and DisconnectActivity the way an outside app
 * would. They then check the result intent, the latest toast and the connection record that the
 * test backend's open API keeps for each app and device. Setup registers a user and installs two
 * packages with different certificates, and creates the server app under the first package's
 * certificate hash. Each test launches through start, which checks that the activity is exported
 * and sets the calling package. waitFinishing then polls until the activity closes, and only after
 * that are the record for the given device id and the activity's result asserted.
 */
package com.obtazo.curry.sdk;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.os.Bundle;
import android.widget.TextView;

import com.obtazo.curry.CurryManagers;
import com.obtazo.curry.R;
import com.obtazo.curry.sdk.model.ConnectParameters;
import com.obtazo.curry.sdk.model.DisconnectParameters;
import com.obtazo.curry.sdk.model.SdkAccessToken;
import com.obtazo.curry.start.AppRun;
import com.obtazo.curry.start.AppTest;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.security.MessageDigest;
import java.util.Base64;

import backend.OpenApi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Another app starts ConnectActivity for result with its key; the app checks the
 * key and the caller's signing certificate with the server, and on "agree" hands back an access
 * token for the caller's device, which DisconnectActivity takes back for the signed-in user only.
 */
public class SdkConnectTest extends AppTest {

	/**
	 * Package the server app is created for; the hash of its certificate is the one the server
	 * accepts.
	 */
	private static final String GAME = "com.example.game";
	/**
	 * Installed with a different certificate, so its hash never matches the one registered for
	 * GAME, even when it sends GAME's key.
	 */
	private static final String COPYCAT = "com.example.copycat";

	/**
	 * Server-side app made in setup; its appKey goes into the extras and its id into every
	 * connectionOf lookup.
	 */
	private OpenApi.App app;

	/** The signed-in user; the game and a copycat signed with another certificate are installed. */
	@Before
	public void userAndApps() throws Exception {
		// Registering also signs the user in, so CurryManagers.pref.getUid() later gives the uid a
		// new connection must carry.
		AppRun.registerByEmail(backend, "player@example.com");
		// The hash that install returns for GAME's certificate is what createApp stores, tying the
		// app key to that one signing certificate.
		app = backend.openApi().createApp("Dragon Garden", null, GAME, install(GAME, "a1b2c3d4e5f6"));
		// The returned hash is dropped: the package only has to exist, so the activity can read a
		// signature the server was never given.
		install(COPYCAT, "0f0e0d0c0b0a");
	}

	@Test
	public void connectGivesTheCallerATokenOnlyWithItsKeyAndSignature() throws Exception {
		// Valid key from the right package: the screen shows the app's name from the server before
		// anything is agreed.
		ConnectActivity connect = start(ConnectActivity.class, GAME, connectExtras(app.appKey, "device-1"));
		assertEquals("Dragon Garden", ((TextView) connect.findViewById(R.id.appName)).getText().toString());
		connect.findViewById(R.id.agreeBtn).performClick();
		// Agreeing goes to the server asynchronously, so the result is read only after the
		// activity has finished.
		waitFinishing(connect);

		assertEquals(Activity.RESULT_OK, shadowOf(connect).getResultCode());
		Bundle result = shadowOf(connect).getResultIntent().getExtras();
		// The result bundle must equal, field by field, the record the server stored for this
		// device, including the expiry read as a long.
		OpenApi.Connection connection = backend.openApi().connectionOf(app.id, "device-1");
		assertEquals(CurryManagers.pref.getUid(), connection.uid);
		assertEquals(connection.uid, result.getString(SdkAccessToken.UID));
		assertEquals(app.id, result.getString(SdkAccessToken.OPEN_API_APP_ID));
		assertEquals(connection.accessToken, result.getString(SdkAccessToken.ACCESS_TOKEN));
		assertEquals(connection.expireTime, result.getLong(SdkAccessToken.EXPIRE_TIME));

		// The game's key from another app's build, and a key the server never gave.
		ConnectActivity copycat = start(ConnectActivity.class, COPYCAT, connectExtras(app.appKey, "device-2"));
		waitFinishing(copycat);
		// The copycat sends a real key, so the refusal can only come from its signature; each
		// launch replaces the latest toast, so it is read before the next one.
		assertEquals("The app connection failed: invalid app signature", ShadowToast.getTextOfLatestToast());
		ConnectActivity unknownKey = start(ConnectActivity.class, GAME, connectExtras("no-such-key", "device-3"));
		waitFinishing(unknownKey);
		// Right package but a key the server does not have: a different message from the signature
		// case.
		assertEquals("The app connection failed: invalid app key", ShadowToast.getTextOfLatestToast());
		assertEquals(Activity.RESULT_CANCELED, shadowOf(copycat).getResultCode());
		assertEquals(Activity.RESULT_CANCELED, shadowOf(unknownKey).getResultCode());
		// Neither refusal leaves a record on the server for its device.
		assertNull(backend.openApi().connectionOf(app.id, "device-2"));
		assertNull(backend.openApi().connectionOf(app.id, "device-3"));
	}

	@Test
	public void disconnectEndsTheDeviceConnectionOfTheSignedInUserOnly() throws Exception {
		// Connect first, so there is a record for device-1 to take back.
		ConnectActivity connect = start(ConnectActivity.class, GAME, connectExtras(app.appKey, "device-1"));
		connect.findViewById(R.id.agreeBtn).performClick();
		waitFinishing(connect);
		assertNotNull(backend.openApi().connectionOf(app.id, "device-1"));

		// Another user's uid: refused on the device, nothing sent.
		DisconnectActivity otherUser = start(DisconnectActivity.class, GAME, disconnectExtras("someone-else", "device-1"));
		waitFinishing(otherUser);
		assertEquals("The app connection failed: uid not matched", ShadowToast.getTextOfLatestToast());
		// Gives any request that was wrongly sent time to reach the server before checking the
		// record is still there.
		AppRun.settle(500);
		assertNotNull(backend.openApi().connectionOf(app.id, "device-1"));

		// Same device with the signed-in user's uid: only this call removes the record.
		DisconnectActivity disconnect = start(DisconnectActivity.class, GAME, disconnectExtras(CurryManagers.pref.getUid(), "device-1"));
		waitFinishing(disconnect);
		assertNull(backend.openApi().connectionOf(app.id, "device-1"));
	}

	/**
	 * Installs a package signed with the certificate, returning the hash the server knows the
	 * app's builds by: Base64 of the certificate's SHA-1.
	 */
	private static String install(String packageName, String certificateHex) throws Exception {
		PackageInfo info = new PackageInfo();
		info.packageName = packageName;
		info.applicationInfo = new ApplicationInfo();
		info.applicationInfo.packageName = packageName;
		// The String constructor reads the text as hex, so "a1b2c3d4e5f6" is a six-byte
		// certificate.
		Signature signature = new Signature(certificateHex);
		// One signature per package, so the hash returned below is for exactly the certificate the
		// activity will see.
		info.signatures = new Signature[] { signature };
		shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(info);
		// The SHA-1 digest is 20 bytes, and Base64 with padding turns it into 28 characters ending
		// in one '='.
		return Base64.getEncoder().encodeToString(MessageDigest.getInstance("SHA-1").digest(signature.toByteArray()));
	}

	/**
	 * Static and taking the key as an argument, so tests can pass a key the server never issued.
	 */
	private static Bundle connectExtras(String appKey, String deviceId) {
		Bundle extras = new Bundle();
		extras.putString(ConnectParameters.APP_KEY, appKey);
		extras.putString(ConnectParameters.APP_UNIQUE_DEVICE_ID, deviceId);
		return extras;
	}

	/**
	 * Always uses the app's real key; only the uid and the device vary, which is why this reads
	 * the app field.
	 */
	private Bundle disconnectExtras(String uid, String deviceId) {
		Bundle extras = new Bundle();
		extras.putString(DisconnectParameters.APP_KEY, app.appKey);
		extras.putString(DisconnectParameters.UID, uid);
		extras.putString(DisconnectParameters.APP_UNIQUE_DEVICE_ID, deviceId);
		return extras;
	}

	/**
	 * The other app's startActivityForResult: an explicit intent to the exported activity, which
	 * sees the caller's package.
	 */
	private static <A extends Activity> A start(Class<A> activityClass, String callingPackage, Bundle extras) throws Exception {
		// Explicit component in the app's own package, as a caller would address it by class name.
		ComponentName component = new ComponentName(RuntimeEnvironment.getApplication().getPackageName(), activityClass.getName());
		// Fails the test if the manifest does not export the activity, since another app could not
		// start it otherwise.
		assertTrue(RuntimeEnvironment.getApplication().getPackageManager().getActivityInfo(component, PackageManager.GET_META_DATA).exported);
		Intent intent = new Intent().setComponent(component).putExtras(extras);
		ActivityController<A> controller = Robolectric.buildActivity(activityClass, intent);
		// Set on the shadow before setup, so the calling package is already in place when onCreate
		// runs.
		shadowOf(controller.get()).setCallingPackage(callingPackage);
		A activity = controller.setup().get();
		// Lets the activity's first server lookup finish before the caller inspects the screen.
		AppRun.settle(500);
		return activity;
	}

	/**
	 * Polls every 50 ms for up to 10 s. The finishing check comes before the deadline check, so an
	 * activity that finishes on the last settle still passes. On timeout it fails with AppRun's
	 * description of the activity.
	 */
	private static void waitFinishing(Activity activity) throws Exception {
		long deadline = System.currentTimeMillis() + 10000;
		while (!activity.isFinishing()) {
			if (System.currentTimeMillis() > deadline) {
				throw new AssertionError("still open: " + AppRun.describe(activity));
			}
			AppRun.settle(50);
		}
	}
}
