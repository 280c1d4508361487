/*
 * Carries a replier's nickname along with the board and article ids as an immutable, serializable
 * value. INTENT_KEY is the key used to pass an instance between Android components inside an
 * Intent. Equality, hashing and toString all use the same three fields.
 */
package com.obtazo.curry.forum.model.article;

import java.io.Serializable;

public class ArticleReplier implements Serializable {

    /**
     * Key used to pass an instance of ArticleReplier within an Intent
     */
    public static final String INTENT_KEY = "ArticleReplier";

    private final String replierNickname;

    private final String boardId;

    private final String articleId;

    public ArticleReplier(String replierNickname, String boardId, String articleId) {
        this.replierNickname = replierNickname;
        this.boardId = boardId;
        this.articleId = articleId;
    }

    public String getBoardId() {
        return boardId;
    }

    public String getArticleId() {
        return articleId;
    }

    public String getReplierNickname() {
        return replierNickname;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o)
            return true;
        // Uses instanceof, so an instance of a subclass can compare equal to this type.
        if (!(o instanceof ArticleReplier))
            return false;

        ArticleReplier that = (ArticleReplier) o;

        // Each field is compared null-safely; two nulls count as a match, and all three fields
        // must match.
        if (articleId != null ? !articleId.equals(that.articleId) : that.articleId != null)
            return false;
        if (boardId != null ? !boardId.equals(that.boardId) : that.boardId != null)
            return false;
        if (replierNickname != null ? !replierNickname.equals(that.replierNickname) : that.replierNickname != null)
            return false;

        return true;
    }

    @Override
    public String toString() {
        return "ArticleReplier{" + "replierNickname='" + replierNickname + '\'' + ", boardId='" + boardId + '\'' + ", articleId='" + articleId + '\'' + '}';
    }

    @Override
    public int hashCode() {
        // Combines the same three fields as equals, with the usual multiplier of 31, so equal
        // objects hash alike.
        int result = replierNickname != null ? replierNickname.hashCode() : 0;
        result = 31 * result + (boardId != null ? boardId.hashCode() : 0);
        result = 31 * result + (articleId != null ? articleId.hashCode() : 0);
        return result;
    }

}
