/*
 * Shows trending hashtags in a list that pages in on demand, and switches to an article list when
 * a search returns articles. Trending pages are fetched from forumDaemon using the current item
 * count as the offset and are appended to the trending adapter. Tapping a tag sends "#tag" to the
 * host activity's submitSearch, but only if that activity implements Searchable. A successful
 * search hides the trending list, refills the article adapter and asks which of those articles are
 * already liked. An empty result brings the trending list back.
 */
package com.obtazo.curry.forum;

import android.app.Activity;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SearchView;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.View;
import android.view.ViewGroup;

import com.obtazo.curry.CurryManagers;
import com.obtazo.curry.R;
import com.obtazo.curry.analytics.IAnalyticsService;
import com.obtazo.curry.forum.model.ArticleViewModel;
import com.obtazo.curry.forum.model.article.Article;
import com.obtazo.curry.forum.widget.OnLikeListener;
import com.obtazo.curry.model.forum.ForumBoardDto;
import com.obtazo.curry.widget.LoadMoreRecyclerView;
import com.obtazo.future.IFuture;

import java.util.ArrayList;
import java.util.List;

public class SearchForumHashtagFragment extends AbstractSearchFragment<SearchForumVM> {
    /**
     * Created in getAdapter; searchDataSuccess, searchDataEmpty and the click and like handlers
     * all use it.
     */
    private ArticleListAdapter articleListAdapter;
    /**
     * Page size for trending tag requests.
     */
    private static final int TRENDING_SIZE = 50;
    /**
     * Set in onAttach only when the host activity implements Searchable. Otherwise it stays null
     * and tapping a tag does nothing.
     */
    private Searchable searchable;
    private LoadMoreRecyclerView loadMoreRecyclerView;
    private SearchForumTrendingAdapter trendingAdapter;

    @Override
    protected void initSearchItem(Menu menu) {
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
    }

    @Override
    protected AbstractSearchViewHelper<?, SearchForumVM, ?> getSearchViewHelper(SearchView searchView, AbstractSearchViewHelper.SearchResultView<SearchForumVM> forumVMSearchResultView) {
        return null;
    }

    @Override
    protected RecyclerView.Adapter getAdapter() {
        // Row taps open the article. The like listener is built with the base fragment activity
        // and forwards likes to likeArticle.
        articleListAdapter = new ArticleListAdapter(item -> goToArticle(item), new OnLikeListener<ArticleViewModel>(SearchForumHashtagFragment.this.getBaseFragmentActivity()) {
            @Override
            protected void onLike(ArticleViewModel item) {
                likeArticle(item);
            }
        });
        return articleListAdapter;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = super.onCreateView(inflater, container, savedInstanceState);

        // The inflated layout must contain R.id.loadMoreRecyclerView, or setLayoutManager below
        // throws on the null result.
        loadMoreRecyclerView = (LoadMoreRecyclerView) view.findViewById(R.id.loadMoreRecyclerView);
        loadMoreRecyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
        trendingAdapter = new SearchForumTrendingAdapter(tag -> {
            if (searchable != null) {
                searchable.submitSearch("#" + tag);
            }
        });
        loadMoreRecyclerView.setAdapter(trendingAdapter);
        // The offset is the number of tags already shown, so each request continues where the last
        // one stopped: after a first page of 50 tags, the next call asks for offset 50, size 50.
        loadMoreRecyclerView.setOnLoadMoreListener(() -> addToSession(CurryManagers.forumDaemon.listTrendingTags(trendingAdapter.getItemCount(), TRENDING_SIZE).consume(trendingAdapter::addAll)));
        // The trending list is made visible before the first load starts, so the first page fills
        // a shown list.
        showLoadMoreRecycler();
        loadMoreRecyclerView.startLoading();
        return view;
    }

    /**
     * Keeps the two lists mutually exclusive. Returns true only when it actually switched; if the
     * trending list is already visible, nothing changes and the result is false.
     */
    public boolean showLoadMoreRecycler() {
        boolean isVisible = false;
        if (loadMoreRecyclerView.getVisibility() != View.VISIBLE) {
            loadMoreRecyclerView.setVisibility(View.VISIBLE);
            recyclerView.setVisibility(View.GONE);
            isVisible = true;
        }
        return isVisible;
    }

    private void hideLoadMoreRecycler() {
        if (loadMoreRecyclerView.getVisibility() != View.GONE) {
            loadMoreRecyclerView.setVisibility(View.GONE);
            recyclerView.setVisibility(View.VISIBLE);
        }
    }

    @Override
    protected void searchDataSuccess(SearchForumVM result) {
        // Old results are cleared first, then liked IDs are requested, then the new articles are
        // added. The liked-state reply arrives later and is applied to the rows.
        hideLoadMoreRecycler();
        articleListAdapter.reset();
        updateLikedArticles(result.getArticles());
        articleListAdapter.addAll(result.getArticles());
    }

    final void goToArticle(ArticleViewModel articleViewModel) {
        // The row is marked viewed before the reply list opens, and the source is tagged as
        // hashtag.
        articleListAdapter.markAsViewed(articleViewModel.getArticleId());
        startActivity(ArticleReplyListActivity.CreateIntent.of(getActivity(), articleViewModel.getBoardId(), articleViewModel.getArticleId(), IAnalyticsService.ForumArticleFrom.hashtag));
    }

    private void likeArticle(ArticleViewModel articleViewModel) {
        // The count is raised locally before any server call: a count of 4 shows 5 at once.
        articleListAdapter.updateLocalLike(articleViewModel.getArticleId(), Long.valueOf(articleViewModel.getLikeCount() + 1L));
        // The board is looked up because the like call needs the board title and category ID,
        // which the article model does not carry.
        IFuture<ForumBoardDto> findForumBoardByIdFuture = CurryManagers.forumDaemon.findForumBoardById(articleViewModel.getBoardId());

        addToSession(findForumBoardByIdFuture.consume(forumBoardDto -> {
            CurryManagers.forumDaemon.likeArticle(articleViewModel.getBoardId(),
                    forumBoardDto.getTitle(), forumBoardDto.getBoardCategoryDto().getBoardCategoryId(),
                    articleViewModel.getArticleId(), articleViewModel.getLikeCount());
        }));
        // The animation plays right away and does not wait for the server.
        likeAnimationImageView.playLikeAnimation();
    }

    private void updateLikedArticles(List<Article> articles) {
        // IDs are collected in article order. An empty article list still sends a request with an
        // empty ID list.
        List<String> articleIds = new ArrayList<>();
        for (Article article : articles) {
            articleIds.add(article.getArticleId());
        }
        IFuture<List<String>> listLikeArticles = CurryManagers.forumDaemon.listLikedArticleIds(articleIds);

        // When the liked IDs arrive, they are passed to the adapter to mark those rows as liked.
        addToSession(listLikeArticles).consume(articleListAdapter::updateLocalLike);
    }

    @Override
    protected void searchDataEmpty() {
        // No results: the trending list is shown again and stale articles are cleared.
        showLoadMoreRecycler();
        articleListAdapter.reset();
    }

    @Override
    protected boolean hasOptionMenu() {
        return false;
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // Activities that are not Searchable leave the field null.
        if (activity instanceof Searchable) {
            searchable = (Searchable) activity;
        }
    }
}
