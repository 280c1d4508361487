/*
 * Wraps the forum back end's RPC-style REST endpoints as client calls. Each public method hands a
 * RequestConfig to RpcRestClient. A companion builder then sets the HTTP method, path, parameters
 * or JSON body and the response type on the RequestBuilder that the client supplies. Most calls
 * return an IFuture, while findArticle and logBoardBannerClick go through the blocking execute and
 * translate DomainException. Account aliases and category translations are held in two in-memory
 * TimeLruCache maps in front of the client. Join, leave and member-update calls chain consume
 * steps that clear those entries along with the client's cached responses. Config factories such
 * as configGetAccountAliasRequest are shared by each fetch and its invalidation, so both describe
 * the same request.
 */
package com.obtazo.curry.client.service;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.fasterxml.jackson.core.type.TypeReference;
import com.obtazo.curry.client.AsyncException;
import com.obtazo.curry.client.SyntaxErrorException;
import com.obtazo.curry.client.mapper.SingleWrapperMapper;
import com.obtazo.curry.client.rpcrest.RpcRestClient;
import com.obtazo.curry.flake.FlakeId;
import com.obtazo.curry.model.DomainException;
import com.obtazo.curry.model.ForumArticleNotFoundException;
import com.obtazo.curry.model.exp.ExpReportDto;
import com.obtazo.curry.model.forum.AccountAliasDto;
import com.obtazo.curry.model.forum.AccountAliasKey;
import com.obtazo.curry.model.forum.AliasInBoardDto;
import com.obtazo.curry.model.forum.BoardCategoryCreditDto;
import com.obtazo.curry.model.forum.BoardCategoryDto;
import com.obtazo.curry.model.forum.BoardCategoryExploreDto;
import com.obtazo.curry.model.forum.BoardCategoryFullDto;
import com.obtazo.curry.model.forum.BoardCategoryI18nDto;
import com.obtazo.curry.model.forum.BoardHotArticleDto;
import com.obtazo.curry.model.forum.BoardPromoteCodeDto;
import com.obtazo.curry.model.forum.BoardTitleDto;
import com.obtazo.curry.model.forum.ForumArticleDto;
import com.obtazo.curry.model.forum.ForumArticleReplyDto;
import com.obtazo.curry.model.forum.ForumBoardCreditDto;
import com.obtazo.curry.model.forum.ForumBoardDto;
import com.obtazo.curry.model.forum.ForumBoardMemberCreditDto;
import com.obtazo.curry.model.forum.ForumBoardMemberDto;
import com.obtazo.curry.model.forum.ForumCountry;
import com.obtazo.curry.model.forum.ForumMentionDto;
import com.obtazo.curry.model.forum.SearchSiteResultDto;
import com.obtazo.curry.model.forum.SearchSiteTitleDto;
import com.obtazo.curry.model.forum.SecureBoardShareDto;
import com.obtazo.curry.model.forum.banner.IForumBoardBannerItemDto;
import com.obtazo.curry.model.forum.campaign.ForumCampaignDto;
import com.obtazo.curry.model.forum.page.PageDigestDto;
import com.obtazo.curry.model.forum.tag.CategoryTagI18nDto;
import com.obtazo.curry.util.cache.TimeLruCache;
import com.obtazo.future.Futures;
import com.obtazo.future.IFuture;
import com.obtazo.util.ClientPlatform;
import com.obtazo.volley.request.RequestBuilder;
import com.obtazo.volley.request.Requestable;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TimeZone;

/**
 * Most builders return a raw Requestable, and a lambda returning one is accepted as a typed
 * RpcRestClient.RequestConfig only through unchecked conversion. This annotation silences those
 * warnings for the whole class. As a result, a wrong response type passed to build(...) is not
 * caught by the compiler; it surfaces only when the decoded object reaches the typed future.
 */
@SuppressWarnings("unchecked")
public class ForumService {

    /**
     * Page size for the joined-board hot article feed. listJoinedBoardHotArticle always sends it
     * as size, and invalidateJoinedBoardHotArticleRequest steps its offsets by it. Both must keep
     * using this one constant for invalidation to reach the cached pages.
     */
    private static final int JOINED_BOARD_HOT_ARTICLE_SIZE = 30;
    /**
     * In-memory alias cache keyed by uid and board, checked by getAccountAlias before any request
     * is sent. It is built with the arguments 300 and 60 * 1000L (60,000). Entries leave through
     * invalidateAccountAlias or evictAll.
     */
    private final TimeLruCache<AccountAliasKey, AccountAliasDto> accountAliasCache = new TimeLruCache<>(300, 60 * 1000L);
    /**
     * In-memory cache of category translations, keyed by the plain concatenation of category id
     * and locale. It is filled by findCategoryI18n and cleared by invalidateCategoryI18n and
     * evictAll. It is built with the same arguments as the alias cache.
     */
    private final TimeLruCache<String, BoardCategoryI18nDto> boardCategoryI18nDtoCache = new TimeLruCache<>(300, 60 * 1000L);
    /**
     * The one client through which every request in this class is built, executed and, for the
     * cacheable ones, invalidated.
     */
    private final RpcRestClient rpcRestClient;

    /**
     * The client is stored as given, with no null check, so a null client fails only on the first
     * call that uses it.
     */
    public ForumService(RpcRestClient rpcRestClient) {
        this.rpcRestClient = rpcRestClient;
    }

    /**
     * Form-parameter POST to createArticle, where the whole article body travels as the single
     * articleData string. The response is decoded to the created ForumArticleDto. Being static, it
     * needs only a RequestBuilder, not a service instance.
     */
    static Requestable createArticleRequest(String boardId, String articleData, RequestBuilder config) {
        return config.withHttpPost()
                .withPath("/forumService/createArticle")
                .withAddParam("boardId", boardId)
                .withAddParam("articleData", articleData)
                .build(ForumArticleDto.class);
    }


    /**
     * The lambda is the RequestConfig. The client calls it with its own RequestBuilder, so the
     * request is assembled inside the client rather than here.
     */
    public IFuture<ForumArticleDto> createArticle(final String boardId, final String articleData) {
        return rpcRestClient.executeWithFuture(config -> createArticleRequest(boardId, articleData, config));
    }

    /**
     * Same form POST as createArticleRequest, plus articleId to select the article to replace. The
     * response is the updated ForumArticleDto.
     */
    static Requestable updateArticleRequest(String boardId, String articleId, String articleData, RequestBuilder config) {
        return config.withHttpPost()
                .withPath("/forumService/updateArticle")
                .withAddParam("boardId", boardId)
                .withAddParam("articleId", articleId)
                .withAddParam("articleData", articleData)
                .build(ForumArticleDto.class);
    }

    public IFuture<ForumArticleDto> updateArticle(final String boardId, final String articleId, final String articleData) {
        return rpcRestClient.executeWithFuture(config -> updateArticleRequest(boardId, articleId, articleData, config));
    }

    /**
     * The boolean top is added as the top parameter exactly as passed. The empty response is
     * decoded as Void.
     */
    static Requestable updateTopArticleByBoardCreatorRequest(String boardId, String articleId, boolean top, RequestBuilder config) {
        return config.withHttpPost()
                .withPath("/forumService/updateTopArticleByBoardCreator")
                .withAddParam("boardId", boardId)
                .withAddParam("articleId", articleId)
                .withAddParam("top", top)
                .build(Void.class);
    }

    public IFuture<Void> updateTopArticleByBoardCreator(String boardId, String articleId, boolean top) {
        return rpcRestClient.executeWithFuture(config -> updateTopArticleByBoardCreatorRequest(boardId, articleId, top, config));
    }

    /**
     * Unlike the form-parameter calls, a reply goes out as a JSON object whose four keys are
     * filled here, on the caller's thread, before the request is handed to the client. A JSON body
     * can carry mentions, a list of DTOs, as a nested array.
     */
    public IFuture<ForumArticleReplyDto> createArticleReply(final String boardId, final String articleId, final String data, final List<ForumMentionDto> mentions) {
        Map<String, Object> json = new HashMap<>();
        json.put("boardId", boardId);
        json.put("articleId", articleId);
        json.put("data", data);
        json.put("mentions", mentions);

        return rpcRestClient.executeWithFuture(config -> createArticleReplyRequest(json, config));
    }

