/*
 * Deprecated ArticleViewModel that pairs an Article with the id of the board it is shown under.
 * Most getters hand straight through to the wrapped article, while hasNewReply, isExcluded and
 * isShowAsTop always return false. The with* methods never change this object: each builds a new
 * HotArticle with the same board id around whatever the matching Article method returns. Equality
 * and hashing cover both fields, so two wrappers of the same article under different boards are
 * not equal.
 */
package com.obtazo.curry.forum.model;

import com.obtazo.curry.forum.model.article.Article;
import com.obtazo.curry.forum.model.article.ArticleReply;
import com.obtazo.curry.forum.model.article.IArticleBody;
import com.obtazo.curry.forum.model.article.IPictureBody;
import com.obtazo.curry.forum.model.article.NormalArticle;
import com.obtazo.curry.model.thumbor.ThumbnailUrl;
import com.obtazo.curry.util.Optional;

import java.util.ArrayList;
import java.util.List;

@Deprecated
public class HotArticle implements ArticleViewModel {
    private final String boardId;
    private final Article article;

    public HotArticle(String boardId, Article article) {
        this.boardId = boardId;
        this.article = article;
    }

    public long getReplyCount() {
        return article.getReplyCount();
    }

    public long getLikeCount() {
        return article.getLikeCount();
    }

    @Override
    public String getBoardId() {
        return boardId;
    }

    @Override
    public boolean isUnknown() {
        return article.isUnknown();
    }

    @Override
    public String getRelativeCreateTime() {
        return article.getRelativeCreateTime();
    }

    /**
     * Null-safe mix of both fields using the factor 31, and it agrees with equals below: objects
     * that are equal share a hash.
     */
    public int hashCode() {
        return 31 * (this.boardId != null?this.boardId.hashCode():0) + (this.article != null?this.article.hashCode():0);
    }

    public String toString() {
        return "HotArticle{boardId=\'" + this.boardId + '\'' + ", article=" + this.article + '}';
    }

    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (!(o instanceof HotArticle)) {
            return false;
        }
        HotArticle that = (HotArticle) o;
        // A null boardId is equal only to another null boardId; a non-null one uses String.equals.
        if (this.boardId != null ? !this.boardId.equals(that.boardId) : that.boardId != null) {
            return false;
        }
        return this.article != null ? this.article.equals(that.article) : that.article == null;
    }

    public boolean isLiked() {
        return article.isLiked();
    }

    @Override
    public boolean hasNewReply(long localLastUpdateTime) {
        return false;
    }

    @Override
    public String getTitle() {
        return article.getTitle();
    }

    @Override
    public String getCreatorIconSmallUrl() {
        return article.getCreatorIconSmallUrl();
    }

    @Override
    public String getArticleId() {
        return article.getArticleId();
    }

    @Override
    public String getCreatorUid() {
        return article.getCreatorUid();
    }

    @Override
    public boolean isReported() {
        return article.isReported();
    }

    @Override
    public boolean isDeleted() {
        return article.isDeleted();
    }

    @Override
    public List<ThumbnailUrl> resolveThumbnailUrls() {
        return article.resolveThumbnailUrls();
    }

    @Override
    public boolean isExcluded() {
        return false;
    }

    @Override
    public boolean isShowAsTop() {
        return false;
    }

    /**
     * Keeps the board id so the wrapper stays tied to the same board after the state change.
     */
    public HotArticle withDeleted() {
        return new HotArticle(boardId, article.withDeleted());
    }

    public HotArticle withReported() {
        return new HotArticle(boardId, article.withReported());
    }

    public HotArticle withLocalLiked() {
        return new HotArticle(boardId, article.withLocalLiked());
    }

    public HotArticle withLikeCount(long likeCount) {
        return new HotArticle(boardId, article.withLikeCount(likeCount));
    }

    /**
     * diff is passed through unchanged together with the reply, so the article decides how the
     * reply count changes.
     */
    public HotArticle withReplyCountDiff(ArticleReply articleReply, int diff) {
        return new HotArticle(boardId, article.withReplyCountDiff(articleReply, diff));
    }

    @Override
    public IArticleBody getArticleBody() {
        return article.getArticleBody();
    }

    @Override
    public List<ArticleReply> getRecentReplies() {
        return article.getRecentReplies();
    }

    /**
     * Walks every paragraph in order and collects thumbnails only from NormalArticle bodies; all
     * other paragraph types add nothing. The result is empty when no such paragraph exists.
     */
    @Override
    public List<ThumbnailUrl> resolveNormalThumbnailUrls() {
        List<ThumbnailUrl> thumbnailUrls = new ArrayList<>();
        List<IArticleBody> bodies = getArticleBody().resolveAllParagraphs();
        for (IArticleBody body : bodies) {
            if (body instanceof NormalArticle) {
                // The cast relies on NormalArticle being an IPictureBody; if it is not, this line
                // throws ClassCastException.
                thumbnailUrls.addAll(((IPictureBody)body).resolveThumbnailUrls());
            }
        }
        return thumbnailUrls;
    }

    @Override
    public String getCreatorNickname() {
        return article.getCreatorNickname();
    }

    @Override
    public Optional<PictureDisplayType> getPictureDisplayType() {
        return article.getPictureDisplayType();
    }
}
