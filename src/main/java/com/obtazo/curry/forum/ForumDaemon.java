/*
 * Client-side layer for forum features: boards, articles, replies, aliases, votings, search and
 * sharing. Almost every method delegates to CurryManagers.forumService or boardVotingService and
 * returns an IFuture that callers chain further. Picture uploads share one path: a UUID-named
 * local/remote key pair is made, the image behind a content Uri is decoded, scaled and written as
 * JPEG to the local path, and fileTransferManager uploads it so the remote URL can feed the
 * service call. Successful writes then update CurryManagers.pref, broadcast through
 * broadcastManager and log analytics. Instance state is limited to the context, two last-create
 * timestamps for release-build throttling, and a lazily resolved forum country.
 */
package com.obtazo.curry.forum;

import android.content.Context;
import android.graphics.Bitmap;
import android.net.Uri;
import android.support.annotation.Nullable;

import com.obtazo.curry.BuildConfig;
import com.obtazo.curry.CurryManagers;
import com.obtazo.curry.R;
import com.obtazo.curry.analytics.AnalyticsServices;
import com.obtazo.curry.analytics.IAnalyticsService;
import com.obtazo.curry.android.provider.Medias;
import com.obtazo.curry.android.provider.PictureInfo;
import com.obtazo.curry.client.AsyncException;
import com.obtazo.curry.forum.model.ForumCreateTooFastException;
import com.obtazo.curry.forum.model.article.Article;
import com.obtazo.curry.forum.model.article.ArticlePagingState;
import com.obtazo.curry.forum.model.article.ArticleReply;
import com.obtazo.curry.forum.model.article.BoardVotingArticle;
import com.obtazo.curry.forum.model.article.DimensionPicture;
import com.obtazo.curry.forum.model.article.ForumMapper;
import com.obtazo.curry.forum.model.article.IArticleBody;
import com.obtazo.curry.forum.model.article.IArticleReplyBody;
import com.obtazo.curry.forum.model.article.Mention;
import com.obtazo.curry.forum.model.article.NormalArticle;
import com.obtazo.curry.forum.model.article.Paragraphs;
import com.obtazo.curry.forum.model.article.PictureReply;
import com.obtazo.curry.forum.model.article.StickerReply;
import com.obtazo.curry.forum.model.article.TextReply;
import com.obtazo.curry.forum.model.article.YoutubeArticle;
import com.obtazo.curry.forum.model.board.ForumBoard;
import com.obtazo.curry.forum.model.voting.BoardVotingAllInfo;
import com.obtazo.curry.forum.view.JoinStatusVm;
import com.obtazo.curry.forum.widget.IParagraph;
import com.obtazo.curry.lifecycle.IManagedActivity;
import com.obtazo.curry.model.ForumArticleNotFoundException;
import com.obtazo.curry.model.StickerCanNotVisibleException;
import com.obtazo.curry.model.StickerNotFoundException;
import com.obtazo.curry.model.exp.ExpReportDto;
import com.obtazo.curry.model.forum.AccountAliasDto;
import com.obtazo.curry.model.forum.AccountAliasKey;
import com.obtazo.curry.model.forum.AliasInBoardDto;
import com.obtazo.curry.model.forum.BoardCategoryCreditDto;
import com.obtazo.curry.model.forum.BoardCategoryDto;
import com.obtazo.curry.model.forum.BoardCategoryExploreDto;
import com.obtazo.curry.model.forum.BoardCategoryFullDto;
import com.obtazo.curry.model.forum.BoardCategoryI18nDto;
import com.obtazo.curry.model.forum.BoardPromoteCodeDto;
import com.obtazo.curry.model.forum.BoardTitleDto;
import com.obtazo.curry.model.forum.ForumAbuseReason;
import com.obtazo.curry.model.forum.ForumArticleDto;
import com.obtazo.curry.model.forum.ForumArticleReplyDto;
import com.obtazo.curry.model.forum.ForumBoardDto;
import com.obtazo.curry.model.forum.ForumBoardMemberCreditDto;
import com.obtazo.curry.model.forum.ForumBoardMemberDto;
import com.obtazo.curry.model.forum.ForumCountry;
import com.obtazo.curry.model.forum.ForumMentionDto;
import com.obtazo.curry.model.forum.SearchSiteResultDto;
import com.obtazo.curry.model.forum.SearchSiteTitleDto;
import com.obtazo.curry.model.forum.SecureBoardShareDto;
import com.obtazo.curry.model.forum.campaign.ForumCampaignDto;
import com.obtazo.curry.model.forum.page.PageDigestDto;
import com.obtazo.curry.model.forum.tag.CategoryTagI18nDto;
import com.obtazo.curry.model.forum.vote.BoardVotingCountDto;
import com.obtazo.curry.model.forum.vote.BoardVotingDto;
import com.obtazo.curry.model.forum.vote.BoardVotingVoterDto;
import com.obtazo.curry.model.sticker.StickerDto;
import com.obtazo.curry.model.sticker.StickerPackageDto;
import com.obtazo.curry.model.tongzhi.CannotParseUrlException;
import com.obtazo.curry.sticker.model.VisibleSticker;
import com.obtazo.curry.storage.ExternalLocalKeyPath;
import com.obtazo.curry.storage.LocalKeyPath;
import com.obtazo.curry.storage.aws.RemoteKeyPath;
import com.obtazo.curry.util.BitlyService;
import com.obtazo.curry.util.Dimension;
import com.obtazo.curry.util.Files;
import com.obtazo.curry.util.ImageUtils;
import com.obtazo.curry.util.Optional;
import com.obtazo.curry.util.imagesrc.ImageUriSrc;
import com.obtazo.curry.util.urlimage.UrlFileType;
import com.obtazo.future.Futures;
import com.obtazo.future.IFuture;
import com.obtazo.util.CollectionsLean;
import com.obtazo.util.Tuple;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.atomic.AtomicLong;
import java.util.concurrent.atomic.AtomicReference;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.commons.lang3.StringUtils;

public class ForumDaemon {
    /**
     * Despite the name, saveImageFile passes this as the scale-down limit for every forum image it
     * writes: article pictures, reply pictures, board icons and category icons alike.
     */
    public static final int BOARD_ICON_SIZE = 512;
    /**
     * Page size for the article list methods: listArticlesByBoard, listArticlesByTimeScore,
     * randomHotArticle, listArticlesByAuthor and listArticlesByUidInBoard.
     */
    public static final int ARTICLE_LIST_PAGE_SIZE = 20;
    public static final int ARTICLE_REPLY_PAGE_SIZE = 30;
    /**
     * Result size for searchForumBoards and searchBoardMember.
     */
    public static final int SEARCH_BOARD_MEMBER_SIZE = 30;
    public static final int BOARD_DESCRIPTION_LINE_MAX_COUNT = 50;
    public static final int ARTICLE_REPLY_TITLE_LINE_MAX_COUNT = 30;
    public static final int BOARD_CATEGORY_ICON_SIZE = 300;

    /**
     * Upper bound on mentions sent with one reply; createArticleReply keeps only the first 10, so
     * 13 mentions become 10 and 3 stay 3.
     */
    public static final int MAX_MENTION_COUNT = 10;
    /**
     * Used to look up media info, decode picked images and load localized error strings, so it
     * must stay valid while those calls run.
     */
    private final Context context;

    /**
     * Stamped with the wall-clock time after createArticle succeeds; starts at 0 until the first
     * article.
     */
    private final AtomicLong lastCreateArticleTime = new AtomicLong(0);
    /**
     * Stamped when a reply succeeds and read by isArticleReplyCreatable; the initial 0 lets the
     * first reply through.
     */
    private final AtomicLong lastCreateArticleReplyTime = new AtomicLong(0);

    /**
     * 30 seconds, expressed in milliseconds to match System.currentTimeMillis.
     */
    private static final long CREATE_ARTICLE_INTERVAL = 30 * 1000;

    /**
     * Minimum gap of 5,000 ms between two replies when throttling is on.
     */
    private static final long CREATE_ARTICLE_REPLY_INTERVAL = 5 * 1000;

    /**
     * 24*60*60*1000 = 86,400,000 ms, which still fits in an int; canCreateGuild compares elapsed
     * time against it.
     */
    private static final int EXPIRE_IN_ONE_DAY = 24 * 60 * 60 * 1000;

    /**
     * Stays null until getCountry resolves it or changeForumCountry sets it; the atomic reference
     * lets both run from any thread.
     */
    private final AtomicReference<ForumCountry> supportedCountryRef = new AtomicReference<ForumCountry>();
    public static final int MAX_CONCURRENT_PROGRESS_VOTING_COUNT = 1;

    /**
     * 7 * 86,400 seconds, passed to every uploadKeyPath call for article, reply, board and
     * category pictures.
     */
    private static final int PICTURE_CACHE_DURATION_IN_SECONDS = 604800; // one week
    /**
     * 365 * 86,400 = 31,536,000 seconds, used only for alias icon uploads.
     */
    private static final int ACCOUT_ALIAS_ICON_CACHE_DURATION_IN_SECONDS = 365 * 86400;

    /**
     * Slots in order: localized share prefix, article short URL, abbreviated title, then a literal
     * hashtag.
     */
    private static final String SHARE_URL_TEMPLATE = "%s %s %s #GAMily";

    /**
     * Used with find(), so the match can sit anywhere inside the string; case-insensitive, and the
     * second group captures the alphanumeric code after "/a/".
     */
    private static final Pattern ARTICLE_SHORT_URL_PATTERN = Pattern.compile("(https://share\\.example/)a/([a-z0-9]+).*", Pattern.CASE_INSENSITIVE);
    
    /**
     * Same shape as the article pattern but with "/g/", for secure board share links.
     */
    private static final Pattern SECURE_BOARD_SHARE_URL_PATTERN = Pattern.compile("(https://share\\.example/)g/([a-z0-9]+).*", Pattern.CASE_INSENSITIVE);

    /**
     * Result of checkJoin: JOIN_ALREADY comes from here when the service reports membership; any
     * other value comes from ActionBoardActivity.start.
     */
    public enum JoinAction {
        CANCEL, JOIN_NEW, JOIN_ALREADY
    }

    public ForumDaemon(Context context) {
        this.context = context;
    }

    /**
     * Locale.toString gives forms such as "en_US", which the service receives for localized
     * category text.
     */
    public IFuture<BoardCategoryFullDto> getBoardCategoryFullDtoById(String boardCategoryId) {
        return CurryManagers.forumService.getBoardCategoryFullDtoById(boardCategoryId, Locale.getDefault().toString());
    }

