/*
 * Builds the explore screen: an ExploreAdapter with pills on, whose two callbacks open a board
 * list for a category or an article list for a board. The adapter sits in a LoadMoreRecyclerView
 * whose load-more callback runs tryListGame. tryListGame asks forumDaemon for the next page,
 * starting at the number of categories already held, and appends any non-empty result. Tags are
 * requested once when the view is created and pushed into the pill row. Both requests go through
 * throttleOnce and addToSession.
 */
package com.obtazo.curry.explore;

import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.obtazo.curry.BaseFragment;
import com.obtazo.curry.CurryManagers;
import com.obtazo.curry.R;
import com.obtazo.curry.analytics.IAnalyticsService;
import com.obtazo.curry.forum.ArticleListActivity;
import com.obtazo.curry.forum.view.BoardListActivity;
import com.obtazo.curry.widget.LoadMoreRecyclerView;
import com.obtazo.future.IFuture;

public class ExploreFragment extends BaseFragment {

  private ExploreAdapter exploreAdapter;
  /**
   * Page size for each request. Because the offset is the adapter's category count, full pages are
   * requested at 0, 10, 20 and so on.
   */
  private static final int CATEGORY_LIST_PAGE_SIZE = 10;

  @Override
  public View onCreateView(LayoutInflater inflater,
                           ViewGroup container,
                           Bundle savedInstanceState) {
    View view = inflater.inflate(R.layout.fragment_main_game, container, false);

    exploreAdapter = new ExploreAdapter(
        boardCategoryFullDto -> {
          // A null category is ignored, so that tap opens nothing.
          if (boardCategoryFullDto != null)
            startActivity(BoardListActivity.CreateIntent.of(getActivity(), boardCategoryFullDto, IAnalyticsService.EnterCategoryFrom.home));
        },
        forumBoardDto -> {
          startActivity(ArticleListActivity.CreateIntent.of(getActivity(), forumBoardDto, IAnalyticsService.ForumBoardFrom.explore));
        },
        true);

    LoadMoreRecyclerView recyclerView = (LoadMoreRecyclerView) view.findViewById(R.id.recyclerView);
    recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
    recyclerView.setAdapter(exploreAdapter);
    recyclerView.setOnLoadMoreListener(() -> tryListGame());
    recyclerView.startLoading();

    tryListTags();
    return view;
  }

  private void tryListTags() {
    // A null or empty result leaves the tags as they were, so the pill row shows only the Recent
    // pill until tags arrive.
    throttleOnce("tryListTags", () -> addToSession(CurryManagers.forumDaemon.listCategoryTags())
        .consume(categoryTagI18nDtos -> {
          if (categoryTagI18nDtos != null && !categoryTagI18nDtos.isEmpty()) {
            exploreAdapter.refreshTags(categoryTagI18nDtos);
          }
        })
    );
  }

  final IFuture<?> tryListGame() {
    // The offset is read when this runs, so each call asks for the page after everything already
    // added.
    return throttleOnce(getClass().getSimpleName(), () -> addToSession(
        CurryManagers.forumDaemon.listBoardCategoryExploreDtos(exploreAdapter.getCategoriesCount(), CATEGORY_LIST_PAGE_SIZE)
            .consume(boardCategoryExploreDtos -> {
              // An empty page adds nothing, so the offset stays the same and the next load-more
              // asks for that same page again.
              if (boardCategoryExploreDtos != null && !boardCategoryExploreDtos.isEmpty()) {
                exploreAdapter.add(boardCategoryExploreDtos);
              }
            })));
  }

}