    /**
     * Posts the prepared map to the createArticleReplyWithMentions endpoint. The map parameter is
     * raw, so any Map compiles here; what is sent is exactly the keys createArticleReply put in.
     */
    static Requestable createArticleReplyRequest(Map json, RequestBuilder config) {
        return config.withHttpPost()
                .withPath("/forumService/createArticleReplyWithMentions")
                .withJsonBody(json)
                .build(ForumArticleReplyDto.class);
    }

    /**
     * POST that returns a SecureBoardShareDto for one board. Nothing here caches the result, so
     * every call issues a new request.
     */
    static Requestable acquireBoardShareRequest(String boardId, RequestBuilder config) {
        return config.withHttpPost()
                .withPath("/forumService/acquireBoardShare")
                .withAddParam("boardId", boardId)
                .build(SecureBoardShareDto.class);
    }

    public IFuture<SecureBoardShareDto> acquireBoardShare(String boardId) {
        return rpcRestClient.executeWithFuture(config -> acquireBoardShareRequest(boardId, config));
    }

    /**
     * The ForumCountry value goes under the parameter name country, the same name every
     * country-filtered call in this class uses.
     */
    static Requestable createBoardRequest(String title, String description, String boardCategoryId, String iconUrl, ForumCountry forumCountry, RequestBuilder config) {
        return config.withHttpPost()
                .withPath("/forumService/createBoard")
                .withAddParam("title", title)
                .withAddParam("description", description)
                .withAddParam("boardCategoryId", boardCategoryId)
                .withAddParam("iconUrl", iconUrl)
                .withAddParam("country", forumCountry)
                .build(ForumBoardDto.class);
    }

    public IFuture<ForumBoardDto> createBoard(final String title, final String description, final String boardCategoryId, final String iconUrl, final ForumCountry forumCountry) {
        return rpcRestClient.executeWithFuture(config -> createBoardRequest(title, description, boardCategoryId, iconUrl, forumCountry, config));
    }

    /**
     * Sends its four fields as a JSON body rather than form parameters. The map is built once per
     * call and captured by the lambda.
     */
    public IFuture<BoardCategoryDto> createBoardCategory(final String title, final String description, final String boardCategoryId, final String iconUrl) {
        HashMap<String, Object> json = new HashMap<>();
        json.put("title", title);
        json.put("description", description);
        json.put("boardCategoryId", boardCategoryId);
        json.put("iconUrl", iconUrl);

        return rpcRestClient.executeWithFuture(config -> createBoardCategoryRequest(json, config));
    }

    /**
     * Raw HashMap parameter: the body is whatever map createBoardCategory assembled, and the reply
     * is decoded as a BoardCategoryDto.
     */
    static Requestable createBoardCategoryRequest(HashMap json, RequestBuilder config) {
        return config.withHttpPost()
                .withPath("/forumService/createBoardCategory")
                .withJsonBody(json)
                .build(BoardCategoryDto.class);
    }

    /**
     * Builds its request in an anonymous RequestConfig instead of a separate static builder. The
     * result is the same kind of POST, with boardId and articleId and a Void reply.
     */
    public IFuture<Void> deleteArticleByBoardCreator(String boardId, String articleId) {
        return rpcRestClient.executeWithFuture(new RpcRestClient.RequestConfig<Void>() {
            @Override
            public Requestable<Void> config(RequestBuilder config) {
                return config.withHttpPost()
                        .withPath("/forumService/deleteArticleByBoardCreator")
                        .withAddParam("boardId", boardId)
                        .withAddParam("articleId", articleId)
                        .build(Void.class);
            }
        });
    }

    /**
     * Differs from deleteArticleByBoardCreator only in the endpoint path. The parameters and the
     * Void result are the same.
     */
    public IFuture<Void> deleteArticleByAuthor(String boardId, String articleId) {
        return rpcRestClient.executeWithFuture(new RpcRestClient.RequestConfig<Void>() {
            @Override
            public Requestable<Void> config(RequestBuilder config) {
                return config.withHttpPost()
                        .withPath("/forumService/deleteArticleByAuthor")
                        .withAddParam("boardId", boardId)
                        .withAddParam("articleId", articleId)
                        .build(Void.class);
            }
        });
    }

    /**
     * Board edit POST that adds title, description and iconUrl on every call, not only the values
     * that changed.
     */
    static Requestable editBoardRequest(String boardId, String title, String description, String iconUrl, RequestBuilder config) {
        return config.withHttpPost()
                .withPath("/forumService/editBoard")
                .withAddParam("boardId", boardId)
                .withAddParam("title", title)
                .withAddParam("description", description)
                .withAddParam("iconUrl", iconUrl)
                .build(ForumBoardDto.class);
    }

    public IFuture<ForumBoardDto> editBoard(String boardId, String title, String description, String iconUrl) {
        return rpcRestClient.executeWithFuture(config -> editBoardRequest(boardId, title, description, iconUrl, config));
    }

    /**
     * No uid is added here. Only the board and the two display values, nickname and iconUrl, are
     * sent.
     */
    static Requestable<Void> joinBoardRequest(String boardId, String nickname, String iconUrl, RequestBuilder config) {
        return config.withHttpPost()
                .withPath("/forumService/joinBoard")
                .withAddParam("boardId", boardId)
                .withAddParam("nickname", nickname)
                .withAddParam("iconUrl", iconUrl)
                .build(Void.class);
    }

    /**
     * selfUid is never sent. It is used only by onJoinBoardCompleted, which consume chains onto
     * the request's future to clear this user's cached entries.
     */
    public IFuture<Void> joinBoard(final String selfUid, final String boardId, final String nickname, final String iconUrl) {
        return rpcRestClient.executeWithFuture(config -> joinBoardRequest(boardId, nickname, iconUrl, config))
                .consume(i -> onJoinBoardCompleted(selfUid, boardId, i));
    }

    /**
     * Three caches are cleared, in this order: the user's alias in this board, the isJoinedBoard
     * answer for this board, and the first twenty pages of the user's joined-board hot feed. The
     * Void argument only matches the consume callback and is ignored.
     */
    void onJoinBoardCompleted(String selfUid, String boardId, Void v) throws Exception {
        invalidateAccountAlias(selfUid, boardId);
        invalidateJoinedBoard(selfUid, boardId);
        invalidateJoinedBoardHotArticleRequest(selfUid);
    }

    /**
     * Sets both nickname and icon for the caller's membership in one POST, with a Void reply.
     */
    static Requestable<Void> updateBoardMemberRequest(String boardId, String nickname, String iconUrl, RequestBuilder config) {
        return config.withHttpPost()
                .withPath("/forumService/updateBoardMember")
                .withAddParam("boardId", boardId)
                .withAddParam("nickname", nickname)
                .withAddParam("iconUrl", iconUrl)
                .build(Void.class);
    }

    /**
     * Chains onUpdateBoardMemberCompleted onto the returned future, so the alias for selfUid in
     * this board is dropped from both cache layers.
     */
    public IFuture<Void> updateBoardMember(final String selfUid, final String boardId, final String nickname, final String iconUrl) {
        return rpcRestClient.executeWithFuture(config -> updateBoardMemberRequest(boardId, nickname, iconUrl, config))
                .consume(i -> onUpdateBoardMemberCompleted(selfUid, boardId, i));
    }

    /**
     * Clears only the alias entries. The joined flag and the hot-feed pages are left as they are.
     */
    void onUpdateBoardMemberCompleted(String selfUid, String boardId, Void v) throws Exception {
        invalidateAccountAlias(selfUid, boardId);
    }

    /**
     * Nickname-only variant of updateBoardMemberRequest; iconUrl is not sent.
     */
    static Requestable<Void> updateBoardMemberNicknameRequest(String boardId, String nickname, RequestBuilder config) {
        return config.withHttpPost()
                .withPath("/forumService/updateBoardMemberNickname")
                .withAddParam("boardId", boardId)
                .withAddParam("nickname", nickname)
                .build(Void.class);
    }

    /**
     * As with the other member updates, selfUid serves only the chained cache clean-up and never
     * reaches the server.
     */
    public IFuture<Void> updateBoardMemberNickname(String selfUid, final String boardId, final String nickname) {
        return rpcRestClient.executeWithFuture(config -> updateBoardMemberNicknameRequest(boardId, nickname, config))
                .consume(i -> onUpdateBoardMemberNicknameCompleted(selfUid, boardId, i));
    }

    /**
     * Clears only the alias entries, the same as onUpdateBoardMemberCompleted.
     */
    void onUpdateBoardMemberNicknameCompleted(String selfUid, String boardId, Void v) throws Exception {
        invalidateAccountAlias(selfUid, boardId);
    }

