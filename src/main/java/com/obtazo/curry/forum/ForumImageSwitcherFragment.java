/*
 * Shows every normal thumbnail of an article in a swipeable pager. It opens on the page whose
 * original URL matches the tapped image and keeps the title as a position counter. The image URL
 * and article are read from the fragment arguments through the activity's intent helpers. The list
 * of original URLs is built once and feeds both the pager adapter and getCurrentImageUrl, so the
 * inherited save action saves whichever page is showing.
 */
package com.obtazo.curry.forum;

import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.obtazo.curry.CurryManagers;
import com.obtazo.curry.R;
import com.obtazo.curry.forum.model.article.Article;
import com.obtazo.curry.model.thumbor.ThumbnailUrl;
import com.obtazo.volley.toolbox.TouchNetworkImageView;

import java.util.ArrayList;
import java.util.List;

public class ForumImageSwitcherFragment extends ForumImageViewerFragment {

	private ViewPager photoViewPager;
	/**
	 * Original-size URLs in thumbnail order, filled in onCreateView; pager positions index
	 * straight into this list, so getCurrentImageUrl relies on the view having been created.
	 */
	private List<String> originalUrls;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		setHasOptionsMenu(true);
		View view = inflater.inflate(R.layout.fragment_forum_image_switcher, container, false);

		String imageUrl = ForumImageViewerActivity.CreateIntent.getImageUrl(getArguments());
		Article article = ForumImageViewerActivity.CreateIntent.getArticle(getArguments());
		originalUrls = new ArrayList<>();
		for (ThumbnailUrl url : article.resolveNormalThumbnailUrls()) {
			originalUrls.add(url.getOriginal());
		}
		photoViewPager = (ViewPager) view.findViewById(R.id.photoViewPager);

		PagerAdapter adapter = new PagerAdapter() {

			@Override
			public int getCount() {
				return originalUrls.size();
			}

			@Override
			public boolean isViewFromObject(View view, Object object) {
				return view == object;
			}

			@Override
			public Object instantiateItem(ViewGroup container, int position) {
				// Each page is a freshly inflated view and gets the same tap listener as the
				// single-image viewer, so a tap on any page toggles the action bar.
				TouchNetworkImageView networkPhotoView = (TouchNetworkImageView) LayoutInflater.from(
						container.getContext()).inflate(R.layout.view_touch_network_imageview, container, false);
				networkPhotoView.setImageUrl(originalUrls.get(position), CurryManagers.imageLoader);
				// The -1, -1 pair is MATCH_PARENT for width and height, so each page fills the
				// pager.
				container.addView(networkPhotoView, -1, -1);
				networkPhotoView.setTouchImageViewListener(getTouchImageViewListener());
				// The view itself is the page key, which is why isViewFromObject compares by
				// identity and destroyItem casts the key back to a View to remove it.
				return networkPhotoView;
			}

			@Override
			public void destroyItem(ViewGroup container, int position, Object object) {
				container.removeView((View) object);
			}

		};
		photoViewPager.setAdapter(adapter);
		photoViewPager.setCurrentItem(originalUrls.indexOf(imageUrl));
		// The title is 1-based: with the tapped image at index 2 of 5 originals it reads 3/5.
		setTitle(originalUrls.indexOf(imageUrl) + 1 + "/" + originalUrls.size());
		photoViewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

			@Override
			public void onPageSelected(int position) {
				setTitle(position + 1 + "/" + originalUrls.size());
			}

			@Override
			public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
			}

			@Override
			public void onPageScrollStateChanged(int state) {
			}

		});
		return view;
	}

	@Override
	protected String getCurrentImageUrl() {
		return originalUrls.get(photoViewPager.getCurrentItem());
	}
}
