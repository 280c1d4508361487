/*
 * Read-only view of a forum article for display, covering like and reply counts, like state, board
 * and creator identity, the body and recent replies, moderation flags, and thumbnail lists with a
 * picture layout type.
 */
package com.obtazo.curry.forum.model;

import com.obtazo.curry.forum.model.article.ArticleReply;
import com.obtazo.curry.forum.model.article.IArticleBody;
import com.obtazo.curry.model.thumbor.ThumbnailUrl;
import com.obtazo.curry.util.Optional;

import java.util.List;

public interface ArticleViewModel {

    public enum PictureDisplayType {
        EMPTY, H, V, HV, VH, HH, VVV
    }

    long getLikeCount();

    boolean isLiked();

    long getReplyCount();

    String getBoardId();

    String getArticleId();

    String getTitle();

    String getCreatorUid();

    String getCreatorNickname();

    String getCreatorIconSmallUrl();

    /*relative create timestamp from now*/
    String getRelativeCreateTime();

    List<ArticleReply> getRecentReplies();

    boolean hasNewReply(long afterTimeStamp);

    IArticleBody getArticleBody();

    boolean isUnknown();

    boolean isExcluded();

    boolean isReported();

    boolean isDeleted();
    
    boolean isShowAsTop();

    /**
     * Returns an Optional, so callers must handle the case where no layout type is present.
     */
    Optional<PictureDisplayType> getPictureDisplayType();

    List<ThumbnailUrl> resolveThumbnailUrls();
    
    List<ThumbnailUrl> resolveNormalThumbnailUrls();
}
