package com.obtazo.curry.start;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.obtazo.curry.CoverActivity;
import com.obtazo.curry.CurryManagers;
import com.obtazo.curry.HomeActivity;
import com.obtazo.curry.HomeActivity.HomeTab;
import com.obtazo.curry.R;
import com.obtazo.future.Futures;
import com.obtazo.future.IFuture;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.atomic.AtomicReference;
import java.util.function.BooleanSupplier;

import backend.Backend;

import static org.robolectric.Shadows.shadowOf;

/**
 * Drives the app in Robolectric the way a user's device runs it: waits on the app's futures while
 * the main looper runs, follows the activities the app starts, and describes the screen reached.
 */
public final class AppRun {

	private AppRun() {
	}

	/**
	 * Starts the stand-in backend on free ports and points the app's RPC client at it. Call it
	 * before the application is created, e.g. in a @BeforeClass method.
	 */
	public static Backend startBackend() throws java.io.IOException {
		Backend backend = Backend.start();
		System.setProperty(Backend.URL_PREFIX_PROPERTY, backend.rpcUrlPrefix());
		return backend;
	}

	/**
	 * The three permissions CoverActivity and IntroActivity ask for, as a device that has already
	 * granted them.
	 */
	public static void grantStartPermissions() {
		shadowOf((Application) RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA,
				Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
	}

	/**
	 * A device without Google Play services: the Facebook SDK's advertising-id service cannot be
	 * bound (Robolectric would otherwise connect it with a null binder, which the SDK cannot take).
	 * Call it before an activity starts, e.g. in a @Before method.
	 */
	public static void withoutPlayServices() {
		shadowOf((Application) RuntimeEnvironment.getApplication()).declareActionUnbindable("com.google.android.gms.ads.identifier.service.START");
	}

	/**
	 * Runs the main looper until the future is done; rethrows its error.
	 */
	public static <T> T await(IFuture<T> future, long timeoutMillis) throws Exception {
		final AtomicReference<Object> result = new AtomicReference<Object>();
		final AtomicReference<Exception> error = new AtomicReference<Exception>();
		future.consume(value -> result.set(new Object[] { value }))
				.consumeError(Exception.class, e -> error.set(e));
		long deadline = System.currentTimeMillis() + timeoutMillis;
		while (result.get() == null && error.get() == null) {
			if (System.currentTimeMillis() > deadline) {
				throw new AssertionError("future not done in " + timeoutMillis + " ms");
			}
			ShadowLooper.idleMainLooper();
			Thread.sleep(10);
		}
		if (error.get() != null) {
			throw error.get();
		}
		@SuppressWarnings("unchecked")
		T value = (T) ((Object[]) result.get())[0];
		return value;
	}

	/**
	 * Runs the main looper for a while, so posted work and network answers are delivered.
	 */
	public static void settle(long millis) throws InterruptedException {
		long deadline = System.currentTimeMillis() + millis;
		do {
			ShadowLooper.idleMainLooper();
			Thread.sleep(10);
		} while (System.currentTimeMillis() < deadline);
	}

	/**
	 * Runs the main looper until condition holds; fails after 20 s.
	 */
	public static void waitUntil(BooleanSupplier condition) throws Exception {
		long deadline = System.currentTimeMillis() + 20000;
		while (!condition.getAsBoolean()) {
			if (System.currentTimeMillis() > deadline) {
				throw new AssertionError("timed out");
			}
			settle(50);
		}
	}

	/**
	 * Runs a blocking call of the app on the app's background executor, as the app does, while the
	 * main looper runs; rethrows its error.
	 */
	public static <T> T inBackground(Callable<T> call) throws Exception {
		return await(Futures.async(call), 20000);
	}

	/**
	 * Registers an account through the backend's e-mail sign-up, as StartRegistrationActivity's
	 * e-mail path does: the PIN the backend "mails" is read back from it. The app's Pref then holds
	 * the account.
	 */
	public static void registerByEmail(Backend backend, String email) throws Exception {
		await(CurryManagers.registrationDaemon.prepareEmailValidation(email), 10000);
		String pincode = backend.accounts().mailedPincode(email);
		await(CurryManagers.registrationDaemon.createProfileWithEmail(email, pincode), 10000);
	}

	/**
	 * Creates and shows each activity the app starts, beginning with start, until one starts no
	 * other (or only a screen outside the app). Returns the last activity created.
	 */
	public static Activity follow(Activity start, int maxScreens) throws Exception {
		return follow(start, maxScreens, new ArrayList<Activity>());
	}

	/**
	 * As follow(start, maxScreens), adding each activity created, start first, to path.
	 */
	public static Activity follow(Activity start, int maxScreens, List<Activity> path) throws Exception {
		Activity current = start;
		path.add(start);
		for (int i = 0; i < maxScreens; i++) {
			settle(300);
			Intent next = shadowOf((Application) RuntimeEnvironment.getApplication()).getNextStartedActivity();
			if (next == null || next.getComponent() == null
					|| !RuntimeEnvironment.getApplication().getPackageName().equals(next.getComponent().getPackageName())) {
				break;
			}
			@SuppressWarnings("unchecked")
			Class<? extends Activity> activityClass = (Class<? extends Activity>) Class.forName(next.getComponent().getClassName());
			current = Robolectric.buildActivity(activityClass, next).setup().get();
			path.add(current);
		}
		settle(300);
		return current;
	}

	/**
	 * Launches the app to Home, as a user does, selects the tab through the pager and returns its
	 * fragment once its lists are laid out.
	 */
	public static <T extends Fragment> T openHomeTab(HomeTab tab, Class<T> fragmentClass) throws Exception {
		Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER);
		HomeActivity home = (HomeActivity) follow(Robolectric.buildActivity(CoverActivity.class, launcher).setup().get(), 5);
		ViewPager pager = home.findViewById(R.id.pager);
		pager.setCurrentItem(tab.ordinal());
		layOut(home);
		if (home.getSelectedTab() != tab) {
			throw new AssertionError(tab + " not selected");
		}
		for (Fragment fragment : home.getSupportFragmentManager().getFragments()) {
			if (fragmentClass.isInstance(fragment)) {
				return fragmentClass.cast(fragment);
			}
		}
		throw new AssertionError("no " + fragmentClass.getSimpleName() + " on Home");
	}

