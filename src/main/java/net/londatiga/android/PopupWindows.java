package net.londatiga.android;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.view.WindowManager;
import android.widget.PopupWindow;

/**
 * Base of the quick action popups: owns the PopupWindow and prepares it before each show.
 */
public class PopupWindows {
	protected PopupWindow mWindow;

	private final boolean focusable;
	private final boolean outsideTouchable;

	/**
	 * @param focusable true lets the popup take key events and the back key
	 * @param outsideTouchable true dismisses the popup on a touch outside it
	 */
	public PopupWindows(Context context, boolean focusable, boolean outsideTouchable) {
		this.focusable = focusable;
		this.outsideTouchable = outsideTouchable;
		mWindow = new PopupWindow(context);
	}

	/**
	 * Must run before every show against anchor. Applies the window settings; the content view
	 * must be set.
	 */
	protected void preShow(View anchor) {
		if (mWindow.getContentView() == null) {
			throw new IllegalStateException("setContentView was not called with a view to display.");
		}

		// Without a background the window ignores touches outside it.
		mWindow.setBackgroundDrawable(new ColorDrawable(0));
		mWindow.setWidth(WindowManager.LayoutParams.WRAP_CONTENT);
		mWindow.setHeight(WindowManager.LayoutParams.WRAP_CONTENT);
		mWindow.setTouchable(true);
		mWindow.setFocusable(focusable);
		mWindow.setOutsideTouchable(outsideTouchable);
	}

	protected void setContentView(View root) {
		mWindow.setContentView(root);
	}

	public void setOnDismissListener(PopupWindow.OnDismissListener listener) {
		mWindow.setOnDismissListener(listener);
	}

	public void dismiss() {
		mWindow.dismiss();
	}
}
