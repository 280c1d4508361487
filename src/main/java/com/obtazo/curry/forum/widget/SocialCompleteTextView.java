/*
 * Works as an auto-complete text field with the keyboard's auto-complete input flag cleared. When
 * a chosen suggestion is a MentionCharSequence, the text typed between the last '@' before the
 * cursor and the cursor is replaced by the name, and "@name" is marked with a MentionSpan that
 * carries the uid. Suggestions of any other type are ignored by replaceText. getAllMentions reads
 * those spans back as Mention objects.
 */
package com.obtazo.curry.forum.widget;

import android.content.Context;
import android.text.Editable;
import android.text.InputType;
import android.text.Selection;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.util.AttributeSet;
import android.widget.AutoCompleteTextView;

import com.obtazo.curry.forum.model.article.Mention;
import com.obtazo.curry.forum.view.MentionCharSequence;

import java.util.ArrayList;
import java.util.List;

public class SocialCompleteTextView extends AutoCompleteTextView {

	public SocialCompleteTextView(Context context) {
		super(context);
		int type = getInputType();
		// type ^ FLAG flips only the flag bit, and ANDing with the original then clears that bit
		// while keeping every other bit, whether or not the flag was set.
		type = type & (type ^ InputType.TYPE_TEXT_FLAG_AUTO_COMPLETE);
		setInputType(type);
	}

	public SocialCompleteTextView(Context context, AttributeSet attrs) {
		super(context, attrs);
		int type = getInputType();
		type = type & (type ^ InputType.TYPE_TEXT_FLAG_AUTO_COMPLETE);
		setInputType(type);
	}

	public SocialCompleteTextView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		int type = getInputType();
		type = type & (type ^ InputType.TYPE_TEXT_FLAG_AUTO_COMPLETE);
		setInputType(type);
	}


	@Override
	protected void replaceText(CharSequence text) {
		if (text instanceof MentionCharSequence) {
			MentionCharSequence sequence = ((MentionCharSequence)text);
			String name = sequence.getName();
			String uid = sequence.getUid();
			int start = getSelectionStart();

			SpannableStringBuilder spannable = new SpannableStringBuilder(getText());
			// Only the text before the cursor is searched, so an '@' after the cursor is never
			// matched.
			int lastAtIndex = getText().toString().substring(0, start).lastIndexOf('@');

			// Example: in "hi @jo" with the cursor at 6, '@' is at 3; the name "john" replaces
			// 4..6, end = 3 + 1 + 4 = 8, and the span covers "@john".
			int end = lastAtIndex + 1 + name.length();
			spannable.replace(lastAtIndex + 1, start, name);
			spannable.setSpan(new MentionSpan(uid, name, getContext()), lastAtIndex, end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

			setText(spannable);
			// setText installs a new Editable, so the cursor is placed on getText() afterwards,
			// just past the mention.
			Selection.setSelection(getText(), end);
		}
	}

    /**
     * get all mentions from view.
     * @return empty if no mention data exists
     */
    public List<Mention> getAllMentions() {
        Editable editable = getText();
        // Scans the whole text, so every mention span present is returned.
        MentionSpan[] mentionSpans = editable.getSpans(0, editable.length(), MentionSpan.class);
        List<Mention> mentions = new ArrayList<>();
        for (int i = 0; i < mentionSpans.length; i++) {
            mentions.add(new Mention(mentionSpans[i].getUid(), mentionSpans[i].getName()));
        }
        return mentions;
    }
}
