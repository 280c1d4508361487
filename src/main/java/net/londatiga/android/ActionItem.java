package net.londatiga.android;

import android.graphics.drawable.Drawable;

/**
 * One item of a quick action popup: an id reported on click and an optional icon.
 */
public class ActionItem {
	private Drawable icon;
	private int actionId = -1;
	private boolean sticky;

	/**
	 * Item without icon and with action id -1.
	 */
	public ActionItem() {
	}

	public ActionItem(int actionId, Drawable icon) {
		this.actionId = actionId;
		this.icon = icon;
	}

	public int getActionId() {
		return actionId;
	}

	public Drawable getIcon() {
		return icon;
	}

	/**
	 * A sticky item leaves the popup open when clicked.
	 */
	public boolean isSticky() {
		return sticky;
	}
}
