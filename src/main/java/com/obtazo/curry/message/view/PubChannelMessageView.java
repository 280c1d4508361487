/*
 * Builds and binds the body of a public-channel message: an optional emoji-rendered text line, an
 * optional clickable link line, and a separator between them. init inflates the layout into the
 * given bubble body and caches its three child views, so update must only be called after init.
 * Clicking the link opens its URL through a view intent and reports the click to analytics.
 */
package com.obtazo.curry.message.view;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.obtazo.curry.CurryManagers;
import com.obtazo.curry.R;
import com.obtazo.curry.analytics.AnalyticsServices;
import com.obtazo.curry.chat.EmojiUtil;
import com.obtazo.curry.message.model.PubChannelMessage;

import org.apache.commons.lang3.StringUtils;

public class PubChannelMessageView {

	private final Context context;
	private TextView textView;
	private TextView linkView;
	private View separator;

	public PubChannelMessageView(Context context) {
		this.context = context;
	}

	public void init(int bubbleId, ViewGroup bubbleBodyContent) {
		LayoutInflater.from(context).inflate(R.layout.item_message_pub_channel, bubbleBodyContent);
		textView = (TextView) bubbleBodyContent.findViewById(R.id.textView);
		// Both lines take the font size preference in scaled pixels, read once here, so a later
		// preference change affects only views initialised afterwards.
		textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, CurryManagers.pref.getFontSize());
		linkView = (TextView) bubbleBodyContent.findViewById(R.id.linkView);
		linkView.setTextSize(TypedValue.COMPLEX_UNIT_SP, CurryManagers.pref.getFontSize());
		separator = bubbleBodyContent.findViewById(R.id.separator);
	}

	public void update(PubChannelMessage pubChannelMessage) {
		// Index 0 records that the text line is shown and index 1 that the link line is shown; the
		// separator needs both.
		boolean[] lineBooleans = { false, false };
		// Null or whitespace-only text counts as blank, so a message of just spaces hides the text
		// line.
		if (StringUtils.isBlank(pubChannelMessage.getText())) {
			textView.setVisibility(View.GONE);
		} else {
			lineBooleans[0] = true;
			textView.setVisibility(View.VISIBLE);
			Spannable spannable = new SpannableString(pubChannelMessage.getText());
			EmojiUtil.setEmojiSpan(context, spannable);
			textView.setText(spannable);
		}

		if (pubChannelMessage.hasAppLink()) {
			lineBooleans[1] = true;
			linkView.setVisibility(View.VISIBLE);
			LinkSpan googlePlayLinkSpan = new LinkSpan(pubChannelMessage.getLinkUrl());
			SpannableString spannableString = new SpannableString(pubChannelMessage.getLinkText());
			// The span covers the whole link text, so a tap anywhere on the line triggers the
			// LinkSpan.
			spannableString.setSpan(googlePlayLinkSpan, 0, spannableString.length(),
					Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
			linkView.setText(spannableString);
			// Without LinkMovementMethod the TextView would not deliver taps to the ClickableSpan.
			linkView.setMovementMethod(LinkMovementMethod.getInstance());
		} else {
			linkView.setVisibility(View.GONE);
		}

		// Example: blank text with an app link shows only the link line and hides the separator.
		separator.setVisibility(lineBooleans[0] && lineBooleans[1] ? View.VISIBLE : View.GONE);
	}

	static class LinkSpan extends ClickableSpan {

		private final String linkUrl;

		public LinkSpan(String linkUrl) {
			this.linkUrl = linkUrl;
		}

		@Override
		public void onClick(View widget) {
			Intent executeIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(linkUrl));
			executeIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_SINGLE_TOP);
			try {
				widget.getContext().startActivity(executeIntent);
			} catch (ActivityNotFoundException e) {
				// No installed app handles the URL; nothing is opened.
			}
			// The click is logged even when no app handles the URL.
			AnalyticsServices.getInstance().clickOnPubChanneMessage(linkUrl);
		}

	}
}
