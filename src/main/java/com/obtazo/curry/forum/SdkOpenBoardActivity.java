/*
 * Opens a forum board's article list from an external link. It resolves a board id from the
 * intent's data URI and looks the board up through the session-bound forum service. It launches
 * the article list tagged with the sdk source, then finishes.
 */
package com.obtazo.curry.forum;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;

import com.obtazo.curry.BaseActivity;
import com.obtazo.curry.CurryManagers;
import com.obtazo.curry.R;
import com.obtazo.curry.analytics.IAnalyticsService;

public class SdkOpenBoardActivity extends BaseActivity {
    @Override
    protected void onLoggedInCreate(Bundle bundle) {
        setContentView(R.layout.activity_sdk);
        Uri oriUri = getIntent().getData();

        String boardId = CurryManagers.openApiDaemon.tryResolveOpenBoardId(oriUri);
        // A URI that resolves to no board id ends the activity immediately, with no lookup.
        if (boardId == null) {
            finish();
        } else {
            addToSession(CurryManagers.forumDaemon.findForumBoardById(boardId))
                    .consume(boardDto -> {
                        if (boardDto != null) {
                            Intent intent = ArticleListActivity.CreateIntent.of(SdkOpenBoardActivity.this,
                                    boardDto, IAnalyticsService.ForumBoardFrom.sdk);
                            startActivity(intent);
                        }

                        // Reached for both a found and a missing board, so a bad id simply closes
                        // the screen without showing anything.
                        finish();
                    });
        }
    }

}
