package com.obtazo.curry.friend.model;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * The add-friend URL shown in the user's QR code, https://share.example/qr/&lt;username&gt;.
 * It sits beside the profile URL format (util.CurryProfileUrl), which scanned text is tried
 * against first.
 */
public class QrCodeFriendUrl {
	private static final String URL_PREFIX = "https://share.example/qr/";

	/**
	 * Group 1 is the username: letters, digits, '.', '_' and '-'.
	 */
	private static final Pattern QR_CODE_URL_PATTERN = Pattern.compile("https?://share\\.example/qr/([a-z0-9._\\-]+)/?", Pattern.CASE_INSENSITIVE);

	private final String username;

	public QrCodeFriendUrl(String username) {
		this.username = username;
	}

	public String getUsername() {
		return username;
	}

	public String toUrl() {
		return URL_PREFIX + username;
	}

	/**
	 * Returns null when the text is not in this format.
	 */
	public static QrCodeFriendUrl tryParse(String url) {
		if (url == null) {
			return null;
		}
		Matcher matcher = QR_CODE_URL_PATTERN.matcher(url.trim());
		return matcher.matches() ? new QrCodeFriendUrl(matcher.group(1)) : null;
	}
}
