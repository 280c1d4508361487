/*
 * Shows a category's boards in a growing list. onLoggedInCreate reads the category from the intent
 * built by CreateIntent.of, logs the entry, and wires up the adapter and the load-more listener.
 * Each load-more call runs tryListBoards, which asks the forum daemon for the next page, starting
 * at the adapter's current item count, and appends what comes back. Board taps and the menu open
 * other screens with the same category or board.
 */
package com.obtazo.curry.forum.view;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.view.Menu;
import android.view.MenuItem;

import com.obtazo.curry.BaseActivity;
import com.obtazo.curry.CurryManagers;
import com.obtazo.curry.R;
import com.obtazo.curry.analytics.AnalyticsServices;
import com.obtazo.curry.analytics.IAnalyticsService;
import com.obtazo.curry.forum.ArticleListActivity;
import com.obtazo.curry.forum.BoardListAdapter;
import com.obtazo.curry.forum.CreateBoardActivity;
import com.obtazo.curry.model.forum.BoardCategoryFullDto;
import com.obtazo.curry.widget.LoadMoreRecyclerView;
import com.obtazo.future.IFuture;

/**
 * Lists the boards of one category, a further page each time the list asks for more. A tap opens
 * the board; the menu shows the category's info and creates a new board in it.
 */
public class BoardListActivity extends BaseActivity {

    /**
     * Builds and reads this activity's launch intent. The keys stay private, so callers go through
     * of and the activity reads the values back with the matching getters.
     */
    public static class CreateIntent {
        private static final String BOARD_CATEGORY_FULL_DTO_KEY = "boardCategoryFullDto";
        private static final String ENTER_CATEGORY_FROM_KEY = "enterCategoryFrom";

        public static BoardCategoryFullDto getBoardCategoryFullDto(Intent intent) {
            return (BoardCategoryFullDto) intent.getSerializableExtra(BOARD_CATEGORY_FULL_DTO_KEY);
        }

        public static IAnalyticsService.EnterCategoryFrom getEnterCategoryFrom(Intent intent) {
            return (IAnalyticsService.EnterCategoryFrom) intent.getSerializableExtra(ENTER_CATEGORY_FROM_KEY);
        }

        public static Intent of(Context context, BoardCategoryFullDto boardCategoryFullDto, IAnalyticsService.EnterCategoryFrom from) {
            Intent intent = new Intent(context, BoardListActivity.class);
            intent.putExtra(BOARD_CATEGORY_FULL_DTO_KEY, boardCategoryFullDto);
            intent.putExtra(ENTER_CATEGORY_FROM_KEY, from);
            return intent;
        }
    }

    /**
     * Number of boards asked for per request; it is the limit passed with the offset in
     * tryListBoards.
     */
    private static final int PAGE_SIZE = 30;

    private BoardCategoryFullDto boardCategoryFullDto;
    private BoardListAdapter boardListAdapter;

    @Override
    protected void onLoggedInCreate(Bundle savedInstanceState) {
        setContentView(R.layout.activity_board_list);

        // The category must be read first, because the analytics call, the title and every later
        // board request use it; so the intent has to come from CreateIntent.of.
        boardCategoryFullDto = CreateIntent.getBoardCategoryFullDto(getIntent());
        AnalyticsServices.getInstance().enterCategory(boardCategoryFullDto.getCategory().getTitle(), CreateIntent.getEnterCategoryFrom(getIntent()));
        setToolBarTitle(boardCategoryFullDto.getI18nTitle());

        // Boards opened from this list are reported as coming from a game, unlike boards opened
        // right after creation.
        boardListAdapter = new BoardListAdapter((boardViewHolder, position) -> {
            startActivity(ArticleListActivity.CreateIntent.of(this, boardViewHolder.getBoard().getForumBoardDto(), IAnalyticsService.ForumBoardFrom.game));
        });

        final LoadMoreRecyclerView recyclerView = (LoadMoreRecyclerView) findViewById(R.id.recyclerView);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        recyclerView.setAdapter(boardListAdapter);
        // tryListBoards is called only from this listener, so every page, the first one included,
        // is fetched through it.
        recyclerView.setOnLoadMoreListener(() -> tryListBoards());
        recyclerView.startLoading();
    }

    private IFuture<?> tryListBoards() {
        return throttleOnce("listBoardsByCategory", () -> {
            // The offset is the number of boards already shown: after two pages of 30 the next
            // request starts at 60.
            return addToSession(CurryManagers.forumDaemon.listBoardsByCategory(boardCategoryFullDto.getCategory().getBoardCategoryId(), boardListAdapter.getItemCount(), PAGE_SIZE)).consume(forumBoards -> {
                // A null or empty page adds nothing, so the item count, and with it the next
                // offset, stays as it was.
                if (forumBoards != null && !forumBoards.isEmpty()) {
                    boardListAdapter.addAll(forumBoards);
                }
            });
        });
    }

    @Override
    public boolean onLoggedInCreateOptionsMenu(Menu menu) {
        // Returning true makes the menu show.
        getMenuInflater().inflate(R.menu.activity_board_list, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case R.id.categoryInfoItem:
                startActivity(GameInfoActivity.CreateIntent.of(this, boardCategoryFullDto));
                return true;
            case R.id.createBoardItem:
                // A created board is opened at once; back from the creation screen gives null.
                CreateBoardActivity.start(this, boardCategoryFullDto.getCategory()).consume(forumBoardDto -> {
                    if (forumBoardDto != null) {
                        startActivity(ArticleListActivity.CreateIntent.of(this, forumBoardDto, IAnalyticsService.ForumBoardFrom.creator));
                    }
                });
                return true;
        }
        // Items not handled here go to the superclass, which gives its own answer.
        return super.onOptionsItemSelected(item);
    }
}
