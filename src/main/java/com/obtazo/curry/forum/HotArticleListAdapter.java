/*
 * Keeps a list adapter of hot articles in step with changes made elsewhere: deletion, reporting,
 * reply-count changes and local likes. Each update finds the article with the matching id and
 * swaps in a new view model derived from the old one through its with... methods. It then notifies
 * the adapter for that position alone.
 */
package com.obtazo.curry.forum;

import com.obtazo.curry.forum.model.ArticleViewModel;
import com.obtazo.curry.forum.model.HotArticle;
import com.obtazo.curry.forum.model.article.ArticleReply;
import com.obtazo.curry.forum.widget.OnLikeListener;

public class HotArticleListAdapter extends AbstractArticleListAdapter<HotArticle> {

	public HotArticleListAdapter(final OnLikeListener<ArticleViewModel> onLikeListener,
			OnClickListener<ArticleViewModel> onItemClickListener) {
		super(onLikeListener, onItemClickListener);
	}

	/**
	 * Linear search that stops at the first match, so later entries with the same id are left
	 * alone; an id not in the list changes nothing and sends no notification. The consumer runs
	 * before notifyItemChanged, so the rebind sees the replaced model.
	 */
	private void updateArticle(String articleId, Consumer consumer) {
		for (int i = 0; i < articlesViewModels.size(); i++) {
			HotArticle article = articlesViewModels.get(i);
			if (article.getArticleId().equals(articleId)) {
				consumer.run(article, i);
				notifyItemChanged(i);
				break;
			}
		}
	}

	@Override
	public void updateDeletedArticle(String articleId) {
		updateArticle(articleId, (viewModel, i) -> {
			final HotArticle old = articlesViewModels.set(i, viewModel.withDeleted());
		});
	}

	@Override
	public void updateReportedArticle(String articleId) {
		updateArticle(articleId, (viewModel, i) -> {
			final HotArticle old = articlesViewModels.set(i, viewModel.withReported());
		});
	}

	@Override
	public void updateReplyCount(String articleId, ArticleReply reply, int diff) {
		updateArticle(articleId, (viewModel, i) -> {
			final HotArticle old = articlesViewModels.set(i, viewModel.withReplyCountDiff(reply, diff));
		});
	}

	@Override
	public void updateLocalLike(String articleId, Long newCount) {
		updateArticle(articleId, (viewModel, i) -> {
			HotArticle newViewModel = viewModel.withLocalLiked();
			// A null count only applies withLocalLiked and keeps the existing like count; a
			// non-null count also overwrites it.
			if (newCount != null) {
				newViewModel = newViewModel.withLikeCount(newCount);
			}
			articlesViewModels.set(i, newViewModel);
		});
	}

	/**
	 * Receives the matched view model and its index, so the callback can replace the list entry in
	 * place.
	 */
	interface Consumer {
		void run(HotArticle viewModel, int i);
	}

}
