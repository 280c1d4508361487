package com.obtazo.curry.util;

import android.text.Editable;
import android.text.TextWatcher;
import android.widget.EditText;

/**
 * Keeps an input from starting with white space: leading blanks are removed as they are typed or
 * pasted. Spaces after the first visible character are kept.
 */
public class TrimWhiteSpaceTextWatcher implements TextWatcher {

	/**
	 * The watcher edits the Editable it is given, which is the text of this view.
	 */
	public TrimWhiteSpaceTextWatcher(EditText editText) {
	}

	@Override
	public void beforeTextChanged(CharSequence s, int start, int count, int after) {
	}

	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count) {
	}

	@Override
	public void afterTextChanged(Editable s) {
		int leading = 0;
		while (leading < s.length() && Character.isWhitespace(s.charAt(leading))) {
			leading++;
		}
		if (leading > 0) {
			// The edit calls afterTextChanged again, which then finds nothing to remove.
			s.delete(0, leading);
		}
	}
}
