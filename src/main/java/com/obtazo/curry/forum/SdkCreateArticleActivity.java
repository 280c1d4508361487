/*
 * Starts creating an article from an external link. It resolves a board id from the launching
 * intent's data URI and then looks that board up through the forum service bound to this
 * activity's session. It opens the article editor with that board, an optional shared picture and
 * a subject from the intent extras. It finishes at once when no id resolves, and finishes once the
 * lookup reports a board, found or not.
 */
package com.obtazo.curry.forum;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;

import com.obtazo.curry.BaseActivity;
import com.obtazo.curry.CurryManagers;
import com.obtazo.curry.R;
import com.obtazo.curry.analytics.IAnalyticsService;
import com.obtazo.curry.android.provider.PictureInfo;

public class SdkCreateArticleActivity extends BaseActivity {

    /**
     * Returns null when the intent has no extras bundle or the bundle lacks an EXTRA_STREAM entry,
     * so the editor is then opened without a picture.
     */
    private Uri retrieveUriFromIntentExtra() {
        Bundle extras = getIntent().getExtras();
        return extras != null && extras.containsKey(Intent.EXTRA_STREAM)
                ? (Uri) extras.getParcelable(Intent.EXTRA_STREAM)
                : null;
    }

    private String retrieveSubjectFromIntentExtra() {
        return getIntent().getStringExtra(Intent.EXTRA_SUBJECT);
    }

    @Override
    protected void onLoggedInCreate(Bundle bundle) {
        setContentView(R.layout.activity_sdk);

        Uri oriUri = getIntent().getData();
        String boardId = CurryManagers.openApiDaemon.tryResolveCreateArticleBoardId(oriUri);
        // An unresolvable URI means there is nothing to open, so the activity closes without
        // starting a lookup.
        if (boardId == null) {
            finish();
        } else {
            addToSession(CurryManagers.forumDaemon.findForumBoardById(boardId))
                    .consume(boardDto -> {
                        // A null board from the lookup skips the editor launch but still reaches
                        // finish() below.
                        if (boardDto != null) {
                            Uri pictureUri = retrieveUriFromIntentExtra();
                            Intent intent = CreateArticleActivity.CreateIntent.of(this,
                                    boardDto, (pictureUri == null ? null : PictureInfo.createPseudo(pictureUri)),
                                    retrieveSubjectFromIntentExtra(),
                                    IAnalyticsService.CreateArticleFrom.sdk);
                            // These flags make the launch reuse an editor already on the back
                            // stack and clear activities above it, rather than stacking a second
                            // editor.
                            intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
                            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                            intent.addFlags(Intent.FLAG_ACTIVITY_BROUGHT_TO_FRONT);
                            startActivity(intent);
                        }

                        // Runs whether or not a board was found, so this activity never stays on
                        // screen once the lookup reports back.
                        finish();
                    });
        }
    }
}
