package com.obtazo.curry.start;

import android.app.Activity;
import android.content.Intent;

import java.util.ArrayList;
import java.util.List;

import com.obtazo.curry.CoverActivity;

import org.junit.BeforeClass;
import org.junit.Test;
import org.robolectric.Robolectric;

/**
 * Starts the program: the stand-in backend, then CurryApplication and the launcher's CoverActivity
 * in Robolectric, and follows the screens the app opens with no input until one waits for the
 * user. Prints that screen. Not a test (the normal test run skips it); run it with
 * -Dtest=StartProgram.
 * <p>
 * -Dstart.account=new (default): a new install, which goes to registration.
 * -Dstart.account=seeded: an account is first registered through the backend's e-mail sign-up
 * (RegistrationDaemon, which stores it in Pref), so the cover goes home.
 */
public class StartProgram extends AppTest {

	@BeforeClass
	public static void printBackend() {
		System.out.println("backend: " + backend.rpcUrlPrefix());
	}

	@Test
	public void start() throws Exception {
		AppRun.grantStartPermissions();
		String account = System.getProperty("start.account", "new");
		if ("seeded".equals(account)) {
			AppRun.registerByEmail(backend, "start@example.com");
			System.out.println("account: registered start@example.com");
		} else {
			System.out.println("account: none (new install)");
		}
		Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER);
		Activity cover = Robolectric.buildActivity(CoverActivity.class, launcher).setup().get();
		List<Activity> path = new ArrayList<Activity>();
		AppRun.follow(cover, 10, path);
		// Each screen the app opened, in order; the last one is the screen the user sees.
		for (Activity screen : path) {
			System.out.print(AppRun.describe(screen));
		}
	}
}
