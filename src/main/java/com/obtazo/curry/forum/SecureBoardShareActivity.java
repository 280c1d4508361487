/*
 * Opens the board invitation for a shared board link. The intent's URI is resolved to a board, and
 * BoardInviteActivity is started for it. This activity finishes when there is no URI, when no
 * board is found, or once the invite future completes.
 */
package com.obtazo.curry.forum;

import android.net.Uri;
import android.os.Bundle;

import com.obtazo.curry.BaseActivity;
import com.obtazo.curry.CurryManagers;
import com.obtazo.curry.model.forum.ForumBoardDto;
import com.obtazo.future.Futures;
import com.obtazo.future.IFuture;

public class SecureBoardShareActivity extends BaseActivity {

    @Override
    protected void onLoggedInCreate(Bundle savedInstanceState) {
        Uri uri = getIntent().getData();
        // Without a data URI there is nothing to resolve, so the screen closes at once.
        if (uri == null) {
            finish();
            return;
        }
        CurryManagers.forumDaemon.findBoardByShareUri(uri)
                .flatMap((ForumBoardDto board) -> {
                    IFuture future;
                    if (board == null) {
                        finish();
                        // Returns a value that is ready at once, so the chain still reaches
                        // consume.
                        future = Futures.value(null);
                    } else {
                        future = BoardInviteActivity.start(this, board);
                    }
                    return future;
                })
                .consume(invited -> finish());
    }
}