	/**
	 * Waits for the screen's lists, lays them out as a device's 720x1280 screen would, and
	 * describes it.
	 */
	public static String layOut(Activity activity) throws Exception {
		settle(2500);
		View root = activity.getWindow().getDecorView();
		for (int pass = 0; pass < 2; pass++) {
			root.measure(View.MeasureSpec.makeMeasureSpec(720, View.MeasureSpec.EXACTLY),
					View.MeasureSpec.makeMeasureSpec(1280, View.MeasureSpec.EXACTLY));
			root.layout(0, 0, 720, 1280);
			settle(300);
		}
		return describe(activity);
	}

	/** Dispatches a finger's events to the window at the view's on-screen centre, moved by dx. */
	public static void finger(Activity screen, View view, int dx, int... actions) {
		int[] at = new int[2];
		view.getLocationOnScreen(at);
		long now = SystemClock.uptimeMillis();
		for (int action : actions) {
			screen.getWindow().getDecorView().dispatchTouchEvent(MotionEvent.obtain(now, now, action,
					at[0] + view.getWidth() / 2 + dx, at[1] + view.getHeight() / 2, 0));
		}
	}

	/**
	 * Lays the screen out as a device's 720x1280 screen would until condition holds, as a user
	 * waits for the screen to fill; fails after 20 s.
	 */
	public static void layOutUntil(Activity activity, BooleanSupplier condition) throws Exception {
		View root = activity.getWindow().getDecorView();
		waitUntil(() -> {
			root.measure(View.MeasureSpec.makeMeasureSpec(720, View.MeasureSpec.EXACTLY),
					View.MeasureSpec.makeMeasureSpec(1280, View.MeasureSpec.EXACTLY));
			root.layout(0, 0, 720, 1280);
			return condition.getAsBoolean();
		});
	}

	/**
	 * The activity's class, whether it is finishing, the texts shown on it and those of a dialog
	 * shown over it.
	 */
	public static String describe(Activity activity) {
		StringBuilder builder = new StringBuilder();
		builder.append("screen: ").append(activity.getClass().getName());
		if (activity.isFinishing()) {
			builder.append(" (finishing)");
		}
		builder.append('\n');
		for (String text : visibleTexts(activity.getWindow().getDecorView())) {
			builder.append("  text: ").append(text).append('\n');
		}
		Dialog dialog = ShadowDialog.getLatestDialog();
		if (dialog != null && dialog.isShowing()) {
			builder.append("dialog:\n");
			for (String text : visibleTexts(dialog.getWindow().getDecorView())) {
				builder.append("  text: ").append(text).append('\n');
			}
		}
		return builder.toString();
	}

	public static List<String> visibleTexts(View root) {
		List<String> texts = new ArrayList<String>();
		collect(root, texts);
		return texts;
	}

	private static void collect(View view, List<String> texts) {
		if (view.getVisibility() != View.VISIBLE) {
			return;
		}
		if (view instanceof TextView) {
			CharSequence text = ((TextView) view).getText();
			if (text != null && text.toString().trim().length() > 0) {
				texts.add(text.toString());
			}
		}
		if (view instanceof ViewGroup) {
			ViewGroup group = (ViewGroup) view;
			for (int i = 0; i < group.getChildCount(); i++) {
				collect(group.getChildAt(i), texts);
			}
		}
	}
}
