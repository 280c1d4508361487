/*
 * An AutoCompleteTextView for writing articles. It clears the keyboard's autocomplete input flag,
 * sizes its dropdown to its content, and inserts chosen hashtag suggestions as styled spans. When
 * the chosen item is a HashtagCharSequence, replaceText swaps the text between the last '#' before
 * the cursor and the cursor for the hashtag, covers the '#' and the tag with a HashtagSpan, and
 * moves the cursor after it. For any other item the text is left unchanged.
 */
package com.obtazo.curry.forum.widget;

import android.content.Context;
import android.text.Editable;
import android.text.InputType;
import android.text.Selection;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.util.AttributeSet;
import android.view.ViewGroup;
import android.widget.AutoCompleteTextView;

import com.obtazo.curry.forum.view.HashtagCharSequence;

public class CreateArticleAutoCompleteTextView extends AutoCompleteTextView {
    public CreateArticleAutoCompleteTextView(Context context) {
        super(context);

        initInputType();
        initDropDownWidth();
    }

    public CreateArticleAutoCompleteTextView(Context context, AttributeSet attrs) {
        super(context, attrs);

        initInputType();
        initDropDownWidth();
    }

    public CreateArticleAutoCompleteTextView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        initInputType();
        initDropDownWidth();
    }

    protected void initInputType() {
        int inputType = getInputType();
        // x & (x ^ F) clears flag F and keeps every other bit. If F is set, the XOR removes it. If
        // F is not set, the XOR adds it but the AND with x drops it again.
        inputType = inputType & (inputType ^ InputType.TYPE_TEXT_FLAG_AUTO_COMPLETE);

        setInputType(inputType);
    }

    private void initDropDownWidth() {
        setDropDownWidth(ViewGroup.LayoutParams.WRAP_CONTENT);
    }

    @Override
    protected void replaceText(CharSequence text) {
        if (text instanceof HashtagCharSequence) {
            HashtagCharSequence hashtagCharSequence = (HashtagCharSequence) text;
            String hashtag = hashtagCharSequence.getHashtag();

            int end = getSelectionStart();
            SpannableStringBuilder newText = new SpannableStringBuilder(getText());
            // Example: with text "hi #ca" and the cursor at 6, startIndex is 3. Choosing "cat"
            // replaces "ca" at 4..6, the span covers 3..7 and the cursor ends at 7.
            int startIndex = getText().toString().substring(0, end).lastIndexOf('#');
            int newSpanEnd = startIndex + 1 + hashtag.length();

            newText.replace(startIndex + 1, end, hashtag);
            newText.setSpan(new HashtagSpan(getContext()), startIndex, newSpanEnd, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

            setText(newText);
            Editable spannableText = getText();
            Selection.setSelection(spannableText, newSpanEnd);
        }
    }
}
