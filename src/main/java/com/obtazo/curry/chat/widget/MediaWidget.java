/*
 * A horizontally scrolling row of media action buttons, one per Action value, with the camera left
 * out when DeviceSupport reports no camera. Each button carries its Action as a tag. Clicks pass
 * that tag to the single OnActionClickListener, and updateMode and onSecretModeChanged find
 * buttons again by it. In secret mode, the actions whose supportSecret is false, VIDEO and
 * YOUTUBE, are disabled. Left and right arrows show whether buttons lie off-screen and are
 * rechecked on every scroll and measure; setOnActionClickListener must run before any button is
 * clicked.
 */
package com.obtazo.curry.chat.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.LinearLayout;

import com.obtazo.curry.R;
import com.obtazo.curry.util.CurryUIs;
import com.obtazo.curry.util.DeviceSupport;
import com.obtazo.curry.widget.HorizontalScrollViewWithScrollChangeListener;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class MediaWidget extends ChattingWidget {
	
	/**
	 * When conflicting widgets is opening, the widget should be closed immediately 
	 */
	public static List<Widget> conflictingWidgets = new ArrayList<Widget>();
	static {
		// Same as the InputMessageWidget list plus EMOJI.
		conflictingWidgets.add(Widget.EMOJI); 
		conflictingWidgets.add(Widget.PAINT);    
		conflictingWidgets.add(Widget.PAINT_TEXT); 
		conflictingWidgets.add(Widget.PAINT_STICKER); 
		conflictingWidgets.add(Widget.PAINT_EMOJI); 
	}
	
	public interface OnActionClickListener {
		void onActionClick(Action action);
	}
	
	/**
	 * Declaration order sets button order in the row; supportSecret decides which buttons stay
	 * enabled in secret mode.
	 */
	public enum Action {
		PAINT(R.drawable.btn_chat_action_icon_paint, true),
		GALLERY(R.drawable.btn_chat_action_icon_gallery, true),
		CAMERA(R.drawable.btn_chat_action_icon_camera, true),
		VIDEO(R.drawable.btn_chat_action_icon_video, false),
		YOUTUBE(R.drawable.btn_chat_action_icon_youtube, false);
		
		private final int iconRes;
		private final boolean supportSecret;
		
		private Action(int iconRes, boolean supportSecret) {
			this.iconRes = iconRes;
			this.supportSecret = supportSecret;
		}
	}

	private final HorizontalScrollViewWithScrollChangeListener scrollView;
	private final LinearLayout buttonLayout;
	private final View arrowLeft;
	private final View arrowRight;
	
	private OnActionClickListener onActionClickListener;

	public MediaWidget(Context context, AttributeSet attrs) {
		super(context, attrs);
		visible = true;
		
		LayoutInflater layoutInflater = LayoutInflater.from(context);
		
		View rootView = layoutInflater.inflate(R.layout.view_media_widget, this);
		
		// A mutable copy is needed because the list from Arrays.asList is fixed-size and remove on
		// it would throw.
		List<Action> availableActions = new ArrayList<MediaWidget.Action>(Arrays.asList(Action.values()));
		
		if (!DeviceSupport.isCameraAvailable(getContext())) {
			availableActions.remove(Action.CAMERA);
		}
		
		buttonLayout = (LinearLayout) rootView.findViewById(R.id.mediaWidgetBtnLayout);
		arrowLeft = rootView.findViewById(R.id.mediaWidgetTabArrowLeft);
		arrowRight = rootView.findViewById(R.id.mediaWidgetTabArrowRight);

		scrollView = (HorizontalScrollViewWithScrollChangeListener) rootView.findViewById(R.id.mediaWidgetScrollView);
		scrollView.setOnScrollListener(new HorizontalScrollViewWithScrollChangeListener.OnScrollListener() {
			@Override
			public void onScrollChanged(int l, int t, int oldl, int oldt) {
				showHideTabArrow();
			}
		});
			
		for (int i  = 0; i < availableActions.size(); i ++) {
			final Action action = availableActions.get(i);
			// Inflated without a parent, so the layout params from the XML root are not applied
			// and are set explicitly below.
			ImageButton actionBtn = (ImageButton) layoutInflater.inflate(R.layout.view_media_widget_btn ,null);
			// Only the GALLERY button gets an id; the others are told apart by tag alone.
			if (action==Action.GALLERY) actionBtn.setId(R.id.chatting_gallery_icon);
			actionBtn.setLayoutParams(new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.MATCH_PARENT));
			actionBtn.setPadding(CurryUIs.toPixel(context, 16), 0, CurryUIs.toPixel(context, 16), 0);
			actionBtn.setImageResource(action.iconRes);
			// This tag is the key used by the click handler, updateMode and onSecretModeChanged.
			actionBtn.setTag(action);
			actionBtn.setOnClickListener((v) -> {
				if (action == Action.GALLERY) actionBtn.setId(R.id.chatting_gallery_icon);
				onActionClickListener.onActionClick((Action) v.getTag());
			});
			
			buttonLayout.addView(actionBtn);
		}
	}

	@Override
	public boolean isTogglable() {
		return false;
	}

	@Override
	public void updateMode() {
		// Resets every existing button to unselected and enabled. An Action without a button, such
		// as CAMERA on a device without one, yields null and is skipped.
		for (Action action : Action.values()) {
			ImageButton actionBtn = (ImageButton) buttonLayout.findViewWithTag(action);
			if (actionBtn != null) {
				actionBtn.setSelected(false);
				actionBtn.setEnabled(true);
			}
		}
	}
	
	@Override
	protected void onClose() {
		setVisibility(View.GONE);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		// Rechecking after measure sets the arrows correctly before any scroll has happened.
		showHideTabArrow();
	}

	@Override
	protected void onOpen() {
		super.onOpen();
		setVisibility(View.VISIBLE);
	}
	
	public void onSecretModeChanged(boolean isSecret) {
		// updateMode runs first so that leaving secret mode re-enables everything; only when
		// isSecret are the unsupported actions then disabled.
		updateMode();
		for (Action action : Action.values()) {
			ImageButton actionBtn = (ImageButton) buttonLayout.findViewWithTag(action);
			if (actionBtn != null && isSecret && !action.supportSecret) {
				actionBtn.setEnabled(false);
			}
		}
	}
	
	public final void setOnActionClickListener(OnActionClickListener onActionClickListener) {
		this.onActionClickListener = onActionClickListener;
	}
	
	private void showHideTabArrow() {
		// This value is the overflow, the row width minus the viewport width, which is also the
		// largest scrollX. Example: row 900, viewport 600 gives 300; at scrollX 0 only the right
		// arrow shows, at 300 only the left, and in between both show. If the row fits, the arrows
		// keep their current visibility.
		int mediaWidgetScrollViewChildWidth = buttonLayout.getMeasuredWidth() - scrollView.getMeasuredWidth();
		if (mediaWidgetScrollViewChildWidth > 0) {
			arrowLeft.setVisibility(scrollView.getScrollX() == 0 ? View.GONE : View.VISIBLE);
			arrowRight.setVisibility(scrollView.getScrollX() == mediaWidgetScrollViewChildWidth ? View.GONE : View.VISIBLE);
		}
	}
}
