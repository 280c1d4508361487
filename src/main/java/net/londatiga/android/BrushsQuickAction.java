package net.londatiga.android;

import android.content.Context;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;

import com.obtazo.curry.R;

import java.util.ArrayList;
import java.util.List;

/**
 * Popup window that shows brush choices as icons.
 * 
 * Only one item can be selected at a time.
 */

public class BrushsQuickAction extends PopupWindows implements PopupWindow.OnDismissListener {
	private LinearLayout mRootView;
	private OnActionItemClickListener mItemClickListener;
	private OnDismissListener mDismissListener;
	private boolean mDidAction;

	private int mChildPos;
	private int mInsertPos;
	private final List<ActionItem> actionItems = new ArrayList<ActionItem>();
	private final List<LinearLayout> itemLayouts = new ArrayList<LinearLayout>();
	private final LayoutInflater mInflater;
	private int rootWidth = 0;

	/**
	 * Builds four brush items with action ids 0 to 3, in that order, and starts with the first one
	 * selected.
	 */
	public BrushsQuickAction(Context context) {
		super(context, false, true);

		mInflater 	= (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

		mChildPos	= 0;
		
		// The root view must exist before addActionItem runs, because each item is added to it.
		setRootViewId(R.layout.popup_brushs);

		addActionItem(new ActionItem(0, context.getResources().getDrawable(R.drawable.paint_brush_01_btn)));
		addActionItem(new ActionItem(1, context.getResources().getDrawable(R.drawable.paint_brush_02_btn)));
		addActionItem(new ActionItem(2, context.getResources().getDrawable(R.drawable.paint_brush_03_btn)));
		addActionItem(new ActionItem(3, context.getResources().getDrawable(R.drawable.paint_brush_04_btn)));
	}

	/**
	 * Add action item
	 * 
	 * @param action {@link ActionItem}
	 */
	public void addActionItem(ActionItem action) {
		actionItems.add(action);
		Drawable icon = action.getIcon();
		LinearLayout view = (LinearLayout) mInflater.inflate(R.layout.action_item_brush, null);
		ImageView img = (ImageView) view.findViewById(R.id.imageview);

		if (icon != null) {
			img.setImageDrawable(icon);
		} else {
			img.setVisibility(View.GONE);
		}
		
		itemLayouts.add(view);
		if( itemLayouts.size() == 1 ) {
			// Select the first item on load.
			view.setSelected(true);
		}
		
		// The position is fixed when the item is added. It matches the item's index in actionItems
		// only because mChildPos grows by one with every add.
		final int pos =  mChildPos;
		final int actionId = action.getActionId();

		view.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				LinearLayout lLayout = (LinearLayout) v;
		
				if (mItemClickListener != null) {
					mItemClickListener.onItemClick(BrushsQuickAction.this, pos, actionId);
				}

				// The flag is set before dismiss() so onDismiss does not report a dismissal caused
				// by choosing an item. The selection below is still updated after the popup
				// closes.
				if (!getActionItem(pos).isSticky()) {
					mDidAction = true;
					dismiss();
				}
			
				// Clearing every layout before selecting the clicked one keeps at most one item
				// selected.
				for (LinearLayout linearLayout : itemLayouts) {
					linearLayout.setSelected(false);
				}
				lLayout.setSelected(true);
			}
		});

		mRootView.addView(view, mInsertPos);

		mChildPos++;
		mInsertPos++;
	}

	/**
	 * Get action item at an index
	 * 
	 * @param index Index of item (position from callback)
	 * 
	 * @return  Action Item at the position
	 */
	public ActionItem getActionItem(int index) {
		return actionItems.get(index);
	}
	
	/**
	 * Get items currently selected index.
	 * 
	 * @return The index of the currently selected item. -1 if no selection.
	 */
	public int getSelectedActionIndex() {
		// Returns the first selected layout's index, or -1 when none is selected.
		int selectNdx = -1;
		for( int i=0; i<itemLayouts.size(); ++i) {
			if (itemLayouts.get(i).isSelected()) {
				selectNdx = i;
				break;
			}
		}

		return selectNdx;
	}

	@Override
	public void onDismiss() {
		// The dismiss listener is told only when the popup closed without a non-sticky item being
		// chosen.
		if (!mDidAction && mDismissListener != null) {
			mDismissListener.onDismiss();
		}
	}
	
	/**
	 * Set listener for action item clicked.
	 * 
	 * @param listener Listener
	 */
	public void setOnActionItemClickListener(OnActionItemClickListener listener) {
		mItemClickListener = listener;
	}

	/**
	 * Set listener for on dismiss event. This event will be invoked every time quickaction dismiss.
	 * 
	 * @param listener Listener
	 */
	public void setOnDismissListener(OnDismissListener listener) {
		// Registers this object's onDismiss for the window's dismissal so the filtering above
		// runs.
		setOnDismissListener(this);

		mDismissListener = listener;
	}

	/**
	 * Inflates the root view and sets it as the popup content.
	 *
	 * @param id Layout resource id
	 */
	public void setRootViewId(int id) {
		mRootView	= (LinearLayout) mInflater.inflate(id, null);
		
		mRootView.setLayoutParams(new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
		
		setContentView(mRootView);
	}
	
	/**
	 * Sets the active (selected) item of the quick action menu.
	 *
	 * @param selectedIndex Index of the item to select; out-of-range values are ignored
	 */
	public void setSelectedAction(int selectedIndex) {
		// An out-of-range index leaves the current selection unchanged.
		if( selectedIndex < 0 || selectedIndex >= itemLayouts.size()) {
			return;
		}

		for( int i=0; i<itemLayouts.size(); ++i) {
			itemLayouts.get(i).setSelected(false);
		}

		LinearLayout at = itemLayouts.get(selectedIndex);
		at.setSelected(true);
	}

	/**
	 * Show quickaction popup above the anchor view, aligned to its left edge.
	 *
	 */
	public void show (View anchor) {
		preShow(anchor);
		
		// This is reset on every show so that a dismissal after an earlier choice is reported
		// again.
		mDidAction = false;
		
		int[] location 		= new int[2];
		
		anchor.getLocationOnScreen(location);
		
		Rect anchorRect 	= new Rect(location[0], location[1], location[0] + anchor.getWidth(), location[1] + anchor.getHeight());
		
		mRootView.measure(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);

		int rootHeight 		= mRootView.getMeasuredHeight();
		
		// The width is measured only on the first show and then reused.
		if (rootWidth == 0) {
			rootWidth		= mRootView.getMeasuredWidth();
		}
		
		int xPos 			= anchorRect.left;
		// The popup's bottom edge meets the anchor's top edge. For example, an anchor top at y=800
		// and a popup 120 px tall give y=680.
		int yPos 			= anchorRect.top - rootHeight;

		mWindow.showAtLocation(anchor, Gravity.NO_GRAVITY, xPos, yPos);
       
	}
	
	/**
	 * Listener for item click
	 *
	 */
	public interface OnActionItemClickListener {
		public abstract void onItemClick(BrushsQuickAction source, int pos, int actionId);
	}
	
	/**
	 * Listener for window dismiss
	 * 
	 */
	public interface OnDismissListener {
		public abstract void onDismiss();
	}
}
