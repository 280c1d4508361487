/*
 * Shows board search results as a list on the boards tab. It builds no menu and no search helper
 * of its own, so its results arrive through the host activity's forwarded callbacks. Tapping a
 * board opens that board's article list, marked as reached from search.
 */
package com.obtazo.curry.forum;

import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SearchView;
import android.view.Menu;
import android.view.MenuInflater;

import com.obtazo.curry.analytics.IAnalyticsService;
import com.obtazo.curry.forum.model.board.ForumBoard;

import java.util.Collections;

public class SearchForumBoardFragment extends AbstractSearchFragment<SearchForumVM> {

    private BoardListAdapter boardListAdapter;

    @Override
    protected boolean hasOptionMenu() {
        return false;
    }

    @Override
    protected void initSearchItem(Menu menu) {

    }

    @Override
    protected AbstractSearchViewHelper<?, SearchForumVM, ?> getSearchViewHelper(SearchView searchView, AbstractSearchViewHelper.SearchResultView<SearchForumVM> resultView) {
        return null;
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {

    }

    @Override
    protected RecyclerView.Adapter getAdapter() {
        // The field is set here and used by both result callbacks, so getAdapter must run before
        // results arrive.
        boardListAdapter = new BoardListAdapter((viewHolder, position) -> {
            ForumBoard board = viewHolder.getBoard();
            startActivity(ArticleListActivity.CreateIntent.of(getActivity(), board.getForumBoardDto(), IAnalyticsService.ForumBoardFrom.search));
        });


        return boardListAdapter;
    }

    @Override
    protected void searchDataSuccess(SearchForumVM vm) {
        boardListAdapter.reset(vm.getBoards());
    }

    @Override
    protected void searchDataEmpty() {
        // An empty result clears the list so that no boards from an earlier search remain.
        boardListAdapter.reset(Collections.emptyList());
    }

}
