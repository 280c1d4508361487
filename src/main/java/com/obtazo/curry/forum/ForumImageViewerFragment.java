/*
 * Displays one zoomable network image whose URL comes from the fragment arguments, toggles the
 * action bar on tap, and offers a menu action to save the image. Subclasses reuse
 * getTouchImageViewListener and override getCurrentImageUrl, so the same save handler acts on
 * whichever image they show.
 */
package com.obtazo.curry.forum;

import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;

import com.obtazo.curry.BaseFragment;
import com.obtazo.curry.BaseFragmentActivity;
import com.obtazo.curry.CurryManagers;
import com.obtazo.curry.R;
import com.obtazo.curry.util.CurryUIs;
import com.obtazo.curry.widget.TouchImageView;
import com.obtazo.volley.toolbox.TouchNetworkImageView;

public class ForumImageViewerFragment extends BaseFragment {

	/**
	 * Set in onCreateView, so getCurrentImageUrl returns null before the view exists.
	 */
	private String imageUrl;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		setHasOptionsMenu(true);
		View view = inflater.inflate(R.layout.fragment_forum_image_viewer, container, false);

		imageUrl = ForumImageViewerActivity.CreateIntent.getImageUrl(getArguments());
		TouchNetworkImageView touchImageView = (TouchNetworkImageView) view.findViewById(R.id.touchImageView);
		touchImageView.setTouchImageViewListener(getTouchImageViewListener());
		touchImageView.setImageUrl(imageUrl, CurryManagers.imageLoader);
		return view;
	}

	protected TouchImageView.TouchImageViewListener getTouchImageViewListener() {
		return new TouchImageView.TouchImageViewListener() {

			@Override
			public void onTap() {
				// This check keeps a tap that arrives after detach or while the activity is
				// finishing from touching it; the cast assumes the host is a BaseFragmentActivity.
				if (getActivity() != null && !getActivity().isFinishing()) {
					ActionBar supportActionBar = ((BaseFragmentActivity) getActivity()).getSupportActionBar();
					if (supportActionBar != null) {
						// Each tap flips visibility: a shown bar hides and a hidden one shows.
						if (!supportActionBar.isShowing()) {
							supportActionBar.show();
						} else {
							supportActionBar.hide();
						}
					}
				}
			}

			@Override
			public void swipeRight() {
			}

			@Override
			public void swipeLeft() {
			}

		};
	}

	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
		inflater.inflate(R.menu.fragment_forum_image_viewer, menu);
		super.onCreateOptionsMenu(menu, inflater);
	}

	protected String getCurrentImageUrl() {
		return imageUrl;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean consume = false;
		if (item.getItemId() == R.id.saveImage) {
			consume = true;
			// The save future is registered through addToSession, then a toast reports either the
			// downloaded message on success or the exception on failure.
			addToSession(CurryManagers.forumDaemon.saveImage(getCurrentImageUrl()))
					.consume(success -> CurryUIs.showToast(getActivity(), R.string.downloaded))
					.consumeError(Exception.class, ex -> CurryUIs.showToast(getActivity(), ex));
		} else {
			// Any other item falls through to the base class, and its answer is returned.
			consume = super.onOptionsItemSelected(item);
		}
		return consume;
	}
}
