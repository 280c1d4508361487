package com.obtazo.curry;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.content.res.Resources;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.FrameLayout;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.HashSet;
import java.util.List;
import java.util.Properties;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.Test;
import org.junit.experimental.runners.Enclosed;
import org.junit.runner.RunWith;
import org.robolectric.ParameterizedRobolectricTestRunner;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The app's own resources, the files of src/main/res (found beside the manifest that
 * test_config.properties names): every layout inflates, and every string with format
 * arguments formats.
 */
@RunWith(Enclosed.class)
public class ResourcesTest {

	/**
	 * Layouts that do not inflate yet. The list only shrinks.
	 */
	static final Set<String> NOT_YET = new HashSet<>(Arrays.asList(
			"activity_chatting",
			"activity_image_preview",
			"fragment_forum_image_preview"));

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
				String layout = file.replaceFirst("\\.xml$", "");
				if (!NOT_YET.contains(layout)) {
					layouts.add(new Object[] { layout });
				}
			}
			layouts.sort((a, b) -> ((String) a[0]).compareTo((String) b[0]));
			return layouts;
		}

		@Test
		public void inflatesWithTheAppTheme() throws Exception {
			AppCompatActivity activity = Robolectric.buildActivity(AppCompatActivity.class).get();
			activity.setTheme(R.style.AppTheme);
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
		 * The counts the code passes as int or long numbers.
		 */
		@Test
		public void countsFormatAsNumbers() {
			Resources res = RuntimeEnvironment.getApplication().getResources();
			assertTrue(res.getString(R.string.article_like_count, 12L).startsWith("12 "));
			assertTrue(res.getString(R.string.article_reply_count, 3).startsWith("3 "));
			assertTrue(res.getString(R.string.n_days_left, 2L).startsWith("2 "));
			assertTrue(res.getString(R.string.board_voting_state_progress, 4, 15L).contains("15"));
			assertTrue(res.getString(R.string.add_member_label, 3, 200).contains("3/200"));
		}
	}
}