    public IFuture<List<BoardCategoryFullDto>> listCategories(int offset, int size) {
        return CurryManagers.forumService.listBoardCategoryFullDtos(offset, size, Locale.getDefault().toString());
    }

    /**
     * The stored forum-country preference wins; only when ForumCountry.belong maps it to
     * ForumCountry.__ does the device locale's country code get tried instead.
     */
    private ForumCountry initBelongCountry() {
        ForumCountry supported = ForumCountry.belong(CurryManagers.pref.getCurrentForumCountry());
        if (supported != ForumCountry.__) {
            return supported;
        } else {
            return ForumCountry.belong(Locale.getDefault().getCountry());
        }
    }

    /**
     * Wraps each DTO in a ForumBoard, then marks the ones whose ids are in the locally kept
     * abuse-report list; an empty input yields an empty list.
     */
    final List<ForumBoard> convertToBoards(List<ForumBoardDto> originals) {
        List<ForumBoard> boards = new ArrayList<>();
        for (ForumBoardDto original : originals) {
            ForumBoard board = ForumBoard.createBoardFromRemote(original);
            boards.add(board);
        }
        return updateReportMark(boards);
    }

    /**
     * Returns the remote key together with the size of the scaled bitmap, which createArticleBody
     * stores as the picture's width and height. Local failures become failed futures instead of
     * thrown exceptions, so one bad picture fails only its own future.
     */
    private IFuture<Tuple<RemoteKeyPath, Dimension>> createAndUploadArticlePicture(Uri uriToUpload) {
        Tuple<LocalKeyPath, RemoteKeyPath> pictureKeyPaths = null;
        try {
            // The "article" prefix gives keys of the form forum_article/<uuid>.jpg.
            pictureKeyPaths = createForumImageRemoteKeyPath("article");
        } catch (FileNotFoundException e) {
            return Futures.error(e);
        }

        LocalKeyPath localKeyPath = pictureKeyPaths.first;
        RemoteKeyPath remoteKeyPath = pictureKeyPaths.second;

        Dimension dimension;
        try {
            // The image is decoded and written on the calling thread before any upload starts.
            dimension = saveImageFile(uriToUpload, localKeyPath);
        } catch (IOException e) {
            return Futures.error(e);
        }

        // The map keeps the key and dimension captured above, so the upload's own result is not
        // needed.
        return CurryManagers.fileTransferManager.uploadKeyPath(localKeyPath, remoteKeyPath, PICTURE_CACHE_DURATION_IN_SECONDS).map(input -> new Tuple<>(remoteKeyPath, dimension));
    }

    /**
     * Same steps as createAndUploadArticlePicture but under the "board_category" prefix, and the
     * image dimension is dropped.
     */
    private IFuture<RemoteKeyPath> createAndUploadBoardCategoryIcon(Uri uriToUpload) {

        Tuple<LocalKeyPath, RemoteKeyPath> iconKeyPaths = null;
        try {
            iconKeyPaths = createForumImageRemoteKeyPath("board_category");
        } catch (FileNotFoundException e) {
            return Futures.error(e);
        }

        LocalKeyPath localKeyPath = iconKeyPaths.first;
        RemoteKeyPath remoteKeyPath = iconKeyPaths.second;

        try {
            saveImageFile(uriToUpload, localKeyPath);
        } catch (IOException e) {
            return Futures.error(e);
        }

        return CurryManagers.fileTransferManager.uploadKeyPath(localKeyPath, remoteKeyPath, PICTURE_CACHE_DURATION_IN_SECONDS).map(input -> remoteKeyPath);
    }

    /**
     * Prefix-parameterized form of the two methods above; createForumBoard, editForumBoard and
     * createVoting pass "board".
     */
    private IFuture<RemoteKeyPath> createAndUploadForumImage(Uri uriToUpload, String forumImagePrefix) {

        Tuple<LocalKeyPath, RemoteKeyPath> iconKeyPaths = null;
        try {
            iconKeyPaths = createForumImageRemoteKeyPath(forumImagePrefix);
        } catch (FileNotFoundException e) {
            return Futures.error(e);
        }

        LocalKeyPath localKeyPath = iconKeyPaths.first;
        RemoteKeyPath remoteKeyPath = iconKeyPaths.second;

        try {
            saveImageFile(uriToUpload, localKeyPath);
        } catch (IOException e) {
            return Futures.error(e);
        }

        return CurryManagers.fileTransferManager.uploadKeyPath(localKeyPath, remoteKeyPath, PICTURE_CACHE_DURATION_IN_SECONDS).map(input -> remoteKeyPath);
    }

    /**
     * Throttling follows the release-signing flag, so non-release builds can post replies without
     * the 5-second gap.
     */
    private boolean isThrottlingEnabled() {
        return BuildConfig.SIGNED_AS_RELEASE;
    }

    /**
     * A null icon Uri skips the upload and feeds a null icon URL to createBoard. After success the
     * creation is logged and its time saved, which canCreateGuild reads to hold back the next
     * board for a day in release builds.
     */
    public IFuture<ForumBoardDto> createForumBoard(final String title, final String description, final BoardCategoryDto boardCategory, Uri iconUriToUpload) {
        IFuture<String> uploadFuture;
        if (iconUriToUpload != null) {
            uploadFuture = createAndUploadForumImage(iconUriToUpload, "board").map(remoteKeyPath -> remoteKeyPath.toUploadUrl());
        } else {
            uploadFuture = Futures.value(null);
        }

        // The board is created only after the icon upload resolves, so an upload failure stops the
        // creation.
        IFuture<ForumBoardDto> createResult = uploadFuture.flatMap(iconUrl -> CurryManagers.forumService.createBoard(title, description, boardCategory.getBoardCategoryId(), iconUrl, getCountry()));
        return createResult.map(board -> {
            AnalyticsServices.getInstance().createForumBoard(board.getBoardCategoryDto());
            // This timestamp is the one getLastCreateGuildTime returns to canCreateGuild.
            CurryManagers.pref.saveLastCreateGuildTime(System.currentTimeMillis());
            return board;
        });
    }

    /**
     * Unlike createForumBoard, there is no null branch: the Uri goes straight to the upload and
     * the category is created only with the resulting URL.
     */
    public IFuture<BoardCategoryDto> createBoardCategory(String boardCategoryId, String title, String description, Uri iconUriToUpload) {
        IFuture<RemoteKeyPath> uploadFuture = createAndUploadBoardCategoryIcon(iconUriToUpload);
        return uploadFuture.map(remoteKeyPath -> remoteKeyPath.toUploadUrl()).flatMap(iconUrl -> CurryManagers.forumService.createBoardCategory(title, description, boardCategoryId, iconUrl));
    }

    /**
     * Looks up a single id through the batch endpoint; resolves null when the service returns no
     * board.
     */
    public IFuture<ForumBoardDto> findForumBoardById(final String boardId) {
        return CurryManagers.forumService.listBoardsByIds(Collections.singletonList(boardId)).map(boards -> {
            if (!boards.isEmpty()) {
                return boards.get(0);
            } else {
                return null;
            }
        });
    }


    /**
     * Resolves the body into paragraphs, swaps toReplace for a retitled copy at the same index,
     * rebuilds the body and sends it encoded. The returned Article carries both the new body and
     * the server's DTO. Broadcasts run only after the follow-up board lookup resolves.
     */
    public IFuture<Article> updateArticle(Article article, IArticleBody toReplace, String newTitle) {

        List<IArticleBody> currentParagraphs = article.getArticleBody().resolveAllParagraphs();
        // toReplace must be one of the resolved paragraphs (matched by equals), because this index
        // is written to directly.
        int indexToReplace = currentParagraphs.indexOf(toReplace);

        currentParagraphs.set(indexToReplace, toReplace.withTitle(newTitle));
        IArticleBody article_new_body = Paragraphs.create(currentParagraphs);

        // The whole body is re-encoded and sent, not just the changed paragraph.
        IFuture<Article> result = CurryManagers.forumService
                .updateArticle(article.getBoardId(),
                        article.getArticleId(),
                        ForumMapper.getInstance().encodeArticleBody(article_new_body))
                .map(f -> article.withBody(article_new_body).withForumArticleDto(f))
                .flatMap(newArticle -> ForumDaemon.this.findForumBoardById(newArticle.getBoardId()).map(board -> {
                    // Ids come from the updated article, so the broadcasts name the same article
                    // that was sent.
                    String boardId = newArticle.getBoardId();
                    String articleId = newArticle.getArticleId();
                    // Listeners get both an article-level and a board-level change.
                    CurryManagers.broadcastManager.broadcastForumArticleChanged(boardId, articleId);
                    CurryManagers.broadcastManager.broadcastForumBoardUpdate(boardId);
                    return newArticle;
                }));

        return result;
    }

    /**
     * Same update and broadcast chain as updateArticle, but only the body's header changes and all
     * paragraphs are kept.
     */
    public IFuture<Article> updateArticleHeader(Article article, String newHeader) {
        IArticleBody article_new_body = article.getArticleBody().withHeader(newHeader);

        IFuture<Article> result = CurryManagers.forumService
                .updateArticle(article.getBoardId(),
                        article.getArticleId(),
                        ForumMapper.getInstance().encodeArticleBody(article_new_body))
                .map(f -> article.withBody(article_new_body).withForumArticleDto(f))
                .flatMap(newArticle -> ForumDaemon.this.findForumBoardById(newArticle.getBoardId()).map(board -> {
                    String boardId = newArticle.getBoardId();
                    String articleId = newArticle.getArticleId();
                    CurryManagers.broadcastManager.broadcastForumArticleChanged(boardId, articleId);
                    CurryManagers.broadcastManager.broadcastForumBoardUpdate(boardId);
                    return newArticle;
                }));

        return result;
    }

    /**
     * Encodes and posts the body, then fetches the board so the caller receives board and article
     * together. If the board lookup resolves null, the tuple's first element is null. Side effects
     * run only after both calls succeed, including the timestamp in lastCreateArticleTime.
     */
    private IFuture<Tuple<ForumBoardDto, ForumArticleDto>> createArticle(String boardId, String boardTitle, IArticleBody articleBody) {
        IFuture<Tuple<ForumBoardDto, ForumArticleDto>> result = CurryManagers.forumService.createArticle(boardId, ForumMapper.getInstance().encodeArticleBody(articleBody)).flatMap(article -> findForumBoardById(boardId).map(board -> {
            CurryManagers.forumManager.logCreateArticleForBoard(boardId, boardTitle);
            CurryManagers.broadcastManager.broadcastForumBoardUpdate(boardId);
            CurryManagers.pref.addRecentBoardAction(boardId);
            lastCreateArticleTime.set(System.currentTimeMillis());
            return new Tuple<>(board, article);
        }));
        return result;
    }


