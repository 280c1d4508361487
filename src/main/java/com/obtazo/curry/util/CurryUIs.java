package com.obtazo.curry.util;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.res.Configuration;
import android.os.IBinder;
import android.support.annotation.StringRes;
import android.support.design.widget.Snackbar;
import android.support.v7.widget.SearchView;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.format.DateUtils;
import android.text.style.ForegroundColorSpan;
import android.view.inputmethod.InputMethodManager;
import android.widget.Toast;

import com.obtazo.curry.R;
import com.obtazo.curry.client.AsyncException;
import com.obtazo.curry.model.DomainException;

import java.util.Locale;

/**
 * Shared UI helpers: toasts, dp and screen sizes, keyboard, dialogs and text styling.
 */
public class CurryUIs {

	/**
	 * Colour of the matched keyword in getHighlightedSpannable.
	 */
	private static final int HIGHLIGHT_COLOR = 0xffff8400;

	public static void showToast(Context context, String message) {
		Toast.makeText(context, message, Toast.LENGTH_SHORT).show();
	}

	public static void showToast(Context context, @StringRes int messageResId) {
		Toast.makeText(context, messageResId, Toast.LENGTH_SHORT).show();
	}

	/**
	 * An AsyncException shows its message resource and a DomainException its i18n message; any
	 * other exception shows the generic try-later message.
	 */
	public static void showToast(Context context, Exception e) {
		if (e instanceof AsyncException) {
			showToast(context, ((AsyncException) e).getErrorMessageResId());
		} else if (e instanceof DomainException) {
			DomainException domainException = (DomainException) e;
			showToastFromI18nKey(context, domainException.getI18nKey(), domainException.getI18nValues());
		} else {
			showToast(context, R.string.error_please_try_later);
		}
	}

	/**
	 * The key names a string resource, formatted with the values. A key without a resource shows
	 * the generic try-later message.
	 */
	public static void showToastFromI18nKey(Context context, String i18nKey, Object... i18nValues) {
		// Without values the text is not run through the formatter.
		String message = i18nValues == null || i18nValues.length == 0
				? Resources.getString(context, i18nKey)
				: Resources.getString(context, i18nKey, i18nValues);
		if (message == null) {
			showToast(context, R.string.error_please_try_later);
		} else {
			showToast(context, message);
		}
	}

	/**
	 * A short snackbar on the activity's content view.
	 */
	public static void showWarningSnackBar(Activity activity, @StringRes int messageResId) {
		Snackbar.make(activity.findViewById(android.R.id.content), messageResId, Snackbar.LENGTH_SHORT).show();
	}

	public static float getDensity(Context context) {
		return context.getResources().getDisplayMetrics().density;
	}

	/**
	 * dp to pixels, rounded to the nearest pixel.
	 */
	public static int toPixel(Context context, float dp) {
		return Math.round(dp * getDensity(context));
	}

	/**
	 * Pixels to dp, rounded to the nearest dp.
	 */
	public static int getDp(Context context, int pixel) {
		return Math.round(pixel / getDensity(context));
	}

	public static int getScreenWidth(Context context) {
		return context.getResources().getDisplayMetrics().widthPixels;
	}

	public static int getScreenHeight(Context context) {
		return context.getResources().getDisplayMetrics().heightPixels;
	}

	public static boolean isLandscapeMode(Context context) {
		return context.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE;
	}

	public static void hideKeyboard(Context context, IBinder windowToken) {
		InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
		imm.hideSoftInputFromWindow(windowToken, 0);
	}

	public static void toggleKeyboard(Context context, IBinder windowToken) {
		InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
		imm.toggleSoftInputFromWindow(windowToken, InputMethodManager.SHOW_FORCED, 0);
	}

	/**
	 * An indeterminate progress dialog with the message.
	 */
	@SuppressWarnings("deprecation")
	public static Dialog createProgressDialog(Context context, boolean cancelable, @StringRes int messageResId) {
		ProgressDialog dialog = new ProgressDialog(context);
		dialog.setIndeterminate(true);
		dialog.setCancelable(cancelable);
		dialog.setMessage(context.getString(messageResId));
		return dialog;
	}

	/**
	 * Sets the hint and lets the expanded search field take the whole toolbar width.
	 */
	public static void formatSearchView(SearchView searchView, String hint) {
		searchView.setQueryHint(hint);
		searchView.setMaxWidth(Integer.MAX_VALUE);
	}

	public static void formatSearchView(SearchView searchView, @StringRes int hintResId) {
		formatSearchView(searchView, searchView.getContext().getString(hintResId));
	}

	/**
	 * Colours every occurrence of the keyword, ignoring case. A blank keyword leaves the text
	 * plain; a null text gives an empty spannable.
	 */
	public static Spannable getHighlightedSpannable(String text, String keyword) {
		String source = text == null ? "" : text;
		SpannableString spannable = new SpannableString(source);
		if (keyword == null || keyword.trim().isEmpty()) {
			return spannable;
		}
		String lowerSource = source.toLowerCase(Locale.US);
		String lowerKeyword = keyword.toLowerCase(Locale.US);
		// Lowercasing can change the length of some characters; then the plain text is returned.
		if (lowerSource.length() != source.length()) {
			return spannable;
		}
		int index = lowerSource.indexOf(lowerKeyword);
		while (index >= 0) {
			spannable.setSpan(new ForegroundColorSpan(HIGHLIGHT_COLOR), index, index + lowerKeyword.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
			index = lowerSource.indexOf(lowerKeyword, index + lowerKeyword.length());
		}
		return spannable;
	}

	/**
	 * How long ago time was, seen at now, in the short relative form ("5 min. ago", "Yesterday",
	 * a date for older times).
	 */
	public static CharSequence formatShortDuration(long now, long time) {
		return DateUtils.getRelativeTimeSpanString(time, now, DateUtils.MINUTE_IN_MILLIS, DateUtils.FORMAT_ABBREV_RELATIVE);
	}
}
