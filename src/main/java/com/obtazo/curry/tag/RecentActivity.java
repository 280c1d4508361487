/*
 * Lists recently active board categories in a single fetch, with no paging. Its tap handling
 * matches the tag screen: a category opens its board list and a board opens its article list, both
 * reported as coming from a tag. Analytics records the visit under the fixed id "recent".
 */
package com.obtazo.curry.tag;

import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;

import com.obtazo.curry.BaseActivity;
import com.obtazo.curry.CurryManagers;
import com.obtazo.curry.R;
import com.obtazo.curry.analytics.AnalyticsServices;
import com.obtazo.curry.analytics.IAnalyticsService;
import com.obtazo.curry.explore.ExploreAdapter;
import com.obtazo.curry.forum.ArticleListActivity;
import com.obtazo.curry.forum.view.BoardListActivity;
import com.obtazo.curry.model.forum.BoardCategoryFullDto;
import com.obtazo.curry.model.forum.ForumBoardDto;

public class RecentActivity extends BaseActivity {

    private ExploreAdapter exploreAdapter;

    @Override
    protected void onLoggedInCreate(final Bundle savedInstanceState) {
        setContentView(R.layout.activity_recent);

        // Reuses the tag-page analytics event with a fixed id instead of a tag id.
        AnalyticsServices.getInstance().enterTagPage("recent");

        exploreAdapter = new ExploreAdapter(boardCategoryFullDto -> {
            if (boardCategoryFullDto != null) {
                startActivity(BoardListActivity.CreateIntent.of(this, boardCategoryFullDto, IAnalyticsService.EnterCategoryFrom.tag));
            }

        }, forumBoardDto -> {
            startActivity(ArticleListActivity.CreateIntent.of(this, forumBoardDto, IAnalyticsService.ForumBoardFrom.tag));

        }, false);

        final RecyclerView recyclerView = (RecyclerView) findViewById(R.id.recyclerView);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        recyclerView.setAdapter(exploreAdapter);

        // One request with no offset or page size; the result wrapped by addToSession is appended
        // exactly as delivered.
        addToSession(CurryManagers.forumDaemon.listBoardCategoryExploreDtosByRecent()).consume(exploreDtos -> {
            exploreAdapter.add(exploreDtos);
        });
    }

    @Override
    protected int getTitleResId() {
        // The title comes from a string resource here, while the tag screen builds it from the
        // tag's translated name.
        return R.string.recent;
    }
}
