/*
 * Shows one forum board's icon, title, description and moderator list, with share and leave
 * actions for members. Callers open it through start, which packs the board and a joined flag into
 * the intent and returns a future that resolves true only when the user left the board. For a
 * joined board, the share link and promote code are fetched together. Only once both arrive are
 * the copy, share, QR and invite listeners attached, so clicks before then do nothing. The leave
 * button runs LeaveBoardActivity and, on confirmation, returns the LEAVE flag to the caller and
 * finishes.
 */
package com.obtazo.curry.forum;

import android.app.Activity;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.obtazo.curry.BaseActivity;
import com.obtazo.curry.CurryManagers;
import com.obtazo.curry.R;
import com.obtazo.curry.analytics.AnalyticsServices;
import com.obtazo.curry.analytics.IAnalyticsService;
import com.obtazo.curry.lifecycle.ActivityFutureResult;
import com.obtazo.curry.lifecycle.IManagedActivity;
import com.obtazo.curry.model.forum.AccountAliasDto;
import com.obtazo.curry.model.forum.BoardCategoryI18nDto;
import com.obtazo.curry.model.forum.BoardPromoteCodeDto;
import com.obtazo.curry.model.forum.ForumBoardDto;
import com.obtazo.curry.model.forum.SecureBoardShareDto;
import com.obtazo.curry.qrcode.QrCodeActivity;
import com.obtazo.curry.timeline.TimelineActivity;
import com.obtazo.curry.util.CurryUIs;
import com.obtazo.future.Futures;
import com.obtazo.future.IFuture;
import com.obtazo.volley.toolbox.NetworkImageView;

import java.util.List;

public class BoardDetailActivity extends BaseActivity {
    /**
     * Board being shown, read from the intent extras in onLoggedInCreate; every handler below
     * reads it.
     */
    private ForumBoardDto boardDto;
    /**
     * Set only by the joined-board fetch callback; stays null for boards the user has not joined.
     */
    private BoardPromoteCodeDto boardPromoteCodeDto;
    /**
     * Set together with boardPromoteCodeDto in the same callback, so both are non-null once any
     * share listener exists.
     */
    private SecureBoardShareDto secureBoardShareDto;
    private LinearLayout moderatorItems;
    private TextView inviteUrl;
    private TextView inviteQrCode;
    private TextView inviteCode;
    private TextView inviteCodeTitle;
    /**
     * Extra key under which this screen reports a completed leave; both the converter in start and
     * the leave handler use it.
     */
    public static final String LEAVED_RESULT_CODE = "LEAVE";

    /**
     * The converter turns the activity result into the future's value: RESULT_OK with an intent
     * yields that intent's LEAVE extra (default false). Anything else, such as RESULT_CANCELED
     * from the back button or a null intent, yields false.
     */
    public static IFuture<Boolean> start(IManagedActivity fromActivity, ForumBoardDto board, boolean isJoined) {
        Intent startActivityIntent = CreateIntent.of(fromActivity.asActivity(), board, isJoined);
        return new ActivityFutureResult.Builder<Boolean>()
                .withManagedActivity(fromActivity)
                .withConverter((resultCode, data) -> {
                    if (resultCode == Activity.RESULT_OK && data != null) {
                        return data.getBooleanExtra(LEAVED_RESULT_CODE, false);
                    }
                    return false;
                }).build(startActivityIntent);
    }

    @Override
    protected int getTitleResId() {
        return R.string.about_forum_board;
    }