    /**
     * Pages through replies with the startReplyId cursor and size, both passed through unchanged.
     */
    public IFuture<List<ForumArticleReplyDto>> listArticleReplies(final String boardId, final String articleId, final String startReplyId, final int size) {
        return rpcRestClient.executeWithFuture(
                config -> listArticleRepliesRequest(boardId, articleId, startReplyId, size, config));
    }

    /**
     * No HTTP method is set, so the RequestBuilder's default applies. The anonymous TypeReference
     * subclass keeps the full List<ForumArticleReplyDto> type for Jackson, which a Class literal
     * cannot express. Every list-returning builder below uses the same pattern.
     */
    Requestable listArticleRepliesRequest(String boardId, String articleId, String startReplyId, int size, RequestBuilder config) {
        return config.withPath("/forumService/listArticleReplies")
                .withAddParam("boardId", boardId)
                .withAddParam("articleId", articleId)
                .withAddParam("startReplyId", startReplyId)
                .withAddParam("size", size)
                .build(new TypeReference<List<ForumArticleReplyDto>>() {
                });
    }

    /**
     * Plain lookup behind findArticleAsync, with no cache marking. findArticle builds an identical
     * request inline for its blocking path.
     */
    static Requestable findArticleAsyncRequest(String boardId, String articleId, RequestBuilder config) {
        return config.withPath("/forumService/findArticle")
                .withAddParam("boardId", boardId)
                .withAddParam("articleId", articleId)
                .build(ForumArticleDto.class);
    }

    public IFuture<ForumArticleDto> findArticleAsync(final String boardId, final String articleId) {
        return rpcRestClient.executeWithFuture(config -> findArticleAsyncRequest(boardId, articleId, config));
    }

    /**
     * Blocking variant: execute returns the decoded article directly rather than a future. Every
     * DomainException from the call is narrowed to one of the two declared exceptions.
     */
    public ForumArticleDto findArticle(final String boardId, final String articleId) throws AsyncException, ForumArticleNotFoundException {
        try {
            return rpcRestClient.execute(new RpcRestClient.RequestConfig<ForumArticleDto>() {
                @Override
                public Requestable<ForumArticleDto> config(RequestBuilder config) {
                    return config.withPath("/forumService/findArticle")
                            .withAddParam("boardId", boardId)
                            .withAddParam("articleId", articleId)
                            .build(ForumArticleDto.class);
                }
            });
        } catch (DomainException e) {
            // A missing article is rethrown under its own type so callers can tell it apart. The
            // instanceof test inside this catch shows it is a DomainException subtype.
            if (e instanceof ForumArticleNotFoundException) {
                throw (ForumArticleNotFoundException) e;
            } else {
                // Every other DomainException becomes a new SyntaxErrorException. The original
                // exception and its message are not carried along.
                throw new SyntaxErrorException();
            }
        }
    }

    /**
     * Cursor paging within one board: startArticleId and size are passed through unchanged.
     */
    Requestable listArticlesRequest(String boardId, String startArticleId, int size, RequestBuilder config) {
        return config.withPath("/forumService/listArticles")
                .withAddParam("boardId", boardId)
                .withAddParam("startArticleId", startArticleId)
                .withAddParam("size", size)
                .build(new TypeReference<List<ForumArticleDto>>() {
                });
    }

    public IFuture<List<ForumArticleDto>> listArticles(final String boardId, final String startArticleId, final int size) {
        return rpcRestClient.executeWithFuture(config -> listArticlesRequest(boardId, startArticleId, size, config));
    }

    /**
     * Pages by numeric offset instead of an article cursor. For example, offset 40 with size 20
     * asks for items 41 to 60, the third page of twenty.
     */
    Requestable listArticlesByTimeScoreRequest(String boardId, int offset, int size, RequestBuilder config) {
        return config.withPath("/forumService/listArticlesByTimeScore")
                .withAddParam("boardId", boardId)
                .withAddParam("offset", offset)
                .withAddParam("size", size)
                .build(new TypeReference<List<ForumArticleDto>>() {
                });
    }

    public IFuture<List<ForumArticleDto>> listArticlesByTimeScore(final String boardId, final int offset, final int size) {
        return rpcRestClient.executeWithFuture(config -> listArticlesByTimeScoreRequest(boardId, offset, size, config));
    }

    /**
     * Lists one user's articles by username across boards. listArticlesByUidRequest is the same
     * query keyed by uid.
     */
    Requestable listArticlesByUsernameRequest(String username, String startArticleId, int size, RequestBuilder config) {
        return config.withPath("/forumService/listArticlesByUsername")
                .withAddParam("username", username)
                .withAddParam("startArticleId", startArticleId)
                .withAddParam("size", size)
                .build(new TypeReference<List<ForumArticleDto>>() {
                });
    }

    public IFuture<List<ForumArticleDto>> listArticlesByUsername(final String username, final String startArticleId, final int size) {
        return rpcRestClient.executeWithFuture(config -> listArticlesByUsernameRequest(username, startArticleId, size, config));
    }

    /**
     * Same cursor paging as listArticlesByUsernameRequest, but the user is named by the uid
     * parameter.
     */
    Requestable listArticlesByUidRequest(String uid, String startArticleId, int size, RequestBuilder config) {
        return config.withPath("/forumService/listArticlesByUid")
                .withAddParam("uid", uid)
                .withAddParam("startArticleId", startArticleId)
                .withAddParam("size", size)
                .build(new TypeReference<List<ForumArticleDto>>() {
                });
    }

    public IFuture<List<ForumArticleDto>> listArticlesByUid(final String uid, final String startArticleId, final int size) {
        return rpcRestClient.executeWithFuture(config -> listArticlesByUidRequest(uid, startArticleId, size, config));
    }

    /**
     * Narrows listArticlesByUidRequest to one board by adding boardId. The cursor and size work
     * the same way.
     */
    Requestable listArticlesByUidInBoardRequest(String uid, String boardId, String startArticleId, int size, RequestBuilder config) {
        return config.withPath("/forumService/listArticlesByUidInBoard")
                .withAddParam("uid", uid)
                .withAddParam("boardId", boardId)
                .withAddParam("startArticleId", startArticleId)
                .withAddParam("size", size)
                .build(new TypeReference<List<ForumArticleDto>>() {
                });
    }

    public IFuture<List<ForumArticleDto>> listArticlesByUidInBoard(final String uid, final String boardId, final String startArticleId, final int size) {
        return rpcRestClient.executeWithFuture(
                config -> listArticlesByUidInBoardRequest(uid, boardId, startArticleId, size, config));
    }

    /**
     * Marked withHttpGetAllowCache, like the other category and tag lookups. Unlike the alias,
     * i18n, joined-flag and hot-feed requests, nothing in this class ever invalidates it. The
     * locale goes under javaLocale, the name every localized endpoint here uses.
     */
    static Requestable getBoardCategoryFullDtoByIdRequest(String boardCategoryId, String locale, RequestBuilder config) {
        return config.withPath("/forumService/getBoardCategoryFullDtoById")
                .withHttpGetAllowCache()
                .withAddParam("boardCategoryId", boardCategoryId)
                .withAddParam("javaLocale", locale)
                .build(BoardCategoryFullDto.class);
    }

    public IFuture<BoardCategoryFullDto> getBoardCategoryFullDtoById(final String boardCategoryId, final String locale) {
        return rpcRestClient.executeWithFuture(config -> getBoardCategoryFullDtoByIdRequest(boardCategoryId, locale, config));
    }

    /**
     * Offset paging over full category DTOs in the given locale, cacheable like the single lookup
     * above.
     */
    Requestable listBoardCategoryFullDtosRequest(int offset, int size, String locale, RequestBuilder config) {
        return config.withPath("/forumService/listBoardCategoryFullDtos")
                .withHttpGetAllowCache()
                .withAddParam("offset", offset)
                .withAddParam("size", size)
                .withAddParam("javaLocale", locale)
                .build(new TypeReference<List<BoardCategoryFullDto>>() {
                });
    }

    public IFuture<List<BoardCategoryFullDto>> listBoardCategoryFullDtos(final int offset, final int size, final String locale) {
        return rpcRestClient.executeWithFuture(config -> listBoardCategoryFullDtosRequest(offset, size, locale, config));
    }

