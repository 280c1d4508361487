/*
 * Shows the brush palette as a horizontally scrolling row of image buttons and reports the chosen
 * color. The constructor inflates the layout and builds one button per palette entry, with the
 * button's tag holding its color. A click goes through setColor, which moves the selected state
 * from the old button to the new one and notifies the listener. Left and right arrows are shown or
 * hidden after each scroll and measure, depending on how far the row can still scroll.
 */
package com.obtazo.curry.chat.paint;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.LinearLayout;

import com.obtazo.curry.R;
import com.obtazo.curry.chat.widget.ChattingWidget;
import com.obtazo.curry.widget.HorizontalScrollViewWithScrollChangeListener;

import java.util.HashMap;
import java.util.Map;

public class ColorSelectorWidget extends ChattingWidget {
	
	private OnColorSelectedListener onColorSelectedListener;
	private final View rootView;
	private final View tabArrowLeft;
	private final View tabArrowRight;
	private final HorizontalScrollViewWithScrollChangeListener horizontalScrollView;
	private final LinearLayout colorBtnLayout;
	/**
	 * Reverse lookup from color to button, used to move the selected state without searching the
	 * row.
	 */
	private final Map<Integer,ImageButton> colorToButtonMap = new HashMap<Integer,ImageButton>();
	/**
	 * Starts at 0, which is not a palette value because every palette color has alpha 0xff, so no
	 * button is selected until setColor is given a palette color.
	 */
	private int currentColor;

	public ColorSelectorWidget(final Context context, AttributeSet attrs) {
		super(context, attrs);
		rootView = LayoutInflater.from(context).inflate(R.layout.view_color_selector_widget, this);
		colorBtnLayout = (LinearLayout) rootView.findViewById(R.id.colorBtnLayout);
		tabArrowLeft = rootView.findViewById(R.id.tabArrowLeft);
		tabArrowRight = rootView.findViewById(R.id.tabArrowRight);
		horizontalScrollView = (HorizontalScrollViewWithScrollChangeListener) rootView.findViewById(R.id.horizontalScrollView);
		// Every scroll re-checks the arrows, so they track the scroll position as it changes.
		horizontalScrollView.setOnScrollListener(new HorizontalScrollViewWithScrollChangeListener.OnScrollListener() {
					
			@Override
			public void onScrollChanged(int l, int t, int oldl, int oldt) {
				showHideTabArrow();
			}
		});
		initColorBtns();
	}
	
	public final int getCurrentColor() {
		return currentColor;
	}

	private void initColorBtns() {
		Map<Integer, Integer> map = BrushColorUtils.getColors();
		LayoutInflater layoutInflater = LayoutInflater.from(getContext());
		for (Map.Entry<Integer, Integer> entry : map.entrySet()) {
			int drawableResId = entry.getKey();
			int drawableColor = entry.getValue();
			// Inflated without a parent, so the layout params set on the next line are the ones
			// that take effect.
			ImageButton imgBtn = (ImageButton) layoutInflater.inflate(R.layout.view_color_btn, null);
			imgBtn.setLayoutParams(new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.MATCH_PARENT));
			imgBtn.setPadding(6, 0, 6, 0);
			imgBtn.setImageResource(drawableResId);
			// The tag holds the same color as drawableColor; the click handler reads it back to
			// learn which color was tapped.
			imgBtn.setTag(map.get(drawableResId));
			imgBtn.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					int color = (Integer)v.getTag();
					setColor(color);
				}
			});
			colorBtnLayout.addView(imgBtn);
			colorToButtonMap.put(drawableColor, imgBtn);
		}
	}

	@Override
	protected void onClose() {
		setVisibility(View.GONE);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		// Widths are only known after measuring, so the arrows are re-evaluated here as well as on
		// scroll.
		showHideTabArrow();
	}

	@Override
	protected void onOpen() {
		super.onOpen();
		setVisibility(View.VISIBLE);
	}

	/**
	 * Deselects the old button before replacing currentColor; after that step the old key could no
	 * longer be found. A color outside the palette is still stored but selects no button and fires
	 * no callback. A palette color dereferences the listener, so setOnColorSelectedListener must
	 * be called first.
	 */
	public void setColor(int color) {
		if (colorToButtonMap.containsKey(currentColor)) {
			colorToButtonMap.get(currentColor).setSelected(false);
		}
		currentColor = color;
		if (colorToButtonMap.containsKey(currentColor)) {
			colorToButtonMap.get(currentColor).setSelected(true);
			onColorSelectedListener.onColorSelected(color);
		}
	}

	public final void setOnColorSelectedListener(OnColorSelectedListener onColorSelectedListener) {
		this.onColorSelectedListener = onColorSelectedListener;
	}

	private void showHideTabArrow() {
		// Example: a row 900 px wide in a 600 px view gives maxScrollX 300. The left arrow hides
		// at scrollX 0 and the right arrow hides at 300. When the row fits (0 or less), the arrows
		// keep whatever visibility they already had.
		int maxScrollX = colorBtnLayout.getMeasuredWidth() - horizontalScrollView.getMeasuredWidth();
		if(maxScrollX>0) {
			tabArrowLeft.setVisibility(horizontalScrollView.getScrollX() == 0 ? View.GONE : View.VISIBLE);
			tabArrowRight.setVisibility(horizontalScrollView.getScrollX() == maxScrollX ? View.GONE : View.VISIBLE);
		}
	}

	@Override
	public void updateMode() {
		// Restores the background and re-applies the selected state of the current color's button.
		rootView.setBackgroundResource(R.drawable.paint_tab_bg_top);
		if (colorToButtonMap.containsKey(currentColor)) {
			colorToButtonMap.get(currentColor).setSelected(true);
		}
	}

	public interface OnColorSelectedListener {
		public void onColorSelected(int color);
	}

}
