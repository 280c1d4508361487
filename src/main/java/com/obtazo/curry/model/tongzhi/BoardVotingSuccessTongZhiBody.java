/*
 * Payload of a notice that a board vote succeeded: the vote id, the creator's uid and nickname,
 * and the resulting board's id and title. Jackson builds it through the annotated constructor and
 * it is immutable after that. It is compared and hashed over all five fields, and
 * toAccountAliasKey keys on the creator within the board.
 */
package com.obtazo.curry.model.tongzhi;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.annotation.JsonTypeInfo;
import com.obtazo.curry.model.forum.AccountAliasKey;

// boardVoting成功的小纸条
@JsonTypeInfo(use = JsonTypeInfo.Id.NAME)
public class BoardVotingSuccessTongZhiBody implements ITongZhiBody {
  /**
   * Serialization version required through ITongZhiBody's Serializable; changing it breaks reading
   * earlier serialized bodies.
   */
  private static final long serialVersionUID = 5394808753454L;
  private final String boardVotingId;
  private final String creatorUid;
  private final String creatorNickname;
  private final String boardId;
  private final String boardTitle;
  /**
   * boardVotingId and boardId are separate values, and the constructor stores each as given
   * without relating them.
   */
  @JsonCreator
  public BoardVotingSuccessTongZhiBody(@JsonProperty("boardVotingId") String boardVotingId,
      @JsonProperty("creatorUid") String creatorUid, @JsonProperty("creatorNickname") String creatorNickname,
      @JsonProperty("boardId") String boardId, @JsonProperty("boardTitle") String boardTitle) {
    this.boardVotingId = boardVotingId;
    this.creatorUid = creatorUid;
    this.creatorNickname = creatorNickname;
    this.boardId = boardId;
    this.boardTitle = boardTitle;
  }

  public String getCreatorUid() {
    return creatorUid;
  }

  @Override
  public String toString() {
    return "BoardVotingSuccessTongZhiBody{" + "boardVotingId='" + boardVotingId + '\'' + ", creatorUid='"
        + creatorUid + '\'' + ", creatorNickname='" + creatorNickname + '\'' + ", boardId='" + boardId
        + '\'' + ", boardTitle='" + boardTitle + '\'' + '}';
  }

  @Override
  public boolean equals(Object o) {
    if (this == o) return true;
    // The getClass() check means subclasses never compare equal; below, null fields match only
    // null.
    if (o == null || getClass() != o.getClass()) return false;
    BoardVotingSuccessTongZhiBody that = (BoardVotingSuccessTongZhiBody) o;
    if (boardVotingId != null ? !boardVotingId.equals(that.boardVotingId) : that.boardVotingId != null)
      return false;
    if (creatorUid != null ? !creatorUid.equals(that.creatorUid) : that.creatorUid != null) return false;
    if (creatorNickname != null ? !creatorNickname.equals(that.creatorNickname) : that.creatorNickname != null)
      return false;
    if (boardId != null ? !boardId.equals(that.boardId) : that.boardId != null) return false;
    return !(boardTitle != null ? !boardTitle.equals(that.boardTitle) : that.boardTitle != null);
  }

  @Override
  public int hashCode() {
    // All five fields are folded in order with multiplier 31, so a body with every field null
    // hashes to 0.
    int result = boardVotingId != null ? boardVotingId.hashCode() : 0;
    result = 31 * result + (creatorUid != null ? creatorUid.hashCode() : 0);
    result = 31 * result + (creatorNickname != null ? creatorNickname.hashCode() : 0);
    result = 31 * result + (boardId != null ? boardId.hashCode() : 0);
    result = 31 * result + (boardTitle != null ? boardTitle.hashCode() : 0);
    return result;
  }

  public String getCreatorNickname() {
    return creatorNickname;
  }

  public String getBoardId() {
    return boardId;
  }

  public String getBoardVotingId() {
    return boardVotingId;
  }

  public String getBoardTitle() {
    return boardTitle;
  }

  @Override
  public AccountAliasKey toAccountAliasKey() {
    // The key uses boardId rather than boardVotingId, so the creator's alias is looked up in the
    // board itself.
    return new AccountAliasKey(creatorUid, boardId);
  }
}
