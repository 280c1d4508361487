/*
 * Lets a logged-in user pick a YouTube video, either by browsing category tabs or by searching,
 * and passes the chosen result back to the caller. Each tab is a YoutubePickerFragment that gets
 * one Mode's category, and expanding the search menu item swaps a paged result list in over the
 * tabs. Typing schedules a delayed suggestion lookup for the search view's dropdown. Submitting
 * resets the paging state and starts loading, and later load-more requests go through
 * tryListYoutubes. Tapping a result opens YoutubeSendActivity, and a RESULT_OK from it is
 * forwarded unchanged before this activity finishes.
 */
package com.obtazo.curry.chat;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.database.MatrixCursor;
import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.view.MenuItemCompat;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.SimpleCursorAdapter;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.SearchView;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AutoCompleteTextView;

import com.obtazo.curry.BaseActivity;
import com.obtazo.curry.CurryManagers;
import com.obtazo.curry.R;
import com.obtazo.curry.home.TitleTabFragmentsFactory;
import com.obtazo.curry.home.TitleTabPagerAdapter;
import com.obtazo.curry.util.CurryUIs;
import com.obtazo.curry.util.ToolBarUtil;
import com.obtazo.curry.widget.LoadMoreRecyclerView;
import com.obtazo.curry.youtube.YoutubeApiClient;
import com.obtazo.future.Futures;
import com.obtazo.future.IFuture;

import org.apache.commons.lang3.ArrayUtils;
import org.apache.commons.lang3.StringUtils;

public class YoutubePickerActivity extends BaseActivity implements SearchView.OnQueryTextListener {

	/**
	 * Page size asked of searchVideos on each call.
	 */
	private static final int MAX_RESULTS = 25;

	/**
	 * Reads the value that initTabs stores under the same "CATEGORY" key in each fragment's
	 * arguments, so both keys must stay equal.
	 */
	public static YoutubeApiClient.Category getCategory(Bundle savedInstanceState) {
		return (YoutubeApiClient.Category) savedInstanceState.getSerializable("CATEGORY");
	}

	private final YoutubeApiClient apiClient = new YoutubeApiClient(CurryManagers.asyncHttpClient);

	private Toolbar toolBar;
	private TabLayout tabLayout;
	private ViewPager pager;

	private LoadMoreRecyclerView searchRecyclerView;
	private YoutubePickerAdapter adapter;
	private SearchView searchView;
	/**
	 * True only while the search action view is expanded; tryListYoutubes does nothing while it is
	 * false.
	 */
	private boolean isSearchMode = false;

	/**
	 * Token for the next search page; null asks for the first page, and it is reset on each new or
	 * blank query.
	 */
	private String nextPageToken;
	private String searchKey;
	/**
	 * Set once a response has no next token, so further load-more calls stop until the query
	 * changes.
	 */
	private boolean noMoreData;
	/**
	 * Pending delayed suggestion chain; skipped when a newer keystroke or a submit supersedes it,
	 * and cleared when it completes.
	 */
	private IFuture<Void> querySuggestionTask;
	/**
	 * Rows behind the suggestion dropdown; onSuggestionClick reads them back by position.
	 */
	private MatrixCursor suggestionCursor;

	@Override
	protected void onLoggedInCreate(Bundle savedInstanceState) {
		this.setContentView(R.layout.activity_youtube_picker);
		initTabs();
		initToolbar();
		initSearch();

	}

	private void initTabs() {
		this.pager = (ViewPager) findViewById(R.id.pager);
		tabLayout = (TabLayout) findViewById(R.id.tabLayout);
		tabLayout.setTabMode(TabLayout.MODE_SCROLLABLE);
		// Maps each tab position to Mode.getAvailable()[position], so tab order follows the enum's
		// declaration order, with POPULAR first.
		TitleTabFragmentsFactory<YoutubePickerActivity.Mode> fragmentFactory = new TitleTabFragmentsFactory<YoutubePickerActivity.Mode>() {

			@Override
			public Fragment newInstance(int position) {
				YoutubePickerFragment fragment = new YoutubePickerFragment();
				Bundle bundle = new Bundle();
				// For example, position 2 is MUSIC, so that fragment receives Category.Music.
				bundle.putSerializable("CATEGORY", Mode.getAvailable()[position].getCategory());
				fragment.setArguments(bundle);
				return fragment;
			}

			@Override
			public int getCount() {
				return Mode.getAvailable().length;
			}

			@Override
			public CharSequence getPageTitle(int position) {
				return Mode.getAvailable()[position].getTitle(YoutubePickerActivity.this);
			}

			@Override
			public Mode getTag(int position) {
				return Mode.getAvailable()[position];
			}

			@Override
			public int getPosition(Mode tag) {
				Mode[] available = Mode.getAvailable();
				// ArrayUtils.indexOf gives -1 for a tag that is not in the array.
				return ArrayUtils.indexOf(available, tag);
			}
		};

		TitleTabPagerAdapter<Mode> tabAdapter = new TitleTabPagerAdapter<>(getSupportFragmentManager(), fragmentFactory);

		pager.setAdapter(tabAdapter);
		tabLayout.setupWithViewPager(pager);

		// Called after setupWithViewPager has filled tabLayout from the adapter.
		tabAdapter.initCustomTabs(tabLayout);
	}

