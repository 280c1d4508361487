/*
 * Shows a board and game search screen whose search box lives in the toolbar menu. Options-menu
 * creation expands the search item and builds a SearchBoardHelper around it. The helper then
 * drives the results list and the progress and empty views through the SearchResultView callbacks.
 * Tapping a result opens either a board category or a board's article list. A separate button
 * opens an email chooser for suggesting a game. Collapsing the search box ends the activity, and
 * onDestroy releases the helper.
 */
package com.obtazo.curry.forum;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.view.MenuItemCompat;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SearchView;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;

import com.obtazo.curry.BaseActivity;
import com.obtazo.curry.CurryManagers;
import com.obtazo.curry.R;
import com.obtazo.curry.analytics.AnalyticsServices;
import com.obtazo.curry.analytics.IAnalyticsService;
import com.obtazo.curry.forum.view.BoardListActivity;
import com.obtazo.curry.model.forum.BoardCategoryFullDto;
import com.obtazo.curry.model.forum.SearchSiteResultDto;
import com.obtazo.curry.util.CurryUIs;

import java.util.List;

/**
 * Implements the helper's callback interface so the search helper can switch this screen between
 * loading, results and empty states.
 */
public class SearchBoardActivity extends BaseActivity implements AbstractSearchViewHelper.SearchResultView<List<SearchSiteResultDto>>  {
    private SearchBoardHelper helper;
    private SearchGuildAdapter searchGuildAdapter;
    private RecyclerView searchRecyclerView;
    private SearchView searchView;
    private View progressWheel;
    private View searchNoResultLayout;

    @Override
    protected void onLoggedInCreate(Bundle savedInstanceState) {
        setContentView(R.layout.activity_search_guild);

        // The source is read from the "FROM" extra written by CreateIntent.of; an intent built
        // another way yields null here.
        AnalyticsServices.getInstance().enterSearchBoard((IAnalyticsService.SearchBoardFrom) getIntent().getSerializableExtra("FROM"));

        searchRecyclerView = (RecyclerView) findViewById(R.id.searchRecyclerView);
        // Item taps are routed back to onItemClick through a method reference.
        searchGuildAdapter = new SearchGuildAdapter(this::onItemClick);
        searchRecyclerView.setAdapter(searchGuildAdapter);
        searchRecyclerView.setLayoutManager(new LinearLayoutManager(this));
        progressWheel = findViewById(R.id.progressWheel);
        searchNoResultLayout = findViewById(R.id.searchNoResultLayout);

        findViewById(R.id.suggestGameButton).setOnClickListener(this::onSuggestGameClick);
    }

    /**
     * A result that carries a category opens the category board list; any other result is treated
     * as a single board and opens its article list.
     */
    final void onItemClick(SearchSiteResultDto searchSiteResultDto){
        BoardCategoryFullDto boardCategoryFullDto = searchSiteResultDto.findCategory();
        if (boardCategoryFullDto != null) {
            startActivity(BoardListActivity.CreateIntent.of(this,boardCategoryFullDto, IAnalyticsService.EnterCategoryFrom.search));
        } else {
            Intent intent = ArticleListActivity.CreateIntent.of(SearchBoardActivity.this,
                    searchSiteResultDto.findBoard(), IAnalyticsService.ForumBoardFrom.search);
            startActivity(intent);
        }
    }

    /**
     * Logs the feedback click, then builds a mailto intent whose body includes the current forum
     * country. Going through a chooser lets the user pick any installed email app.
     */
    final void onSuggestGameClick(View button){
        AnalyticsServices.getInstance().clickToFeedback(IAnalyticsService.FeedbackFrom.search);
        Intent emailIntent = new Intent(Intent.ACTION_SENDTO, Uri.fromParts(
                "mailto","support@forum.example", null));
        emailIntent.putExtra(Intent.EXTRA_SUBJECT, getString(R.string.suggest_game_email_subject));
        emailIntent.putExtra(Intent.EXTRA_TEXT, getString(R.string.suggest_game_email_content,CurryManagers.pref.getCurrentForumCountry()));
        startActivity(Intent.createChooser(emailIntent, getString(R.string.action_choose_email_app)));
    }
    @Override
    protected ToolBarStyle getToolBarStyle() {
        return ToolBarStyle.DEFAULT;
    }

    @Override
    public boolean onLoggedInCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.activity_search_guild, menu);

        initSearchItem(menu);
        return true;
    }

    /**
     * If the menu lacks the search item, no SearchView or helper is created, which is why
     * onDestroy checks helper for null.
     */
    private void initSearchItem(Menu menu) {
        MenuItem searchItem = menu.findItem(R.id.searchItem);
        if (searchItem != null) {
            searchView = (SearchView) MenuItemCompat.getActionView(searchItem);
            CurryUIs.formatSearchView(searchView, getString(R.string.search_forum_placeholder));
            MenuItemCompat.setOnActionExpandListener(searchItem, new MenuItemCompat.OnActionExpandListener() {
                @Override
                public boolean onMenuItemActionExpand(MenuItem item) {
                    return true;
                }

                @Override
                public boolean onMenuItemActionCollapse(MenuItem item) {
                    SearchBoardActivity.this.searchView.setQuery("", false);
                    SearchBoardActivity.this.finish();

                    return true;
                }
            });
            // The search box opens already expanded, so the user can type as soon as the screen
            // appears.
            MenuItemCompat.expandActionView(searchItem);
            // The helper is created after the SearchView is formatted and expanded, and it takes
            // this activity as the view that receives search results.
            helper = new SearchBoardHelper(searchView, this, getString(R.string.search_board_placeholder));
        }
    }


    @Override
    public void searchBegin() {
        searchRecyclerView.setVisibility(View.INVISIBLE);
        progressWheel.setVisibility(View.VISIBLE);
        searchNoResultLayout.setVisibility(View.GONE);
    }

    @Override
    public void searchDone() {
        searchRecyclerView.setVisibility(View.VISIBLE);
        progressWheel.setVisibility(View.GONE);
    }

    /**
     * Drops earlier results so an empty search does not leave old entries visible under the
     * no-result message.
     */
    @Override
    public void searchEmpty() {
        searchGuildAdapter.clearResult();
        searchNoResultLayout.setVisibility(View.VISIBLE);
    }

    @Override
    public void searchSuccess(List<SearchSiteResultDto> searchSiteResultDtos) {
        AnalyticsServices.getInstance().searchSubmit();
        if (searchSiteResultDtos.isEmpty()) {
            searchNoResultLayout.setVisibility(View.VISIBLE);
        } else {
            searchNoResultLayout.setVisibility(View.GONE);
        }
        searchGuildAdapter.setSearchResult(searchSiteResultDtos);
    }

    @Override
    public void onDestroy() {
        if (helper != null) {
            helper.onDestroy();
        }
        super.onDestroy();
    }
    /**
     * Puts the analytics source under the "FROM" key that onLoggedInCreate reads back.
     */
    public static class CreateIntent {
        public static Intent of(Context context, IAnalyticsService.SearchBoardFrom from) {
            Intent intent = new Intent(context, SearchBoardActivity.class);
            intent.putExtra("FROM",from);
            return intent;
        }
    }
}
