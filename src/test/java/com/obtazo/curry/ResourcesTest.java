package com.obtazo.curry;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.content.res.Resources;
import android.os.Bundle;
import android.text.Spanned;
import android.text.style.URLSpan;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.obtazo.curry.storage.CurryFileService;
import com.obtazo.curry.storage.DeviceExternalStorage;
import com.obtazo.curry.util.Pref;
import com.obtazo.curry.util.TOSStringUtil;
import com.obtazo.future.Futures;
import com.obtazo.future.android.AndroidEventLoop;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.List;
import java.util.Properties;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.Before;
import org.junit.Test;
import org.junit.experimental.runners.Enclosed;
import org.junit.runner.RunWith;
import org.robolectric.ParameterizedRobolectricTestRunner;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;

/**
 * The app's own resources, the files of src/main/res (found beside the manifest that
 * test_config.properties names): every layout inflates, every string with format
 * arguments formats, and the launcher screen shows its strings.
 */
@RunWith(Enclosed.class)
public class ResourcesTest {

	static File resDir() throws IOException {
		Properties config = new Properties();
		try (InputStream in = ResourcesTest.class.getResourceAsStream("/com/android/tools/test_config.properties")) {
			config.load(in);
		}
		return new File(new File(config.getProperty("android_merged_manifest")).getParentFile(), "res");
	}

	@RunWith(ParameterizedRobolectricTestRunner.class)
	public static class EveryLayoutInflates {
		private final String layout;

		public EveryLayoutInflates(String layout) {
			this.layout = layout;
		}

		@ParameterizedRobolectricTestRunner.Parameters(name = "{0}")
		public static Collection<Object[]> layouts() throws IOException {
			List<Object[]> layouts = new ArrayList<>();
			for (String file : new File(resDir(), "layout").list()) {
				layouts.add(new Object[] { file.replaceFirst("\\.xml$", "") });
			}
			layouts.sort((a, b) -> ((String) a[0]).compareTo((String) b[0]));
			return layouts;
		}

		/**
		 * The screens' own base class: the chat widgets look their fragment manager up through it.
		 */
		public static class Host extends BaseFragmentActivity {
			@Override
			protected void onLoggedInCreate(Bundle savedInstanceState) {
			}
		}

		/**
		 * The app's views read the preferences and the file service when they are built, as
		 * CurryApplication sets them up.
		 */
		@Before
		public void setUpManagers() {
			CurryManagers.pref = new Pref(RuntimeEnvironment.getApplication());
			CurryManagers.curryFileService = new CurryFileService(RuntimeEnvironment.getApplication(), DeviceExternalStorage.getInstance());
		}

		@Test
		public void inflatesWithTheAppTheme() throws Exception {
			ActivityController<Host> host = Robolectric.buildActivity(Host.class);
			host.get().setTheme(R.style.AppTheme);
			Host activity = host.create().get();
			int id = R.layout.class.getField(layout).getInt(null);
			View view = activity.getLayoutInflater().inflate(id, new FrameLayout(activity), false);
			assertNotNull(view);
		}
	}

	@RunWith(RobolectricTestRunner.class)
	public static class StringsFormat {
		private static final Pattern STRING = Pattern.compile("<string name=\"(\\w+)\"");
		private static final Pattern SPECIFIER = Pattern.compile("%(\\d+)\\$([sd])");