	public void initSearch() {
		searchRecyclerView = (LoadMoreRecyclerView) findViewById(R.id.searchRecyclerView);
		searchRecyclerView.setLayoutManager(new LinearLayoutManager(this));

		// Request code PICK_YOUTUBE routes the send screen's answer to onLoggedInActivityResult.
		adapter = new YoutubePickerAdapter(video -> {
			Intent intent = YoutubeSendActivity.createIntent(YoutubePickerActivity.this, video);
			startActivityForResult(intent, ChattingRequestCode.PICK_YOUTUBE.ordinal());
		});
		searchRecyclerView.setAdapter(adapter);
		searchRecyclerView.setOnLoadMoreListener(() -> tryListYoutubes());
	}

	/**
	 * Fetches the next page of search results for searchKey. Outside search mode, with a blank key,
	 * or once no pages remain, it does nothing and completes at once with null.
	 */
	final IFuture<?> tryListYoutubes() {
		if (!isSearchMode) {
			return Futures.value(null);
		}

		if (StringUtils.isBlank(searchKey) || noMoreData) {
			return Futures.value(null);
		}

		// Continues from nextPageToken, so each page is appended after the ones already shown.
		return addToSession(apiClient.searchVideos(searchKey, nextPageToken, MAX_RESULTS))

				.consume(responseData -> {

					nextPageToken = responseData.getNextPageToken();
					// A null token marks the last page; if the first response already has none,
					// later load-more calls return at once.
					noMoreData = nextPageToken == null;

					// An empty page still updates the token, but it only shows a toast and adds
					// nothing.
					if (responseData.getItems().isEmpty()) {
						CurryUIs.showToast(this, R.string.empty_search_result);
					} else {
						adapter.add(responseData.getItems());
					}

				})

				.consumeError(Exception.class, e -> {
					// On failure the paging state is left as it was, so a later load-more asks for
					// the same page again.
					CurryUIs.showToast(this, R.string.error_please_try_later);
				});
	}

	private void initToolbar() {
		toolBar = (Toolbar) findViewById(R.id.toolBar);

		toolBar.setBackgroundColor(getResources().getColor(R.color.primary));
		ToolBarUtil.initDefaultBackToolbar(this, toolBar, getString(R.string.youtube));
	}

	@Override
	protected ToolBarStyle getToolBarStyle() {
		return ToolBarStyle.TOOLBAR;
	}

	@Override
	protected void onLoggedInActivityResult(int requestCode, int resultCode, Intent data) {
		// UPDATE_YOUTUBE rebuilds the tabs whatever the resultCode is.
		if (requestCode == ChattingRequestCode.UPDATE_YOUTUBE.ordinal()) {
			initTabs();
		} else if (requestCode == ChattingRequestCode.PICK_YOUTUBE.ordinal() && resultCode == Activity.RESULT_OK) {
			// Passes the send screen's data intent on unchanged as this activity's result.
			setResult(Activity.RESULT_OK, data);
			finish();
		}
	}

