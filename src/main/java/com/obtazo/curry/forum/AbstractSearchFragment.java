/*
 * Provides a searchable result list screen. onCreateView builds the RecyclerView with the subclass
 * adapter and a progress wheel. onCreateOptionsMenu adds the search menu item, expands it and
 * creates the subclass's search helper around its SearchView. The helper calls back through the
 * SearchResultView methods, which toggle list and progress visibility and forward results or
 * cleared input to the abstract searchDataSuccess and searchDataEmpty. The helper's pending work
 * is cancelled in onDestroy.
 */
package com.obtazo.curry.forum;

import android.os.Bundle;
import android.support.v4.view.MenuItemCompat;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SearchView;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;

import com.obtazo.curry.BaseFragment;
import com.obtazo.curry.R;
import com.obtazo.curry.forum.widget.LikeAnimationImageView;
import com.obtazo.curry.util.CurryUIs;

public abstract class AbstractSearchFragment<T> extends BaseFragment
    implements AbstractSearchViewHelper.SearchResultView<T>{

  /**
   * Stays null until the search menu item is set up, for example on a screen whose hasOptionMenu
   * returns false.
   */
  protected AbstractSearchViewHelper<?, T, ?> helper;
  private SearchView searchView;
  protected RecyclerView recyclerView;
  protected LikeAnimationImageView likeAnimationImageView;
  private View progressWheel;

  protected void initSearchItem(Menu menu) {
    MenuItem mainSearchItem = menu.findItem(R.id.searchItem);

    if (mainSearchItem != null) {
      searchView = (SearchView) MenuItemCompat.getActionView(mainSearchItem);
      CurryUIs.formatSearchView(searchView, getHint());
      // Collapsing the search item clears the query without submitting it and then calls close;
      // returning true lets the collapse go ahead.
      MenuItemCompat.setOnActionExpandListener(mainSearchItem, new MenuItemCompat.OnActionExpandListener() {
        @Override
        public boolean onMenuItemActionExpand(MenuItem menuItem) {
          return true;
        }

        @Override
        public boolean onMenuItemActionCollapse(MenuItem menuItem) {
          searchView.setQuery("", false);
          close();
          return true;
        }
      });
      // Expanded right away so the search field is open as soon as the menu appears.
      MenuItemCompat.expandActionView(mainSearchItem);
      helper = getSearchViewHelper(searchView, this);
    }
  }


  @Override
  public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
    // Inflates and sets up the search item only when the menu does not have it yet, so a rebuilt
    // menu gets neither a second item nor a second helper.
    if (menu.findItem(R.id.searchItem) == null) {
      inflater.inflate(R.menu.fragment_search_list, menu);
      initSearchItem(menu);
    }
  }

  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    final View view = inflater.inflate(R.layout.fragment_search_list, container, false);
    recyclerView = (RecyclerView) view.findViewById(R.id.resultListView);
    likeAnimationImageView = (LikeAnimationImageView)view.findViewById(R.id.likeAnimationImageView);
    progressWheel = view.findViewById(R.id.progressWheel);

    LinearLayoutManager layoutManager = new LinearLayoutManager(getActivity());
    recyclerView.setLayoutManager(layoutManager);
    recyclerView.setAdapter(getAdapter());
    // Only when this is true does the fragment get onCreateOptionsMenu, the call that creates the
    // helper.
    setHasOptionsMenu(hasOptionMenu());
    return view;
  }

  protected String getHint() {
    return "";
  }


  protected boolean hasOptionMenu() {
    return true;
  }

  protected abstract RecyclerView.Adapter getAdapter();

  @Override
  public void searchBegin() {
    // INVISIBLE keeps the list's layout space while the wheel shows, so the screen does not shift
    // when results come back.
    recyclerView.setVisibility(View.INVISIBLE);
    progressWheel.setVisibility(View.VISIBLE);
  }

  @Override
  public void searchDone() {
    recyclerView.setVisibility(View.VISIBLE);
    progressWheel.setVisibility(View.INVISIBLE);
  }

  @Override
  public void searchSuccess(T result) {
    searchDataSuccess(result);
  }

  protected abstract void searchDataSuccess(T result);

  protected abstract void searchDataEmpty();

  @Override
  public void searchEmpty() {
    searchDataEmpty();
  }

  @Override
  public void onDestroy() {
    // Cancels the helper's pending lookups; the null check covers screens whose menu was never
    // created.
    if (helper != null) {
      helper.onDestroy();
    }
    super.onDestroy();
  }

  protected abstract AbstractSearchViewHelper<?, T, ?> getSearchViewHelper(
      SearchView searchView,
      AbstractSearchViewHelper.SearchResultView<T> result);
}