    /**
     * Reads its input from extras built by CreateIntent.of; a launch without BOARD_DTO leaves
     * boardDto null, which the setup below does not allow for.
     */
    @Override
    protected void onLoggedInCreate(Bundle savedInstanceState) {

        setContentView(R.layout.activity_board_detail);
        boardDto = CreateIntent.getBoardDto(getIntent().getExtras());
        boolean isJoined = CreateIntent.isJoined(getIntent().getExtras());

        NetworkImageView guildIconImageView = (NetworkImageView) findViewById(R.id.guildIconImageView);
        TextView guildNameTextView = (TextView) findViewById(R.id.guildNameTextView);
        TextView guildInfoTextView = (TextView) findViewById(R.id.guildInfoTextView);
        Button leaveGuildButton = (Button) findViewById(R.id.quitGuildButton);
        Button inviteUrlShare = (Button) findViewById(R.id.inviteUrlShare);
        View inviteArea = findViewById(R.id.inviteArea);
        moderatorItems = (LinearLayout) findViewById(R.id.moderatorItems);
        inviteUrl = (TextView) findViewById(R.id.inviteUrl);
        inviteQrCode = (TextView) findViewById(R.id.inviteQrCode);
        inviteCode = (TextView) findViewById(R.id.inviteCode);
        inviteCodeTitle = (TextView) findViewById(R.id.inviteCodeTitle);
        // Sets the fallback icon first, so boards whose icon URL is missing or fails to load still
        // show the default drawable.
        guildIconImageView.setDefaultImageResId(R.drawable.default_board_icon, ImageView.ScaleType.FIT_CENTER, CurryManagers.imageLoader);
        guildIconImageView.setImageUrl(boardDto.getIcon(), CurryManagers.imageLoader);
        // Must run after moderatorItems and boardDto are assigned, since it reads both.
        makeModeratorItems();
        guildNameTextView.setText(boardDto.getTitle());
        guildInfoTextView.setText(boardDto.getDescription());

        if (isJoined) {
            inviteArea.setVisibility(View.VISIBLE);
            // Futures.wait returns results in array order, so index 0 is the board share and index
            // 1 the promote code, matching the casts below.
            addToSession(Futures.wait(new IFuture[]{CurryManagers.forumDaemon.acquireBoardShare(boardDto.getId())
                    , CurryManagers.forumDaemon.acquireBoardPromoteCode(boardDto.getId())})).consume(result -> {
                secureBoardShareDto = (SecureBoardShareDto) result.get(0);
                inviteUrl.setText(secureBoardShareDto.getUrl());
                inviteUrl.setOnClickListener(v -> onCopyClick());
                inviteUrlShare.setOnClickListener(v -> onShareClick());
                inviteQrCode.setOnClickListener(v -> onQrCodeClick());

                boardPromoteCodeDto = (BoardPromoteCodeDto) result.get(1);
                inviteCode.setText(boardPromoteCodeDto.getCode());
                inviteCode.setOnClickListener(v -> onCopyInviteCode());
                inviteCodeTitle.setOnClickListener(v -> onInviteClick());
            });
            leaveGuildButton.setVisibility(View.VISIBLE);
            // Only a true result from the leave flow sets RESULT_OK with LEAVE=true and closes
            // this screen; false keeps the user here.
            leaveGuildButton.setOnClickListener(v -> LeaveBoardActivity.start(this, boardDto).consume(o -> {
                boolean leave = o;
                if (leave) {
                    Intent intent = new Intent();
                    intent.putExtra(LEAVED_RESULT_CODE, true);
                    setResult(Activity.RESULT_OK, intent);
                    finish();
                }
            }));
        } else {
            // Non-members get neither the invite area nor the leave button, so none of the share
            // handlers can be reached.
            leaveGuildButton.setVisibility(View.GONE);
            inviteArea.setVisibility(View.GONE);
        }
    }

    /**
     * The null check covers a click arriving before the promote code is loaded; the same guard
     * appears in the URL handlers.
     */
    private void onCopyInviteCode() {
        if (boardPromoteCodeDto != null) {
            ClipboardManager clipboard = (ClipboardManager) getSystemService(android.content.Context.CLIPBOARD_SERVICE);
            ClipData clip = ClipData.newPlainText("copy clipboard", boardPromoteCodeDto.getCode());
            clipboard.setPrimaryClip(clip);
            CurryUIs.showToast(this, getString(R.string.copy_success));
        }
    }

    /**
     * Opens a dialog-style activity that hosts InviteCodeFragment; no board data is passed along.
     */
    private void onInviteClick() {
        startActivity(CustomDialogActivity.CreateIntent.of(this, InviteCodeFragment.class));
    }

