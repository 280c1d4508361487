package com.obtazo.curry.chat.paint;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

/**
 * Cover laid over the paint canvas in the paint widget layout. PaintWidget hides it when the widget
 * switches to the normal drawing mode.
 */
public class SecretMaskView extends View {

	public SecretMaskView(Context context) {
		super(context);
	}

	public SecretMaskView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
}
