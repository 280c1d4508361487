/*
 * Shows a received text message in the other-party bubble layout. The body is inflated once into
 * the bubble and sized from the stored font-size preference; each bind replaces its text with a
 * spannable carrying emoji and mention highlighting. The long-click and touch listeners share the
 * isLongClick flag so the finger lift that ends a long press is consumed.
 */
package com.obtazo.curry.message.view;

import android.content.Context;
import android.text.Spannable;
import android.text.SpannableString;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.obtazo.curry.CurryManagers;
import com.obtazo.curry.R;
import com.obtazo.curry.chat.EmojiUtil;
import com.obtazo.curry.message.model.DomainMessage;
import com.obtazo.curry.message.model.TextMessage;
import com.obtazo.curry.util.ImageLoader;

public class TextMessageOtherView extends AbstractMessageOtherView {
	private TextView contentTextView;
	
	private final View.OnLongClickListener onLongClickListener;
	
	/**
	 * Set when a long press fires and cleared on the next touch down or on the consumed up, so it
	 * covers a single gesture.
	 */
	private boolean isLongClick;
	
	public TextMessageOtherView(Context context, ImageLoader imageLoader, boolean isOneToOne,
			android.view.View.OnLongClickListener onLongClickListener) {
		super(context,  R.layout.item_message_bubble_other);
		this.onLongClickListener = onLongClickListener;
	}
	
	@Override
	void initBubbleBody(ViewGroup bubbleBodyViewGroup) {
		LayoutInflater.from(getContext()).inflate(R.layout.item_message_text, bubbleBodyViewGroup);
		contentTextView = (TextView) findViewById(R.id.textMessageTextView);
		contentTextView.setTextSize(TypedValue.COMPLEX_UNIT_SP, CurryManagers.pref.getFontSize());
		contentTextView.setOnLongClickListener(new View.OnLongClickListener() {
			@Override
			public boolean onLongClick(View v) {				
				isLongClick = true;
				return onLongClickListener.onLongClick(v);
			}
		});
		contentTextView.setOnTouchListener(new OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				// Returning true for the up that ends a long press keeps the text view's own
				// handling from seeing it, so the press is not also treated as a tap; every other
				// event goes to onTouchEvent as usual.
				if (event.getAction() == MotionEvent.ACTION_UP && isLongClick == true) {
					isLongClick = false;
					return true;
				}
				if (event.getAction() == MotionEvent.ACTION_DOWN) {
					isLongClick = false;
				}
				return v.onTouchEvent(event);
			}
		});
	}

	
	@Override
	void updateBubbleBody(DomainMessage message) {
		TextMessage textMessage = (TextMessage)message;
		final Spannable text = new SpannableString(textMessage.getContent());
		EmojiUtil.setEmojiSpan(getContext(), text);
		MessageViews.setMentionHighlight(text, textMessage.getMentionNames(), getContext());
		contentTextView.setText(text);
		// The text view is what the long-click listener receives, and its tag carries the bound
		// message for that listener.
		contentTextView.setTag(message);
	}
}
