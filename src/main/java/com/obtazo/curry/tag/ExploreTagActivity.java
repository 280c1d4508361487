/*
 * Shows the board categories linked to one tag as a list that grows page by page. The tag DTO
 * travels as a serializable intent extra, which the nested helper writes and reads under one
 * shared key. onLoggedInCreate reads the tag, logs the visit and sets the toolbar title. It then
 * wires an adapter whose taps open either a board list or an article list. Each load-more request
 * asks the forum daemon for the next page, offset by the adapter's current item count, and appends
 * the results only when they are non-empty.
 */
package com.obtazo.curry.tag;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;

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
import com.obtazo.curry.model.forum.tag.CategoryTagI18nDto;
import com.obtazo.curry.widget.LoadMoreRecyclerView;
import com.obtazo.future.IFuture;

public class ExploreTagActivity extends BaseActivity {

    public static class CreateIntent {
        /**
         * Reads back the extra written by of; both methods must use the same key string.
         */
        public static CategoryTagI18nDto getCategoryTagI18nDto(Intent intent) {
            return (CategoryTagI18nDto) intent.getSerializableExtra("categoryTagI18nDto");
        }

        public static Intent of(final Context context, final CategoryTagI18nDto categoryTagI18nDto) {
            final Intent intent = new Intent(context, ExploreTagActivity.class);
            intent.putExtra("categoryTagI18nDto", categoryTagI18nDto);
            return intent;
        }
    }


    /**
     * Upper bound on categories requested per load-more call.
     */
    private final int PAGE_SIZE = 30;


    private CategoryTagI18nDto categoryTagI18nDto;
    private ExploreAdapter exploreAdapter;

    @Override
    protected void onLoggedInCreate(final Bundle savedInstanceState) {
        setContentView(R.layout.activity_explore_tag);

        // Fields below assume the activity was started with an intent built by CreateIntent.of, so
        // the tag extra is present.
        categoryTagI18nDto = CreateIntent.getCategoryTagI18nDto(getIntent());
        AnalyticsServices.getInstance().enterTagPage(categoryTagI18nDto.getCategoryTagId());

        setToolBarTitle(categoryTagI18nDto.getI18nTitle().toUpperCase());

        // Null categories are ignored; the boolean flag passed last is fixed to false here and in
        // the recent screen.
        exploreAdapter = new ExploreAdapter(boardCategoryFullDto -> {
            if (boardCategoryFullDto != null) {
                startActivity(BoardListActivity.CreateIntent.of(this, boardCategoryFullDto, IAnalyticsService.EnterCategoryFrom.tag));
            }

        }, forumBoardDto -> {
            startActivity(ArticleListActivity.CreateIntent.of(this, forumBoardDto, IAnalyticsService.ForumBoardFrom.tag));

        }, false);

        final LoadMoreRecyclerView recyclerView = (LoadMoreRecyclerView) findViewById(R.id.recyclerView);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        recyclerView.setAdapter(exploreAdapter);
        // Every load-more event re-enters tryListBoardCategory, which pages using the adapter's
        // size.
        recyclerView.setOnLoadMoreListener(() -> tryListBoardCategory());
        recyclerView.startLoading();
    }

    private IFuture<?> tryListBoardCategory() {
        return throttleOnce("listBoardCategoryExploreDtosByTag", () -> {
            // Offset is the adapter's item count, so with 30 items shown the next call passes
            // offset 30 and limit 30.
            return addToSession(CurryManagers.forumDaemon.listBoardCategoryExploreDtosByTag(categoryTagI18nDto, exploreAdapter.getItemCount(), PAGE_SIZE)).consume(categoryExploreDtos -> {
                // A null or empty page leaves the adapter unchanged.
                if (categoryExploreDtos != null && !categoryExploreDtos.isEmpty()) {
                    exploreAdapter.add(categoryExploreDtos);
                }
            });
        });
    }
}