    /**
     * Explore listing filtered by country as well as locale, paged by offset and size.
     */
    Requestable listBoardCategoryExploreDtosRequest(int offset, int size, ForumCountry forumCountry, String locale, RequestBuilder config) {
        return config.withPath("/forumService/listBoardCategoryExploreDtos")
                .withHttpGetAllowCache()
                .withAddParam("offset", offset)
                .withAddParam("size", size)
                .withAddParam("country", forumCountry)
                .withAddParam("javaLocale", locale)
                .build(new TypeReference<List<BoardCategoryExploreDto>>() {
                });
    }

    public IFuture<List<BoardCategoryExploreDto>> listBoardCategoryExploreDtos(final int offset, final int size, final ForumCountry forumCountry, final String locale) {
        return rpcRestClient.executeWithFuture(
                config -> listBoardCategoryExploreDtosRequest(offset, size, forumCountry, locale, config));
    }

    /**
     * The explore listing limited to one category tag, with the same paging, country and locale
     * parameters.
     */
    Requestable listBoardCategoryExploreDtosByTagRequest(String categoryTagId, int offset, int size, ForumCountry forumCountry, String locale, RequestBuilder config) {
        return config.withPath("/forumService/listBoardCategoryExploreDtosByTag")
                .withHttpGetAllowCache()
                .withAddParam("categoryTagId", categoryTagId)
                .withAddParam("offset", offset)
                .withAddParam("size", size)
                .withAddParam("country", forumCountry)
                .withAddParam("javaLocale", locale)
                .build(new TypeReference<List<BoardCategoryExploreDto>>() {
                });
    }

    public IFuture<List<BoardCategoryExploreDto>> listBoardCategoryExploreDtosByTag(final String categoryTagId, final int offset, final int size, final ForumCountry forumCountry, final String locale) {
        return rpcRestClient.executeWithFuture(
                config -> listBoardCategoryExploreDtosByTagRequest(categoryTagId, offset, size, forumCountry, locale, config));
    }

    /**
     * The id list is added as one parameter value, and how a List is encoded is up to
     * RequestBuilder. Unlike listBoardsByIds, an empty list is not short-circuited; it is sent as
     * it is.
     */
    Requestable listBoardCategoryExploreDtosByIdsRequest(List boardCategoryIds, ForumCountry forumCountry, String locale, RequestBuilder config) {
        return config.withPath("/forumService/listBoardCategoryExploreDtosByIds")
                .withHttpGetAllowCache()
                .withAddParam("boardCategoryIds", boardCategoryIds)
                .withAddParam("country", forumCountry)
                .withAddParam("javaLocale", locale)
                .build(new TypeReference<List<BoardCategoryExploreDto>>() {
                });
    }

    public IFuture<List<BoardCategoryExploreDto>> listBoardCategoryExploreDtosByIds(final List<String> boardCategoryIds, final ForumCountry forumCountry, final String locale) {
        return rpcRestClient.executeWithFuture(
                config -> listBoardCategoryExploreDtosByIdsRequest(boardCategoryIds, forumCountry, locale, config));
    }

    /**
     * Cacheable fetch of the tags to display, localized through javaLocale.
     */
    Requestable listDisplayCategoryTagsRequest(String locale, RequestBuilder config) {
        return config.withPath("/forumService/listDisplayCategoryTags")
                .withHttpGetAllowCache()
                .withAddParam("javaLocale", locale)
                .build(new TypeReference<List<CategoryTagI18nDto>>() {
                });
    }

    public IFuture<List<CategoryTagI18nDto>> listDisplayCategoryTags(final String locale) {
        return rpcRestClient.executeWithFuture(config -> listDisplayCategoryTagsRequest(locale, config));
    }

    /**
     * Cacheable GET of one category's credit DTO, keyed only by boardCategoryId.
     */
    static Requestable getBoardCategoryCreditRequest(String boardCategoryId, RequestBuilder config) {
        return config.withPath("/forumService/getBoardCategoryCredit")
                .withHttpGetAllowCache()
                .withAddParam("boardCategoryId", boardCategoryId)
                .build(BoardCategoryCreditDto.class);
    }

    public IFuture<BoardCategoryCreditDto> getBoardCategoryCredit(String boardCategoryId) {
        return rpcRestClient.executeWithFuture(config -> getBoardCategoryCreditRequest(boardCategoryId, config));
    }

    /**
     * Boards in one category, filtered by country and paged by offset and size. It is not marked
     * withHttpGetAllowCache.
     */
    Requestable listBoardsByCategoryRequest(String boardCategoryId, ForumCountry forumCountry, int offset, int size, RequestBuilder config) {
        return config.withPath("/forumService/listBoardsByCategory")
                .withAddParam("boardCategoryId", boardCategoryId)
                .withAddParam("country", forumCountry)
                .withAddParam("offset", offset)
                .withAddParam("size", size)
                .build(new TypeReference<List<ForumBoardDto>>() {
                });
    }

    public IFuture<List<ForumBoardDto>> listBoardsByCategory(final String boardCategoryId, final ForumCountry forumCountry, final int offset, final int size) {
        return rpcRestClient.executeWithFuture(config -> listBoardsByCategoryRequest(boardCategoryId, forumCountry, offset, size, config));
    }

    /**
     * An empty id list returns an already completed future holding a new empty ArrayList, and no
     * request is sent. A null list throws NullPointerException at isEmpty before any future
     * exists.
     */
    public IFuture<List<ForumBoardDto>> listBoardsByIds(final List<String> boardIds) {
        if (boardIds.isEmpty()) {
            return Futures.value(new ArrayList<>());
        }
        return rpcRestClient.executeWithFuture(config -> listBoardsByIdsRequest(boardIds, config));
    }

    /**
     * Raw List parameter: the ids go out together as the single boardIds value.
     */
    Requestable listBoardsByIdsRequest(List boardIds, RequestBuilder config) {
        return config.withPath("/forumService/listBoardsByIds")
                .withAddParam("boardIds", boardIds)
                .build(new TypeReference<List<ForumBoardDto>>() {
                });
    }

    public IFuture<List<ForumBoardDto>> listPinnedBoards(final ForumCountry forumCountry) {
        return rpcRestClient.executeWithFuture(config -> listPinnedBoardsRequest(forumCountry, config));
    }

    /**
     * The platform is the literal string ANDROID. listPublishedCampaignsRequest gets the same text
     * from ClientPlatform.ANDROID.name(), while findForumBoardBannerItemRequest sends
     * getClientValue(), whose text is defined in ClientPlatform.
     */
    Requestable listPinnedBoardsRequest(ForumCountry forumCountry, RequestBuilder builder) {
        return builder.withPath("/forumService/listPinnedBoards")
                .withAddParam("platform", "ANDROID")
                .withAddParam("country", forumCountry)
                .build(new TypeReference<List<ForumBoardDto>>() {
                });
    }

    /**
     * The report is a POST carrying the article, the reported user's uid and the free-text reason,
     * with a Void reply.
     */
    public IFuture<Void> reportArticleAbuse(String boardId, String articleId, String targetUid, String reason) {
        return rpcRestClient.executeWithFuture(new RpcRestClient.RequestConfig<Void>() {
            @Override
            public Requestable<Void> config(RequestBuilder config) {
                return config.withHttpPost()
                        .withPath("/forumService/reportArticleAbuse")
                        .withAddParam("boardId", boardId)
                        .withAddParam("articleId", articleId)
                        .withAddParam("targetUid", targetUid)
                        .withAddParam("reason", reason)
                        .build(Void.class);
            }
        });
    }

    /**
     * Reports a chat message rather than a forum post. The message is addressed by its group topic
     * and server id.
     */
    public IFuture<Void> reportDomainMessageAbuse(String chatGroupTopic, FlakeId messageServerId, String targetUid, String reason) {
        return rpcRestClient.executeWithFuture(new RpcRestClient.RequestConfig<Void>() {
            @Override
            public Requestable<Void> config(RequestBuilder config) {
                // The FlakeId is unwrapped with value() inside config. A null messageServerId
                // therefore throws only when the client builds the request, not when
                // reportDomainMessageAbuse is called.
                return config.withHttpPost()
                        .withPath("/forumService/reportDomainMessageAbuse")
                        .withAddParam("chatGroupTopic", chatGroupTopic)
                        .withAddParam("messageServerId", messageServerId.value())
                        .withAddParam("targetUid", targetUid)
                        .withAddParam("reason", reason)
                        .build(Void.class);
            }
        });
    }