    /**
     * Reply variant using the "article_reply" prefix; a missing temp location is rethrown as an
     * IOException with the localized decode-failure text, so callers see one exception type.
     * Returns both paths because the caller does the upload.
     */
    private Tuple<LocalKeyPath, RemoteKeyPath> saveImageFile(Uri uriToUpload) throws IOException {

        Tuple<LocalKeyPath, RemoteKeyPath> pictureKeyPaths = null;
        try {
            pictureKeyPaths = createForumImageRemoteKeyPath("article_reply");
        } catch (FileNotFoundException e) {
            throw new IOException(context.getString(R.string.error_cannot_decode_picture));
        }

        LocalKeyPath localKeyPath = pictureKeyPaths.first;
        saveImageFile(uriToUpload, localKeyPath);
        return pictureKeyPaths;
    }

    /**
     * Checks the reply throttle first, then writes the image synchronously, uploads it and creates
     * the reply with a one-element URL list. Analytics record a picture reply and whether any
     * mention was attached.
     */
    public IFuture<ArticleReply> createPictureArticleReply(final ForumBoardDto board, final String articleId, final String replyTitle,
                                                           final Uri uriToUpload, final List<Mention> mentions) {
        IFuture<ArticleReply> result;
        if (!isArticleReplyCreatable()) {
            result = Futures.error(new ForumCreateTooFastException());
        } else {
            Tuple<LocalKeyPath, RemoteKeyPath> keyPathTuple;
            try {
                // A write failure returns a failed future at once, before any upload starts.
                keyPathTuple = saveImageFile(uriToUpload);
            } catch (IOException e) {
                return Futures.error(e);
            }

            final String boardId = board.getId();
            final String boardTitle = board.getTitle();
            RemoteKeyPath remoteKeyPath = keyPathTuple.second;
            IFuture<Void> uploadFuture = CurryManagers.fileTransferManager.uploadKeyPath(keyPathTuple.first, remoteKeyPath, PICTURE_CACHE_DURATION_IN_SECONDS);
            result = uploadFuture.flatMap(v -> {
                List<String> imageUrls = Collections.singletonList(remoteKeyPath.toUploadUrl());
                // The third PictureReply argument is passed as null.
                return createArticleReply(boardId, boardTitle, articleId, new PictureReply(replyTitle, imageUrls, null), mentions).map(input -> {
                    AnalyticsServices.getInstance().createForumArticleReply(board.getBoardCategoryDto(), true, !mentions.isEmpty());
                    return input;
                });
            });
        }
        return result;
    }

    /**
     * One random UUID serves as both the local temp file name and the remote object key, e.g.
     * prefix "board" gives forum_board/<uuid>.jpg on both sides. Fresh UUIDs keep repeated uploads
     * from overwriting each other. The remote side uses the endpoint stored in preferences.
     */
    private Tuple<LocalKeyPath, RemoteKeyPath> createForumImageRemoteKeyPath(String forumImagePrefix) throws FileNotFoundException {
        String pictureId = UUID.randomUUID().toString();
        String imageKeyPath = "forum_" + forumImagePrefix + "/" + pictureId + ".jpg";
        LocalKeyPath localKeyPath = ExternalLocalKeyPath.createTempLocalKeyPath(imageKeyPath);
        RemoteKeyPath remoteKeyPath = RemoteKeyPath.createRegionKeyPath(CurryManagers.pref.getBestS3Endpoint(), imageKeyPath);
        return new Tuple<>(localKeyPath, remoteKeyPath);
    }

    /**
     * Same throttle gate as the picture reply; on success analytics log a non-picture reply and
     * whether mentions were present.
     */
    public IFuture<ArticleReply> createTextArticleReply(final ForumBoardDto board, final String articleId, final String replyTitle, final List<Mention> mentions) {
        final IFuture<ArticleReply> result;
        if (!isArticleReplyCreatable()) {
            result = Futures.error(new ForumCreateTooFastException());
        } else {
            final String boardId = board.getId();
            final String boardTitle = board.getTitle();
            result = createArticleReply(boardId, boardTitle, articleId, new TextReply(replyTitle), mentions).map(input -> {
                AnalyticsServices.getInstance().createForumArticleReply(board.getBoardCategoryDto(), false, !mentions.isEmpty());
                return input;
            });
        }
        return result;
    }

    /**
     * Resolves the sticker the user can see, its local package and its public image URLs, then
     * sends them as a StickerReply. An invisible sticker fails with StickerCanNotVisibleException;
     * an empty URL list fails with StickerNotFoundException. Sticker replies carry no mentions and
     * log no analytics.
     */
    public IFuture<ArticleReply> createStickerArticleReply(final ForumBoardDto board, final String articleId, final String stickerCode) {
        final IFuture<ArticleReply> result;
        if (!isArticleReplyCreatable()) {
            result = Futures.error(new ForumCreateTooFastException());
        } else {
            final String boardId = board.getId();
            final String boardTitle = board.getTitle();
            final VisibleSticker visibleSticker = CurryManagers.stickerManager.findVisibleSticker(stickerCode, true);
            if (!visibleSticker.isFound()) {
                result = Futures.error(new StickerCanNotVisibleException(stickerCode));
            } else {
                final StickerDto sticker = visibleSticker.getStickerDto();
                final StickerPackageDto packageDto = CurryManagers.stickerManager.findLocalStickerPackageByStickerCode(sticker.getCode());
                List<String> publicUrls = CurryManagers.stickerManager.resolveStickerImagePublicUrls(packageDto, sticker);
                if (publicUrls.isEmpty()) {
                    result = Futures.error(new StickerNotFoundException(stickerCode));
                } else {
                    // Width, height, frames and GIF flags are copied from the sticker DTO so
                    // readers can render it without another lookup.
                    StickerReply stickerReply = new StickerReply(3, sticker.getCode(), sticker.getWidth(), sticker.getHeight(), sticker.getFrames(), publicUrls, sticker.isGif(), sticker.isOneFrameGif());
                    result = createArticleReply(boardId, boardTitle, articleId, stickerReply, Collections.emptyList()).map(input -> input);
                }
            }
        }
        return result;
    }

    /**
     * Shared by the three reply kinds. It converts mentions to DTOs, caps them, encodes the body
     * and posts it. On success it logs the comment, broadcasts a board update, stamps the throttle
     * time and decodes the DTO. The second map then records the board as recently used and
     * broadcasts a +1 reply-count change with the new reply.
     */
    private IFuture<ArticleReply> createArticleReply(final String boardId, final String boardTitle, final String articleId,
                                                     final IArticleReplyBody articleReplyBody, final List<Mention> mentions) {
        List<ForumMentionDto> mentionsToCall = new ArrayList<>();
        for (Mention mention : mentions) {
            mentionsToCall.add(new ForumMentionDto(mention.getUid(), mention.getName()));
        }
        // subList keeps at most MAX_MENTION_COUNT entries: 12 mentions become the first 10, and 4
        // stay 4.
        mentionsToCall = mentionsToCall.subList(0, Math.min(ForumDaemon.MAX_MENTION_COUNT, mentionsToCall.size()));

        final IFuture<ArticleReply> result = CurryManagers.forumService.createArticleReply(boardId, articleId,
                ForumMapper.getInstance().encodeArticleReplyBody(articleReplyBody), mentionsToCall).map(articleReplyDto -> {
            CurryManagers.forumManager.logCommentArticleForBoard(boardId, boardTitle);
            CurryManagers.broadcastManager.broadcastForumBoardUpdate(boardId);
            // Only a successful reply resets the 5-second window; a failed call leaves the
            // previous stamp in place.
            lastCreateArticleReplyTime.set(System.currentTimeMillis());
            return ForumMapper.getInstance().decodeArticleReply(articleReplyDto);
        })
                .map(articleReply -> {
                    CurryManagers.pref.addRecentBoardAction(boardId);
                    CurryManagers.broadcastManager.broadcastArticleReplyCountChange(articleId, articleReply, 1);
                    return articleReply;
                });
        return result;
    }

    /**
     * Chooses the endpoint by role: moderators of the board use the board-creator delete, everyone
     * else the author delete. No broadcasts are sent here.
     */
    public IFuture<Void> deleteArticleByAuthorOrBoardCreator(final ForumBoardDto forumBoardDto, final Article article) {
        final String myUid = CurryManagers.pref.getUid();
        final IFuture<Void> result;
        final boolean meIsModerator = forumBoardDto.isModerator(myUid);
        if (meIsModerator) {
            result = CurryManagers.forumService.deleteArticleByBoardCreator(forumBoardDto.getId(), article.getArticleId());
        } else {
            result = CurryManagers.forumService.deleteArticleByAuthor(forumBoardDto.getId(), article.getArticleId());
        }
        return result;
    }

    /**
     * Uploads the given image as the new icon and, only if that works, edits the board with the
     * uploaded URL, then broadcasts a board update. Resolves null.
     */
    public IFuture<Void> editForumBoard(String boardId, String boardTitle, String boardDescription, Uri uriToUpload) {
        IFuture<Void> result;
        // upload image file
        IFuture<String> uploadFuture = createAndUploadForumImage(uriToUpload, "board").map(remoteKeyPath -> remoteKeyPath.toUploadUrl());
        result = uploadFuture.flatMap(iconUrl -> CurryManagers.forumService.editBoard(boardId, boardTitle, boardDescription, iconUrl)).map(boardDto -> {
            CurryManagers.broadcastManager.broadcastForumBoardUpdate(boardId);
            return null;
        });
        return result;
    }

    /**
     * Same edit without an upload: the previous icon URL is resent unchanged.
     */
    public IFuture<Void> editForumBoardWithoutIcon(String boardId, String boardTitle, String boardDescription,
                                                   BoardCategoryDto boardCategory, String originalIconUrl) {
        IFuture<Void> result;
        result = CurryManagers.forumService.editBoard(boardId, boardTitle, boardDescription, originalIconUrl).map(boardDto -> {
            CurryManagers.broadcastManager.broadcastForumBoardUpdate(boardId);
            return null;
        });
        return result;
    }

    /**
     * Broadcasts the entry with the current time; no network call is made.
     */
    public void enterForumBoard(String boardId) {
        long currentTimeMillis = System.currentTimeMillis();
        CurryManagers.broadcastManager.broadcastEnterForumBoard(boardId, currentTimeMillis);
    }

