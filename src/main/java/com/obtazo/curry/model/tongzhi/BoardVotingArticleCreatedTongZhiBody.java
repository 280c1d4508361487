/*
 * Describes a notice that a new article appeared in a board: who wrote it, which board by id and
 * title, and which article by id and title digest. Jackson rebuilds it from the named properties
 * through the annotated constructor. All six fields are final, and equals, hashCode and toString
 * cover all six. toAccountAliasKey pairs the author with the board, so the author's alias in that
 * board can be looked up.
 */
package com.obtazo.curry.model.tongzhi;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.annotation.JsonTypeInfo;
import com.obtazo.curry.model.forum.AccountAliasKey;

// boardVoting中有了新文章的小纸条
@JsonTypeInfo(use = JsonTypeInfo.Id.NAME)
public class BoardVotingArticleCreatedTongZhiBody implements ITongZhiBody {
  /**
   * Serialization version required through ITongZhiBody's Serializable; changing it breaks reading
   * earlier serialized bodies.
   */
  private static final long serialVersionUID = 182349513L;
  private final String authorUid;
  private final String authorNickname;
  private final String boardId;
  private final String boardTitle;
  private final String articleId;
  /**
   * Holds the title digest exactly as it was given; nothing here shortens or checks it.
   */
  private final String articleTitleDigest;
  /**
   * Any property missing from the JSON becomes null, and equals and hashCode both handle null
   * fields.
   */
  @JsonCreator
  public BoardVotingArticleCreatedTongZhiBody(
      @JsonProperty("authorUid") String authorUid,
      @JsonProperty("authorNickname") String authorNickname,
      @JsonProperty("boardId") String boardId,
      @JsonProperty("boardTitle") String boardTitle,
      @JsonProperty("articleId") String articleId,
      @JsonProperty("articleTitleDigest") String articleTitleDigest) {
    this.authorUid = authorUid;
    this.authorNickname = authorNickname;
    this.boardId = boardId;
    this.boardTitle = boardTitle;
    this.articleId = articleId;
    this.articleTitleDigest = articleTitleDigest;
  }

  public String getAuthorUid() {
    return authorUid;
  }

  public String getArticleId() {
    return articleId;
  }

  public String getArticleTitleDigest() {
    return articleTitleDigest;
  }

  @Override
  public String toString() {
    return "BoardVotingArticleCreatedTongZhiBody{" + "authorUid='" + authorUid + '\'' + ", authorNickname='"
        + authorNickname + '\'' + ", boardId='" + boardId + '\'' + ", boardTitle='" + boardTitle + '\''
        + ", articleId='" + articleId + '\'' + ", articleTitleDigest='" + articleTitleDigest + '\'' + '}';
  }

  @Override
  public boolean equals(Object o) {
    if (this == o) return true;
    // Comparing getClass() means a subclass instance never equals this one.
    if (o == null || getClass() != o.getClass()) return false;
    BoardVotingArticleCreatedTongZhiBody that = (BoardVotingArticleCreatedTongZhiBody) o;
    if (authorUid != null ? !authorUid.equals(that.authorUid) : that.authorUid != null) return false;
    if (authorNickname != null ? !authorNickname.equals(that.authorNickname) : that.authorNickname != null)
      return false;
    if (boardId != null ? !boardId.equals(that.boardId) : that.boardId != null) return false;
    if (boardTitle != null ? !boardTitle.equals(that.boardTitle) : that.boardTitle != null) return false;
    if (articleId != null ? !articleId.equals(that.articleId) : that.articleId != null) return false;
    return !(articleTitleDigest != null ? !articleTitleDigest.equals(that.articleTitleDigest)
        : that.articleTitleDigest != null);
  }

  @Override
  public int hashCode() {
    // Fields are folded in declaration order with multiplier 31; reordering these lines changes
    // hash values but not equality.
    int result = authorUid != null ? authorUid.hashCode() : 0;
    result = 31 * result + (authorNickname != null ? authorNickname.hashCode() : 0);
    result = 31 * result + (boardId != null ? boardId.hashCode() : 0);
    result = 31 * result + (boardTitle != null ? boardTitle.hashCode() : 0);
    result = 31 * result + (articleId != null ? articleId.hashCode() : 0);
    result = 31 * result + (articleTitleDigest != null ? articleTitleDigest.hashCode() : 0);
    return result;
  }

  public String getAuthorNickname() {
    return authorNickname;
  }

  public String getBoardId() {
    return boardId;
  }

  public String getBoardTitle() {
    return boardTitle;
  }

  @Override
  public AccountAliasKey toAccountAliasKey() {
    // The key uses boardId together with the author's uid, so the alias comes from the board the
    // article was posted in.
    return new AccountAliasKey(authorUid, boardId);
  }
}