    /**
     * Reply reports carry articleId and articleReplyId but no boardId, unlike reportArticleAbuse.
     */
    static Requestable reportArticleReplyAbuseRequest(String articleId, String articleReplyId, String targetUid, String reason, RequestBuilder config) {
        return config.withHttpPost()
                .withPath("/forumService/reportArticleReplyAbuse")
                .withAddParam("articleId", articleId)
                .withAddParam("articleReplyId", articleReplyId)
                .withAddParam("targetUid", targetUid)
                .withAddParam("reason", reason)
                .build(Void.class);
    }

    public IFuture<Void> reportArticleReplyAbuse(String articleId, String articleReplyId, String targetUid, String reason) {
        return rpcRestClient.executeWithFuture(config ->
                reportArticleReplyAbuseRequest(articleId, articleReplyId, targetUid, reason, config));
    }

    /**
     * Board-level report: only the board id and the reason are posted.
     */
    static Requestable reportBoardAbuseRequest(String boardId, String reason, RequestBuilder config) {
        return config.withHttpPost()
                .withPath("/forumService/reportBoardAbuse")
                .withAddParam("boardId", boardId)
                .withAddParam("reason", reason)
                .build(Void.class);
    }

    public IFuture<Void> reportBoardAbuse(String boardId, String reason) {
        return rpcRestClient.executeWithFuture(config -> reportBoardAbuseRequest(boardId, reason, config));
    }

    /**
     * Here forumCountry is a nullable String, not a ForumCountry, so the country parameter may be
     * null. What the builder does with a null value is decided by RequestBuilder.
     */
    public IFuture<List<ForumBoardDto>> searchForumBoards(final String keyword, final @Nullable String forumCountry, final int size) {
        return rpcRestClient.executeWithFuture(config ->
                searchForumBoardsRequest(keyword, forumCountry, size, config));
    }

    Requestable searchForumBoardsRequest(final String keyword, final @Nullable String forumCountry, final int size, RequestBuilder config) {
        return config.withPath("/forumService/searchForumBoards")
                .withAddParam("keyword", keyword)
                .withAddParam("country", forumCountry)
                .withAddParam("size", size)
                .build(new TypeReference<List<ForumBoardDto>>() {
                });
    }

    /**
     * Lighter search returning only BoardTitleDto entries. Its keyword, country and size
     * parameters match searchForumBoards.
     */
    public IFuture<List<BoardTitleDto>> searchBoardTitles(final String keyword, final @Nullable String forumCountry, final int size) {
        return rpcRestClient.executeWithFuture(config -> searchBoardTitlesRequest(keyword, forumCountry, size, config));
    }

    Requestable searchBoardTitlesRequest(final String keyword, final @Nullable String forumCountry, final int size, RequestBuilder config) {
        return config.withPath("/forumService/searchBoardTitles")
                .withAddParam("keyword", keyword)
                .withAddParam("country", forumCountry)
                .withAddParam("size", size)
                .build(new TypeReference<List<BoardTitleDto>>() {
                });
    }

    public IFuture<List<SearchSiteTitleDto>> searchSiteTitles(final String keyword, final String javaLocale, final int size) {
        return rpcRestClient.executeWithFuture(config -> searchSiteTitlesRequest(keyword, javaLocale, size, config));
    }

    /**
     * Site-wide title search that is localized with javaLocale instead of filtered by country.
     */
    Requestable searchSiteTitlesRequest(final String keyword, final String javaLocale, final int size, RequestBuilder config) {
        return config.withPath("/forumService/searchSiteTitles")
                .withAddParam("keyword", keyword)
                .withAddParam("javaLocale", javaLocale)
                .withAddParam("size", size)
                .build(new TypeReference<List<SearchSiteTitleDto>>() {
                });
    }

    public IFuture<List<SearchSiteResultDto>> searchSite(final String keyword, final String javaLocale, final int size) {
        return rpcRestClient.executeWithFuture(config -> searchSiteRequest(keyword, javaLocale, size, config));
    }

    /**
     * Same parameters as searchSiteTitlesRequest, but the reply is decoded as the fuller
     * SearchSiteResultDto list.
     */
    Requestable searchSiteRequest(final String keyword, final String javaLocale, final int size, RequestBuilder config) {
        return config.withPath("/forumService/searchSite")
                .withAddParam("keyword", keyword)
                .withAddParam("javaLocale", javaLocale)
                .withAddParam("size", size)
                .build(new TypeReference<List<SearchSiteResultDto>>() {
                });
    }

    /**
     * Leave POST that identifies the membership by boardId alone.
     */
    static Requestable<Void> leaveBoardRequest(String boardId, RequestBuilder config) {
        return config.withHttpPost()
                .withPath("/forumService/leaveBoard")
                .withAddParam("boardId", boardId)
                .build(Void.class);
    }

    /**
     * As with joinBoard, selfUid is used only by the chained cache clean-up.
     */
    public IFuture<Void> leaveBoard(String selfUid, final String boardId) {
        return rpcRestClient.executeWithFuture(config -> leaveBoardRequest(boardId, config))
                .consume(i -> onLeaveBoardCompleted(selfUid, boardId, i));
    }

    /**
     * Leaving clears the joined flag and the hot-feed pages. Unlike onJoinBoardCompleted, it
     * leaves the alias entry in place.
     */
    void onLeaveBoardCompleted(String selfUid, String boardId, Void i) throws Exception {
        invalidateJoinedBoard(selfUid, boardId);
        invalidateJoinedBoardHotArticleRequest(selfUid);
    }

    /**
     * Blocking call whose Void result is discarded. The method returns only once execute does.
     */
    public void logBoardBannerClick(final String forumBoardId, final String forumBoardBannerId) throws AsyncException {
        try {
            rpcRestClient.execute(new RpcRestClient.RequestConfig<Void>() {
                @Override
                public Requestable<Void> config(RequestBuilder config) {
                    return config.withHttpPost()
                            .withPath("/forumService/logBoardBannerClick")
                            .withAddParam("boardId", forumBoardId)
                            .withAddParam("forumBoardBannerId", forumBoardBannerId)
                            .build(Void.class);
                }
            });
        } catch (DomainException e) {
            // Any DomainException, whatever its kind, surfaces as a new SyntaxErrorException.
            throw new SyntaxErrorException();
        }
    }

    public IFuture<List<ForumCampaignDto>> listPublishedCampaigns(final String boardCategoryId, final ForumCountry forumCountry) {
        return rpcRestClient.executeWithFuture(config ->
                listPublishedCampaignsRequest(boardCategoryId, forumCountry, config));
    }

    /**
     * Lives under forumCampaignService rather than forumService. It is cacheable, and it sends the
     * platform as ClientPlatform.ANDROID.name().
     */
    Requestable listPublishedCampaignsRequest(String boardCategoryId, ForumCountry forumCountry, RequestBuilder config) {
        return config.withPath("/forumCampaignService/listPublishedCampaigns")
                .withHttpGetAllowCache()
                .withAddParam("boardCategoryId", boardCategoryId)
                .withAddParam("country", forumCountry)
                .withAddParam("clientPlatform", ClientPlatform.ANDROID.name())
                .build(new TypeReference<List<ForumCampaignDto>>() {
                });
    }

    /**
     * Two layers. A hit in accountAliasCache returns a completed future and sends no request. A
     * miss runs the cacheable getAccountAlias request, and the mapped future passes the result
     * through onAccountAliasLoaded, which stores it before handing it on.
     */
    public IFuture<AccountAliasDto> getAccountAlias(final String uid, final String boardId) {
        final AccountAliasKey cacheKey = new AccountAliasKey(uid, boardId);
        // A null from get is treated as a miss.
        final AccountAliasDto found = accountAliasCache.get(cacheKey);
        return found != null
                ? Futures.value(found)
                : rpcRestClient
                .executeWithFuture(configGetAccountAliasRequest(uid, boardId))
                .map(aliasDto -> onAccountAliasLoaded(cacheKey, aliasDto));
    }

    /**
     * The map step: it caches the loaded alias and returns it unchanged. It declares Exception to
     * match the callback's signature.
     */
    AccountAliasDto onAccountAliasLoaded(AccountAliasKey cacheKey, AccountAliasDto aliasDto) throws Exception {
        accountAliasCache.put(cacheKey, aliasDto);
        return aliasDto;
    }