    /**
     * Encodes the share URL, not the promote code, into the QR screen.
     */
    private void onQrCodeClick() {
        if (secureBoardShareDto != null) {
            startActivity(QrCodeActivity.CreateIntent.of(this, secureBoardShareDto.getUrl()));
        }
    }

    private void onCopyClick() {
        if (secureBoardShareDto != null) {
            ClipboardManager clipboard = (ClipboardManager) getSystemService(android.content.Context.CLIPBOARD_SERVICE);
            ClipData clip = ClipData.newPlainText("copy clipboard", secureBoardShareDto.getUrl());
            clipboard.setPrimaryClip(clip);
            CurryUIs.showToast(this, getString(R.string.copy_success));
        }
    }

    /**
     * Logs the share with the board's category id and title. It then fetches the category's
     * localized title, because the share text needs it.
     */
    private void onShareClick() {
        if (secureBoardShareDto != null) {
            AnalyticsServices.getInstance().shareForumBoard(boardDto.getBoardCategoryDto().getBoardCategoryId(), boardDto.getTitle(), IAnalyticsService.ShareForumBoardFrom.group_info);
            addToSession(CurryManagers.forumDaemon.findCategoryI18n(boardDto.getBoardCategoryDto().getBoardCategoryId()))
                    .consume(categoryI18nDto -> {
                        Intent shareIntent = new Intent(Intent.ACTION_SEND);
                        shareIntent.setType("text/plain");
                        // These flags go on the send intent itself; the chooser wraps it so the
                        // user picks the target app.
                        shareIntent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
                        shareIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                        // The share_board_text format gets four arguments in order: category
                        // title, board title, share URL, promote code.
                        shareIntent.putExtra(Intent.EXTRA_TEXT, getString(R.string.share_board_text, categoryI18nDto.getTitle(), boardDto.getTitle(), secureBoardShareDto.getUrl(), boardPromoteCodeDto.getCode()));
                        startActivity(Intent.createChooser(shareIntent, getString(R.string.share)));
                    });
        }
    }

    /**
     * Adds one inflated row per moderator to moderatorItems, in the order getModerators returns
     * them. Rows are inflated with a null parent and sized by the container when added.
     */
    private void makeModeratorItems() {
        for (AccountAliasDto moderator : boardDto.getModerators()) {
            View v = LayoutInflater.from(this).inflate(R.layout.item_board_detail_moderator, null);
            NetworkImageView aliasIconImageView = (NetworkImageView) v.findViewById(R.id.aliasIconImageView);
            TextView aliasTextView = (TextView) v.findViewById(R.id.aliasTextView);
            // A moderator without a thumbnail keeps the layout's default icon instead of loading a
            // URL.
            if (moderator.getThumbnailUrl() != null)
                aliasIconImageView.setImageUrl(moderator.getThumbnailUrl().getSmall(), CurryManagers.imageLoader);
            aliasTextView.setText(moderator.getNickname());

            // Tapping a row opens that moderator's timeline scoped to this board's id.
            v.setOnClickListener(view -> new TimelineActivity.Builder().build(this, moderator.getUid(), boardDto.getId()));
            moderatorItems.addView(v);
        }
    }

    /**
     * Keeps the extra keys "BOARD_DTO" and "IS_JOINED" in one place; the writer in of and the two
     * readers must use the same strings.
     */
    public static class CreateIntent {
        public static ForumBoardDto getBoardDto(Bundle bundle) {
            // ForumBoardDto travels as a Serializable extra, so the cast matches what of stores.
            return (ForumBoardDto) bundle.getSerializable("BOARD_DTO");
        }

        public static boolean isJoined(Bundle bundle) {
            // Missing IS_JOINED reads as false, which shows the non-member layout.
            return bundle.getBoolean("IS_JOINED");
        }

        /**
         * Private, so other classes launch this screen only through start.
         */
        private static Intent of(Context context, ForumBoardDto board, boolean isJoined) {
            Intent intent = new Intent(context, BoardDetailActivity.class);
            intent.putExtra("BOARD_DTO", board);
            intent.putExtra("IS_JOINED", isJoined);
            return intent;
        }
    }
}
