/*
 * Holds the payload of a join-request notice: the forum board and topic, the asker's uid and
 * nickname, and the chat group name. Jackson builds it through the annotated constructor, and all
 * fields are final, so an instance works as a value that can be compared, hashed and serialized.
 * toAccountAliasKey pairs the asker with the board, so the asker's alias in that board can be
 * looked up.
 */
package com.obtazo.curry.model.tongzhi;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.annotation.JsonTypeInfo;
import com.obtazo.curry.model.forum.AccountAliasKey;

// 申请加入的小纸条
@JsonTypeInfo(use = JsonTypeInfo.Id.NAME)
public class AskJoinTongZhiBody implements ITongZhiBody {
  /**
   * Fixed version for Java serialization, which applies because ITongZhiBody extends Serializable;
   * changing it makes earlier serialized bodies unreadable.
   */
  private static final long serialVersionUID = 1342133487994L;
  private final String forumBoardId;
  private final String topic;
  private final String askerUid;
  private final String askerNickname;
  private final String chatGroupName;
  @JsonCreator
  public AskJoinTongZhiBody(@JsonProperty("forumBoardId") String forumBoardId, @JsonProperty("topic") String topic,
      @JsonProperty("askerUid") String askerUid, @JsonProperty("askerNickname") String askerNickname,
      @JsonProperty("chatGroupName") String chatGroupName) {
    this.forumBoardId = forumBoardId;
    this.topic = topic;
    this.askerUid = askerUid;
    this.askerNickname = askerNickname;
    this.chatGroupName = chatGroupName;
  }

  public String getForumBoardId() {
    return forumBoardId;
  }

  public String getTopic() {
    return topic;
  }

  public String getAskerUid() {
    return askerUid;
  }

  public String getAskerNickname() {
    return askerNickname;
  }

  @Override
  public String toString() {
    return "AskJoinTongZhiBody{" + "forumBoardId='" + forumBoardId + '\'' + ", topic='" + topic + '\''
        + ", askerUid='" + askerUid + '\'' + ", askerNickname='" + askerNickname + '\'' + ", chatGroupName='"
        + chatGroupName + '\'' + '}';
  }

  public String getChatGroupName() {
    return chatGroupName;
  }

  @Override
  public boolean equals(Object o) {
    if (this == o) return true;
    // Comparing getClass() rather than using instanceof means no subclass instance is ever equal
    // to this one, which keeps equals symmetric.
    if (o == null || getClass() != o.getClass()) return false;
    AskJoinTongZhiBody that = (AskJoinTongZhiBody) o;
    // Each field check treats two nulls as equal and null against non-null as different.
    if (forumBoardId != null ? !forumBoardId.equals(that.forumBoardId) : that.forumBoardId != null) return false;
    if (topic != null ? !topic.equals(that.topic) : that.topic != null) return false;
    if (askerUid != null ? !askerUid.equals(that.askerUid) : that.askerUid != null) return false;
    if (askerNickname != null ? !askerNickname.equals(that.askerNickname) : that.askerNickname != null) return false;
    return !(chatGroupName != null ? !chatGroupName.equals(that.chatGroupName) : that.chatGroupName != null);
  }

  @Override
  public int hashCode() {
    // Null fields add 0 and earlier results are multiplied by 31, so a body with every field null
    // hashes to 0, consistent with equals.
    int result = forumBoardId != null ? forumBoardId.hashCode() : 0;
    result = 31 * result + (topic != null ? topic.hashCode() : 0);
    result = 31 * result + (askerUid != null ? askerUid.hashCode() : 0);
    result = 31 * result + (askerNickname != null ? askerNickname.hashCode() : 0);
    result = 31 * result + (chatGroupName != null ? chatGroupName.hashCode() : 0);
    return result;
  }

  @Override
  public AccountAliasKey toAccountAliasKey() {
    // 申请加入时的昵称是申请人的forumBoard里的alias
    return new AccountAliasKey(askerUid, forumBoardId);
  }
}
