/*
 * Shows an invitation screen for one forum board and reports whether the user ended up joined.
 * Both static starters first ask the forum daemon for the board's join status and only open this
 * screen when the user is not yet a member. Otherwise they launch it through ActivityFutureResult
 * and turn the result code into an outcome. The activity reads the board and a back-animation flag
 * from the intent, fills its views, and hands the join button to ActionBoardActivity.start. Any
 * outcome other than CANCEL sets RESULT_OK and finishes; back sets RESULT_CANCELED.
 */
package com.obtazo.curry.forum;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.ActivityOptionsCompat;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.obtazo.curry.BaseActivity;
import com.obtazo.curry.CurryManagers;
import com.obtazo.curry.R;
import com.obtazo.curry.analytics.IAnalyticsService;
import com.obtazo.curry.forum.ForumDaemon.JoinAction;
import com.obtazo.curry.lifecycle.ActivityFutureResult;
import com.obtazo.curry.lifecycle.IManagedActivity;
import com.obtazo.curry.model.forum.ForumBoardDto;
import com.obtazo.curry.util.CurryUIs;
import com.obtazo.future.Futures;
import com.obtazo.future.IFuture;
import com.obtazo.volley.toolbox.NetworkImageView;

public class BoardInviteActivity extends BaseActivity {
    private ForumBoardDto forumBoardDto;
    private NetworkImageView icon;
    private TextView creator;
    private TextView guildName;
    private TextView guildDescription;
    private TextView memberCount;
    private Button joinBoardButton;
    private boolean backWithAnimation;

    /**
     * Already-joined boards resolve to JOIN_ALREADY with no screen shown. Otherwise the result
     * maps RESULT_OK to JOIN_NEW and any other code, including the RESULT_CANCELED from back, to
     * CANCEL.
     */
    public static IFuture<JoinAction> startFromPromoteCode(IManagedActivity activity, ForumBoardDto forumBoardDto) {
        return CurryManagers.forumDaemon.getJoinStatus(forumBoardDto.getId())
                .flatMap(joinStatus -> {
                    IFuture<JoinAction> result;
                    if (joinStatus.isJoined()) {
                        result = Futures.value(JoinAction.JOIN_ALREADY);
                    } else {
                        Intent intent = createIntentFromPromoteCode(activity.asActivity(), forumBoardDto, true);

                        result = new ActivityFutureResult.Builder<JoinAction>()
                                .withManagedActivity(activity)
                                .withConverter((resultCode, data) -> resultCode == Activity.RESULT_OK ? JoinAction.JOIN_NEW : JoinAction.CANCEL)
                                .withActivityOptionsCompat(ActivityOptionsCompat.makeCustomAnimation(activity.asActivity(), R.anim.slide_in_right, R.anim.slide_out_left))
                                .build(intent);
                    }
                    return result;
                });
    }

    /**
     * Opens the board's article list once the user is a member, either at once if already joined
     * or after this screen returns RESULT_OK. A cancel completes the future without navigating.
     */
    public static IFuture<Void> start(IManagedActivity activity, ForumBoardDto forumBoardDto) {
        // The intent is built before the status check and carries backWithAnimation false, so back
        // uses the default transition here.
        Intent intent = createIntent(activity.asActivity(), forumBoardDto, false);
        return CurryManagers.forumDaemon.getJoinStatus(forumBoardDto.getId())
                .flatMap(joinStatus -> {
                    if (joinStatus.isJoined()) {
                        return Futures.value(true);
                    }
                    return new ActivityFutureResult.Builder<Boolean>()
                            .withManagedActivity(activity)
                            .withConverter((resultCode, data) -> resultCode == Activity.RESULT_OK)
                            .build(intent);
                })
                .consume(joined -> {
                    if (joined) {
                        activity.asActivity().startActivity(ArticleListActivity.CreateIntent.of(activity.asActivity(), forumBoardDto, IAnalyticsService.ForumBoardFrom.board_invite));
                    }
                });
    }

