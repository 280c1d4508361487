/*
 * Marks every occurrence of each given hashtag in the text with a bold, accent-colored span, and
 * installs a long-click handler on the TextView that tags the view and passes the long press on to
 * its parent.
 */
package com.obtazo.curry.util;

import android.content.Context;
import android.graphics.Typeface;
import android.support.v4.content.ContextCompat;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.style.ClickableSpan;
import android.view.View;
import android.widget.TextView;

import com.obtazo.curry.R;

import java.util.Set;

public class HashtagUtil {
	public static Spannable getHashtagSpan(TextView textView, CharSequence text, Set<String> hashtags) {
		setPreventSpanTriggerLongClickListener(textView);

		Spannable spannable = new SpannableString(text);
		final String textString = spannable.toString();
		for (final String hashtag : hashtags) {
			final String tagWithHash = "#" + hashtag;
			// Plain substring search, restarted one character after each hit: text "#a #a" with
			// tag "a" gets spans at 0 and 3, and "#cat" also matches inside "#category".
			int startIndex = textString.indexOf(tagWithHash);
			while (startIndex >= 0) {
				spannable.setSpan(new HashtagClickableSpan(textView.getContext(), hashtags), startIndex, startIndex + tagWithHash.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
				startIndex = textString.indexOf(tagWithHash, startIndex + 1);
			}
		}
		return spannable;
	}

	private static void setPreventSpanTriggerLongClickListener(TextView textView) {
		textView.setOnLongClickListener(new View.OnLongClickListener() {
			@Override
			public boolean onLongClick(View v) {
				// The view is tagged with this string before the long press goes on to the parent;
				// returning false leaves the long click unconsumed.
				v.setTag("BlockClickSpan");
				((View)v.getParent()).performLongClick();
				return false;
			}
		});
	}

	private static class HashtagClickableSpan extends ClickableSpan {
		private final Context context;
		private Set<String> allHashtags;

		HashtagClickableSpan(Context context, Set<String> allHashtags) {
			this.context = context;
			this.allHashtags = allHashtags;
		}

		@Override
		public void onClick(View widget) {
		}

		@Override
		public void updateDrawState(TextPaint ds) {
			// super is not called, so the default link color and underline are skipped; tags show
			// as bold accent text with no underline.
			ds.setColor(ContextCompat.getColor(context, R.color.color_accent));
			ds.setTypeface(Typeface.create(Typeface.DEFAULT_BOLD, Typeface.BOLD));
		}
	}
}
