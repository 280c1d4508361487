package com.obtazo.curry.util;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * The shareable profile URL, https://share.example/u/&lt;username&gt; (http also accepted), on the
 * same share host as the article "a/" and group "g/" links. A query string or fragment after the
 * username is ignored.
 */
public class CurryProfileUrl {

	/**
	 * Group 1 is the username: letters, digits, '.', '_' and '-'.
	 */
	private static final Pattern PROFILE_URL_PATTERN = Pattern.compile("https?://share\\.example/u/([a-z0-9._\\-]+)/?([?#].*)?", Pattern.CASE_INSENSITIVE);

	/**
	 * Where a shared profile URL was opened from, for analytics.
	 */
	public enum TrackingKey {
	}

	public static class Part {
		private final String username;

		Part(String username) {
			this.username = username;
		}

		public String getUsername() {
			return username;
		}
	}

	/**
	 * Returns null when the text is not a profile URL.
	 */
	public static Part parse(String url) {
		if (url == null) {
			return null;
		}
		Matcher matcher = PROFILE_URL_PATTERN.matcher(url.trim());
		if (!matcher.matches()) {
			return null;
		}
		return new Part(matcher.group(1));
	}
}