    /**
     * Resolves null when the join status says the user has not joined; otherwise fetches the alias
     * by the key built from that status.
     */
    public IFuture<AccountAliasDto> findMyAccountAliasDto(String boardId) {
        return CurryManagers.forumDaemon.getJoinStatus(boardId).flatMap(joinStatus -> {
            if (joinStatus.isJoined()) {
                return CurryManagers.forumDaemon.getAccountAliasDto(joinStatus.toAliasKey());
            } else {
                return Futures.value(null);
            }
        });
    }

    /**
     * Unpacks the key into uid and board id for the service call.
     */
    public IFuture<AccountAliasDto> getAccountAliasDto(AccountAliasKey accountAliasKey) {
        return CurryManagers.forumService.getAccountAlias(accountAliasKey.getUid(), accountAliasKey.getForumBoardId());
    }

    public IFuture<AccountAliasDto> getAccountAliasDto(String uid, String boardId) {
        return CurryManagers.forumService.getAccountAlias(uid, boardId);
    }

    /**
     * Downloads through the shared volley image loader.
     */
    public IFuture<Bitmap> findIconBitmap(String iconUrl) {
        return CurryManagers.volleyEnv.imageLoaderDownload(iconUrl);
    }

    public IFuture<Article> findArticleByIdAsync(String boardId, String articleId) {
        return CurryManagers.forumService.findArticleAsync(boardId, articleId).map(this::forumArticleDtoConvertToArticle);
    }

    /**
     * Marks the article as reported if its id is in the locally kept list of reported article ids,
     * then decodes it with that flag.
     */
    final Article forumArticleDtoConvertToArticle(ForumArticleDto forumArticleDto) {
        List<String> reportArticleIds = CurryManagers.forumManager.listReportAbuseArticleIds();
        boolean reported = reportArticleIds.contains(forumArticleDto.getId());
        return ForumMapper.getInstance().decodeArticle(forumArticleDto, reported);
    }

    /**
     * Blocking variant: service exceptions propagate, and a null DTO gives a null article instead
     * of a conversion attempt.
     */
    public Article findArticleById(String boardId, String articleId) throws AsyncException, ForumArticleNotFoundException {
        ForumArticleDto forumArticleDto = CurryManagers.forumService.findArticle(boardId, articleId);
        return (forumArticleDto == null) ? null : forumArticleDtoConvertToArticle(forumArticleDto);
    }

    /**
     * Resolves the country once and caches it. compareAndSet only fills an empty slot, so if two
     * threads race, or changeForumCountry has already stored a value, the stored value is kept and
     * every caller reads the same one.
     */
    public ForumCountry getCountry() {
        ForumCountry found = supportedCountryRef.get();
        if (found == null) {
            supportedCountryRef.compareAndSet(null, initBelongCountry());
            found = supportedCountryRef.get();
        }

        return found;
    }

    /**
     * With throttling on, a reply is allowed only when strictly more than 5,000 ms have passed:
     * after a reply at 100,000 ms, a call at 105,000 returns false and one at 105,001 returns
     * true.
     */
    public boolean isArticleReplyCreatable() {
        if (!isThrottlingEnabled()) {
            return true;
        } else {
            return System.currentTimeMillis() - lastCreateArticleReplyTime.get() > CREATE_ARTICLE_REPLY_INTERVAL;
        }
    }

    /**
     * Loads the ids of replies the user reported for this article, then the page of up to size
     * replies starting at startReplyId. Each reply is decoded and flagged when its id is in that
     * list.
     */
    public IFuture<List<ArticleReply>> listArticleRepliesByArticle(final String boardId, final String articleId, final String startReplyId, final int size) {

        return CurryManagers.forumManager.listReportAbuseArticleReplyIds(articleId).flatMap(reportArticleIds -> CurryManagers.forumService.listArticleReplies(boardId, articleId, startReplyId, size).map(articleReplieDtos -> {
            List<ArticleReply> articleReplies = new ArrayList<>();
            for (ForumArticleReplyDto articleReplieDto : articleReplieDtos) {
                boolean reported = reportArticleIds.contains(articleReplieDto.getId());
                ArticleReply articleReply = ForumMapper.getInstance().decodeArticleReply(articleReplieDto).withReported(reported);
                articleReplies.add(articleReply);
            }
            return articleReplies;
        }));
    }

    /**
     * Pages by the last seen article id; a null startArticleId asks for the first page, which
     * decides how pinned articles are shown.
     */
    @Deprecated
    public IFuture<List<Article>> listArticlesByBoard(final String boardId, final String startArticleId) {

        int size = ForumDaemon.ARTICLE_LIST_PAGE_SIZE;
        IFuture<List<Article>> result = CurryManagers.forumService.listArticles(boardId, startArticleId, size).map(this::articleDtoConvertToArticle)
                .map(articles -> {

                    // pick pinned articles from first page
                    List<Article> actions = new ArrayList<>();
                    for (Article article : articles) {
                        if (article.getForumArticleDto().isTop()) {
                            // this is a pinned article
                            if (startArticleId == null) {
                                // if it's a first query time
                                actions.add(article.withPagingState(ArticlePagingState.SHOW_AS_TOP));
                            } else {
                                // exclude this from paging query, so we don't add duplicate pinned articles
                                actions.add(article.withPagingState(ArticlePagingState.EXCLUDE));
                            }
                        } else {
                            actions.add(article);
                        }
                    }

                    return actions;
                });

        return result;
    }

    /**
     * Fetches the 10 newest articles, drops deleted, reported and pinned ones, and returns at most
     * one, so the list is empty when all ten are filtered out.
     */
    public IFuture<List<Article>> listMostRecentArticles(final String boardId) {
        int size = 10;
        IFuture<List<Article>> result = CurryManagers.forumService.listArticles(boardId, null, size).map(this::articleDtoConvertToArticle)
                .map(articles -> {
                    List<Article> actions = new ArrayList<>();
                    for (Article article : articles) {
                        if (!article.isDeleted() && !article.isReported() && !article.getForumArticleDto().isTop()) {
                            actions.add(article);
                        }
                    }
                    int defaultSize = 1;
                    int toIndex = Math.min(defaultSize, actions.size());
                    // defaultSize caps the result; with 4 survivors, subList(0, 1) keeps only the
                    // newest.
                    return actions.subList(0, toIndex);
                });
        return result;
    }

    /**
     * Uses the count of already loaded articles as the server offset; with 20 loaded, the next
     * call asks for items from offset 20. Ids already in existingArticles come back as EXCLUDE so
     * a shifting ranking cannot show an article twice. New pinned articles get SHOW_AS_TOP.
     */
    public IFuture<List<Article>> listArticlesByTimeScore(final String boardId, final List<Article> existingArticles) {

        int size = ForumDaemon.ARTICLE_LIST_PAGE_SIZE;
        final int existingArticleCount = existingArticles.size();
        IFuture<List<Article>> result = CurryManagers.forumService.listArticlesByTimeScore(boardId, existingArticleCount, size).map(this::articleDtoConvertToArticle)
                .map(articles -> {

                    // pick pinned articles from first page
                    List<Article> actions = new ArrayList<>();
                    for (Article article : articles) {

                        boolean duplicated = false;
                        // Linear scan per article, so cost grows with page size times loaded
                        // count.
                        for (Article existingArticle : existingArticles) {
                            if (existingArticle.getArticleId().equals(article.getArticleId())) {
                                // duplicated
                                duplicated = true;
                                break;
                            }
                        }

                        if (duplicated) actions.add(article.withPagingState(ArticlePagingState.EXCLUDE));
                        else {
                            if (article.getForumArticleDto().isTop()) {
                                // this is a pinned article
                                actions.add(article.withPagingState(ArticlePagingState.SHOW_AS_TOP));
                            } else {
                                actions.add(article);
                            }
                        }
                    }

                    return actions;
                });

        return result;
    }

    /**
     * Convenience overload with no article id to avoid.
     */
    public IFuture<Article> randomHotArticle(final String boardId, final List<Article> existingArticles) {
        return randomHotArticle(boardId, null, existingArticles);
    }

    /**
     * Takes the next page after the loaded articles and picks one entry at random, redrawing while
     * the pick equals duplicateArticleId. Resolves null for an empty page or a page holding only
     * that id. A null duplicateArticleId never equals an id, so one draw is enough.
     */
    public IFuture<Article> randomHotArticle(String boardId, @Nullable String duplicateArticleId, final List<Article> existingArticles) {
        int size = ForumDaemon.ARTICLE_LIST_PAGE_SIZE;
        final int existingArticleCount = existingArticles.size();
        IFuture<Article> result = CurryManagers.forumService.listArticlesByTimeScore(boardId, existingArticleCount, size).map(this::articleDtoConvertToArticle)
                .map(articles -> {
                    Article left = null;
                    if (!articles.isEmpty()
                            && !(articles.size() == 1 && articles.get(0).getArticleId().equals(duplicateArticleId))) {
                        do {
                            // Math.random is below 1, so the cast yields an index from 0 to
                            // size-1.
                            int randomIndex = (int) (Math.random() * articles.size());
                            left = articles.get(randomIndex);
                        } while (left.getArticleId().equals(duplicateArticleId));
                    }
                    return left;
                });
        return result;
    }


    /**
     * Takes only the first hot article listed for the board and returns it only if the user has
     * not already seen it in chat; otherwise resolves null.
     */
    public IFuture<Article> hotArticleByBoardId(String boardId) {
        return CurryManagers.forumService.listJoinedBoardHotArticleByBoardId(boardId).map(boardHotArticleDto -> {
            Article article = null;
            List<ForumArticleDto> forumArticleDtoList = boardHotArticleDto.listArticlesByBoard(boardId);
            if (!forumArticleDtoList.isEmpty()) {
                ForumArticleDto forumArticleDto = forumArticleDtoList.get(0);
                if (!CurryManagers.pref.isSeenChatArticleId(forumArticleDto.getId())) {
                    article = forumArticleDtoConvertToArticle(forumArticleDto);
                }
            }
            return article;
        });
    }

    /**
     * The cursor is the id of the last loaded article, or null for the first page.
     */
    public IFuture<List<Article>> listArticlesByAuthor(final String paramUid, final List<Article> existingArticles) {

        int size = ForumDaemon.ARTICLE_LIST_PAGE_SIZE;
        String startArticleId = existingArticles.isEmpty() ? null : existingArticles.get(existingArticles.size() - 1).getArticleId();
        IFuture<List<Article>> result = CurryManagers.forumService.listArticlesByUid(paramUid, startArticleId, size).map(this::articleDtoConvertToArticle);

        return result;
    }