	@Override
	public boolean onLoggedInCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.activity_youtube_picker, menu);

		MenuItem menuItem = menu.findItem(R.id.search);
		searchView = (SearchView) MenuItemCompat.getActionView(menuItem);
		MenuItemCompat.setOnActionExpandListener(menuItem, new MenuItemCompat.OnActionExpandListener() {
			@Override
			public boolean onMenuItemActionExpand(MenuItem item) {
				// Each expand starts with empty text; false means no search is submitted.
				searchView.setQuery("", false);
				isSearchMode = true;
				return true;
			}

			@Override
			public boolean onMenuItemActionCollapse(MenuItem item) {
				// Collapsing shows the tabs again and hides the result list, but it keeps
				// searchKey and the loaded results.
				isSearchMode = false;

				tabLayout.setVisibility(View.VISIBLE);
				pager.setVisibility(View.VISIBLE);
				searchRecyclerView.setVisibility(View.GONE);

				return true;
			}
		});
		searchView.setOnQueryTextListener(this);
		searchView.setOnSuggestionListener(new SearchView.OnSuggestionListener() {

			@Override
			public boolean onSuggestionSelect(int position) {
				return false;
			}

			@Override
			public boolean onSuggestionClick(int position) {
				// A position past the cursor's rows returns false and leaves the click to the
				// default handling.
				if (position >= suggestionCursor.getCount()) {
					return false;
				} else {
					suggestionCursor.moveToPosition(position);
					// Column 1 is "text"; passing true submits it, which runs onQueryTextSubmit.
					searchView.setQuery(suggestionCursor.getString(1), true);
					return true;
				}
			}
		});
		return true;
	}

	@Override
	public boolean onQueryTextChange(String newText) {
		// Blank text clears the results and the paging state and stores an empty key, so
		// tryListYoutubes stays idle; no suggestions are fetched.
		if (StringUtils.isBlank(newText)) {
			nextPageToken = null;
			noMoreData = false;
			adapter.reset();
			searchKey = StringUtils.trimToEmpty(newText);
		} else {
			querySuggestionWithSearchKey(newText);
		}
		return false;
	}

	@Override
	public boolean onQueryTextSubmit(String query) {

		// Only non-blank text that differs from searchKey starts a new search; submitting "cats"
		// twice loads once, and the second submit only drops focus and closes the dropdown.
		if (!StringUtils.isBlank(query) && !StringUtils.equals(query, searchKey)) {
			tabLayout.setVisibility(View.GONE);
			pager.setVisibility(View.GONE);
			searchRecyclerView.setVisibility(View.VISIBLE);

			nextPageToken = null;
			noMoreData = false;
			adapter.reset();
			searchKey = query;
			searchRecyclerView.startLoading();
		}

		searchView.clearFocus();

		// Cancel query suggestion
		if (querySuggestionTask != null) {
			// Without this skip, a suggestion result arriving after the submit could reopen the
			// dropdown.
			querySuggestionTask.skipAll();
		}

		AutoCompleteTextView searchTextView = (AutoCompleteTextView) searchView.findViewById(R.id.search_src_text);
		searchTextView.dismissDropDown();

		return false;
	}

	private void querySuggestionWithSearchKey(String query) {
		if (querySuggestionTask != null) {
			querySuggestionTask.skipAll();
			querySuggestionTask = null;
		}
		// Each keystroke cancels the previous chain and waits 500 ms before calling
		// getSuggestions, so only the last text typed within that gap is looked up.
		querySuggestionTask = Futures.delayed(500);
		addToSession(querySuggestionTask.flatMap(input -> apiClient.getSuggestions(query)))
				.consume(result -> {
					final String[] columnNames = { "_id", "text" };
					// A new cursor is built for each result; a null or empty result still installs
					// an empty adapter, which removes the old suggestions.
					suggestionCursor = new MatrixCursor(columnNames);
					if (result != null && !result.isEmpty()) {
						// Keeps at most 10 rows; "_id" holds the row index because a cursor
						// adapter needs an _id column.
						for (int i = 0; i < result.size() && i < 10; i++) {
							suggestionCursor.addRow(new String[] { String.valueOf(i), result.get(i) });
						}
					}
					final String[] from = new String[] { "text" };
					final int[] to = new int[] { R.id.name_entry };

					searchView.setSuggestionsAdapter(new SimpleCursorAdapter(this,
							R.layout.item_youtube_suggestion,
							suggestionCursor,
							from, to, 0));
					if (result != null && !result.isEmpty()) {
						AutoCompleteTextView searchTextView = (AutoCompleteTextView) searchView.findViewById(R.id.search_src_text);
						searchTextView.showDropDown();
					}
				})
				.whenComplete(() -> {
					// Cleared on any completion, so a finished chain is never skipped later.
					querySuggestionTask = null;
				});
	}

	/**
	 * Tab definitions; each one pairs a title string with the category handed to its fragment, in
	 * tab order.
	 */
	public enum Mode {
		POPULAR(R.string.youtube_tab_popular, YoutubeApiClient.Category.All),
		SPORTS(R.string.youtube_tab_sports, YoutubeApiClient.Category.Sports),
		MUSIC(R.string.youtube_tab_music, YoutubeApiClient.Category.Music),
		FILM(R.string.youtube_tab_film, YoutubeApiClient.Category.Film),
		GAMING(R.string.youtube_tab_gaming, YoutubeApiClient.Category.Gaming),;

		private Mode(int titleId, YoutubeApiClient.Category category) {
			this.titleId = titleId;
			this.category = category;
		}

		private final int titleId;
		private final YoutubeApiClient.Category category;

		public String getTitle(Context context) {
			return context.getString(titleId);
		}

		public YoutubeApiClient.Category getCategory() {
			return category;
		}

		public static Mode[] getAvailable() {
			return Mode.values();
		}
	}
}
