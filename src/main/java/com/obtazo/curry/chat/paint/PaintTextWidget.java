/*
 * Provides an overlay editor for one text bubble: setProperty loads a PaintTextProperty into the
 * EditText and bubble layout, and the save, delete, cancel and style buttons either update that
 * property or pass it to the matching OnPropertyListener. onOpen shows the widget and toggles the
 * keyboard, while onClose hides it. setProperty must run before any button is pressed, because the
 * save and style handlers dereference the property.
 */
package com.obtazo.curry.chat.paint;

import android.content.Context;
import android.os.Handler;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.RelativeLayout;

import com.obtazo.curry.R;
import com.obtazo.curry.chat.widget.ChattingWidget;
import com.obtazo.curry.util.CurryUIs;

import org.apache.commons.lang3.StringUtils;

public class PaintTextWidget extends ChattingWidget {

	/**
	 * The three listener fields start as no-op callbacks, so a button works even when its setter
	 * was never called.
	 */
	private OnPropertyListener<PaintTextProperty> onSaveListener = new OnPropertyListener<PaintTextProperty>() {

		@Override
		public void onProperty(PaintTextProperty property) {
		}
	};
	private OnPropertyListener<PaintTextProperty> onDeleteListener = new OnPropertyListener<PaintTextProperty>() {

		@Override
		public void onProperty(PaintTextProperty property) {
		}
	};

	private OnPropertyListener<PaintTextProperty> onCancelListener = new OnPropertyListener<PaintTextProperty>() {

		@Override
		public void onProperty(PaintTextProperty property) {
		}
	};

	private RelativeLayout editBubbleLayout;
	private EditText editPaintText;

	private PaintTextProperty property;

	/**
	 * Holds the height from the previous measure pass, in dp; MIN_VALUE means none is recorded
	 * yet.
	 */
	private int lastYInDp = Integer.MIN_VALUE;

	public PaintTextWidget(Context context, AttributeSet attrs) {
		super(context, attrs);
		View view = LayoutInflater.from(context).inflate(getLayoutResId(), this, true);

		editBubbleLayout = (RelativeLayout) view.findViewById(R.id.editBubbleLayout);
		editPaintText = (EditText) view.findViewById(R.id.editPaintText);
		// The size is given in raw pixels, as returned by PaintTextBubble.getTextSizePixel.
		editPaintText.setTextSize(TypedValue.COMPLEX_UNIT_PX, PaintTextBubble.getTextSizePixel(getContext()));

		View saveButton = view.findViewById(R.id.saveBtn);
		saveButton.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				String text = editPaintText.getText().toString();
				// Empty text does nothing: no listener is called and the editor stays as it is.
				if (StringUtils.isEmpty(text)) {
					return;
				}
				// The saved property gets the EditText's current pixel width and height, which are
				// measured values, so they are zero until layout has run.
				property = property //
						.withText(text) //
						.withTextDimension(editPaintText.getWidth(), editPaintText.getHeight());

				onSaveListener.onProperty(property);
				resetBubbleLayoutToWorkaroundIncorrectPaddingInSetProperty();
			}
		});

		View deleteButton = view.findViewById(R.id.deleteBtn);
		deleteButton.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				onDeleteListener.onProperty(property);
				resetBubbleLayoutToWorkaroundIncorrectPaddingInSetProperty();
			}
		});

		View cancelButton = view.findViewById(R.id.cancelBtn);
		cancelButton.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				onCancelListener.onProperty(property);
				resetBubbleLayoutToWorkaroundIncorrectPaddingInSetProperty();
			}
		});
		View styleButton = view.findViewById(R.id.styleBtn);
		styleButton.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				PaintBubbleStyle current = property.getPaintBubbleStyle();
				// indexOf returns -1 for a style not in the list, which makes the next position 0.
				// With three styles, index 2 gives 3, which wraps to 0.
				int currentPosition = PaintBubbleStyle.ALL_STYLES.indexOf(current);
				int nextPostion = currentPosition + 1;
				if (nextPostion >= PaintBubbleStyle.ALL_STYLES.size()) {
					nextPostion = 0;
				}
				property = property.withStyle(PaintBubbleStyle.ALL_STYLES.get(nextPostion));
				property.getPaintBubbleStyle().apply(editBubbleLayout);
			}
		});
	}

	protected int getLayoutResId() {
		return R.layout.view_paint_text_widget;
	}

	@Override
	protected void onClose() {
		// Clearing the recorded height means the first measure after reopening cannot trigger the
		// cancel check below.
		lastYInDp = Integer.MIN_VALUE;
		setVisibility(GONE);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int heightInDp = CurryUIs.getDp(getContext(), MeasureSpec.getSize(heightMeasureSpec));
		// If the measured height rises by more than 200 dp since the previous pass, it is treated
		// as a cancel. For example, going from 300 dp to 560 dp is a rise of 260, so cancel fires.
		if (lastYInDp != Integer.MIN_VALUE && heightInDp > 0 && heightInDp - lastYInDp > 200) {
			onCancelListener.onProperty(property);
			resetBubbleLayoutToWorkaroundIncorrectPaddingInSetProperty();
		}
		lastYInDp = heightInDp;
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
	}

	@Override
	protected void onOpen() {
		super.onOpen();
		setVisibility(VISIBLE);
		editPaintText.requestFocus();
		// Posting on the current thread's looper runs the keyboard toggle after onOpen returns,
		// once the focus request has been made.
		new Handler().post(new Runnable() {

			@Override
			public void run() {
				CurryUIs.toggleKeyboard(getContext(), editPaintText.getWindowToken());
			}
		});
	}

	/**
	 * Called after each save, delete or cancel, including the one triggered in onMeasure, and
	 * strips the bubble's background and padding.
	 */
	private void resetBubbleLayoutToWorkaroundIncorrectPaddingInSetProperty() {
		editBubbleLayout.setBackgroundResource(0);
		editBubbleLayout.setPadding(0, 0, 0, 0);
	}

	public void setOnCancelListener(OnPropertyListener<PaintTextProperty> onCancelListener) {
		this.onCancelListener = onCancelListener;
	}

	/**
	 * set listener of the property deleted operation
	 */
	public void setOnDeleteListener(OnPropertyListener<PaintTextProperty> onDeleteListener) {
		this.onDeleteListener = onDeleteListener;
	}

	/**
	 * set listener of the property saved operation
	 */
	public void setOnSaveListener(OnPropertyListener<PaintTextProperty> onSaveListener) {
		this.onSaveListener = onSaveListener;
	}

	public void setProperty(PaintTextProperty property) {
		this.property = property;
		// A blank text sets a one-space hint. A non-blank text leaves the earlier hint in place.
		if (StringUtils.isBlank(property.getText())) {
			editPaintText.setHint(" "); // blank hint when there is no text
		}
		editPaintText.setText(property.getText());
		editPaintText.setTextColor(property.getColor());
		property.getPaintBubbleStyle().apply(editBubbleLayout);
	}
}
