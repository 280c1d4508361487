/*
 * Takes a promote code typed by the user and looks up its forum board. It asks the user through
 * BoardInviteActivity whether to join, applies the code if they join, and then opens that board's
 * article list. The steps run as one chain of futures in onNextStep. A null board at any step
 * means the chain stops without navigating.
 */
package com.obtazo.curry.forum;

import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.obtazo.curry.BaseActivity;
import com.obtazo.curry.CurryManagers;
import com.obtazo.curry.R;
import com.obtazo.curry.analytics.IAnalyticsService;
import com.obtazo.curry.model.forum.ForumBoardDto;
import com.obtazo.future.Futures;
import com.obtazo.future.IFuture;

import org.apache.commons.lang3.StringUtils;

public class EnterPromoteCodeActivity extends BaseActivity {

    private Button button;
    private EditText promoteEditText;

    @Override
    protected void onLoggedInCreate(Bundle savedInstanceState) {
        setContentView(R.layout.activity_enter_promote_code);
        promoteEditText = (EditText) findViewById(R.id.promoteCodeEditText);
        promoteEditText.addTextChangedListener(new TextWatcher() {
            @Override public void beforeTextChanged(CharSequence s, int start, int count, int after) {}
            // The next button stays disabled until the field holds a non-blank code. It is also
            // disabled below at creation, because the field starts empty.
            @Override public void onTextChanged(CharSequence s, int start, int before, int count) {
                button.setEnabled(!StringUtils.isBlank(s));
            }
            @Override public void afterTextChanged(Editable s) {}
        });
        button = (Button) findViewById(R.id.nextBtn);
        button.setEnabled(false);
        button.setOnClickListener(this::onNextStep);
    }

    final void onNextStep(View v) {
        String promoteCode = promoteEditText.getText().toString();
        // For example, an unknown code yields a null board. handleForumBoard then shows the
        // invalid-code toast, handleJoinAction passes null on, and gotoArticleIfRequired does
        // nothing, so the user stays on this screen.
        addToSession(CurryManagers.forumDaemon.findBoardByPromoteCode(promoteCode))
                .flatMap(forumBoardDto -> handleForumBoard(forumBoardDto).flatMap(joinAction -> handleJoinAction(promoteCode, forumBoardDto, joinAction)))
                .consume(forumBoardDto -> gotoArticleIfRequired(forumBoardDto));
    }

    private IFuture<ForumDaemon.JoinAction> handleForumBoard(ForumBoardDto forumBoardDto) {
        IFuture<ForumDaemon.JoinAction> future;
        // A null join action is returned only together with a null board, and handleJoinAction
        // checks the board before it switches on the action.
        if(forumBoardDto == null) {
            Toast.makeText(this, R.string.apply_promote_code_not_valid, Toast.LENGTH_SHORT).show();
            future = Futures.value(null);
        } else {
            future = BoardInviteActivity.startFromPromoteCode(this, forumBoardDto);
        }
        return future;
    }

    private IFuture<ForumBoardDto> handleJoinAction(String promoteCode, ForumBoardDto forumBoardDto, ForumDaemon.JoinAction joinAction) {
        IFuture<ForumBoardDto> future;
        if(forumBoardDto == null) {
            future = Futures.value((ForumBoardDto) null);
        } else {
            // A canceled invite ends the chain with null. Both join outcomes apply the code and
            // return the board whether or not applying succeeded. Any other action opens the board
            // without applying the code.
            switch(joinAction) {
                case CANCEL:
                    future = Futures.value((ForumBoardDto) null);
                    break;
                case JOIN_NEW:
                case JOIN_ALREADY:
                    future = CurryManagers.forumDaemon.applyBoardPromoteCode(promoteCode).map(success -> {
                        if(success) {
                            Toast.makeText(this, R.string.apply_promote_code_success, Toast.LENGTH_SHORT).show();
                        } else {
                            Toast.makeText(this, R.string.apply_promote_code_failed, Toast.LENGTH_SHORT).show();
                        }
                        return forumBoardDto;
                    });
                    break;
                default:
                    future = Futures.value(forumBoardDto);
                    break;
            }
        }
        return future;
    }

    final void gotoArticleIfRequired(ForumBoardDto forumBoardDto) {
        if(forumBoardDto != null) {
            startActivity(ArticleListActivity.CreateIntent.of(this, forumBoardDto, IAnalyticsService.ForumBoardFrom.board_invite));
            finish();
        }
    }
}