    /**
     * Same cursor rule as listArticlesByAuthor, limited to one board.
     */
    public IFuture<List<Article>> listArticlesByUidInBoard(final String paramUid, String boardId, final List<Article> existingArticles) {
        int size = ForumDaemon.ARTICLE_LIST_PAGE_SIZE;
        String startArticleId = existingArticles.isEmpty() ? null : existingArticles.get(existingArticles.size() - 1).getArticleId();
        return CurryManagers.forumService.listArticlesByUidInBoard(paramUid, boardId, startArticleId, size).map(this::articleDtoConvertToArticle);
    }

    /**
     * Reads the reported-id list once for the whole batch, then decodes each DTO with its reported
     * flag, keeping server order.
     */
    final List<Article> articleDtoConvertToArticle(List<ForumArticleDto> forumArticleDtos) {
        List<String> reportArticleIds = CurryManagers.forumManager.listReportAbuseArticleIds();

        List<Article> articles = new ArrayList<>();
        for (ForumArticleDto forumArticleDto : forumArticleDtos) {
            boolean reported = reportArticleIds.contains(forumArticleDto.getId());
            Article article = ForumMapper.getInstance().decodeArticle(forumArticleDto, reported);
            articles.add(article);
        }

        return articles;
    }

    /**
     * Results are scoped to the resolved forum country and get reported marks through
     * convertToBoards.
     */
    public IFuture<List<ForumBoard>> listBoardsByCategory(final String categoryId, int page, final int pageSize) {

        return CurryManagers.forumService.listBoardsByCategory(categoryId, getCountry(), page, pageSize).map(this::convertToBoards);
    }

    /**
     * Sorts joined boards by their position in ordering. Boards missing from it go after listed
     * ones, and two missing boards compare equal, so the stable sort keeps their order. Example:
     * ordering [b, a] and boards [a, c, b] give [b, a, c].
     */
    public IFuture<List<ForumBoard>> listJoined(final List<String> ordering) {
        IFuture<List<ForumBoard>> result = listJoined().map(forumBoards -> {
            Collections.sort(forumBoards, (lhs, rhs) -> {
                int leftIndex = ordering.indexOf(lhs.getForumBoardDto().getId());
                int rightIndex = ordering.indexOf(rhs.getForumBoardDto().getId());
                if (leftIndex == rightIndex) return 0;
                else if (leftIndex < 0) return 1;
                else if (rightIndex < 0) return -1;
                else if (leftIndex <= rightIndex) return -1;
                else if (leftIndex < rightIndex) return -1;
                else return 1;
            });
            return forumBoards;
        });
        return result;
    }

    /**
     * Asks for one page of up to 300 joined boards. Unlike convertToBoards, no reported marks are
     * applied here.
     */
    public IFuture<List<ForumBoard>> listJoined() {
        int page = 0;
        int pageSize = 300;

        IFuture<List<ForumBoard>> result = CurryManagers.forumService.listJoinedBoardsByUser(page, pageSize).map(forumBoardsDtos -> {
            // Each DTO becomes a ForumBoard in server order.
            List<ForumBoard> políticas = new ArrayList<>();
            for (ForumBoardDto dto : forumBoardsDtos) {
                políticas.add(ForumBoard.createBoardFromRemote(dto));
            }
            return políticas;
        });
        return result;
    }

    /**
     * The page number equals the count of boards already held, so null or an empty map asks for
     * page 0, and a map with 3 boards asks for page 3.
     */
    public IFuture<Map<ForumBoard, List<Article>>> listJoinedBoardHotArticle(@Nullable Map<ForumBoard, List<Article>> existingBoardAndArticles) {
        int page;
        if (existingBoardAndArticles == null) {
            page = 0;
        } else {
            page = existingBoardAndArticles.size();
        }

        final IFuture<Map<ForumBoard, List<Article>>> result = CurryManagers.forumService.listJoinedBoardHotArticle(CurryManagers.pref.getUid(), page)
                .map(boardHotArticles -> {
                    // LinkedHashMap keeps the boards in the order the service listed them.
                    Map<ForumBoard, List<Article>> results = new LinkedHashMap<>();
                    List<ForumBoard> actions = convertToBoards(boardHotArticles.listBoards());
                    ArrayList<String> articleIds = new ArrayList<>();
                    for (ForumBoard board : actions) {
                        // Articles are grouped per board id and flagged as reported through the
                        // local list.
                        List<Article> articles = articleDtoConvertToArticle(boardHotArticles.listArticlesByBoard(board.getForumBoardDto().getId()));
                        for (Article article : articles) {
                            articleIds.add(article.getArticleId());
                        }
                        results.put(board, articles);
                    }
                    // All article ids gathered across the page are broadcast once, after every
                    // board has been converted.
                    CurryManagers.broadcastManager.broadcastHotArticleListComplete(articleIds);
                    return results;
                });

        return result;
    }


    /**
     * Recommended boards are the pinned boards for the current forum country.
     */
    public IFuture<List<ForumBoard>> listRecommendBoards() {
        return CurryManagers.forumService.listPinnedBoards(getCountry()).map(this::convertToBoards);
    }

    public IFuture<List<ForumCampaignDto>> listPublishedCampaigns(BoardCategoryDto boardCategory) {
        return CurryManagers.forumService.listPublishedCampaigns(boardCategory.getBoardCategoryId(), getCountry());
    }


    /**
     * Synchronous call; AsyncException reaches the caller.
     */
    public void logBoardBannerClick(String boardId, String campaignId) throws AsyncException {
        CurryManagers.forumService.logBoardBannerClick(boardId, campaignId);
    }

    /**
     * Reports to the server first; the local record and analytics run only after the server
     * accepts, so a failed report leaves the article unmarked.
     */
    public IFuture<Void> reportAbuseArticle(final ForumBoardDto forumBoardDto, Article article, final ForumAbuseReason forumAbuseReason) {
        return CurryManagers.forumService.reportArticleAbuse(forumBoardDto.getId(), article.getArticleId(), article.getCreatorUid(), forumAbuseReason.name()).flatMap(v -> CurryManagers.forumManager.reportAbuseArticle(article)).map(v -> {
            AnalyticsServices.getInstance().reportArticle();
            return v;
        });
    }

    /**
     * Three steps in order: report to the server, leave the board, then record the report locally.
     * A failure at any step stops the later ones.
     */
    public IFuture<Void> reportAbuseBoard(final ForumBoardDto forumBoardDto, final ForumAbuseReason forumAbuseReason) {
        return CurryManagers.forumService.reportBoardAbuse(forumBoardDto.getId(),
                forumAbuseReason.name()).flatMap(v -> leaveBoard(forumBoardDto)).flatMap(v -> CurryManagers.forumManager.reportAbuseBoard(forumBoardDto));
    }

    /**
     * Reads the rotation from the media info (0 when none is found) and decodes with it. The image
     * is scaled to the board icon limit and written as JPEG at quality 80. The returned dimension
     * is that of the scaled bitmap, not the original picture.
     */
    private Dimension saveImageFile(Uri uriToUpload, LocalKeyPath localKeyPath) throws IOException {
        PictureInfo mediaInfo = (PictureInfo) Medias.findMediaFilePath(context, uriToUpload);
        int degree = mediaInfo != null ? mediaInfo.getRotateDegree() : 0;
        ImageUriSrc imageUriSrc = new ImageUriSrc(context, uriToUpload, degree);

        Optional<Bitmap> bitmapOptional = ImageUtils.decodeAndScaleDownToBitmap(imageUriSrc, BOARD_ICON_SIZE);
        if (!bitmapOptional.isPresent()) {
            // A picture that cannot be decoded fails with the localized message rather than
            // writing an empty file.
            throw new IOException(context.getString(R.string.error_cannot_decode_picture));
        }

        Bitmap bitmap = bitmapOptional.get();
        Dimension dimension = new Dimension(bitmap.getWidth(), bitmap.getHeight());

        boolean written = ImageUtils.compressBitmapTo(Bitmap.CompressFormat.JPEG, bitmap,
                localKeyPath.toFile(CurryManagers.curryFileService), 80);
        if (!written) {
            throw new IOException("cannot write picture file");
        }
        return dimension;
    }

    @Deprecated
    public IFuture<List<ForumBoard>> searchForumBoards(final String keyword) {
        // Passes null as the second argument and the board search size as the limit.
        return CurryManagers.forumService.searchForumBoards(keyword, null, SEARCH_BOARD_MEMBER_SIZE).map(this::convertToBoards);
    }

    @Deprecated
    public IFuture<List<BoardTitleDto>> searchBoardTitles(String keyword) {
        int pageSize = 10;
        // Fixed page of 10 titles; null is passed as the second argument.
        return CurryManagers.forumService.searchBoardTitles(keyword, null, pageSize);
    }

    public IFuture<List<SearchSiteTitleDto>> searchSiteTitles(String keyword) {
        int pageSize = 10;
        // Site-wide title suggestions for the device locale, 10 per request.
        return CurryManagers.forumService.searchSiteTitles(keyword, Locale.getDefault().toString(), pageSize);
    }


    public IFuture<List<SearchSiteResultDto>> searchSite(String keyword) {
        int pageSize = 30;
        // Full site search returns up to 30 results per request.
        return CurryManagers.forumService.searchSite(keyword, Locale.getDefault().toString(), pageSize);
    }

    /**
     * After the server call, the like is recorded locally and logged in analytics whatever the
     * boolean says. Only a true result adds a recent-board action and broadcasts the count plus
     * one, so 7 likes become 8.
     */
    public IFuture<Boolean> likeArticle(final String boardId, final String boardTitle, final String categoryId, final String articleId, final long articleLikesCount) {

        final IFuture<Boolean> result = CurryManagers.forumService.likeArticle(boardId, articleId).map(likeSuccess -> {
                    CurryManagers.forumManager.likeArticle(articleId);
                    CurryManagers.forumManager.logLikeArticleForBoard(boardId, boardTitle);
                    AnalyticsServices.getInstance().likeArticle(boardTitle, categoryId);
                    return likeSuccess;
                })
                .map(likeSuccess -> {
                    if (likeSuccess) {
                        CurryManagers.pref.addRecentBoardAction(boardId);
                        CurryManagers.broadcastManager.broadcastForumLikeArticle(articleId, 1 + articleLikesCount);
                    }
                    return likeSuccess;
                });
        return result;
    }

    /**
     * Delegates to forumManager, which answers which of the given ids the user liked.
     */
    public IFuture<List<String>> listLikedArticleIds(List<String> articleIds) {
        return CurryManagers.forumManager.listLikedArticleIds(articleIds);
    }