    /**
     * Extra keys must match those read by resolveForumBoardDto and resolveBackWithAnimation.
     */
    private static Intent createIntent(Context context, ForumBoardDto forumBoardDto, boolean backWithAnimation) {
        Intent intent = new Intent(context, BoardInviteActivity.class);
        intent.putExtra("forumBoardDto", forumBoardDto);
        intent.putExtra("backWithAnimation", backWithAnimation);
        return intent;
    }

    /**
     * Differs from createIntent only by the "fromPromoteCode" extra, which the join button reads
     * to pick the analytics source.
     */
    private static Intent createIntentFromPromoteCode(Context context, ForumBoardDto forumBoardDto, boolean backWithAnimation) {
        Intent intent = new Intent(context, BoardInviteActivity.class);
        intent.putExtra("forumBoardDto", forumBoardDto);
        intent.putExtra("backWithAnimation", backWithAnimation);
        intent.putExtra("fromPromoteCode", true);
        return intent;
    }

    private boolean isFromPromoteCode(Intent intent) {
        // Defaults to false, so intents from createIntent count as plain invitations.
        return intent.getBooleanExtra("fromPromoteCode", false);
    }

    private ForumBoardDto resolveForumBoardDto(Intent intent) {
        return (ForumBoardDto) intent.getSerializableExtra("forumBoardDto");
    }

    private boolean resolveBackWithAnimation(Intent intent) {
        return intent.getBooleanExtra("backWithAnimation", false);
    }

    @Override
    protected void onLoggedInCreate(Bundle savedInstanceState) {
        setContentView(R.layout.activity_guild_invite);

        // The board extra is required: getSerializableExtra returns null when it is absent, and
        // the getters below would then throw.
        forumBoardDto = resolveForumBoardDto(getIntent());
        backWithAnimation = resolveBackWithAnimation(getIntent());

        icon = (NetworkImageView) findViewById(R.id.guildIconNetworkImageView);
        creator = (TextView) findViewById(R.id.guildCreatorTextView);
        guildName = (TextView) findViewById(R.id.guildNameTextView);
        guildDescription = (TextView) findViewById(R.id.guildDescriptionTextView);
        memberCount = (TextView) findViewById(R.id.memberCountTextView);
        joinBoardButton = (Button) findViewById(R.id.joinBoard);
        icon.setImageUrl(forumBoardDto.getIcon(), CurryManagers.imageLoader);
        creator.setText(forumBoardDto.getCreator().getNickname());
        guildName.setText(forumBoardDto.getTitle());
        guildDescription.setText(forumBoardDto.getDescription());
        memberCount.setText(getString(R.string.game_member_count, String.valueOf(forumBoardDto.getMemberCount())));

        joinBoardButton.setOnClickListener(v -> {
            // Chosen at click time from the launching intent: promote_code when it came through
            // startFromPromoteCode, invite otherwise.
            IAnalyticsService.JoinForumBoardFrom from = isFromPromoteCode(getIntent()) ? IAnalyticsService.JoinForumBoardFrom.promote_code : IAnalyticsService.JoinForumBoardFrom.invite;
            ActionBoardActivity.start(this, forumBoardDto, from).consume(joinAction -> {
                // JOIN_ALREADY and JOIN_NEW both count as joined; only CANCEL keeps this screen
                // open so the user can retry or press back.
                boolean joined = joinAction != JoinAction.CANCEL;
                if (joined) {
                    CurryUIs.showToast(this, R.string.join_board_success);
                    // RESULT_OK is the code the starters' converters turn into JOIN_NEW or true.
                    setResult(RESULT_OK);
                    finish();
                }
            });
        });
    }

    @Override
    protected int getTitleResId() {
        return R.string.board_invite_join_title;
    }

    @Override
    public void onBackPressed() {
        // Set before super.onBackPressed finishes the activity, so the caller's converter sees a
        // cancel rather than a stale result.
        setResult(RESULT_CANCELED);
        super.onBackPressed();
        // Called after super so it replaces the exit transition of the finish that super just
        // triggered.
        if (backWithAnimation) {
            overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_right);
        }
    }
}
