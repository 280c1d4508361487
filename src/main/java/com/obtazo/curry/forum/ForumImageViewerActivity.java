/*
 * Hosts the image viewer in a single-fragment activity and picks the fragment from the launch
 * intent. An intent carrying an article opens the pager over all its images, while one with only a
 * URL opens the single-image view. CreateIntent writes the extras and its static getters read them
 * back, so the activity and both fragments share one set of keys.
 */
package com.obtazo.curry.forum;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.obtazo.curry.BaseFragment;
import com.obtazo.curry.SingleFragmentActivity;
import com.obtazo.curry.forum.model.article.Article;

public class ForumImageViewerActivity extends SingleFragmentActivity {

	@Override
	protected Class<? extends BaseFragment> getFragment() {
		// The choice rests only on whether the article extra is present.
		return CreateIntent.getArticle(getIntent().getExtras()) != null ? ForumImageSwitcherFragment.class
				: ForumImageViewerFragment.class;
	}

	@Override
	public boolean hasImageLoader() {
		return true;
	}

	public static class CreateIntent extends Intent {

		private static final String IMAGE_URL = "IMAGE_URL";
		private static final String ARTICLE = "ARTICLE";

		public static String getImageUrl(Bundle bundle) {
			return bundle.getString(IMAGE_URL);
		}

		public static Article getArticle(Bundle bundle) {
			// The article travels as a Serializable extra and is cast back here; a bundle without
			// that key yields null.
			return (Article) bundle.getSerializable(ARTICLE);
		}

		public CreateIntent(Context context, String imageUrl) {
			setClass(context, ForumImageViewerActivity.class);
			putExtra(IMAGE_URL, imageUrl);
		}

		public CreateIntent(Context context, String imageUrl, Article article) {
			setClass(context, ForumImageViewerActivity.class);
			putExtra(IMAGE_URL, imageUrl);
			putExtra(ARTICLE, article);
		}
	}
}
