/*
 * Paint text widget that only swaps in the image-preview layout through getLayoutResId; all other
 * shown behaviour is inherited.
 */
package com.obtazo.curry.chat.paint;

import android.content.Context;
import android.util.AttributeSet;

import com.obtazo.curry.R;

public class ImagePreviewPaintTextWidget extends PaintTextWidget {

	public ImagePreviewPaintTextWidget(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
	
	@Override
	protected int getLayoutResId() {
		return R.layout.view_paint_text_widget_image_preview;
	}
}
