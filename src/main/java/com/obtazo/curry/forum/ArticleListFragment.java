/*
 * A fragment that shows one forum board's articles. It first resolves the board, either from its
 * arguments or by id through forumDaemon. It then builds the adapter and a load-more list that
 * pages articles through tryListArticles and overlays which articles are liked. A broadcast
 * receiver handles forum and debug events by patching the adapter in place or by reloading it.
 * initWithBoardDto sets boardDto and articleListAdapter, so the receiver and the list loading
 * depend on it having run.
 */
package com.obtazo.curry.forum;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.facebook.appevents.AppEventsLogger;
import com.obtazo.curry.BaseFragment;
import com.obtazo.curry.CurryManagers;
import com.obtazo.curry.R;
import com.obtazo.curry.analytics.AnalyticsServices;
import com.obtazo.curry.analytics.IAnalyticsService;
import com.obtazo.curry.forum.model.ArticleViewModel;
import com.obtazo.curry.forum.model.DebugEvent;
import com.obtazo.curry.forum.model.ForumEvent;
import com.obtazo.curry.forum.model.article.Article;
import com.obtazo.curry.forum.model.article.ArticleReply;
import com.obtazo.curry.forum.widget.LikeAnimationImageView;
import com.obtazo.curry.forum.widget.OnLikeListener;
import com.obtazo.curry.model.forum.ForumArticleDto;
import com.obtazo.curry.model.forum.ForumBoardDto;
import com.obtazo.curry.util.CurryUIs;
import com.obtazo.curry.util.Optional;
import com.obtazo.curry.widget.LoadMoreRecyclerView;
import com.obtazo.future.Futures;
import com.obtazo.future.IFuture;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class ArticleListFragment extends BaseFragment {

	/**
	 * Recent debug log lines; updateLogView keeps this list at 10 entries or fewer.
	 */
	private List<String> speedLogs = new ArrayList<>();
	private ArticleListAdapter articleListAdapter;
	private LoadMoreRecyclerView articleListView;
	private ForumBoardDto boardDto;
	private LikeAnimationImageView likeAnimationImageView;
	private ViewGroup debugView;
	private View remindLayout;
	private AppEventsLogger appEventsLogger;

	@Override
	protected List<String> getIntentFilterActions() {
		// The receiver returned by getBroadcastReceiver handles intents with these two actions,
		// one for forum events and one for debug timings.
		return Arrays.asList("com.obtazo.curry.forum.model.FORUM_EVENT",
							 "com.obtazo.curry.forum.model.DEBUG_EVENT");
	}

	private class Receiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			// Until initWithBoardDto accepts a board, boardDto is null and there is no board id to
			// match events against, so every event is ignored.
			if (boardDto == null) {
				return;
			}
			// These checks are separate ifs, not else-ifs, so an intent that matches several of
			// them runs each matching handler.
			if (ForumEvent.matchReloadAfterDeleteArticle(intent, boardDto.getId())) {
				String articleId = intent.getStringExtra("com.obtazo.curry.forum.model.KEY_ARTICLE_ID");
				articleListAdapter.updateDeletedArticle(articleId);
			}
			if (ForumEvent.matchReloadAfterReportAbuseArticle(intent, boardDto.getId())) {
				String articleId = intent.getStringExtra("com.obtazo.curry.forum.model.KEY_ARTICLE_ID");
				articleListAdapter.updateReportedArticle(articleId);
			}
			if (ForumEvent.matchReloadAfterDeleteReplyArticle(intent, boardDto.getId())) {
				String articleId = intent.getStringExtra("com.obtazo.curry.forum.model.KEY_ARTICLE_ID");
				String replyId = intent.getStringExtra("com.obtazo.curry.forum.model.KEY_ARTICLE_REPLY_ID");
				articleListAdapter.updateDeletedReplyArticle(articleId, replyId);
			}
			// Resetting the adapter and then starting the load refills the list through
			// tryListArticles, so the pinned order is fetched again.
			if (ForumEvent.matchReloadAfterUpdateTopArticle(intent, boardDto.getId())) {
				articleListAdapter.reset();
				articleListView.startLoading();
			}

			if (ForumEvent.matchArticleChanged(intent, boardDto.getId())) {
				articleListAdapter.reset();
				articleListView.startLoading();
			}

			// This check and the like check take no board id, so they match events from any board.
			if (ForumEvent.matchArticleReplyCountChange(intent)) {
				String articleId = intent.getStringExtra("com.obtazo.curry.forum.model.KEY_ARTICLE_ID");
				// A missing extra gives a diff of 0, and the call still goes to updateReplyCount.
				int count = intent.getIntExtra("com.obtazo.curry.forum.model.KEY_REPLY_COUNT_DIFF", 0);
				ArticleReply reply = (ArticleReply) intent.getSerializableExtra("com.obtazo.curry.forum.model.KEY_ARTICLE_REPLY");
				articleListAdapter.updateReplyCount(articleId, reply, count);
			}
			if (ForumEvent.matchLikeArticle(intent)) {
				String articleId = intent.getStringExtra("com.obtazo.curry.forum.model.KEY_ARTICLE_ID");
				// The like count carried by the event is written into the local like state.
				articleListAdapter.updateLocalLike(articleId, Long.valueOf(ForumEvent.getLikeCount(intent)));
			}
			if (ForumEvent.matchReloadArticleList(intent, boardDto.getId())) {
				refreshArticleList();
			}
			// The cast means the host activity must be an ArticleListActivity; any other host
			// throws ClassCastException here.
			if (ForumEvent.matchReloadJoinStatus(intent)) {
				((ArticleListActivity)(getActivity())).updateJoinAndBoardStatus(true);
			}
			if (DebugEvent.matchForumArticleNetwork(intent)) {
				// A missing duration defaults to 0 and is logged as "image:0ms".
				long networkTime = intent.getLongExtra("com.obtazo.curry.forum.model.DEBUG_EVENT.DURATION",0);
				updateLogView("image:" + networkTime + "ms");
			}
		}
	}

	private void updateLogView(String log) {
		// With no activity attached, no TextView can be built, so the log line is dropped and not
		// even added to speedLogs.
		if (getActivity() == null) {
			return;
		}
		// The list and the debug views are each trimmed on their own, oldest first, before adding.
		// For example, the 11th log removes the 1st, so both stay at 10.
		if (speedLogs.size() >= 10) {
			speedLogs.remove(0);
		}
		speedLogs.add(log);
		if (debugView.getChildCount() >= 10) {
			debugView.removeViewAt(0);
		}
		TextView textView = new TextView(getActivity());
		textView.setText(log);
		debugView.addView(textView);
	}

	final void goToArticle(ArticleViewModel articleViewModel) {
		// The article is marked viewed before the detail screen opens, so its read state already
		// shows when the user returns.
		articleListAdapter.markAsViewed(articleViewModel.getArticleId());
		startActivity(ArticleReplyListActivity.CreateIntent.of(getActivity(), boardDto, (Article) articleViewModel, IAnalyticsService.ForumArticleFrom.article_list));
	}

	private final BroadcastReceiver receiver = new Receiver();
	@Override
	protected BroadcastReceiver getBroadcastReceiver() {
		return receiver;
	}

	private void likeArticle(ArticleViewModel articleViewModel) {
		appEventsLogger.logEvent("like_article");
		// The like is shown before any server reply. For example, an article with 4 likes shows 5
		// right away, while the daemon call below still gets the old count of 4.
		articleListAdapter.updateLocalLike(articleViewModel.getArticleId(), Long.valueOf(articleViewModel.getLikeCount() + 1L));
		addToSession(CurryManagers.forumDaemon.likeArticle(
				boardDto.getId(),
				boardDto.getTitle(),
				boardDto.getBoardCategoryDto().getBoardCategoryId(),
				articleViewModel.getArticleId(),
				articleViewModel.getLikeCount()));
		likeAnimationImageView.playLikeAnimation();
	}

	private IFuture<ForumBoardDto> loadForumBoardDto() {
		// The order of precedence is a full board dto in the arguments, then a board id that is
		// fetched, then a failed future, which onCreateView turns into a toast and a finished
		// activity.
		final Optional<ForumBoardDto> boardDtoOptional = ArticleListActivity.CreateIntent.findBoardDto(getArguments());
		IFuture<ForumBoardDto> future;
		if (boardDtoOptional.isPresent()) {
			future = Futures.value(boardDtoOptional.get());
		} else {
			Optional<String> boardIdOptional = ArticleListActivity.CreateIntent.finalBoardId(getArguments());
			if (boardIdOptional.isPresent()) {
				future = CurryManagers.forumDaemon.findForumBoardById(boardIdOptional.get());
			} else {
				future = Futures.error(new IllegalArgumentException("need board id or board dto"));
			}
		}
		return future;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		appEventsLogger = AppEventsLogger.newLogger(getActivity(), getString(R.string.FACEBOOK_APP_ID));
		setHasOptionsMenu(true);
		final View view = inflater.inflate(R.layout.fragment_article_list, container, false);
		likeAnimationImageView = (LikeAnimationImageView) view.findViewById(R.id.likeAnimationImageView);
		articleListView = (LoadMoreRecyclerView) view.findViewById(R.id.articleListView);
		articleListView.setLayoutManager(new LinearLayoutManager(articleListView.getContext()));
		debugView = (ViewGroup) view.findViewById(R.id.debugView);
		remindLayout = view.findViewById(R.id.remindLayout);
		// The board resolves asynchronously, so the list stays empty and the receiver stays inert
		// until the consume callback runs initWithBoardDto.
		addToSession(loadForumBoardDto())
				.consume(boardDto -> {
					initWithBoardDto(boardDto);
				})
				.consumeError(Exception.class, error -> {
					CurryUIs.showToast(getActivity(), error);
					getActivity().finish();
				});
		return view;
	}

	final void initWithBoardDto(ForumBoardDto boardDto) {
		// A deleted board closes the screen without setting boardDto, so the receiver ignores any
		// events that arrive afterwards.
		if (boardDto.isDeleted()) {
			CurryUIs.showToast(getActivity(), R.string.board_has_been_deleted);
			getActivity().finish();
			return;
		}
		this.boardDto = boardDto;
		// A click on a row opens the article through goToArticle, and a like gesture goes through
		// OnLikeListener to likeArticle.
		articleListAdapter = new ArticleListAdapter(
				obj -> goToArticle(obj),
				new OnLikeListener<ArticleViewModel>(getBaseFragmentActivity()) {
					@Override
					protected void onLike(ArticleViewModel object) {
						likeArticle(object);
					}
				});
		CurryManagers.forumDaemon.enterForumBoard(boardDto.getId());
		articleListView.setAdapter(articleListAdapter);
		// Each load-more request from the list is served by tryListArticles, and its future is
		// returned to the list.
		articleListView.setOnLoadMoreListener(() -> {
			return tryListArticles();
		});
		// This starts the first page load, which runs through the load-more listener set just
		// above.
		articleListView.startLoading();
		// An article passed in the arguments is marked as viewed in the new adapter.
		final Optional<ForumArticleDto> articleDtoOptional = ArticleListActivity.CreateIntent.findArticleDto(getArguments());
		if (articleDtoOptional.isPresent()) {
			articleListAdapter.markAsViewed(articleDtoOptional.get().getId());
		}
		// analytics
		IAnalyticsService.ForumBoardFrom from = ArticleListActivity.CreateIntent.getFrom(getArguments());
		AnalyticsServices.getInstance().enterForumBoard(
				from,
				boardDto.getBoardCategoryDto(),
				boardDto.getId(),
				boardDto.getTitle());
		appEventsLogger.logEvent("enter_forum_board");
		// The options menu is rebuilt, since setHasOptionsMenu was set before the board was known.
		getActivity().supportInvalidateOptionsMenu();
	}

	final IFuture<?> tryListArticles() {
		// The load runs through throttleOnce under a fixed key, and the future it gives is
		// returned to the load-more list.
		return throttleOnce("tryListArticles", () -> {
			return addToSession(
					CurryManagers.forumDaemon.listArticlesByTimeScore(boardDto.getId(), articleListAdapter.getItems())
							.consume(articles -> {
								// When a page has articles, they are appended, their liked state
								// is fetched, and the empty reminder is hidden.
								if (articles.size() > 0) {
									articleListAdapter.addAll(articles);
									updateLikedArticles(articles);
									remindLayout.setVisibility(View.GONE);
								}
								// The reminder shows only when the adapter is empty after this
								// page. For example, an empty first page shows it, but an empty
								// later page after 20 items leaves it hidden.
								if (articleListAdapter.getItemCount() ==0) {
									remindLayout.setVisibility(View.VISIBLE);
								}
							}));
		});
	}

	private void updateLikedArticles(List<Article> articles) {
		// Only the ids of the page just loaded are collected, so each like lookup covers just the
		// new articles.
		List<String> articleIds = new ArrayList<>();
		for(Article article : articles) {
			articleIds.add(article.getArticleId());
		}
		// The liked ids that come back are passed to the adapter's updateLocalLike through a
		// method reference.
		addToSession(CurryManagers.forumDaemon.listLikedArticleIds(articleIds))
				.consume(articleListAdapter::updateLocalLike);
	}

	private void refreshArticleList() {
		// This reload is the same as the one for top-article and article-changed events: the
		// adapter is reset and loading starts over from the list.
		articleListAdapter.reset();
		articleListView.startLoading();
	}

}
