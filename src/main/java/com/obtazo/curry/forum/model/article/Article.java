/*
 * Holds one forum article as an immutable view model: the server record, a parsed body, a list of
 * recent replies and client-side overrides (deleted, reported, liked, reply-count delta, viewed,
 * paging state, like count). Getters combine the server values with these overrides: the reply
 * count adds the local delta, and the like count prefers the override when it is set. The with...
 * methods copy every field except the one they change, so callers must keep the returned instance.
 * Equality and hashing use only the server record, so these copies still equal the original.
 */
package com.obtazo.curry.forum.model.article;

import android.text.format.DateUtils;

import com.obtazo.curry.forum.model.ArticleViewModel;
import com.obtazo.curry.model.forum.ForumArticleDto;
import com.obtazo.curry.model.thumbor.ThumbnailUrl;
import com.obtazo.curry.util.Optional;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class Article implements ArticleViewModel, Serializable {
    private static final long serialVersionUID = -9166542841286724881L;
    private final ForumArticleDto forumArticleDto;
    private final IArticleBody articleBody;
    private final boolean deleted;
    private final boolean reported;
    private final boolean localLiked;
    private final long replyCountDiff;
    private final boolean hasViewed;
    private final Long likeCount;
    private final ArticlePagingState articlePagingState;

    private final List<ArticleReply> recentReplies;

    public Article(ForumArticleDto forumArticleDto, IArticleBody articleBody, List<ArticleReply> recentReplies,
                   boolean reported) {
        // Starts with no local overrides: not deleted, not liked, zero reply delta, not viewed,
        // paging state NONE, and a null like count so getLikeCount falls back to the server value.
        this(forumArticleDto, articleBody, recentReplies, false, reported, false, 0, false, ArticlePagingState.NONE, null);
    }

    /**
     * Full constructor used by every copy method; the replies list reference is stored as given,
     * not copied.
     */
    Article(ForumArticleDto forumArticleDto, IArticleBody articleBody, List<ArticleReply> recentReplies,
                   boolean deleted, boolean reported, boolean localLiked, long replyCountDiff, boolean hasViewed,
                   ArticlePagingState articlePagingState, Long likeCount) {
        this.forumArticleDto = forumArticleDto;
        this.articleBody = articleBody;
        this.deleted = deleted;
        this.reported = reported;
        this.localLiked = localLiked;
        this.replyCountDiff = replyCountDiff;
        this.hasViewed = hasViewed;
        this.articlePagingState = articlePagingState;
        this.likeCount = likeCount;
        this.recentReplies = recentReplies;
    }

    @Override
    public IArticleBody getArticleBody() {
        return articleBody;
    }

    public String getHeader()
    {
        return articleBody.getHeader();
    }

    public ForumArticleDto getForumArticleDto() {
        return forumArticleDto;
    }

    @Override
    public List<ArticleReply> getRecentReplies() {
        return recentReplies;
    }

    @Override
    public boolean isReported() {
        return reported;
    }

    @Override
    public boolean isDeleted() {
        // True if the article was marked locally through withDeleted or the server record itself
        // is flagged deleted.
        return deleted || forumArticleDto.isDeleted();
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (o == null || getClass() != o.getClass()) {
            return false;
        }

        Article article = (Article) o;

        // Equal when the server records are equal or both null; body, replies and all local flags
        // are ignored.
        return !(forumArticleDto != null ? !forumArticleDto.equals(article.forumArticleDto) : article.forumArticleDto != null);
    }

    @Override
    public int hashCode() {
        // Same single field as equals, so equal articles share a hash.
        return forumArticleDto != null ? forumArticleDto.hashCode() : 0;
    }

    @Override
    public String getArticleId() {
        return forumArticleDto.getId();
    }

    @Override
    public boolean isUnknown() {
        // The body type alone decides this, not any flag on the server record.
        return articleBody instanceof UnknownArticle;
    }

    @Override
    public String getCreatorUid() {
        return forumArticleDto.getCreator().getUid();
    }

    @Override
    public String getCreatorNickname() {
        return forumArticleDto.getCreator().getNickname();
    }

    /**
     * 根據圖片數量跟方向來返回顯示的方式.
     */
    @Override
    public Optional<PictureDisplayType> getPictureDisplayType() {
        // Only a NormalArticle body gets a layout; any other body yields absent. The thumbnails
        // come from resolveNormalThumbnailUrls in paragraph order, so "first" means the first
        // picture across paragraphs.
        Optional<PictureDisplayType> pictureDisplayType;
        List<ThumbnailUrl> t = resolveNormalThumbnailUrls();
        int s = t.size();
        IArticleBody articleBody = getArticleBody();
        if (articleBody instanceof NormalArticle) {
            NormalArticle normalArticle = (NormalArticle) articleBody;
            // VVV needs each of the first three pictures to be vertical; if any is not, the code
            // falls through to the two-picture rules below, using pictures 0 and 1.
            if (s >= 3) {
                boolean allVertical = true;
                for (int i = 0; i < 3; i++) {
                    boolean isRegularSize = normalArticle.isVertical(t.get(i));
                    if (!isRegularSize) {
                        allVertical = false;
                    }
                }
                if (allVertical) {
                    return Optional.of(PictureDisplayType.VVV);
                }
            }
            // Two or more pictures map to H,V -> HV; H,H -> HH; V,H -> VH; V,V -> V. For example,
            // pictures V,V,H fail the VVV test, and the first two then give V.
            if (s >= 2) {
                if (!normalArticle.isVertical(t.get(0))) {
                    boolean isRegularSize = normalArticle.isVertical(t.get(1));
                    if (isRegularSize) {
                        pictureDisplayType = Optional.of(PictureDisplayType.HV);
                    } else {
                        pictureDisplayType = Optional.of(PictureDisplayType.HH);
                    }
                } else {
                    boolean isRegularSize = normalArticle.isVertical(t.get(1));
                    if (isRegularSize) {
                        pictureDisplayType = Optional.of(PictureDisplayType.V);
                    } else {
                        pictureDisplayType = Optional.of(PictureDisplayType.VH);
                    }
                }
            } else {
                // A single picture gives V or H; zero pictures give EMPTY, which is still a
                // present value, unlike the absent result for other bodies.
                if (s >= 1) {
                    boolean isRegularSize = normalArticle.isVertical(t.get(0));
                    if (isRegularSize) {
                        pictureDisplayType = Optional.of(PictureDisplayType.V);
                    } else {
                        pictureDisplayType = Optional.of(PictureDisplayType.H);
                    }
                } else {
                    pictureDisplayType = Optional.of(PictureDisplayType.EMPTY);
                }
            }
        } else {
            pictureDisplayType = Optional.absent();
        }
        return pictureDisplayType;
    }

    @Override
    public String getCreatorIconSmallUrl() {
        return forumArticleDto.getCreator().getThumbnailUrl().resolveSmall();
    }

    @Override
    public String getTitle() {
        return articleBody.getTitle();
    }

    @Override
    public boolean isLiked() {
        return localLiked;
    }

    @Override
    public boolean hasNewReply(long viewerLastReplyTime)
    {
        // Needs both a server update later than the given time and no local view. For example,
        // last update 2000 and viewer time 1500 give true, but after withHasViewed the result is
        // false.
        return forumArticleDto.getLastUpdateTime() > viewerLastReplyTime && !hasViewed;
    }

    @Override
    public long getReplyCount() {
        // Server count plus local delta. For example, 10 from the server, with two replies added
        // through withReplyCountDiff(..., 1) and one removed by withReplyDeleted, gives 11.
        return forumArticleDto.getReplyCount() + replyCountDiff;
    }

    @Override
    public long getLikeCount() {
        // A non-null override set by withLikeCount wins; null means the server count is used.
        return likeCount != null ? likeCount : forumArticleDto.getLikeCount();
    }

    @Override
    public String getRelativeCreateTime() {
        // Computed against the current wall clock on each call, with abbreviated units and no
        // minimum resolution, so the text changes as time passes.
        return DateUtils.getRelativeTimeSpanString(forumArticleDto.getCreateTime(), new Date().getTime(), 0L, DateUtils.FORMAT_ABBREV_ALL).toString();
    }

    @Override
    public String getBoardId() {
        return forumArticleDto.getBoardId();
    }

    @Override
    public List<ThumbnailUrl> resolveThumbnailUrls() {
        // Checks only the top-level body; compare resolveNormalThumbnailUrls, which walks every
        // paragraph. Any other body gets a fresh empty list.
        return articleBody instanceof NormalArticle ? ((NormalArticle) articleBody).resolveThumbnailUrls() : new ArrayList<ThumbnailUrl>();
    }

    @Override
    public boolean isExcluded() {
        return articlePagingState == ArticlePagingState.EXCLUDE;
    }

    @Override
    public boolean isShowAsTop() {
        return articlePagingState == ArticlePagingState.SHOW_AS_TOP;
    }

    public Article withReported()
    {
        return new Article(forumArticleDto, getArticleBody(), recentReplies, deleted, true, localLiked, replyCountDiff, hasViewed, articlePagingState, likeCount);
    }

    public Article withLocalLiked() {
        return new Article(forumArticleDto, getArticleBody(), recentReplies, deleted, reported, true, replyCountDiff, hasViewed, articlePagingState, likeCount);
    }

    /**
     * 加入新的Reply, 已有兩個時只保留最後一個與新的Reply
     */
    public Article withReplyCountDiff(ArticleReply articleReply, int newReplyCount) {
        // Null replies give [new]. Exactly two replies keep only the second and add the new one,
        // so [a,b] plus c gives [b,c]. Any other size is copied and appended. newReplyCount is
        // added to the delta, not assigned.
        List<ArticleReply> newArticleReplies;
        if (recentReplies == null) {
            newArticleReplies = new ArrayList<ArticleReply>();
            newArticleReplies.add(articleReply);
        } else if (recentReplies.size() == 2) {
            newArticleReplies = new ArrayList<ArticleReply>();
            newArticleReplies.add(recentReplies.get(1));
            newArticleReplies.add(articleReply);
        } else {
            newArticleReplies = new ArrayList<ArticleReply>(recentReplies);
            newArticleReplies.add(articleReply);
        }
        return new Article(forumArticleDto, getArticleBody(), newArticleReplies, deleted, reported, localLiked,
                replyCountDiff + newReplyCount, hasViewed, articlePagingState, likeCount);
    }

    public Article withReplyDeleted(String replyId) {
        Article article = this;
        // Drops every recent reply whose id matches and lowers the delta by one only if something
        // was dropped. If nothing matches, or the list is null or empty, the same instance is
        // returned and the count is unchanged.
        if (recentReplies != null && !recentReplies.isEmpty()) {
            // This local variable shadows the field, which is why the copy below passes
            // this.deleted.
            boolean deleted = false;
            List<ArticleReply> newArticleReplies = new ArrayList<ArticleReply>();
            for (ArticleReply r : recentReplies) {
                if (r.getReplyId().equals(replyId)) {
                    deleted = true;
                } else {
                    newArticleReplies.add(r);
                }
            }

            if (deleted) {
                article = new Article(forumArticleDto, getArticleBody(), newArticleReplies, this.deleted, reported, localLiked,
                        replyCountDiff - 1, hasViewed, articlePagingState, likeCount);
            }
        }
        return article;
    }

    public Article withDeleted() {
        return new Article(forumArticleDto, getArticleBody(), this.recentReplies, true, reported, localLiked, replyCountDiff,
                this.hasViewed, articlePagingState, likeCount);
    }

    public ArticlePagingState getArticlePagingState() {
        return articlePagingState;
    }

    public Article withHasViewed()
    {
        return new Article(forumArticleDto, getArticleBody(), this.recentReplies, deleted, reported, localLiked, replyCountDiff, true, articlePagingState, likeCount);
    }

    public Article withPagingState(ArticlePagingState newArticlePagingState) {
        return new Article(forumArticleDto, articleBody, this.recentReplies, deleted, reported, localLiked, replyCountDiff, hasViewed, newArticlePagingState, likeCount);
    }

    public Article withBody(IArticleBody newBody) {
        return new Article(forumArticleDto, newBody, recentReplies, deleted, reported, localLiked, replyCountDiff, hasViewed, articlePagingState, likeCount);
    }

    public Article withForumArticleDto(ForumArticleDto forumArticleDto) {
        return new Article(forumArticleDto, articleBody, recentReplies, deleted, reported, localLiked, replyCountDiff, hasViewed, articlePagingState, likeCount);
    }

    public Article withLikeCount(Long likeCount) {
        return new Article(forumArticleDto, articleBody, recentReplies, deleted, reported, localLiked, replyCountDiff, hasViewed, articlePagingState, likeCount);
    }

    @Override
    public List<ThumbnailUrl> resolveNormalThumbnailUrls() {
        List<ThumbnailUrl> thumbnails = new ArrayList<ThumbnailUrl>();
        // Collects thumbnails only from paragraphs that are NormalArticle, in paragraph order; the
        // cast relies on NormalArticle also being an IPictureBody.
        for (IArticleBody ab : articleBody.resolveAllParagraphs()) {
            if (ab instanceof NormalArticle) {
                thumbnails.addAll(((IPictureBody)ab).resolveThumbnailUrls());
            }
        }
        return thumbnails;
    }

    public boolean isWithinUpdatableTime() {
        long ct = forumArticleDto.getCreateTime();
        long dt = System.currentTimeMillis();
        // The window is 4 * 60 * 60 * 1000 = 14,400,000 ms, inclusive, measured with the device
        // clock. For example, an article created exactly four hours ago still returns true.
        return dt - ct <= 4 * 60 * 60 * 1000; // 4小時
    }
}