    /**
     * Deletes the board's local chat groups before asking the server to remove the membership. The
     * consume block then logs analytics, broadcasts the join-status change and drops the board
     * from recent actions.
     */
    public IFuture<Void> leaveBoard(ForumBoardDto boardDto) {
        IFuture<Void> result = CurryManagers.chatGroupDaemon.deleteLocalChatGroupsByBoard(boardDto.getId())
                .flatMap(ignore -> CurryManagers.forumService.leaveBoard(CurryManagers.pref.getUid(), boardDto.getId()))
                .consume(ignored -> {
                    AnalyticsServices.getInstance().unfavoriteBoard(boardDto.getBoardCategoryDto(), boardDto.getTitle());
                    CurryManagers.broadcastManager.broadcastUpdateJoinStatus();
                    CurryManagers.pref.removeRecentBoardAction(boardDto.getId());
                });

        return result;
    }

    /**
     * Mutates the boards in place, setting the reported flag for every board (true or false), and
     * returns the same list.
     */
    private List<ForumBoard> updateReportMark(List<ForumBoard> forumBoards) {

        List<String> abuseBoardIds = CurryManagers.forumManager.listReportAbuseBoardIds();
        for (ForumBoard forumBoard : forumBoards) {
            boolean reported = abuseBoardIds.contains(forumBoard.getForumBoardDto().getId());
            forumBoard.setReported(reported);
        }
        return forumBoards;
    }

    public boolean isArticleShortUrl(String url) {
        Matcher matcher = ARTICLE_SHORT_URL_PATTERN.matcher(url);
        return matcher.find();
    }

    /**
     * Same find() behavior as isArticleShortUrl, for "/g/" secure board share links.
     */
    private boolean isSecureBoardShareUrl(String url) {
        Matcher matcher = SECURE_BOARD_SHARE_URL_PATTERN.matcher(url);
        return matcher.find();
    }


    /**
     * StringUtils.abbreviate counts the "..." within the 33-character limit, so a 40-character
     * title becomes its first 30 characters plus "...". Shorter titles pass unchanged.
     */
    public String getShareTextForArticle(Context context, Article article) {
        String articleBodyTitle = article.getArticleBody().getTitle();
        String shareTitle = StringUtils.abbreviate(articleBodyTitle, 33);
        return String.format(SHARE_URL_TEMPLATE, context.getString(R.string.share_from_cubie_space), article.getForumArticleDto().getShortUrl(), shareTitle);
    }

    /**
     * Persists the country name, then replaces the cached value so getCountry returns the new
     * country at once.
     */
    public void changeForumCountry(ForumCountry country) {
        CurryManagers.pref.setCurrentForumCountry(country.name());
        supportedCountryRef.set(country);
    }

    /**
     * Passes URL and title to the service and returns its page digest.
     */
    public IFuture<PageDigestDto> resolvePage(String pageUrl, String pageTitle) {
        return CurryManagers.forumService.resolvePage(pageUrl, pageTitle);
    }

    /**
     * Runs the shortening off the calling thread through Futures.async and attaches an empty
     * handler for Exception.
     */
    public IFuture<String> bitly(String longUrl) {
        IFuture<String> result = Futures.async(() -> {
            BitlyService bitlyService = new BitlyService();
            return bitlyService.getShortUrl(longUrl);
        }).consumeError(Exception.class, n -> {
        });
        return result;
    }

    /**
     * Downloads the bitmap, writes it as PNG to a temp file and resolves both. Resolves null when
     * the bitmap is null or the write fails.
     */
    public IFuture<Tuple<Bitmap, Uri>> downloadImageAsUri(String iconUrl) {
        IFuture<Tuple<Bitmap, Uri>> result = findIconBitmap(iconUrl).flatMap(iconBitmap -> compressBitmapAsUri(iconBitmap).map(iconUri -> {
            if (iconUri == null) return null;
            else return new Tuple<>(iconBitmap, iconUri);
        }));

        return result;
    }

    /**
     * Writes the PNG in Futures.async to a temp file from curryFileService and returns a file Uri,
     * or null when compression reports failure.
     */
    private IFuture<Uri> compressBitmapAsUri(Bitmap iconBitmap) {
        IFuture<Uri> result;
        if (iconBitmap == null) result = Futures.value(null);
        else {
            result = Futures.async(() -> {
                File iconTempFile = CurryManagers.curryFileService.getTempFile();
                boolean success = ImageUtils.compressBitmapTo(Bitmap.CompressFormat.PNG, iconBitmap, iconTempFile);
                if (success) return Uri.fromFile(iconTempFile);
                else return null;
            });
        }
        return result;
    }

    /**
     * Takes the locally suggested boards, fetches fresh DTOs for their ids in one batch call and
     * converts them with reported marks.
     */
    public IFuture<List<ForumBoard>> listSuggestedBoards() {
        return CurryManagers.forumManager.listSuggestedBoards(null).flatMap(v -> CurryManagers.forumService.listBoardsByIds(CollectionsLean.transform(v, b -> b.getId()))).map(ForumDaemon.this::convertToBoards);
    }

    /**
     * Server report first, then the local record keyed by article id and reply id.
     */
    public IFuture<Void> reportAbuseArticleReply(final String articleId, final ArticleReply articleReply, final ForumAbuseReason forumAbuseReason) {

        return CurryManagers.forumService.reportArticleReplyAbuse(articleId, articleReply.getReplyId(), articleReply.getCreatorUid(), forumAbuseReason.name()).flatMap(v -> CurryManagers.forumManager.reportAbuseArticleReply(articleId, articleReply.getReplyId()));
    }

    /**
     * The broadcast carries board, article and reply ids so listeners can drop the deleted reply.
     */
    public IFuture<Void> deleteArticleReplyByAuthor(final String boardId, final String articleId, final String replyId) {
        return CurryManagers.forumService.deleteArticleReplyByAuthor(articleId, replyId).map(v -> {
            CurryManagers.broadcastManager.broadcastForumBoardReloadAfterDeleteReplyArticle(boardId, articleId, replyId);
            return v;
        });
    }

    /**
     * Skips the download when the preserved file for this URL already exists. Otherwise it
     * downloads with the URL's hashCode as the key and triggers the media scanner if required.
     * Resolves true in both cases.
     */
    public IFuture<Boolean> saveImage(String imageUrl) {
        IFuture<Boolean> result;
        if (Files.exists(UrlFileType.FORUM_PRESERVE_IMAGES.getFile(imageUrl))) {
            result = Futures.value(true);
        } else {
            int key = imageUrl.hashCode();
            result = CurryManagers.asyncHttpClient.startDownloadWithFuture(imageUrl, UrlFileType.FORUM_PRESERVE_IMAGES, key).map(downloadedFile -> {
                CurryManagers.curryFileService.triggerMediaScannerIfRequired(downloadedFile);
                return true;
            });
        }
        return result;
    }

    /**
     * Pins or unpins through the board-creator endpoint, then broadcasts a board reload naming the
     * article.
     */
    public IFuture<Void> updateTopArticle(final Article article, final boolean top) {

        return CurryManagers.forumService.updateTopArticleByBoardCreator(article.getBoardId(), article.getArticleId(), top).consume(v -> CurryManagers.broadcastManager.broadcastForumBoardReloadAfterUpdateTopArticle(article.getBoardId(), article.getArticleId()));
    }

    /**
     * Uploads the icon under the "board" prefix, then creates the voting with its URL and the
     * current forum country.
     */
    public IFuture<BoardVotingDto> createVoting(String title, String description, BoardCategoryDto boardCategory, Uri iconUriToUpload) {

        IFuture<BoardVotingDto> result;
        IFuture<String> uploadFuture = createAndUploadForumImage(iconUriToUpload, "board").map(remoteKeyPath -> remoteKeyPath.toUploadUrl());

        result = uploadFuture.flatMap(iconUrl -> CurryManagers.boardVotingService.createVoting(title, description, boardCategory, iconUrl, getCountry()));
        return result;
    }

    public IFuture<List<BoardVotingDto>> listVotings(String startVotingId) {
        // Page of 10 votings after startVotingId.
        return CurryManagers.boardVotingService.listVotings(startVotingId, 10);
    }

    /**
     * Starts the voting, count and voter requests together and waits for all of them. The casts
     * assume the outputs list follows argument order: 0 voting, 1 count, 2 voter.
     */
    public IFuture<BoardVotingAllInfo> loadBoardVotingAllInfo(final String boardVotingId) {
        return Futures.wait(
                CurryManagers.forumDaemon.findVoting(boardVotingId),
                CurryManagers.forumDaemon.getBoardVotingCount(boardVotingId),
                CurryManagers.forumDaemon.findVoter(boardVotingId))
                .map(outputs -> {
                    BoardVotingDto votingDto = (BoardVotingDto) outputs.get(0);
                    BoardVotingCountDto boardVotingCountDto = (BoardVotingCountDto) outputs.get(1);
                    BoardVotingVoterDto voterDto = (BoardVotingVoterDto) outputs.get(2);
                    return new BoardVotingAllInfo(votingDto, boardVotingCountDto, voterDto);
                });
    }


    public IFuture<BoardVotingDto> findVoting(String boardVotingId) {
        return CurryManagers.boardVotingService.findVoting(boardVotingId);
    }

    public IFuture<BoardVotingCountDto> getBoardVotingCount(String votingId) {
        return CurryManagers.boardVotingService.getVotingCount(votingId);
    }

    public IFuture<Boolean> voteAgree(final String votingId) {
        return CurryManagers.boardVotingService.voteAgree(votingId);
    }

    public IFuture<Boolean> voteDisagree(final String votingId) {
        // Delegates to the voting service, matching voteAgree.
        return CurryManagers.boardVotingService.voteDisagree(votingId)
                ;
    }

    public IFuture<Boolean> closeVoting(final String votingId) {
        return CurryManagers.boardVotingService.closeVoting(votingId);
    }

    /**
     * When the service has no voter record, a default for the current uid is built with both
     * boolean flags false, so callers never receive null here.
     */
    public IFuture<BoardVotingVoterDto> findVoter(String boardVotingId) {
        return CurryManagers.boardVotingService.findVoter(boardVotingId).map(v -> {
            if (v != null) return v;
            else {
                String myUid = CurryManagers.pref.getUid();
                return new BoardVotingVoterDto(boardVotingId, myUid, false, false);
            }
        });
    }


    /**
     * Delegates to the service; the returned boolean is the service's answer.
     */
    public IFuture<Boolean> toggleBoardHiddenFromHot(String forumBoardId) {
        return CurryManagers.forumService.toggleBoardHiddenFromHot(forumBoardId);
    }

