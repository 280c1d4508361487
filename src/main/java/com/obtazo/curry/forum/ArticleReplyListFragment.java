/*
 * Shows one forum article with its paged replies and a reply composer, and handles the article and
 * reply actions a viewer may take. newInstance packs the article, board and a flag into arguments,
 * and onCreateView reads them back before building the list adapter, the input widgets and any
 * voting controls. Replies load 30 at a time through the load-more listener, keyed by the
 * adapter's last reply id. Each action (text, sticker or image reply, vote, report, delete, edit,
 * pin) sends a forumDaemon future, mostly wrapped by addToSession, and its result either updates
 * the adapter in place or finishes or restarts the activity. The article and boardDto fields set
 * in onCreateView are read by nearly every callback, and dialog id 4 is shown before several
 * requests and removed in their whenComplete step.
 */
package com.obtazo.curry.forum;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.Toast;

import com.facebook.appevents.AppEventsLogger;
import com.obtazo.curry.BaseFragment;
import com.obtazo.curry.CurryManagers;
import com.obtazo.curry.R;
import com.obtazo.curry.analytics.AnalyticsServices;
import com.obtazo.curry.analytics.IAnalyticsService;
import com.obtazo.curry.chat.EmojiUtil;
import com.obtazo.curry.chat.WidgetManager;
import com.obtazo.curry.chat.widget.ChattingWidget;
import com.obtazo.curry.chat.widget.EmojiWidget;
import com.obtazo.curry.chat.widget.InputMessageWidget;
import com.obtazo.curry.forum.model.article.Article;
import com.obtazo.curry.forum.model.article.ArticlePagingState;
import com.obtazo.curry.forum.model.article.ArticleReply;
import com.obtazo.curry.forum.model.article.BoardVotingArticle;
import com.obtazo.curry.forum.model.article.IArticleBody;
import com.obtazo.curry.forum.model.article.StickerReply;
import com.obtazo.curry.forum.view.MentionTargetAdapter;
import com.obtazo.curry.forum.view.Mentionable;
import com.obtazo.curry.forum.view.reply.ArticleAndReplyListAdapter;
import com.obtazo.curry.forum.widget.LikeAnimationImageView;
import com.obtazo.curry.forum.widget.OnLikeListener;
import com.obtazo.curry.gallery.GalleryActivity;
import com.obtazo.curry.model.DomainException;
import com.obtazo.curry.model.ForumArticleNotFoundException;
import com.obtazo.curry.model.forum.AccountAliasDto;
import com.obtazo.curry.model.forum.ForumAbuseReason;
import com.obtazo.curry.model.forum.ForumBoardDto;
import com.obtazo.curry.sticker.StickerShopActivity;
import com.obtazo.curry.util.CurryUIs;
import com.obtazo.curry.util.ExternalIntents;
import com.obtazo.curry.util.MoreFutures;
import com.obtazo.curry.widget.LoadMoreRecyclerView;
import com.obtazo.future.IFuture;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class ArticleReplyListFragment extends BaseFragment {

    /**
     * Argument keys that newInstance writes and onCreateView reads back, so both sides must use
     * the same constant.
     */
    public static final String ARTICLE = "ARTICLE";
    public static final String BOARD = "BOARD";
    public static final String IS_FROM_BOARD = "IS_FROM_BOARD";
    /**
     * Request codes for onActivityResult: a picked photo (SELECT_PHOTO) leads to the preview
     * screen, whose result comes back as PREVIEW_IMAGE.
     */
    private static final int SELECT_PHOTO = 0;
    private static final int PREVIEW_IMAGE = 1;

    /**
     * Owns the reply input and emoji widgets. It is created in initReplyInputWidget and used by
     * backPressed, sending and the receiver.
     */
    private WidgetManager widgetManager;
    private InputMessageWidget replyInputWidget;

    private ArticleAndReplyListAdapter listAdapter;
    private LoadMoreRecyclerView replyListView;
    Article article;
    ForumBoardDto boardDto;
    /**
     * Stays null until onAccountAliasLoaded receives a non-null alias.
     */
    private AccountAliasDto accountAliasDto;
    private boolean isFromBoard;
    LikeAnimationImageView likeAnimationImageView;
    AppEventsLogger appEventsLogger;

    /**
     * Handed to BaseFragment through getBroadcastReceiver, together with the actions from
     * getIntentFilterActions.
     */
    private final BroadcastReceiver receiver = new Receiver();

    /**
     * Article and board go in as Serializable extras, so both types must stay Serializable for
     * onCreateView to cast them back.
     */
    public static Fragment newInstance(Article article, ForumBoardDto boardDto, boolean isFromBoard) {
        Fragment articleReplyListFragment = new ArticleReplyListFragment();
        Bundle bundle = new Bundle();
        bundle.putSerializable(ARTICLE, article);
        bundle.putSerializable(BOARD, boardDto);
        bundle.putBoolean(IS_FROM_BOARD, isFromBoard);
        articleReplyListFragment.setArguments(bundle);
        return articleReplyListFragment;
    }

    // report abuse item
    private void showReportArticleReplyDialog(final ArticleReply reply) {
        // Lists the abuse reasons from ForumAbuse. The picked index is turned into a
        // ForumAbuseReason by onReportReason.
        new AlertDialog.Builder(getActivity()).setTitle(R.string.forum_report_abuse_reason_title)
                .setItems(ForumAbuse.getReasonItems(getContext()), onReportReason(reply)).show();
    }

    DialogInterface.OnClickListener onReportReason(final ArticleReply reply) {
        return (dialog, which) -> {

            // The dialog index is used directly as the enum ordinal, so ForumAbuse.getReasonItems
            // must list reasons in ForumAbuseReason.values() order; picking the third item gives
            // values()[2].
            ForumAbuseReason forumAbuseReason = ForumAbuseReason.values()[which];
            // Only the success path is handled: the reply is marked as reported in the adapter,
            // and the list is not reloaded.
            addToSession(CurryManagers.forumDaemon.reportAbuseArticleReply(article.getArticleId(), reply,
                    forumAbuseReason)).consume(v -> onArticleReplyReported(reply, v));
        };
    }

    void onArticleReplyReported(ArticleReply reply, Void v) throws Exception {
        CurryUIs.showToast(getActivity(), R.string.report_success);
        listAdapter.markReported(reply);
    }
    // end report abuse item

    @Override
    public boolean backPressed() {
        // True when a visible widget such as the emoji panel was closed, which consumes the back
        // press; false lets normal back handling run.
        return widgetManager.toggleAnyVisibleWidget();
    }

    // delete article
    private void deleteArticleByAuthorOrBoardCreator() {
        // 4 is the progress dialog
        this.showDialog(4);
        // Success shows a toast, broadcasts a board reload and finishes. A DomainException shows
        // its localized message. whenComplete removes the progress dialog in both cases.
        addToSession(CurryManagers.forumDaemon.deleteArticleByAuthorOrBoardCreator(boardDto, article))
                .consume(this::onArticleDeletedByAuthor)
                .consumeError(DomainException.class, this::onDeleteArticleFailed)
                .whenComplete(this::dismissDeleteArticleProgress);
    }

    void onArticleDeletedByAuthor(Void v) throws Exception {
        CurryUIs.showToast(getActivity(), R.string.delete_forum_article_success);
        // Carries the board id and the article id, so receivers of the broadcast can drop the
        // deleted article from their list before this activity closes.
        CurryManagers.broadcastManager.broadcastForumBoardReloadAfterDeleteArticle(this
                .boardDto.getId(), article.getArticleId());
        getActivity().finish();
    }

    void onDeleteArticleFailed(DomainException exception) throws Exception {
        // The server-side error is shown through its i18n key, not a fixed string.
        CurryUIs.showToastFromI18nKey(getActivity(), exception.getI18nKey());
    }

    void dismissDeleteArticleProgress() {
        this.removeDialog(4);
    }
    // end delete article

    // delete reply
    private void deleteArticleReplyByAuthor(final ArticleReply reply) {
        // Uses no progress dialog. On success the reply stays in the list and is marked
        // author-deleted instead of being removed.
        addToSession(CurryManagers.forumDaemon.deleteArticleReplyByAuthor(boardDto.getId(),
                article.getArticleId(), reply.getReplyId())).consume(v -> onArticleReplyDeleted(reply, v));
    }

    void onArticleReplyDeleted(ArticleReply reply, Void v) throws Exception {
        CurryUIs.showToast(getActivity(), R.string.finished);
        listAdapter.markAuthorDeleted(reply);
    }

    // end delete reply

    @Override
    protected BroadcastReceiver getBroadcastReceiver() {
        return receiver;
    }

    @Override
    protected List<String> getIntentFilterActions() {
        // Three actions are registered, but Receiver acts only on the extra file transfer event;
        // the other two arrive and are ignored.
        return Arrays.asList("com.obtazo.curry.friend.model.FRIEND_EVENT",
                "com.obtazo.curry.util.urlimage.UrlFileTransferEvent.ACTION_NAME",
                "com.obtazo.curry.chat.model.EXTRA_FILE_TRANSFER_EVENT");
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Cancelled results are ignored. SELECT_PHOTO returns the image URI and forwards it, with
        // the list's mentionables, to the preview screen. PREVIEW_IMAGE returns the created reply
        // under the "ARTICLE_REPLY" extra.
        if (resultCode == Activity.RESULT_OK) {
            if (requestCode == SELECT_PHOTO) {
                Uri imageUri = data.getData();
                Intent intent = ForumImagePreviewActivity.CreateIntent.of(getActivity(), imageUri,
                        boardDto, article, listAdapter.getMentionalbes());
                startActivityForResult(intent, PREVIEW_IMAGE);
            } else if (requestCode == PREVIEW_IMAGE) {
                ArticleReply articleReply = (ArticleReply) data.getSerializableExtra("ARTICLE_REPLY");
                // The reply is added locally, so it shows without waiting for the next page load.
                listAdapter.addLocalReply(articleReply);
                replyListView.smoothScrollToPosition(listAdapter.getItemCount());
            }
        }
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        // The code here only ever sets items visible, so their hidden default comes from the menu
        // resource.
        inflater.inflate(R.menu.fragment_article_reply_list, menu);

        // A moderator or the author gets delete; everyone else gets report. Moderators also get
        // pin, and authors get edit. For example, an author who is not a moderator sees delete and
        // edit but neither report nor pin.
        boolean isBoardModerator = boardDto.isModerator(CurryManagers.pref.getUid());
        boolean isAuthor = CurryManagers.pref.getUid().equals(article.getCreatorUid());

        if (isBoardModerator || isAuthor) {
            MenuItem deleteArticleItem = menu.findItem(R.id.deleteArticleItem);
            deleteArticleItem.setVisible(true);
        } else {
            MenuItem reportAbuseItem = menu.findItem(R.id.reportAbuseItem);
            reportAbuseItem.setVisible(true);
        }

        if (isBoardModerator) {
            MenuItem updateTopArticleItem = menu.findItem(R.id.updateTopArticleItem);
            updateTopArticleItem.setVisible(true);
        }
        if (isAuthor) {
            MenuItem updateArticleItem = menu.findItem(R.id.updateArticleItem);
            updateArticleItem.setVisible(true);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // Without this call onCreateOptionsMenu is never invoked for this fragment.
        setHasOptionsMenu(true);
        // Arguments must be read first, because every init call below uses article and boardDto.
        article = (Article) getArguments().getSerializable(ARTICLE);
        boardDto = (ForumBoardDto) getArguments().getSerializable(BOARD);
        isFromBoard = getArguments().getBoolean(IS_FROM_BOARD);

        View view = inflater.inflate(R.layout.fragment_article_reply_list, container, false);
        likeAnimationImageView = (LikeAnimationImageView) view.findViewById(R.id.likeAnimationImageView);

        // Order matters: initReplyListView creates listAdapter and replyListView, and
        // initReplyInputWidget creates replyInputWidget. The line after these three needs both,
        // and the alias callback writes to the input widget.
        initReplyListView(view);
        initReplyInputWidget(view);
        initReplyInputAliasHint();

        // A reply button in a list row inserts a mention into the input field.
        listAdapter.setOnReplyListener(replyInputWidget::insertMention);
        // Loading goes through the load-more listener set to tryListReply in initReplyListView.
        replyListView.startLoading();
        // Reports this article as viewed to the daemon each time the view is created.
        CurryManagers.forumDaemon.articleViewed(article);

        // Only voting articles load vote details into the adapter and get agree and disagree
        // buttons wired.
        if (article.getArticleBody() instanceof BoardVotingArticle) {
            BoardVotingArticle boardVotingArticle = (BoardVotingArticle) article.getArticleBody();
            String boardVotingId = boardVotingArticle.getBoardVotingId();
            addToSession(CurryManagers.forumDaemon.loadBoardVotingAllInfo(boardVotingId))
                    .consume(listAdapter::updateBoardVotingAllInfo);

            View.OnClickListener onVoteAgree = onVoteAgreeClicked(boardVotingId);
            View.OnClickListener onVoteDisagree = onVoteDisagreeClicked(boardVotingId);
            listAdapter.setOnVoteListener(onVoteAgree, onVoteDisagree);
        }
        appEventsLogger = AppEventsLogger.newLogger(getActivity());
        return view;
    }

    /**
     * Shows the progress dialog, then sends the agree vote. whenComplete removes the dialog
     * whether the vote succeeds or fails.
     */
    View.OnClickListener onVoteAgreeClicked(String boardVotingId) {
        return (View v) -> {
            showDialog(4);
            CurryManagers.forumDaemon.voteAgree(boardVotingId).consume(this::onVoteAgreeResult)
                    .whenComplete(this::onVoteAgreeComplete);
        };
    }

    /**
     * True means the vote was accepted: it is logged, a toast is shown and the screen restarts to
     * show the new tally. False is treated as a duplicate vote and only shows a toast.
     */
    void onVoteAgreeResult(Boolean result) throws Exception {
        if (result) {
            AnalyticsServices.getInstance().boardApplyVote(true);
            CurryUIs.showToast(getActivity(), R.string.finished);
            restartActivity();
        } else {
            CurryUIs.showToast(getActivity(), R.string.voting_failed_due_to_duplicate);
        }
    }

    void onVoteAgreeComplete() {
        removeDialog(4);
    }

    /**
     * Mirror of onVoteAgreeClicked for the disagree vote.
     */
    View.OnClickListener onVoteDisagreeClicked(String boardVotingId) {
        return (View v) -> {
            showDialog(4);
            CurryManagers.forumDaemon.voteDisagree(boardVotingId).consume(this::onVoteDisagreeResult)
                    .whenComplete(this::onVoteDisagreeComplete);
        };
    }

    /**
     * Same outcome handling as onVoteAgreeResult, logging false as the vote direction.
     */
    void onVoteDisagreeResult(Boolean result) throws Exception {
        if (result) {
            AnalyticsServices.getInstance().boardApplyVote(false);
            CurryUIs.showToast(getActivity(), R.string.finished);
            restartActivity();
        } else {
            CurryUIs.showToast(getActivity(), R.string.voting_failed_due_to_duplicate);
        }
    }

    void onVoteDisagreeComplete() {
        removeDialog(4);
    }

    // reply list view
    private void initReplyListView(View view) {
        View.OnLongClickListener onReplyLongClick = this::onReplyLongClick;
        OnLikeListener<Article> onLikeButtonClick = new ArticleLikeListener(this, getBaseFragmentActivity());

        // Only the article creator gets a title long-click handler. For everyone else null is
        // passed, so the adapter receives no edit hook.
        OnLongClickListener onArticleTitleLongClick = null;

        if (CurryManagers.pref.getUid().equals(article.getCreatorUid())) {
            onArticleTitleLongClick = this::onArticleTitleLongClick;
        }
        View.OnClickListener onBackToGroupClickListener = this::onBackToGroupClicked;

        OnClickListener<Article> onSuggestListener = this::onSuggestedArticleClicked;

        listAdapter = new ArticleAndReplyListAdapter(onReplyLongClick, onLikeButtonClick,
                article, boardDto, onArticleTitleLongClick, getBaseFragmentActivity(),
                onBackToGroupClickListener, onSuggestListener);

        replyListView = (LoadMoreRecyclerView) view.findViewById(R.id.articleReplyListView);
        replyListView.setAdapter(listAdapter);
        replyListView.setLayoutManager(new LinearLayoutManager(view.getContext()));
        // Each load-more trigger fetches the next page through tryListReply.
        replyListView.setOnLoadMoreListener(this::tryListReply);

        // Asks for a random hot article for this board, passing the current article id and an
        // empty list. The result fills the adapter's suggestion slot through
        // onSuggestHotArticleLoaded.
        CurryManagers.forumDaemon.randomHotArticle(boardDto.getId(), article.getArticleId(), new ArrayList<>())
                .consume(this::onSuggestHotArticleLoaded);
    }

    boolean onReplyLongClick(final View v) {
        // The adapter must set the ArticleReply as the row view's tag, or this cast fails.
        final ArticleReply reply = (ArticleReply) v.getTag();
        final String stickerShop = v.getContext().getString(R.string.sticker_shop_title);
        final String report = v.getContext().getString(R.string.report_forum_title);
        final String cancel = v.getContext().getString(R.string.cancel);
        final String delete = v.getContext().getString(R.string.delete);

        // Options are built per reply. Your own sticker reply gives [sticker shop, delete,
        // cancel]; another user's text reply gives [report, cancel].
        List<String> options = new ArrayList<>();

        if (reply.getArticleReplyBody() instanceof StickerReply) {
            options.add(stickerShop);
        }

        boolean isCreator = reply.getCreatorUid().equals(CurryManagers.pref.getUid());
        if (isCreator) {
            options.add(delete);
        } else {
            options.add(report);
        }
        options.add(cancel);

        new AlertDialog.Builder(getActivity())
                .setItems(options.toArray(new String[options.size()]), onReplyOptionSelected(
                        options, delete, reply, report, cancel, stickerShop)).show();
        // Returning true consumes the long click, so no normal click follows.
        return true;
    }

    /**
     * Options are matched by their label text, not by position, because the list length and order
     * change with the reply type and its creator.
     */
    DialogInterface.OnClickListener onReplyOptionSelected(List options, String delete,
            ArticleReply reply, String report, String cancel, String stickerShop) {
        return (DialogInterface dialog, int which) -> {
            final String whichOption = (String) options.get(which);

            if (whichOption.equals(delete)) {
                deleteArticleReplyByAuthor(reply);
            } else if (whichOption.equals(report)) {
                showReportArticleReplyDialog(reply);
            } else if (whichOption.equals(cancel)) {
                dialog.dismiss();
            } else if (whichOption.equals(stickerShop)) {
                AnalyticsServices.getInstance().goToStickerShop(IAnalyticsService.EnterShopFrom.reply_sticker);
                startActivity(StickerShopActivity.createIntentForStickerCode(getActivity(),
                        ((StickerReply) reply.getArticleReplyBody()).getCode()));
            }
        };
    }

    /**
     * Past the editable time window only a notice is shown. A String argument edits the header
     * title, an IArticleBody edits that body's title, and a null body does nothing. It always
     * returns false.
     */
    boolean onArticleTitleLongClick(Object obj) {

        if (!this.article.isWithinUpdatableTime()) {
            new AlertDialog.Builder(getActivity())
                    .setMessage(R.string.edit_article_title_over_time)
                    .setPositiveButton(R.string.ok, ArticleReplyListFragment::onEditTimeOverAcknowledged)
                    .show();
        } else if (obj instanceof String) {
            showEditArticleDialog((String) obj);
        } else {
            IArticleBody article = (IArticleBody) obj;
            if (article != null) {
                showEditArticleDialog(article);
            }
        }
        return false;
    }

    /**
     * Empty handler: the AlertDialog button closes the dialog on its own.
     */
    static void onEditTimeOverAcknowledged(DialogInterface dialog, int which) {
        // nothing to do, the dialog just closes
    }

    void onBackToGroupClicked(View v) {
        goBackToGroup(IAnalyticsService.ForumBoardFrom.article_most_recent_banner);
    }

    void onSuggestedArticleClicked(Article item) {
        // Opens the suggested article. CLEAR_TOP clears any instances above an existing one of
        // that activity, so suggestions do not stack up.
        Intent intent = ArticleReplyListActivity.CreateIntent.of(getActivity(), item.getBoardId(),
                item.getArticleId(), IAnalyticsService.ForumArticleFrom.article_most_recent_banner);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(intent);
    }

    void onSuggestHotArticleLoaded(Article article) throws Exception {
        listAdapter.updateSuggestHotArticle(article);
    }

    /**
     * Edits the header title. Confirming calls updateArticleHeader with the field's text.
     */
    private void showEditArticleDialog(String title) {
        LayoutInflater factory = getActivity().getLayoutInflater();
        final View textEntryView = factory.inflate(R.layout.dialog_update_article, null);

        EditText editText = (EditText) textEntryView.findViewById(R.id.articleTitleEditText);
        editText.setText(title);

        new AlertDialog.Builder(getActivity()).setMessage(R.string.edit_article_title_description)
                .setView(textEntryView)
                .setPositiveButton(R.string.update, onEditTitleConfirmed(editText))
                .setNegativeButton(R.string.cancel, null).show();
    }

    DialogInterface.OnClickListener onEditTitleConfirmed(EditText editText) {
        return (DialogInterface dialog, int whichButton) -> {
            String newTitle = editText.getText().toString();
            updateArticleHeader(newTitle);
        };
    }

    /**
     * Edits a body's title. Confirming calls updateArticleTitle with both the body and the new
     * text.
     */
    private void showEditArticleDialog(IArticleBody article) {
        LayoutInflater factory = getActivity().getLayoutInflater();
        final View textEntryView = factory.inflate(R.layout.dialog_update_article, null);

        EditText editText = (EditText) textEntryView.findViewById(R.id.articleTitleEditText);
        editText.setText(article.getTitle());

        new AlertDialog.Builder(getActivity()).setMessage(R.string.edit_article_title_description)
                .setView(textEntryView)
                .setPositiveButton(R.string.update, onEditArticleConfirmed(editText, article))
                .setNegativeButton(R.string.cancel, null).show();
    }

    DialogInterface.OnClickListener onEditArticleConfirmed(EditText editText, IArticleBody article) {
        return (DialogInterface dialog, int whichButton) -> {
            String newTitle = editText.getText().toString();
            updateArticleTitle(article, newTitle);
        };
    }

    /**
     * Reloads the screen by starting a new instance with the same board and article, then
     * finishing this one.
     */
    private void restartActivity() {
        startActivity(ArticleReplyListActivity.CreateIntent.of(getActivity(), boardDto, article, IAnalyticsService.ForumArticleFrom.restart));
        getActivity().finish();
    }

    // input widget
    private void initReplyInputWidget(View activity) {
        // The WidgetManager is built on the root view. The input widget gets the send and gallery
        // listeners, and the emoji widget shows favorite, emoji and sticker tabs in that order.
        widgetManager = new WidgetManager(activity, getImageLoader());
        replyInputWidget = widgetManager.initForumReplyInputWidget(createSendButtonClickListener(),
                createGalleryButtonClickListener());
        List<EmojiUtil.EmojiCategory> list = Arrays.asList(EmojiUtil.EmojiCategory.FAVORITE,
                EmojiUtil.EmojiCategory.EMOJI, EmojiUtil.EmojiCategory.STICKER);
        widgetManager.initEmojiWidget(this::onEmojiStickerShopClicked, this::onEmojiSelected,
                new ReplyStickerSendListener(this), list);
    }

    void onEmojiStickerShopClicked(View v) {
        AnalyticsServices.getInstance().goToStickerShop(IAnalyticsService.EnterShopFrom.emoji_widget);
        startActivity(new Intent(getActivity(), StickerShopActivity.class));
    }

    /**
     * The selection context is ignored; only the code goes into the input field.
     */
    void onEmojiSelected(String emojiCode, EmojiWidget.SelectionContext selectionContext) {
        replyInputWidget.inputEmoji(emojiCode);
    }

    private void initReplyInputAliasHint() {
        addToSession(CurryManagers.forumDaemon.findMyAccountAliasDto(boardDto.getId())).consume(
                this::onAccountAliasLoaded);
    }

    void onAccountAliasLoaded(AccountAliasDto accountAliasDto) {
        // A null alias leaves both the field and the hint unchanged. A nickname N sets the hint to
        // "N:".
        if (accountAliasDto != null) {
            this.accountAliasDto = accountAliasDto;
            replyInputWidget.setHint(accountAliasDto.getNickname() + ":");
        }
    }

    /**
     * Goes straight to sendReplyWithCreateFunction, without the isValid checks used for text
     * replies.
     */
    final void onSendSticker(final String code) {
        sendReplyWithCreateFunction(() -> createStickerReplyFuture(code));
    }

    /**
     * Wrapped in a supplier, so the request starts only when sendReplyWithCreateFunction calls
     * supply.
     */
    IFuture<ArticleReply> createStickerReplyFuture(final String code) {
        return CurryManagers.forumDaemon.createStickerArticleReply(boardDto, article.getArticleId(), code);
    }

    private View.OnClickListener createGalleryButtonClickListener() {
        return this::onGalleryClicked;
    }

    void onGalleryClicked(View v) {
        openGallery();
    }

    private InputMessageWidget.OnSendButtonClickedListener createSendButtonClickListener() {
        return new InputMessageWidget.OnSendButtonClickedListener() {

            @Override
            public IFuture<Boolean> isValid(String text, EditText view) {
                // Membership is checked first. checkJoin may prompt the user to join with the
                // reminder text, and the JoinAction it returns is then turned into a Boolean.
                return addToSession(CurryManagers.forumDaemon.checkJoin(getBaseFragmentActivity(), boardDto,
                        IAnalyticsService.JoinForumBoardFrom.reply_article, getString(R.string.join_board_remind_comment))
                ).map(joinAction -> onJoinActionResult(view, joinAction));
            }

            // Rejects in this order: the join was cancelled, the text wraps to more than 30 lines,
            // or the daemon says replies are coming too fast. For example, a 31-line message is
            // rejected with a toast naming 30.
            Boolean onJoinActionResult(EditText view, ForumDaemon.JoinAction joinAction) {
                Boolean result;
                if (joinAction == ForumDaemon.JoinAction.CANCEL) {
                    result = false;
                } else if (view.getLineCount() > 30) {
                    CurryUIs.showToast(getActivity(), getActivity().getString(R.string.input_message_exceed_max_line_count, 30));
                    result = false;
                } else if (!CurryManagers.forumDaemon.isArticleReplyCreatable()) {
                    CurryUIs.showToast(getActivity(), getActivity().getString(R.string.create_forum_too_fast));
                    result = false;
                } else {
                    result = true;
                }
                return result;
            }

            @Override
            public void onSend() {
                ArticleReplyListFragment.this.showDialog(4);
                sendReplyWithCreateFunction(this::createTextReplyFuture);
            }

            IFuture<ArticleReply> createTextReplyFuture() {
                // Text and mentions are read from the widget when the future is created, not when
                // the button was pressed.
                return CurryManagers.forumDaemon.createTextArticleReply(boardDto, article.getArticleId(), replyInputWidget.getText(), replyInputWidget.getAllMentions());
            }
        };
    }

    /**
     * Shared send path. Success adds the reply locally, any Exception is shown as a toast, and
     * whenComplete closes the emoji panel and removes the progress dialog.
     */
    private void sendReplyWithCreateFunction(MoreFutures.Supplier<IFuture<ArticleReply>> create) {
        addToSession(create.supply())
                .consume(this::onReplyCreated)
                .consumeError(Exception.class, this::onReplyCreateFailed)
                .whenComplete(this::onReplyFinished);
    }

    void onReplyCreated(ArticleReply articleReply) throws Exception {
        // A null reply is ignored. Otherwise it is appended, the list scrolls to the last index
        // (item count minus one) and the keyboard is hidden.
        if (articleReply != null) {
            listAdapter.addLocalReply(articleReply);
            replyListView.smoothScrollToPosition(listAdapter.getItemCount() - 1);
            widgetManager.hideInputWidgetKeyboard();
        }
    }

    void onReplyCreateFailed(Exception e) {
        CurryUIs.showToast(getActivity(), e);
    }

    void onReplyFinished() {
        widgetManager.closeIfVisible(ChattingWidget.Widget.EMOJI);
        removeDialog(4);
    }

    private void openGallery() {
        // A preference chooses between the system picker and the in-app gallery. Both return
        // through SELECT_PHOTO to onActivityResult.
        if (CurryManagers.pref.isUseNativeGallery()) {
            ExternalIntents.intentPickPhoto(this, SELECT_PHOTO);
        } else {
            startActivityForResult(GalleryActivity.createSingleSelectIntent(getActivity()), SELECT_PHOTO);
        }
    }

    // end reply list view

    /**
     * Handles interaction with fragment menu
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        // Known items count as handled; any other id goes to the superclass.
        boolean handled = true;
        int id = item.getItemId();

        switch (id) {
            case R.id.reportAbuseItem:
                new AlertDialog.Builder(getActivity()).setTitle(R.string.forum_report_abuse_reason_title)
                        .setItems(ForumAbuse.getReasonItems(getContext()), onReportReasonPicked()).show();
                break;
            case R.id.deleteArticleItem:
                new AlertDialog.Builder(getActivity()).setTitle(R.string.delete_forum_article_confirm_title)
                        .setMessage(R.string.delete_forum_article_confirm_message)
                        .setPositiveButton(R.string.delete, onDeleteConfirmed())
                        .setNegativeButton(R.string.cancel, null)
                        .show();
                break;
            case R.id.updateTopArticleItem:
                // NONE means the article is not pinned, so the dialog offers to pin it; any other
                // state offers to unpin. isNormal is passed on to updateTopArticle.
                final boolean isNormal = article.getArticlePagingState() == ArticlePagingState.NONE;
                final int msg = isNormal ? R.string.stick_article_to_the_top : R.string.remove_article_from_top;
                final int buttonText = isNormal ? R.string.update : R.string.remove;

                new AlertDialog.Builder(getActivity()).setMessage(msg)
                        .setPositiveButton(buttonText, onTopArticleConfirmed(isNormal))
                        .setNegativeButton(R.string.cancel, null)
                        .show();
                break;
            case R.id.updateArticleItem:
                // Title editing is done by long-pressing the title, so this item only shows that
                // tip.
                Toast.makeText(getActivity(), R.string.edit_article_title_long_press_tip, Toast.LENGTH_LONG).show();
                break;
            case R.id.backToGroupItem:
                goBackToGroup(IAnalyticsService.ForumBoardFrom.forum_article_reply);
                break;
            default:
                handled = super.onOptionsItemSelected(item);
                break;
        }
        return handled;
    }

    DialogInterface.OnClickListener onReportReasonPicked() {
        return (DialogInterface dialog, int index) -> reportAbuseArticle(index);
    }

    DialogInterface.OnClickListener onDeleteConfirmed() {
        return (DialogInterface dialog, int whichButton) -> {
            deleteArticleByAuthorOrBoardCreator();
        };
    }

    DialogInterface.OnClickListener onTopArticleConfirmed(final boolean isNormal) {
        return (DialogInterface dialog, int whichButton) -> {
            updateTopArticleByBoardCreator(isNormal);
        };
    }

    private void goBackToGroup(IAnalyticsService.ForumBoardFrom fromPage) {
        // Opens the board's article list with CLEAR_TOP, then finishes this screen.
        Intent intent = ArticleListActivity.CreateIntent.of(getActivity(), boardDto, fromPage);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(intent);
        getActivity().finish();
    }

    private void updateArticleTitle(IArticleBody article, String newTitle) {
        // Passes the full article and the body being edited. On success onArticleTitleUpdated
        // reopens the screen with the returned article.
        addToSession(CurryManagers.forumDaemon.updateArticle(this.article, article, newTitle))
                .consume(this::onArticleTitleUpdated);
    }

    /**
     * Reopens the screen with the updated article from the server, since the one in the arguments
     * is out of date.
     */
    void onArticleTitleUpdated(Article newArticle) {
        CurryUIs.showToast(getActivity(), R.string.edit_article_title_success);
        startActivity(ArticleReplyListActivity.CreateIntent.of(getActivity(), boardDto, newArticle, IAnalyticsService.ForumArticleFrom.article_list));
        getActivity().finish();
    }

    private void updateArticleHeader(String newTitle) {
        addToSession(CurryManagers.forumDaemon.updateArticleHeader(article, newTitle))
                .consume(this::onArticleHeaderUpdated);
    }

    void onArticleHeaderUpdated(Article newArticle) {
        CurryUIs.showToast(getActivity(), R.string.edit_article_title_success);
        startActivity(ArticleReplyListActivity.CreateIntent.of(getActivity(), boardDto, newArticle, IAnalyticsService.ForumArticleFrom.article_list));
        getActivity().finish();
    }

    private void updateTopArticleByBoardCreator(final boolean isNormal) {
        // isNormal true pins the article and false unpins it, matching the choice made in the
        // dialog.
        addToSession(CurryManagers.forumDaemon.updateTopArticle(article, isNormal))
                .consume(v -> onTopArticleUpdated(isNormal, v));
    }

    /**
     * The toast reuses the dialog's wording for the chosen direction, then the screen closes
     * without reopening.
     */
    void onTopArticleUpdated(final boolean isNormal, Void v) throws Exception {

        if (isNormal) {
            CurryUIs.showToast(getActivity(), getString(R.string.stick_article_to_the_top));
        } else {
            CurryUIs.showToast(getActivity(), getString(R.string.remove_article_from_top));
        }
        getActivity().finish();
    }

    // Report abuse article func
    private void reportAbuseArticle(int index) {
        // Uses the same index-to-ordinal mapping as onReportReason, then shows the progress dialog
        // until the request completes.
        ForumAbuseReason forumAbuseReason = ForumAbuseReason.values()[index];
        showDialog(4);
        addToSession(CurryManagers.forumDaemon.reportAbuseArticle(boardDto, article, forumAbuseReason))
                .consume(this::onArticleReported)
                .whenComplete(this::dismissReportArticleProgress);
    }

    void onArticleReported(Void v) throws Exception {
        // Broadcasts a board reload for this article, so the list behind can update before this
        // screen finishes.
        CurryManagers.broadcastManager.broadcastForumBoardReloadAfterReportAbuseArticle(boardDto.getId(), article.getArticleId());
        CurryUIs.showToast(getActivity(), R.string.report_success);
        getActivity().finish();
    }

    void dismissReportArticleProgress() {
        ArticleReplyListFragment.this.removeDialog(4);
    }

    // end Report article func

    // list reply
    final IFuture<?> tryListReply() {
        // Load-more triggers pass through throttleOnce under the fixed key "tryListReply". The
        // returned future goes back to the list view's listener.
        return throttleOnce("tryListReply", this::loadMoreReplies);
    }

    IFuture loadMoreReplies() {
        IFuture<List<ArticleReply>> f;
        // Pages are cursor-based: the adapter's last reply id marks the position, and each request
        // asks for 30 replies.
        f = CurryManagers.forumDaemon.listArticleRepliesByArticle(boardDto.getId(), article.getArticleId(), listAdapter.getLastReplyId(), 30);
        return addToSession(f
                .consume(this::onRepliesLoaded)
                .consumeError(ForumArticleNotFoundException.class, this::onArticleNotFound));
    }

    void onRepliesLoaded(List articleReplies) throws Exception {
        // An empty page is taken as the end of the list, and nothing is added.
        final boolean hasMore = !articleReplies.isEmpty();

        if (hasMore) {
            listAdapter.addRemoteReplies(articleReplies);
            // The mention searcher is rebuilt from the mentionables of this page's replies each
            // time a page arrives.
            replyInputWidget.setMentionSearcher(
                    new MentionTargetAdapter.StaticMentionSearcher(Mentionable.extractMentionables(articleReplies)));
        }
    }

    void onArticleNotFound(ForumArticleNotFoundException e) throws Exception {
        // When the preference to show deleted articles is off, the user is told, the board list is
        // told to reload, and the screen closes. When it is on, the screen stays open.
        if (!CurryManagers.pref.isShowDeleteArticle()) {
            CurryUIs.showToast(getActivity(), R.string.forum_article_not_found_exception);

            CurryManagers.broadcastManager.broadcastForumBoardReloadArticleList(this.boardDto.getId());
            getActivity().finish();
        }
    }
    // end list reply

    private class Receiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            // Only the extra file transfer event is handled; it is forwarded to the widget
            // manager.
            if ("com.obtazo.curry.chat.model.EXTRA_FILE_TRANSFER_EVENT".equals(intent.getAction())) {
                widgetManager.handleExtraFileTransferEvent(intent);
            }
        }
    }
}
