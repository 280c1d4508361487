package com.obtazo.curry.util;

import android.content.Context;
import android.support.annotation.LayoutRes;
import android.support.v4.view.ViewCompat;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.view.ContextThemeWrapper;
import android.support.v7.widget.Toolbar;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import com.obtazo.curry.R;

/**
 * Builds the default activity frame, a toolbar (id toolBar) above a content container, and makes
 * that toolbar the action bar with an up button. The activity theme must not supply its own
 * action bar.
 */
public class ToolBarUtil {

	/**
	 * Height of the frame and its container: MATCH_PARENT fills the window, WRAP_CONTENT fits the
	 * content, as dialog-styled activities need.
	 */
	public enum ContainerHeightParams {
		MATCH_PARENT,
		WRAP_CONTENT
	}

	/**
	 * Sets the toolbar as the activity's action bar with the up button, which BaseActivityHelper
	 * answers by finishing. A null title keeps the activity label.
	 */
	public static void initDefaultBackToolbar(AppCompatActivity activity, Toolbar toolbar, String title) {
		activity.setSupportActionBar(toolbar);
		ActionBar actionBar = activity.getSupportActionBar();
		if (actionBar != null) {
			actionBar.setDisplayHomeAsUpEnabled(true);
			if (title != null) {
				actionBar.setTitle(title);
			}
		}
	}

	/**
	 * The frame with the layout inflated into its container.
	 */
	public static View appendToolBarFromView(AppCompatActivity activity, ContainerHeightParams heightParams, @LayoutRes int layoutResId) {
		View root = getBaseToolBarView(activity, heightParams);
		ViewGroup container = (ViewGroup) root.findViewById(R.id.container);
		LayoutInflater.from(activity).inflate(layoutResId, container, true);
		// The content's own ids, a fragment "container" among them, must be the ones found.
		container.setId(View.NO_ID);
		return root;
	}

	/**
	 * The frame with the view added to its container.
	 */
	public static View appendToolBarFromView(AppCompatActivity activity, ContainerHeightParams heightParams, View view) {
		View root = getBaseToolBarView(activity, heightParams);
		ViewGroup container = (ViewGroup) root.findViewById(R.id.container);
		container.addView(view);
		container.setId(View.NO_ID);
		return root;
	}

	/**
	 * The frame with an empty container of id container, for a single fragment.
	 */
	public static View getBaseToolBarView(AppCompatActivity activity, ContainerHeightParams heightParams) {
		int height = heightParams == ContainerHeightParams.WRAP_CONTENT ? ViewGroup.LayoutParams.WRAP_CONTENT : ViewGroup.LayoutParams.MATCH_PARENT;

		LinearLayout root = new LinearLayout(activity);
		root.setOrientation(LinearLayout.VERTICAL);
		root.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, height));

		root.addView(createToolbar(activity), new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));

		FrameLayout container = new FrameLayout(activity);
		container.setId(R.id.container);
		LinearLayout.LayoutParams containerParams;
		if (heightParams == ContainerHeightParams.WRAP_CONTENT) {
			containerParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		} else {
			containerParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, 1f);
		}
		root.addView(container, containerParams);
		return root;
	}

	/**
	 * A toolbar (action bar height from its default style) in the theme's colorPrimary, with light
	 * text and icons and a light overflow menu.
	 */
	private static Toolbar createToolbar(Context context) {
		Toolbar toolbar = new Toolbar(new ContextThemeWrapper(context, R.style.ThemeOverlay_AppCompat_Dark_ActionBar));
		toolbar.setId(R.id.toolBar);
		toolbar.setPopupTheme(R.style.ThemeOverlay_AppCompat_Light);

		TypedValue value = new TypedValue();
		if (context.getTheme().resolveAttribute(R.attr.colorPrimary, value, true)) {
			toolbar.setBackgroundColor(value.data);
		}
		ViewCompat.setElevation(toolbar, CurryUIs.toPixel(context, 4));
		return toolbar;
	}
}
