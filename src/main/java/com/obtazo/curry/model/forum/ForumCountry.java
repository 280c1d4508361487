package com.obtazo.curry.model.forum;

import com.obtazo.util.StringLean;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * The region of the forum: boards, explore pages and searches are filtered by it. The constant
 * names are ISO 3166 country codes and go to the server as they are. {@link #__} is the fallback
 * for a country the forum does not support.
 */
public enum ForumCountry {
	__(null),
	TW("zh"),
	HK("zh"),
	JP("ja"),
	KR("ko"),
	TH("th"),
	MY("ms"),
	SG("en"),
	PH("en"),
	VN("vi"),
	US("en");

	/**
	 * The language the country's name is shown in.
	 */
	private final String language;

	ForumCountry(String language) {
		this.language = language;
	}

	/**
	 * Takes an ISO country code, as Locale.getCountry gives, or a constant name, as stored in Pref.
	 * Never null: a blank or unsupported value gives {@link #__}.
	 */
	public static ForumCountry belong(String isoCountryOrName) {
		if (StringLean.isBlank(isoCountryOrName)) {
			return __;
		}
		try {
			return valueOf(isoCountryOrName.trim().toUpperCase(Locale.US));
		} catch (IllegalArgumentException e) {
			return __;
		}
	}

	/**
	 * The countries a user can pick, without {@link #__}.
	 */
	public static List<ForumCountry> listClientSupported() {
		List<ForumCountry> result = new ArrayList<>();
		for (ForumCountry country : values()) {
			if (country != __) {
				result.add(country);
			}
		}
		return result;
	}

	/**
	 * The country's name in its own language, e.g. "日本" for JP.
	 */
	public String getNativeName() {
		if (language == null) {
			return "International";
		}
		Locale locale = new Locale(language, name());
		return locale.getDisplayCountry(locale);
	}
}
