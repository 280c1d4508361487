package com.obtazo.curry.util;

import android.content.Context;
import android.text.Html;

import com.obtazo.curry.R;

public class TOSStringUtil {

	/**
	 * The terms of service notice of the registration screen. The tos_full_string resource is HTML
	 * whose links (terms of service, privacy policy) become URLSpans; the TextView needs
	 * LinkMovementMethod for them to open.
	 */
	@SuppressWarnings("deprecation")
	public static CharSequence getTosFullString(Context context) {
		return Html.fromHtml(context.getString(R.string.tos_full_string));
	}
}
