/*
 * Runs a hashtag search and lists the matching articles, which the user can open or like. The
 * hashtag comes from the arguments in onCreate and is submitted as soon as the search helper is
 * created. On success the list is reset, liked state is requested for the new articles and the
 * rows are added; an empty result only resets the list.
 */
package com.obtazo.curry.forum;

import android.os.Bundle;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SearchView;

import com.obtazo.curry.CurryManagers;
import com.obtazo.curry.analytics.IAnalyticsService;
import com.obtazo.curry.forum.model.ArticleViewModel;
import com.obtazo.curry.forum.model.article.Article;
import com.obtazo.curry.forum.widget.OnLikeListener;
import com.obtazo.curry.model.forum.ForumBoardDto;
import com.obtazo.future.IFuture;

import java.util.ArrayList;
import java.util.List;

public class SearchHashtagFragment extends AbstractSearchFragment<SearchForumVM> {
    private String hashtag;
    private ArticleListAdapter articleListAdapter;



    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // getSearchViewHelper submits this field, so it is still null if that method runs before
        // onCreate.
        this.hashtag = SearchHashtagActivity.CreateIntent.getHashtag(getArguments());
    }

    @Override
    protected AbstractSearchViewHelper<?, SearchForumVM, ?> getSearchViewHelper(
            SearchView searchView, AbstractSearchViewHelper.SearchResultView<SearchForumVM> resultView) {
        HashtagSearchHelper searchViewHelper = new HashtagSearchHelper(searchView, resultView);
        // Submitting at creation loads results without the user typing anything.
        searchViewHelper.submitQuery(hashtag);
        return searchViewHelper;
    }

    @Override
    protected RecyclerView.Adapter getAdapter() {
        // Kept in a field because searchDataSuccess, searchDataEmpty, goToArticle and likeArticle
        // all use this same instance.
        articleListAdapter = new ArticleListAdapter(o -> goToArticle(o),
                new OnLikeListener<ArticleViewModel>(getBaseFragmentActivity()) {
                    @Override
                    protected void onLike(ArticleViewModel item) {
                        likeArticle(item);
                    }
                });
        return articleListAdapter;
    }

    @Override
    protected void searchDataSuccess(SearchForumVM data) {
        // Resetting first makes a repeated search replace rows instead of appending to them.
        articleListAdapter.reset();
        // The liked-id request starts before the rows are added; its result arrives later through
        // updateLocalLike.
        updateLikedArticles(data.getArticles());
        articleListAdapter.addAll(data.getArticles());
    }

    final void goToArticle(ArticleViewModel articleViewModel) {
        // Marks the row viewed before opening the reply screen, with hashtag passed as the
        // analytics source.
        articleListAdapter.markAsViewed(articleViewModel.getArticleId());
        startActivity(ArticleReplyListActivity.CreateIntent.of(getActivity(),
                articleViewModel.getBoardId(), articleViewModel.getArticleId(),
                IAnalyticsService.ForumArticleFrom.hashtag));
    }

    private void likeArticle(ArticleViewModel articleViewModel) {
        // Shows the new count at once, so 4 likes display as 5 before the server is asked.
        articleListAdapter.updateLocalLike(articleViewModel.getArticleId(), Long.valueOf(articleViewModel.getLikeCount() + 1L));
        // The board is looked up first because the like call needs its title and category id; the
        // lookup is registered with addToSession.
        addToSession(CurryManagers.forumDaemon.findForumBoardById(articleViewModel.getBoardId())
                        .consume((ForumBoardDto boardDto) -> CurryManagers.forumDaemon.likeArticle(articleViewModel.getBoardId(),
                                boardDto.getTitle(), boardDto.getBoardCategoryDto().getBoardCategoryId(),
                                articleViewModel.getArticleId(), articleViewModel.getLikeCount()))
        );
        likeAnimationImageView.playLikeAnimation();
    }

    private void updateLikedArticles(List<Article> articles) {
        // Gathers every article id so a single request covers the whole page.
        List<String> articleIds = new ArrayList<>();
        for (Article article : articles) {
            articleIds.add(article.getArticleId());
        }
        IFuture future = addToSession(CurryManagers.forumDaemon.listLikedArticleIds(articleIds));
        // The result is cast to a raw List and passed to updateLocalLike to set like flags on
        // existing rows.
        future.consume(likedArticles -> articleListAdapter.updateLocalLike((List) likedArticles));
    }

    @Override
    protected void searchDataEmpty() {
        articleListAdapter.reset();
    }

    @Override
    protected String getHint() {
        return getString(com.obtazo.curry.R.string.hashtag_search_placeholder);
    }

}
