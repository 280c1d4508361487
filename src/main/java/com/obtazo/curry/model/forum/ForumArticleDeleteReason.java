/*
 * Reasons an article can be deleted, each carrying a requireTongZhi flag. Includes a parser and a
 * builder for the matching i18n message key.
 */
package com.obtazo.curry.model.forum;

import java.util.Locale;

public enum ForumArticleDeleteReason {
	BY_BOARD_CREATOR(true),
	BY_AUTHOR(false),
	BY_ABUSE_REPORT(true),
	UNKNOWN(true);

	private final boolean requireTongZhi;

	/**
	 * A null input yields null, not UNKNOWN. Any other string that does not exactly match a
	 * constant name (case-sensitive) yields UNKNOWN.
	 */
	public static ForumArticleDeleteReason tryParse(String data) {
		if (data == null) {
			return null;
		} else {
			for (ForumArticleDeleteReason reason : values()) {
				if (reason.name().equals(data)) {
					return reason;
				}
			}

			return UNKNOWN;
		}
	}

	ForumArticleDeleteReason(boolean requireTongZhi) {
		this.requireTongZhi = requireTongZhi;
	}

	/**
	 * For example, BY_AUTHOR becomes "article_delete_reason_by_author". Locale.US keeps the
	 * lowercasing independent of the JVM's default locale.
	 */
	public String i18NKey() {
		return "article_delete_reason_" + name().toLowerCase(Locale.US);
	}

	public boolean isRequireTongZhi() {
		return requireTongZhi;
	}
}