    /**
     * Single factory for the alias RequestConfig, used both to fetch and to invalidate. This way
     * the request the client keeps and the one it is told to drop are built from the same uid and
     * boardId.
     */
    private RpcRestClient.RequestConfig<AccountAliasDto> configGetAccountAliasRequest(String uid, String boardId) {
        return config -> getAccountAliasRequest(uid, boardId, config);
    }

    /**
     * Cacheable GET that also sets withAllowStaleIfError, as do the i18n, joined-flag and hot-feed
     * requests. Those four are the requests this class invalidates.
     */
    static Requestable getAccountAliasRequest(String uid, String boardId, RequestBuilder config) {
        return config.withPath("/forumService/getAccountAlias")
                .withHttpGetAllowCache()
                .withAllowStaleIfError()
                .withAddParam("uid", uid)
                .withAddParam("boardId", boardId)
                .build(AccountAliasDto.class);
    }

    /**
     * Clears both layers for one uid and board: the in-memory entry and the client's cache for the
     * matching request. If only the first were cleared, the next miss could still be served by
     * whatever the client holds for that request.
     */
    private void invalidateAccountAlias(String uid, String boardId) {
        accountAliasCache.remove(new AccountAliasKey(uid, boardId));
        rpcRestClient.invalidateCache(configGetAccountAliasRequest(uid, boardId));
    }

    // Drops the cached responses of the first 20 pages of joined-board hot articles
    private void invalidateJoinedBoardHotArticleRequest(String selfUid) {
        // Twenty invalidations run on every join or leave, one per page, whether or not those
        // pages were ever fetched.
        for (int i = 0; i < 20; i++) {
            // Offsets run 0, 30, 60 up to 570, that is i × 30 for i from 0 to 19. A
            // listJoinedBoardHotArticle call made with any other offset, such as 15 or 600, builds
            // a request this loop does not clear.
            int page = i * JOINED_BOARD_HOT_ARTICLE_SIZE;
            rpcRestClient.invalidateCache(configListJoinedBoardHotArticleRequest(selfUid, page, JOINED_BOARD_HOT_ARTICLE_SIZE));
        }
    }

    /**
     * Same two-layer lookup as getAccountAlias, but keyed by a concatenated string.
     */
    public IFuture<BoardCategoryI18nDto> findCategoryI18n(final String boardCategoryId, String locale) {
        // Id and locale are joined with no separator; for example, category 12 and locale en_US
        // give 12en_US. invalidateCategoryI18n must build the key the same way to reach the entry.
        final String key = boardCategoryId + locale;
        final BoardCategoryI18nDto found = boardCategoryI18nDtoCache.get(key);
        return found != null
                ? Futures.value(found)
                : rpcRestClient
                .executeWithFuture(configFindCategoryI18n(boardCategoryId, locale))
                .map(i18nDto -> onCategoryI18nLoaded(key, i18nDto));
    }

    /**
     * The map step for the i18n lookup: it caches the DTO under the concatenated key and returns
     * it unchanged.
     */
    BoardCategoryI18nDto onCategoryI18nLoaded(String cacheKey, BoardCategoryI18nDto i18nDto) throws Exception {
        boardCategoryI18nDtoCache.put(cacheKey, i18nDto);
        return i18nDto;
    }

    /**
     * Shared by findCategoryI18n and invalidateCategoryI18n, so the fetched and invalidated
     * requests carry the same id and locale.
     */
    private RpcRestClient.RequestConfig<BoardCategoryI18nDto> configFindCategoryI18n(String boardCategoryId, String locale) {
        return config -> findCategoryI18nRequest(boardCategoryId, locale, config);
    }

    /**
     * Cacheable GET with stale-on-error, sending the locale under javaLocale.
     */
    static Requestable findCategoryI18nRequest(String boardCategoryId, String locale, RequestBuilder config) {
        return config.withPath("/forumService/findCategoryI18n")
                .withHttpGetAllowCache()
                .withAllowStaleIfError()
                .withAddParam("boardCategoryId", boardCategoryId)
                .withAddParam("javaLocale", locale)
                .build(BoardCategoryI18nDto.class);
    }

    /**
     * Rebuilds the concatenated key exactly as findCategoryI18n does, then drops both layers.
     */
    private void invalidateCategoryI18n(String boardCategoryId, String locale) {
        final String key = boardCategoryId + locale;
        boardCategoryI18nDtoCache.remove(key);
        rpcRestClient.invalidateCache(configFindCategoryI18n(boardCategoryId, locale));
    }

    /**
     * Only the client-side cache is touched, since isJoinedBoard keeps no in-memory copy.
     */
    private void invalidateJoinedBoard(String uid, String boardId) {
        rpcRestClient.invalidateCache(configIsJoinedBoardRequest(uid, boardId));
    }

    /**
     * There is no in-memory layer. The request is marked cacheable at the client, and joinBoard
     * and leaveBoard invalidate it for the same uid and board.
     */
    public IFuture<Boolean> isJoinedBoard(final String uid, final String boardId) {
        return rpcRestClient.executeWithFuture(configIsJoinedBoardRequest(uid, boardId));
    }

    /**
     * Shared by isJoinedBoard and invalidateJoinedBoard, so both address the same uid and board
     * parameters.
     */
    @NonNull
    private RpcRestClient.RequestConfig<Boolean> configIsJoinedBoardRequest(String uid, String boardId) {
        return config -> isJoinedBoardRequest(uid, boardId, config);
    }

    /**
     * The Boolean result is decoded by SingleWrapperMapper, the mapper every Boolean-returning
     * request in this class uses.
     */
    static Requestable isJoinedBoardRequest(String uid, String boardId, RequestBuilder config) {
        return config.withPath("/forumService/isJoinedBoard")
                .withHttpGetAllowCache()
                .withAllowStaleIfError()
                .withAddParam("uid", uid)
                .withAddParam("boardId", boardId)
                .build(new SingleWrapperMapper());
    }

    /**
     * Like POST whose Boolean reply is decoded by SingleWrapperMapper. No cache is touched
     * afterwards.
     */
    static Requestable likeArticleRequest(String boardId, String articleId, RequestBuilder builder) {
        return builder.withHttpPost()
                .withPath("/forumService/likeArticle")
                .withAddParam("boardId", boardId)
                .withAddParam("articleId", articleId)
                .build(new SingleWrapperMapper());
    }

    public IFuture<Boolean> likeArticle(final String boardId, final String articleId) {
        return rpcRestClient.executeWithFuture(config -> likeArticleRequest(boardId, articleId, config));
    }

    /**
     * url and title go as a JSON body, and the reply is decoded as a PageDigestDto.
     */
    public IFuture<PageDigestDto> resolvePage(String url, String title) {
        Map<String, String> json = new HashMap<>();
        json.put("url", url);
        json.put("title", title);

        return rpcRestClient.executeWithFuture(config -> resolvePageRequest(json, config));
    }

    static Requestable resolvePageRequest(Map json, RequestBuilder config) {
        return config.withHttpPost()
                .withPath("/forumService/resolvePage")
                .withJsonBody(json)
                .build(PageDigestDto.class);
    }

    /**
     * The uid argument is sent under the name targetUid, with startBoardId as the cursor.
     */
    Requestable listJoinedBoardsRequest(String uid, String startBoardId, int size, RequestBuilder config) {
        return config.withPath("/forumService/listJoinedBoards")
                .withAddParam("targetUid", uid)
                .withAddParam("startBoardId", startBoardId)
                .withAddParam("size", size)
                .build(new TypeReference<List<ForumBoardDto>>() {
                });
    }

    public IFuture<List<ForumBoardDto>> listJoinedBoards(final String uid, final String startBoardId, final int size) {
        return rpcRestClient.executeWithFuture(
                config -> listJoinedBoardsRequest(uid, startBoardId, size, config));
    }

    /**
     * Takes no uid at all, only offset and size, unlike listJoinedBoardsRequest.
     */
    Requestable listJoinedBoardsByUserRequest(int offset, int size, RequestBuilder config) {
        return config.withPath("/forumService/listJoinedBoardsByUser")
                .withAddParam("offset", offset)
                .withAddParam("size", size)
                .build(new TypeReference<List<ForumBoardDto>>() {
                });
    }

    public IFuture<List<ForumBoardDto>> listJoinedBoardsByUser(final int offset, final int size) {
        return rpcRestClient.executeWithFuture(config -> listJoinedBoardsByUserRequest(offset, size, config));
    }

