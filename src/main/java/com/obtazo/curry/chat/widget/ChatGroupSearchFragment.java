/*
 * Reuses the chat group list with no action bar padding and adds a search field that filters the
 * adapter by title on every keystroke. The search item is expanded as soon as the menu is
 * prepared, and collapsing it clears the query and closes the screen. After each non-empty load
 * the hint is set and the menu invalidated, so initSearchItem runs again with the hint.
 */
package com.obtazo.curry.chat.widget;

import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.support.v4.view.MenuItemCompat;
import android.support.v7.widget.SearchView;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;

import com.obtazo.curry.R;
import com.obtazo.curry.group.model.ChatGroup;
import com.obtazo.curry.util.CurryUIs;

import java.util.List;

public class ChatGroupSearchFragment extends ChatGroupListFragment implements SearchView.OnQueryTextListener {

  private SearchView searchView;

  /**
   * Empty until the first non-empty load sets the placeholder string.
   */
  private String hint = "";

  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setHasOptionsMenu(true);
  }

  @Override
  public void onPrepareOptionsMenu(Menu menu) {
    super.onPrepareOptionsMenu(menu);
    // Runs on every menu preparation, so the listener, hint and expand handling are applied again
    // after each invalidation.
    initSearchItem(menu);
  }

  @Override
  public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
    super.onCreateOptionsMenu(menu, inflater);
    inflater.inflate(R.menu.fragment_friend_list, menu);
  }

  private void initSearchItem(Menu menu) {
    MenuItem searchItem = menu.findItem(R.id.searchItem);
    // The inflated menu may lack the item, in which case no search view is set up.
    if (searchItem != null) {
      searchView = (SearchView) MenuItemCompat.getActionView(searchItem);
      searchView.setOnQueryTextListener(this);
      CurryUIs.formatSearchView(searchView, hint);

      MenuItemCompat.setOnActionExpandListener(searchItem, new MenuItemCompat.OnActionExpandListener() {

        @Override
        public boolean onMenuItemActionExpand(MenuItem item) {
          return true;
        }

        @Override
        public boolean onMenuItemActionCollapse(MenuItem item) {
          searchView.setQuery("", false);
          // auto back when collapsed
          ChatGroupSearchFragment.this.close();
          return true;
        }

      });
      // Expanded at once so the search field is open when the screen appears.
      MenuItemCompat.expandActionView(searchItem);
    }
  }

  @Override
  public boolean onQueryTextSubmit(String query) {
    CurryUIs.hideKeyboard(getActivity(), searchView.getWindowToken());
    // Returning false leaves the submit to the SearchView's default handling after the keyboard is
    // hidden.
    return false;
  }

  @Override
  public boolean onQueryTextChange(String newText) {
    filterChatGroups(newText);
    return false;
  }

  private void filterChatGroups(String newText) {
    chatGroupListAdapter.filterByTitle(newText);
  }

  @Override
  protected void onRefreshed(List<ChatGroup> chatGroups) {
    // Invalidating the menu makes onPrepareOptionsMenu apply the new hint to the search view.
    hint = getString(R.string.search_chat_rooms_placeholder);
    ActivityCompat.invalidateOptionsMenu(getActivity());
  }

  @Override
  protected boolean hasActionbarPadding() {
    return false;
  }
}
