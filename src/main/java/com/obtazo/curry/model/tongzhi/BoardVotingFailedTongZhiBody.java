/*
 * Payload of a notice that a board vote failed: the vote's id and the board's title. Jackson
 * builds it through the annotated constructor. It names no user, so toAccountAliasKey gives null.
 */
package com.obtazo.curry.model.tongzhi;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.annotation.JsonTypeInfo;
import com.obtazo.curry.model.forum.AccountAliasKey;

// boardVoting失败的小纸条
@JsonTypeInfo(use = JsonTypeInfo.Id.NAME)
public class BoardVotingFailedTongZhiBody implements ITongZhiBody {
  /**
   * Serialization version required through ITongZhiBody's Serializable; changing it breaks reading
   * earlier serialized bodies.
   */
  private static final long serialVersionUID = 5601335199933567394L;
  private final String boardVotingId;
  private final String boardTitle;
  @JsonCreator
  public BoardVotingFailedTongZhiBody(
      @JsonProperty("boardVotingId") String boardVotingId,
      @JsonProperty("boardTitle") String boardTitle) {
    this.boardVotingId = boardVotingId;
    this.boardTitle = boardTitle;
  }

  public String getBoardVotingId() {
    return boardVotingId;
  }

  @Override
  public boolean equals(Object o) {
    if (this == o) return true;
    if (o == null || getClass() != o.getClass()) return false;
    BoardVotingFailedTongZhiBody that = (BoardVotingFailedTongZhiBody) o;
    // Two bodies are equal only when both the vote id and the title match, with null matching only
    // null.
    if (boardVotingId != null ? !boardVotingId.equals(that.boardVotingId) : that.boardVotingId != null)
      return false;
    return !(boardTitle != null ? !boardTitle.equals(that.boardTitle) : that.boardTitle != null);
  }

  @Override
  public int hashCode() {
    // Hash is 31 * hash(boardVotingId) + hash(boardTitle), and null fields count as 0.
    int result = boardVotingId != null ? boardVotingId.hashCode() : 0;
    result = 31 * result + (boardTitle != null ? boardTitle.hashCode() : 0);
    return result;
  }

  public String getBoardTitle() {
    return boardTitle;
  }

  @Override
  public String toString() {
    return "BoardVotingFailedTongZhiBody{" + "boardVotingId='" + boardVotingId + '\'' + ", boardTitle='"
        + boardTitle + '\'' + '}';
  }

  @Override
  public AccountAliasKey toAccountAliasKey() {
    // No account appears in this notice, so this returns null instead of a key; any caller
    // resolving aliases from it must allow for a null key.
    return null;
  }
}