    /**
     * Uses a TypeReference for a non-generic DTO, where joinedBoardHotArticleRequest uses a Class
     * literal; both decode a BoardHotArticleDto. This per-board request is not marked cacheable
     * and is never invalidated.
     */
    Requestable listJoinedBoardHotArticleByBoardIdRequest(String boardId, RequestBuilder config) {
        return config.withPath("/forumService/listJoinedBoardHotArticleByBoardId")
                .withAddParam("boardId", boardId)
                .build(new TypeReference<BoardHotArticleDto>() {
                });
    }

    public IFuture<BoardHotArticleDto> listJoinedBoardHotArticleByBoardId(final String boardId) {
        return rpcRestClient.executeWithFuture(
                config -> listJoinedBoardHotArticleByBoardIdRequest(boardId, config));
    }

    /**
     * The offset is passed straight through, and the size is always 30. Callers that step offsets
     * by 30 and stay below 600 therefore land on offsets the invalidation loop clears.
     */
    public IFuture<BoardHotArticleDto> listJoinedBoardHotArticle(final String selfUid, final int offset) {
        return rpcRestClient.executeWithFuture(
                configListJoinedBoardHotArticleRequest(selfUid, offset, JOINED_BOARD_HOT_ARTICLE_SIZE));
    }

    /**
     * Factory shared by the fetch and the invalidation loop. Its page argument is an item offset,
     * not a page index, and goes out as the offset parameter.
     */
    private RpcRestClient.RequestConfig<BoardHotArticleDto> configListJoinedBoardHotArticleRequest(String selfUid, int page, int size) {
        return config -> joinedBoardHotArticleRequest(selfUid, page, size, config);
    }

    /**
     * Cacheable with stale-on-error. Because uid, offset and size are all parameters, an
     * invalidation must reproduce all three to match a fetched request.
     */
    static Requestable joinedBoardHotArticleRequest(String uid, int page, int size, RequestBuilder config) {
        return config.withPath("/forumService/listJoinedBoardHotArticle")
                .withAddParam("uid", uid)
                .withAddParam("offset", page)
                .withAddParam("size", size)
                .withHttpGetAllowCache()
                .withAllowStaleIfError()
                .build(BoardHotArticleDto.class);
    }

    /**
     * Reply deletion by its author, addressed by articleId and articleReplyId with no boardId.
     */
    static Requestable deleteArticleReplyByAuthorRequest(String articleId, String articleReplyId, RequestBuilder builder) {
        return builder.withHttpPost()
                .withPath("/forumService/deleteArticleReplyByAuthor")
                .withAddParam("articleId", articleId)
                .withAddParam("articleReplyId", articleReplyId)
                .build(Void.class);
    }

    public IFuture<Void> deleteArticleReplyByAuthor(final String articleId, final String articleReplyId) {
        return rpcRestClient.executeWithFuture(config ->
                deleteArticleReplyByAuthorRequest(articleId, articleReplyId, config));
    }

    /**
     * No target state is sent, only boardId. The Boolean in the reply is decoded by
     * SingleWrapperMapper.
     */
    static Requestable toggleBoardHiddenFromHotRequest(String boardId, RequestBuilder builder) {
        return builder.withHttpPost()
                .withPath("/forumService/toggleBoardHiddenFromHot")
                .withAddParam("boardId", boardId)
                .build(new SingleWrapperMapper());
    }

    public IFuture<Boolean> toggleBoardHiddenFromHot(final String boardId) {
        return rpcRestClient.executeWithFuture(config -> toggleBoardHiddenFromHotRequest(boardId, config));
    }

    public IFuture<IForumBoardBannerItemDto> findForumBoardBannerItem(final String boardId) {
        // The raw offset in milliseconds is turned into whole minutes by integer division. UTC+8
        // gives 28,800,000 / 1000 / 60 = 480, and UTC−3:30 gives −210. getRawOffset leaves out
        // daylight saving, and the value is read once here and captured by the lambda.
        int timeZoneOffsetInMinutes = TimeZone.getDefault().getRawOffset() / 1000 / 60;
        return rpcRestClient.executeWithFuture(config ->
                findForumBoardBannerItemRequest(boardId, timeZoneOffsetInMinutes, config));
    }

    /**
     * Cacheable GET carrying the platform from ClientPlatform.ANDROID.getClientValue(), the fixed
     * bannerVersion 1, and the minute offset as a decimal string.
     */
    static Requestable findForumBoardBannerItemRequest(String boardId, int timeZoneOffsetInMinutes, RequestBuilder builder) {
        return builder.withHttpGetAllowCache()
                .withPath("/forumService/findForumBoardBannerItem")
                .withAddParam("boardId", boardId)
                .withAddParam("platform", ClientPlatform.ANDROID.getClientValue())
                .withAddParam("bannerVersion", "1")
                .withAddParam("timeZoneOffset", String.valueOf(timeZoneOffsetInMinutes))
                .build(IForumBoardBannerItemDto.class);
    }

    /**
     * The share URL goes in a JSON body under shareUrl, sent as a POST.
     */
    public IFuture<ForumArticleDto> findByArticleShortUrl(final String shareUrl) {
        HashMap<String, Object> params = new HashMap<>();
        params.put("shareUrl", shareUrl);
        return rpcRestClient.executeWithFuture(config -> findByArticleShortUrlRequest(params, config));
    }

    /**
     * Sets the path before the method and body; the reply is decoded as a ForumArticleDto.
     */
    static Requestable findByArticleShortUrlRequest(HashMap params, RequestBuilder builder) {
        return builder.withPath("/forumService/findByArticleShortUrl")
                .withHttpPost()
                .withJsonBody(params)
                .build(ForumArticleDto.class);
    }

    /**
     * Same JSON-body shape as findByArticleShortUrl, but the URL resolves to a board.
     */
    public IFuture<ForumBoardDto> findBoardByShareUrl(String shareUrl) {
        HashMap<String, Object> params = new HashMap<>();
        params.put("shareUrl", shareUrl);
        return rpcRestClient.executeWithFuture(config -> findBoardByShareUrlRequest(params, config));
    }

    static Requestable findBoardByShareUrlRequest(HashMap params, RequestBuilder builder) {
        return builder.withPath("/forumService/findBoardByShareUrl")
                .withHttpPost()
                .withJsonBody(params)
                .build(ForumBoardDto.class);
    }

    /**
     * Board credit lookup, not marked cacheable.
     */
    static Requestable getForumBoardCreditRequest(String boardId, RequestBuilder builder) {
        return builder.withPath("/forumService/getForumBoardCredit")
                .withAddParam("boardId", boardId)
                .build(ForumBoardCreditDto.class);
    }

    public IFuture<ForumBoardCreditDto> getForumBoardCredit(String boardId) {
        return rpcRestClient.executeWithFuture(config -> getForumBoardCreditRequest(boardId, config));
    }

    /**
     * Credit of one member in one board, addressed by boardId and uid.
     */
    static Requestable getBoardMemberCreditRequest(String boardId, String uid, RequestBuilder builder) {
        return builder.withPath("/forumService/getBoardMemberCredit")
                .withAddParam("boardId", boardId)
                .withAddParam("uid", uid)
                .build(ForumBoardMemberCreditDto.class);
    }

    public IFuture<ForumBoardMemberCreditDto> getBoardMemberCredit(String boardId, String uid) {
        return rpcRestClient.executeWithFuture(config -> getBoardMemberCreditRequest(boardId, uid, config));
    }

    /**
     * Trending tags come back as plain strings, filtered by country and category and paged by
     * offset and size.
     */
    Requestable listTrendingTagsRequest(ForumCountry forumCountry, String boardCategoryId, int offset, int size, RequestBuilder builder) {
        return builder.withPath("/forumService/listTrendingTags")
                .withAddParam("country", forumCountry)
                .withAddParam("boardCategoryId", boardCategoryId)
                .withAddParam("offset", offset)
                .withAddParam("size", size)
                .build(new TypeReference<List<String>>() {
                });
    }

    public IFuture<List<String>> listTrendingTags(final ForumCountry forumCountry, final String boardCategoryId, final int offset, final int size) {
        return rpcRestClient.executeWithFuture(config ->
                listTrendingTagsRequest(forumCountry, boardCategoryId, offset, size, config));
    }

    /**
     * Members are paged by join time: startJoinTime is a String cursor passed through unchanged.
     */
    Requestable listBoardMembersRequest(String boardId, String startJoinTime, int size, RequestBuilder builder) {
        return builder.withPath("/forumService/listBoardMembers")
                .withAddParam("boardId", boardId)
                .withAddParam("startJoinTime", startJoinTime)
                .withAddParam("size", size)
                .build(new TypeReference<List<ForumBoardMemberDto>>() {
                });
    }