		/**
		 * Each placeholder gets an argument of its type, a number for %d and text for %s, and must
		 * show up in the result; a string without placeholders formats to itself.
		 */
		@Test
		public void everyStringFormatsWithItsArguments() throws Exception {
			Resources res = RuntimeEnvironment.getApplication().getResources();
			String xml = new String(Files.readAllBytes(new File(resDir(), "values/strings.xml").toPath()), StandardCharsets.UTF_8);
			Matcher names = STRING.matcher(xml);
			int formatted = 0;
			while (names.find()) {
				String name = names.group(1);
				String text = res.getString(R.string.class.getField(name).getInt(null));
				List<Object> args = new ArrayList<>();
				Matcher specifiers = SPECIFIER.matcher(text);
				while (specifiers.find()) {
					int index = Integer.parseInt(specifiers.group(1));
					while (args.size() < index) {
						args.add(null);
					}
					args.set(index - 1, specifiers.group(2).equals("d") ? (Object) (long) (100 + index) : "arg" + index);
				}
				assertTrue(name + " has a placeholder without a number", !args.contains(null));
				String result = res.getString(R.string.class.getField(name).getInt(null), args.toArray());
				for (Object arg : args) {
					assertTrue(name + " shows " + arg + ": " + result, result.contains(String.valueOf(arg)));
				}
				assertTrue(name + " keeps a placeholder: " + result, !SPECIFIER.matcher(result).find());
				formatted += args.isEmpty() ? 0 : 1;
			}
			assertTrue("strings with arguments: " + formatted, formatted > 90);
		}

		/**
		 * The registration screen's terms notice is HTML: its two links open the terms of service
		 * and the privacy policy, and no markup shows.
		 */
		@Test
		public void termsNoticeLinksTermsAndPrivacy() {
			Spanned notice = (Spanned) TOSStringUtil.getTosFullString(RuntimeEnvironment.getApplication());
			URLSpan[] links = notice.getSpans(0, notice.length(), URLSpan.class);
			assertEquals(2, links.length);
			assertEquals("Terms of Service", linkText(notice, links[0]));
			assertTrue(links[0].getURL().startsWith("https://"));
			assertEquals("Privacy Policy", linkText(notice, links[1]));
			assertTrue(links[1].getURL().startsWith("https://"));
			assertTrue(notice.toString(), notice.toString().startsWith("By signing up") && !notice.toString().contains("<"));
		}

		private static String linkText(Spanned text, URLSpan link) {
			return text.subSequence(text.getSpanStart(link), text.getSpanEnd(link)).toString();
		}
	}

	/**
	 * The launcher's cover has no layout of its own: it shows the app's label, the snackbar after a
	 * permission is denied for good, and the reinstall prompt once a reinstall was asked for.
	 */
	@RunWith(RobolectricTestRunner.class)
	public static class LauncherStrings {

		@Test
		public void coverShowsItsStrings() {
			Application app = RuntimeEnvironment.getApplication();
			// the futures and preferences as CurryApplication sets them up
			Futures.init(AndroidEventLoop.pool(3), new FutureExceptionHandler(app));
			CurryManagers.pref = new Pref(app);
			CurryManagers.pref.setEnterDeleteAccount(true);
			// no Google Play services: the Facebook SDK binds no advertising-id service
			shadowOf(app).declareActionUnbindable("com.google.android.gms.ads.identifier.service.START");
			Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage(app.getPackageName());
			ResolveInfo launch = app.getPackageManager().resolveActivity(launcher, 0);
			assertEquals(CoverActivity.class.getName(), launch.activityInfo.name);
			assertEquals("Curry", launch.loadLabel(app.getPackageManager()).toString());

			Activity cover = Robolectric.buildActivity(CoverActivity.class, launcher).setup().get();
			ShadowActivity.PermissionsRequest asked = shadowOf(cover).getLastRequestedPermission();
			int[] denied = new int[asked.requestedPermissions.length];
			Arrays.fill(denied, PackageManager.PERMISSION_DENIED);
			cover.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions, denied);
			ShadowLooper.idleMainLooper();

			assertEquals("Curry needs these permissions to work", ((TextView) cover.findViewById(R.id.snackbar_text)).getText().toString());
			assertEquals("OK", ((TextView) cover.findViewById(R.id.snackbar_action)).getText().toString());
			AlertDialog reinstall = ShadowAlertDialog.getLatestAlertDialog();
			assertEquals("Reinstall needed", shadowOf(reinstall).getTitle().toString());
			assertEquals("Please reinstall Curry to continue.", shadowOf(reinstall).getMessage().toString());
			assertEquals("OK", reinstall.getButton(DialogInterface.BUTTON_POSITIVE).getText().toString());
		}
	}
}