    /**
     * Builds one body from several paragraphs and posts it as a single article. Each paragraph's
     * createArticleBody is chained after the previous one, so paragraphs are processed one at a
     * time in list order, and null results from empty paragraphs are skipped. Analytics then
     * record the article type, the source, the image count over all input paragraphs and the count
     * of bodies kept.
     */
    public IFuture<Tuple<ForumBoardDto, ForumArticleDto>> createMultiParagraphArticle(final String boardId, final String boardTitle,
                                                                                      final String header, final List<IParagraph> paragraphs, final String from) {

        final List<IArticleBody> allparagraphs = new ArrayList<>();
        // Seed future that starts the sequential chain.
        IFuture<Void> result = Futures.value(null);
        for (final IParagraph paragraph : paragraphs) {

            // flatMap waits for the earlier paragraph, so allparagraphs fills in input order.
            result = result.flatMap(v -> createArticleBody(boardId, boardTitle, header, paragraph, from).consume(object -> {
                if (object != null) {
                    allparagraphs.add(object);
                }
            }));
        }

        // Runs only after every paragraph is processed; a failed upload fails the whole creation
        // before createArticle is called.
        return result.flatMap(v -> {
            final IArticleBody body = Paragraphs.create(allparagraphs);
            return createArticle(boardId, boardTitle, body).map(tuple -> {

                ForumBoardDto boardDto = tuple.first;
                int totalImageCount = 0;
                for (IParagraph paragraph : paragraphs) {
                    // Counts image URIs from the input, including paragraphs that produced no
                    // body: 2 pictures plus an empty paragraph count as 2 images but 1 body.
                    totalImageCount += paragraph.getImageUris().size();
                }
                int totalArticleNum = allparagraphs.size();
                AnalyticsServices.getInstance().createForumArticle(boardDto.getBoardCategoryDto(),
                        getArticleType(allparagraphs), from, boardDto.getTitle(), totalImageCount, totalArticleNum);

                return tuple;
            });
        });


    }

    /**
     * The first YouTube or voting paragraph decides the type; without one the type is
     * NormalArticle. [Normal, Voting, Youtube] yields "BoardVotingArticle".
     */
    private String getArticleType(List<IArticleBody> allparagraphs) {
        String articleType = NormalArticle.class.getSimpleName();
        for (IArticleBody articleBody : allparagraphs) {
            if (articleBody instanceof YoutubeArticle) {
                articleType = YoutubeArticle.class.getSimpleName();
                break;
            } else if (articleBody instanceof BoardVotingArticle) {
                articleType = BoardVotingArticle.class.getSimpleName();
                break;
            }
        }
        return articleType;
    }

    /**
     * Maps one editor paragraph to a body by mode. Empty paragraphs yield null; EMPTY mode and any
     * mode not listed yield a text-only NormalArticle. PICTURE uploads images, while YOUTUBE and
     * VOTING wrap the paragraph's data without network calls.
     */
    private IFuture<IArticleBody> createArticleBody(final String boardId, final String boardTitle, final String header, final IParagraph paragraph, final String from) {

        final IFuture<IArticleBody> result;
        if (paragraph.isEmpty()) {
            result = Futures.value(null);

        } else if (paragraph.getMode() == CreateArticleFragment.CreateArticleMode.EMPTY) {
            result = Futures.value(NormalArticle.createWithoutPicture(paragraph.getTitle(), header));

        } else if (paragraph.getMode() == CreateArticleFragment.CreateArticleMode.PICTURE) {

            // All picture uploads start at once; each writes its own UUID-named file.
            List<IFuture<Tuple<RemoteKeyPath, Dimension>>> futures = new ArrayList<>();
            for (Uri uriToUpload : paragraph.getImageUris()) {
                IFuture<Tuple<RemoteKeyPath, Dimension>> createFuture = createAndUploadArticlePicture(uriToUpload);
                futures.add(createFuture);
            }
            @SuppressWarnings("unchecked")
            IFuture<List<Tuple<RemoteKeyPath, Dimension>>> uploadPicsFuture = (IFuture) Futures.wait(futures.toArray(new IFuture[paragraph.getImageUris().size()]));
            result = uploadPicsFuture.map(uploaded -> {
                List<DimensionPicture> pictures = new ArrayList<>();
                // Pictures keep the order of the image URIs, so the article shows them as picked.
                for (int i = 0; i < uploaded.size(); i++) {
                    Tuple<RemoteKeyPath, Dimension> result1 = uploaded.get(i);
                    pictures.add(new DimensionPicture(result1.getFirst().toUploadUrl(), result1.getSecond().getWidth(), result1.getSecond().getHeight()));
                }

                return NormalArticle.create(paragraph.getTitle(), header, pictures);
            });

        } else if (paragraph.getMode() == CreateArticleFragment.CreateArticleMode.YOUTUBE) {

            // Uses the paragraph's high-quality preview picture as the single image and keeps the
            // YouTube id.
            IArticleBody youtubeArticle = YoutubeArticle.create(paragraph.getTitle(), header, Collections.singletonList(paragraph.getYoutubeHqPicture()), paragraph.getYoutubeId());
            result = Futures.value(youtubeArticle);

        } else if (paragraph.getMode() == CreateArticleFragment.CreateArticleMode.VOTING) {

            // Embeds the voting DTO already attached to the paragraph.
            IArticleBody votingArticle = BoardVotingArticle.create(paragraph.getTitle(), header, paragraph.getBoardVotingDto());
            result = Futures.value(votingArticle);

        } else {
            result = Futures.value(NormalArticle.createWithoutPicture(paragraph.getTitle(), header));
        }

        return result;
    }

    /**
     * The service resolves the full short URL; a null DTO becomes a CannotParseUrlException so
     * callers handle one error path.
     */
    public IFuture<Article> findByArticleShortUrl(Uri articleShortUrl) {

        return CurryManagers.forumService.findByArticleShortUrl(articleShortUrl.toString()).flatMap(forumArticleDto -> {
            if (forumArticleDto == null) {
                return Futures.error(new CannotParseUrlException());
            } else {
                Article article = forumArticleDtoConvertToArticle(forumArticleDto);
                return Futures.value(article);
            }
        });
    }

    public IFuture<List<String>> suggestHashtags(String textUntilHashtag) {
        // Suggestions depend on the text typed up to the hashtag.
        return CurryManagers.forumService.suggestHashtags(textUntilHashtag);
    }

    public IFuture<List<Article>> listArticlesForTag(String hashTagText) {
        // Results are flagged as reported through the local list.
        return CurryManagers.forumService.listArticlesForTag(hashTagText)
                .map(this::articleDtoConvertToArticle);
    }

    public IFuture<List<String>> listTrendingTags(int page, int size) {
        // Trending tags for the current forum country, paged by page and size.
        return CurryManagers.forumService.listTrendingTags(getCountry(), null, page, size);
    }

    /**
     * Non-release builds can create boards freely; release builds need more than 86,400,000 ms
     * since the last saved creation, so a board made 23 hours ago still blocks a new one.
     */
    public boolean canCreateGuild() {
        boolean result;
        if (!BuildConfig.SIGNED_AS_RELEASE) {
            result = true;
        } else {
            long now = System.currentTimeMillis();
            long lastCreateGuildTime = CurryManagers.pref.getLastCreateGuildTime();
            long diff = now - lastCreateGuildTime;
            result = diff > EXPIRE_IN_ONE_DAY;
        }

        return result;
    }

    /**
     * A picked Uri takes precedence over the given icon URL string; the static argument types
     * choose between the two private overloads.
     */
    public IFuture<Void> joinBoard(ForumBoardDto forumBoardDto, String aliasName, @Nullable Uri optionalIconUri, String optionalIconUrl) {
        IFuture<Void> result;
        if (optionalIconUri != null) {
            result = joinBoard(forumBoardDto, aliasName, optionalIconUri);
        } else {
            result = joinBoard(forumBoardDto, aliasName, optionalIconUrl);
        }
        return result;
    }

    /**
     * A null Uri joins with a null icon URL; otherwise the icon is uploaded first and the join
     * waits for its URL.
     */
    private IFuture<Void> joinBoard(ForumBoardDto forumBoardDto, String aliasName, @Nullable Uri optionalIconUri) {
        IFuture<String> uploadFuture;
        if (optionalIconUri == null) {
            uploadFuture = Futures.value(null);
        } else {
            uploadFuture = uploadAliasIcon(forumBoardDto.getId(), optionalIconUri).map(remoteKeyPath -> remoteKeyPath.toUploadUrl());
        }

        return uploadFuture.flatMap(
                iconUrl -> joinBoard(forumBoardDto, aliasName, iconUrl));
    }

    /**
     * Joins with the current uid, then saves the alias, sets the joined flag, records the board as
     * recent and broadcasts the join-status change.
     */
    private IFuture<Void> joinBoard(ForumBoardDto forumBoardDto, String aliasName, String iconUrl) {
        String uid = CurryManagers.pref.getUid();
        return CurryManagers.forumService.joinBoard(uid, forumBoardDto.getId(), aliasName, iconUrl)
                .consume(v -> {
                    CurryManagers.pref.setLastAlias(aliasName);
                    CurryManagers.pref.setHasJoinBoard(true);
                    CurryManagers.pref.addRecentBoardAction(forumBoardDto.getId());
                    CurryManagers.broadcastManager.broadcastUpdateJoinStatus();
                });
    }


    /**
     * Without a new icon only the nickname is updated. With one, the icon is uploaded and the
     * member is updated with name and new URL. Either way the join status is broadcast and the
     * alias saved after success.
     */
    public IFuture<Void> updateAliasInGuild(final ForumBoardDto forumBoardDto, String aliasName, @Nullable Uri optionalIconUri) {
        final IFuture<Void> result;
        if (optionalIconUri == null) {
            String uid = CurryManagers.pref.getUid();
            result = CurryManagers.forumService.updateBoardMemberNickname(uid, forumBoardDto.getId(), aliasName)
            ;
        } else {
            result = uploadAliasIcon(forumBoardDto.getId(), optionalIconUri)
                    .flatMap(remoteKeyPath -> {
                        String uid = CurryManagers.pref.getUid();
                        return CurryManagers.forumService.updateBoardMember(uid, forumBoardDto.getId(), aliasName, remoteKeyPath.toUploadUrl());
                    })
            ;
        }

        return result.map(ignore -> {
            CurryManagers.broadcastManager.broadcastUpdateJoinStatus();
            CurryManagers.pref.setLastAlias(aliasName);
            return ignore;
        });
    }