    public IFuture<List<ForumBoardMemberDto>> listBoardMembers(String boardId, String startJoinTime, int size) {
        return rpcRestClient.executeWithFuture(config ->
                listBoardMembersRequest(boardId, startJoinTime, size, config));
    }

    /**
     * Single member lookup by board and uid.
     */
    static Requestable findForumBoardMemberRequest(String boardId, String uid, RequestBuilder builder) {
        return builder.withPath("/forumService/findForumBoardMember")
                .withAddParam("boardId", boardId)
                .withAddParam("uid", uid)
                .build(ForumBoardMemberDto.class);
    }

    public IFuture<ForumBoardMemberDto> findForumBoardMember(String boardId, String uid) {
        return rpcRestClient.executeWithFuture(config -> findForumBoardMemberRequest(boardId, uid, config));
    }

    /**
     * Offset paging with no board or uid parameter.
     */
    Requestable listAliasInBoardRequest(int offset, int size, RequestBuilder builder) {
        return builder.withPath("/forumService/listAliasInBoard")
                .withAddParam("offset", offset)
                .withAddParam("size", size)
                .build(new TypeReference<List<AliasInBoardDto>>() {
                });
    }

    public IFuture<List<AliasInBoardDto>> listAliasInBoard(final int offset, final int size) {
        return rpcRestClient.executeWithFuture(config -> listAliasInBoardRequest(offset, size, config));
    }

    /**
     * Hashtag suggestions for a partial term, returned as plain strings.
     */
    Requestable suggestHashtagsRequest(String term, RequestBuilder builder) {
        return builder.withPath("/forumService/suggestHashtags")
                .withAddParam("term", term)
                .build(new TypeReference<List<String>>() {
                });
    }

    public IFuture<List<String>> suggestHashtags(String term) {
        return rpcRestClient.executeWithFuture(config -> suggestHashtagsRequest(term, config));
    }

    /**
     * Articles for one tag, with no paging parameters.
     */
    Requestable listArticlesForTagRequest(String tag, RequestBuilder builder) {
        return builder.withPath("/forumService/listArticlesForTag")
                .withAddParam("tag", tag)
                .build(new TypeReference<List<ForumArticleDto>>() {
                });
    }

    public IFuture<List<ForumArticleDto>> listArticlesForTag(String tag) {
        return rpcRestClient.executeWithFuture(config -> listArticlesForTagRequest(tag, config));
    }

    /**
     * POST, even though withHttpPost is called after the parameters; the reply is a
     * BoardPromoteCodeDto.
     */
    static Requestable acquireBoardPromoteCodeRequest(String boardId, RequestBuilder builder) {
        return builder.withPath("/forumService/acquireBoardPromoteCode")
                .withAddParam("boardId", boardId)
                .withHttpPost()
                .build(BoardPromoteCodeDto.class);
    }

    public IFuture<BoardPromoteCodeDto> acquireBoardPromoteCode(String boardId) {
        return rpcRestClient.executeWithFuture(config -> acquireBoardPromoteCodeRequest(boardId, config));
    }

    /**
     * Needs nothing but the builder, which lets hasAppliedBoardPromoteCode pass it as a method
     * reference.
     */
    static Requestable hasAppliedBoardPromoteCodeRequest(RequestBuilder builder) {
        return builder.withPath("/forumService/hasAppliedBoardPromoteCode")
                .build(new SingleWrapperMapper());
    }

    public IFuture<Boolean> hasAppliedBoardPromoteCode() {
        // ForumService::hasAppliedBoardPromoteCodeRequest fits RequestConfig's single method
        // directly, so no lambda is needed.
        return rpcRestClient.executeWithFuture(ForumService::hasAppliedBoardPromoteCodeRequest);
    }

    /**
     * Applying a code is a POST whose Boolean reply is decoded by SingleWrapperMapper.
     */
    static Requestable applyBoardPromoteCodeRequest(String promoteCode, RequestBuilder builder) {
        return builder.withPath("/forumService/applyBoardPromoteCode")
                .withHttpPost()
                .withAddParam("promoteCode", promoteCode)
                .build(new SingleWrapperMapper());
    }

    public IFuture<Boolean> applyBoardPromoteCode(String promoteCode) {
        return rpcRestClient.executeWithFuture(config -> applyBoardPromoteCodeRequest(promoteCode, config));
    }

    /**
     * Board lookup by promote code, with no method or cache marking set.
     */
    static Requestable findBoardByPromoteCodeRequest(String promoteCode, RequestBuilder builder) {
        return builder.withPath("/forumService/findBoardByPromoteCode")
                .withAddParam("promoteCode", promoteCode)
                .build(ForumBoardDto.class);
    }

    public IFuture<ForumBoardDto> findBoardByPromoteCode(String promoteCode) {
        return rpcRestClient.executeWithFuture(config -> findBoardByPromoteCodeRequest(promoteCode, config));
    }

    /**
     * Adds a moderator by uid to one board, with a Void reply.
     */
    static Requestable addBoardModeratorRequest(String boardId, String moderatorUid, RequestBuilder builder) {
        return builder.withHttpPost()
                .withPath("/forumService/addBoardModerator")
                .withAddParam("boardId", boardId)
                .withAddParam("moderatorUid", moderatorUid)
                .build(Void.class);
    }

    public IFuture<Void> addBoardModerator(String boardId, String moderatorUid) {
        return rpcRestClient.executeWithFuture(config -> addBoardModeratorRequest(boardId, moderatorUid, config));
    }

    /**
     * Mirror of addBoardModeratorRequest with a different endpoint path.
     */
    static Requestable removeBoardModeratorRequest(String boardId, String moderatorUid, RequestBuilder builder) {
        return builder.withHttpPost()
                .withPath("/forumService/removeBoardModerator")
                .withAddParam("boardId", boardId)
                .withAddParam("moderatorUid", moderatorUid)
                .build(Void.class);
    }

    public IFuture<Void> removeBoardModerator(String boardId, String moderatorUid) {
        return rpcRestClient.executeWithFuture(config -> removeBoardModeratorRequest(boardId, moderatorUid, config));
    }

    public IFuture<List<ForumBoardMemberDto>> searchBoardMember(final String keyword, final String boardId, final int size) {
        return rpcRestClient.executeWithFuture(config -> searchBoardMemberRequest(keyword, boardId, size, config));
    }

    /**
     * Member search scoped to one board, capped by size.
     */
    Requestable searchBoardMemberRequest(final String keyword, final String boardId, final int size, RequestBuilder config) {
        return config.withPath("/forumService/searchBoardMember")
                .withAddParam("keyword", keyword)
                .withAddParam("boardId", boardId)
                .withAddParam("size", size)
                .build(new TypeReference<List<ForumBoardMemberDto>>() {
                });
    }

    /**
     * Check-in POST that sends javaLocale and returns an ExpReportDto.
     */
    static Requestable checkInBoardRequest(String boardId, String locale, RequestBuilder builder) {
        return builder.withHttpPost()
                .withPath("/forumService/checkInBoard")
                .withAddParam("boardId", boardId)
                .withAddParam("javaLocale", locale)
                .build(ExpReportDto.class);
    }

    public IFuture<ExpReportDto> checkInBoard(String boardId, String locale) {
        return rpcRestClient.executeWithFuture(config -> checkInBoardRequest(boardId, locale, config));
    }

    /**
     * Records a view with the category, board and article ids, with a Void reply.
     */
    static Requestable articleViewedRequest(String boardCategoryId, String boardId, String articleId, RequestBuilder builder) {
        return builder.withHttpPost()
                .withPath("/forumService/articleViewed")
                .withAddParam("boardCategoryId", boardCategoryId)
                .withAddParam("boardId", boardId)
                .withAddParam("articleId", articleId)
                .build(Void.class);
    }

    public IFuture<Void> articleViewed(String boardCategoryId, String boardId, String articleId) {
        return rpcRestClient.executeWithFuture(config -> articleViewedRequest(boardCategoryId, boardId, articleId, config));
    }

    /**
     * Empties both in-memory caches. It does not call invalidateCache, so the responses the client
     * holds for these requests stay as they are.
     */
    public void evictAll() {
        accountAliasCache.evictAll();
        boardCategoryI18nDtoCache.evictAll();
    }

}
