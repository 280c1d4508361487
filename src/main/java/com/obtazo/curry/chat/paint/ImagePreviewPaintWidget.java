/*
 * Paint widget for image preview that uses its own layout and treats visibility as a paint-mode
 * switch. On open it pastes a picture when the canvas is blank.
 */
package com.obtazo.curry.chat.paint;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import com.obtazo.curry.R;

public class ImagePreviewPaintWidget extends PaintWidget {

	public ImagePreviewPaintWidget(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected int getLayoutResId() {
		return R.layout.view_paint_widget_image_preview;
	}

	@Override
	public void setVisibility(int visibility) {
		paintWidgetBottom.setVisibility(visibility);
		modeHint.setVisibility(visibility);
		boolean paintWidgetIsVisible=(visibility==View.VISIBLE);
		paintView.setEnablePaint(paintWidgetIsVisible);
		if(paintWidgetIsVisible) {
			super.setVisibility(View.VISIBLE);
		} else {
			secretMaskView.setVisibility(View.GONE);
		}
	}

	@Override
	protected void onOpen() {
		super.onOpen();
		// Pasting only onto a blank canvas keeps an existing drawing when the widget reopens.
		if (paintView.isBlank()) {
			pastePicture(null);
		}
	}
}