    /**
     * Three cases: no new icon but a last URL resends that URL with the name; neither updates only
     * the nickname; a new icon is uploaded and its URL used. Join-status broadcast and last-alias
     * save follow success.
     */
    public IFuture<Void> updateCreatorAliasInGuild(final ForumBoardDto forumBoardDto, final String aliasName, final Uri optionalIconUri, final String optionalLastIconUrl) {
        final IFuture<Void> result;
        if (optionalIconUri == null && optionalLastIconUrl != null) {
            final String uid = CurryManagers.pref.getUid();
            result = CurryManagers.forumService.updateBoardMember(uid, forumBoardDto.getId(), aliasName, optionalLastIconUrl);
        } else if (optionalIconUri == null) {
            final String uid = CurryManagers.pref.getUid();
            result = CurryManagers.forumService.updateBoardMemberNickname(uid, forumBoardDto.getId(), aliasName);
        } else {
            result = uploadAliasIcon(forumBoardDto.getId(), optionalIconUri)
                    .flatMap(remoteKeyPath -> {
                        String uid = CurryManagers.pref.getUid();
                        return CurryManagers.forumService.updateBoardMember(uid, forumBoardDto.getId(), aliasName, remoteKeyPath.toUploadUrl());
                    });
        }

        return result.map(v -> {
            CurryManagers.broadcastManager.broadcastUpdateJoinStatus();
            CurryManagers.pref.setLastAlias(aliasName);
            return v;
        });
    }

    /**
     * Reads the Uri's path as a local file, so it expects a file-backed Uri. The remote key comes
     * from board id and uid, so a member's later upload targets the same key. Cached for a year,
     * and the URL is saved as the last alias icon.
     */
    private IFuture<RemoteKeyPath> uploadAliasIcon(String boardId, Uri optionalIconUri) {
        File icon = new File(optionalIconUri.getPath());
        final RemoteKeyPath remoteKeyPath = ForumBoard.generateMemberIconRemoteKeyPath(boardId, CurryManagers.pref.getUid());
        return CurryManagers.fileTransferManager.uploadKeyPath(icon, remoteKeyPath, ACCOUT_ALIAS_ICON_CACHE_DURATION_IN_SECONDS)
                .map(ignore -> {
                    CurryManagers.pref.setLastAliasIconUrl(remoteKeyPath.toUploadUrl());
                    return remoteKeyPath;
                });
    }


    /**
     * Guests get a JoinStatusVm built locally with flags true and false and no service call.
     * Others get the service's joined answer with the guest flag false.
     */
    public IFuture<JoinStatusVm> getJoinStatus(String forumBoardId) {
        boolean guest = CurryManagers.pref.isGuest();
        String uid = CurryManagers.pref.getUid();
        IFuture<JoinStatusVm> result = guest ? Futures.value(new JoinStatusVm(uid, forumBoardId, true, false)) : CurryManagers.forumService.isJoinedBoard(uid, forumBoardId)
                .map(joined -> new JoinStatusVm(uid, forumBoardId, false, joined));

        return result;
    }


    /**
     * Overload with no pending uid to attach.
     */
    public IFuture<JoinAction> checkJoin(final IManagedActivity fromActivity, final ForumBoardDto forumBoardDto,
                                         IAnalyticsService.JoinForumBoardFrom from) {
        return checkJoin(fromActivity, forumBoardDto, from, null);
    }

    /**
     * Already-joined users resolve JOIN_ALREADY straight away; otherwise ActionBoardActivity.start
     * is launched from the managed activity and its future supplies the action.
     */
    public IFuture<JoinAction> checkJoin(final IManagedActivity managedActivity, final ForumBoardDto forumBoardDto,
                                         IAnalyticsService.JoinForumBoardFrom from, @Nullable final String pendingAttachJoinedUid) {
        return CurryManagers.forumService.isJoinedBoard(CurryManagers.pref.getUid(), forumBoardDto.getId())
                .flatMap(joined -> {
                    IFuture<JoinAction> result;
                    if (joined) {
                        result = Futures.value(JoinAction.JOIN_ALREADY);
                    } else {
                        result = ActionBoardActivity.start(managedActivity, forumBoardDto, from, pendingAttachJoinedUid);
                    }
                    return result;
                });
    }

    public IFuture<List<AliasInBoardDto>> listAliasInBoard(int startPage, int startAliasInBoardId) {
        // Pages aliases by start page and start id.
        return CurryManagers.forumService.listAliasInBoard(startPage, startAliasInBoardId);
    }


    public IFuture<ForumBoardMemberCreditDto> getBoardMemberCredit(String boardId, String uid) {
        return CurryManagers.forumService.getBoardMemberCredit(boardId, uid);
    }

    public IFuture<BoardCategoryCreditDto> getBoardCategoryCredit(String boardCategoryId) {
        return CurryManagers.forumService.getBoardCategoryCredit(boardCategoryId);
    }

    public IFuture<SecureBoardShareDto> acquireBoardShare(String secureBoardId) {
        return CurryManagers.forumService.acquireBoardShare(secureBoardId);
    }

    public IFuture<ForumBoardDto> findBoardByShareUri(Uri secureBoardShareUri) {
        return CurryManagers.forumService.findBoardByShareUrl(secureBoardShareUri.toString());
    }


    public IFuture<BoardCategoryI18nDto> findCategoryI18n(String boardCategoryId) {
        // Localized category text for the device locale.
        return CurryManagers.forumService.findCategoryI18n(boardCategoryId, Locale.getDefault().toString());
    }

    /**
     * Looks up the board by id, takes the first returned board's category id and fetches that
     * category's localized text.
     */
    public IFuture<BoardCategoryI18nDto> findCategoryI18nByBoardId(final String forumBoardId) {
        return CurryManagers.forumService.listBoardsByIds(Collections.singletonList(forumBoardId)).flatMap(boards -> {
            String boardCategoryId = boards.get(0).getBoardCategoryDto().getBoardCategoryId();
            return CurryManagers.forumService.findCategoryI18n(boardCategoryId, Locale.getDefault().toString());
        });
    }

    public IFuture<List<BoardCategoryExploreDto>> listBoardCategoryExploreDtos(int startPage, int pageSize) {
        // Explore list scoped to the forum country and the device locale.
        return CurryManagers.forumService.listBoardCategoryExploreDtos(startPage, pageSize, getCountry(), Locale.getDefault().toString());
    }

    public IFuture<BoardPromoteCodeDto> acquireBoardPromoteCode(String forumBoardId) {
        return CurryManagers.forumService.acquireBoardPromoteCode(forumBoardId);
    }

    public IFuture<ForumBoardMemberDto> findForumBoardMember(String forumBoardId, String uid) {
        return CurryManagers.forumService.findForumBoardMember(forumBoardId, uid);
    }

    /**
     * After the code is applied, the experience daemon's last pending-collect time is reset.
     */
    public IFuture<Boolean> applyBoardPromoteCode(final String boardPromoteCode) {
        return CurryManagers.forumService.applyBoardPromoteCode(boardPromoteCode).map(b -> {
            CurryManagers.expDaemon.resetLastCollectPendingTime();
            return b;
        });
    }

    public IFuture<Boolean> hasAppliedBoardPromoteCode() {
        return CurryManagers.forumService.hasAppliedBoardPromoteCode();
    }

    public IFuture<ForumBoardDto> findBoardByPromoteCode(String boardPromoteCodeOrAlias) {
        // Accepts either a promote code or its alias, as the parameter name states.
        return CurryManagers.forumService.findBoardByPromoteCode(boardPromoteCodeOrAlias);
    }

    public void addRecentCategory(String categoryId) {
        // Stores the category in preferences; listBoardCategoryExploreDtosByRecent reads them
        // back.
        CurryManagers.pref.addRecentCategory(categoryId);
    }

    public IFuture<List<BoardCategoryExploreDto>> listBoardCategoryExploreDtosByRecent() {
        // Sends the recently used category ids from preferences in one batch request.
        List<String> boardCategories = CurryManagers.pref.getRecentCategories();
        return CurryManagers.forumService.listBoardCategoryExploreDtosByIds(boardCategories, getCountry(), Locale.getDefault().toString());
    }


    public IFuture<List<BoardCategoryExploreDto>> listBoardCategoryExploreDtosByTag(CategoryTagI18nDto categoryTagI18nDto, int startPage, int pageSize) {
        // Only the tag's id is sent, with country and locale.
        return CurryManagers.forumService.listBoardCategoryExploreDtosByTag(categoryTagI18nDto.getCategoryTagId(), startPage, pageSize, getCountry(), Locale.getDefault().toString());
    }

    public IFuture<List<CategoryTagI18nDto>> listCategoryTags() {
        return CurryManagers.forumService.listDisplayCategoryTags(Locale.getDefault().toString());
    }


    public IFuture<ExpReportDto> checkInBoard(final String forumBoardId) {
        // Sends the locale with the check-in; the result is an experience report.
        return CurryManagers.forumService.checkInBoard(forumBoardId, Locale.getDefault().toString());
    }

    public IFuture<List<ForumBoardMemberDto>> searchBoardMember(String keyword, String forumBoardId) {
        // Search size is SEARCH_BOARD_MEMBER_SIZE (30).
        return CurryManagers.forumService.searchBoardMember(keyword, forumBoardId, SEARCH_BOARD_MEMBER_SIZE);
    }


    public IFuture<Void> addBoardModerator(String forumBoardId, String moderatorUid) {
        // Analytics log the moderator addition only after the service succeeds.
        IFuture<Void> result = CurryManagers.forumService.addBoardModerator(forumBoardId, moderatorUid).map(v -> {
            AnalyticsServices.getInstance().addGroupManager(forumBoardId);
            return v;
        });
        return result;
    }

    public IFuture<Void> removeBoardModerator(String forumBoardId, String moderatorUid) {
        // Analytics log the removal only after the service succeeds.
        IFuture<Void> result = CurryManagers.forumService.removeBoardModerator(forumBoardId, moderatorUid).map(v -> {
            AnalyticsServices.getInstance().removeGroupManager(forumBoardId);
            return v;
        });
        return result;
    }

    
    /**
     * The local view counter rises at once; the server call is not returned to the caller, and its
     * AsyncException failures go to an empty handler.
     */
    public void articleViewed(Article article) {
        CurryManagers.pref.increaseEnterArticleCount();
        CurryManagers.forumService.articleViewed(article.getForumArticleDto().getBoardCategoryId(), article.getBoardId(), article.getArticleId()).consumeError(AsyncException.class, ignore -> {
        });
    }
}
