/*
 * Holds one journal record that pairs karma and gamilyPoint values with a uid, journalId,
 * forumBoardId, createTime and summary. Jackson builds it through the annotated constructor, and
 * there are no setters. It has no behavior beyond value semantics: equals and hashCode cover all
 * seven fields, and toString prints them all.
 */
package com.obtazo.curry.model.exp;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.obtazo.curry.rpc.IDataTransferObject;

public class ExpJournalDto implements IDataTransferObject {
  private final String uid;
  private final String journalId;
  private final String forumBoardId;
  private final long karma;
  private final long gamilyPoint;
  private final long createTime;
  private final String summary;

  /**
   * Each JSON key maps to the parameter of the same name. The three long values become 0 when
   * absent, and the strings become null.
   */
  @JsonCreator
  public ExpJournalDto(
      @JsonProperty("uid") String uid,
      @JsonProperty("journalId") String journalId,
      @JsonProperty("forumBoardId") String forumBoardId,
      @JsonProperty("karma") long karma,
      @JsonProperty("gamilyPoint") long gamilyPoint,
      @JsonProperty("createTime") long createTime,
      @JsonProperty("summary") String summary) {

    this.uid = uid;
    this.journalId = journalId;
    this.forumBoardId = forumBoardId;
    this.karma = karma;
    this.gamilyPoint = gamilyPoint;
    this.createTime = createTime;
    this.summary = summary;
  }

  /**
   * The numeric fields are compared first, then the strings null-safely. A subclass instance never
   * equals this one, because the classes must match exactly.
   */
  @Override
  public boolean equals(Object o) {
    boolean result = false;
    // self check
    if (this == o) {
      result = true;
    } else if (o != null && getClass() == o.getClass()) {
      // null check and value of class check
      final ExpJournalDto that = (ExpJournalDto) o;
      // member check
      result = ((this.karma == that.karma) &&
          this.gamilyPoint == that.gamilyPoint &&
          this.createTime == that.createTime &&
          ((this.uid != null) ? this.uid.equals(that.uid) : that.uid == null) &&
          ((this.journalId != null) ? this.journalId.equals(that.journalId) : that.journalId == null) &&
          ((this.forumBoardId != null) ? this.forumBoardId.equals(that.forumBoardId) : that.forumBoardId == null) &&
          ((this.summary != null) ? this.summary.equals(that.summary) : that.summary == null));
    }

    return result;
  }

  @Override
  public int hashCode() {
    // Mixes the fields in declaration order with multiplier 31. Each long is reduced to an int by
    // XORing its two halves, so for example karma 1L contributes 1, and karma 1L<<32 also
    // contributes 1.
    int result = (this.uid != null) ? this.uid.hashCode() : 0;
    result = 31 * result + ((this.journalId != null) ? this.journalId.hashCode() : 0);
    result = 31 * result + ((this.forumBoardId != null) ? this.forumBoardId.hashCode() : 0);
    result = 31 * result + (int) (this.karma ^ (this.karma >>> 32));
    result = 31 * result + (int) (this.gamilyPoint ^ (this.gamilyPoint >>> 32));
    result = 31 * result + (int) (this.createTime ^ (this.createTime >>> 32));
    result = 31 * result + ((this.summary != null) ? this.summary.hashCode() : 0);
    return result;
  }

  @Override
  public String toString() {
    return "ExpJournalDto{" +
        "uid='" + uid + '\'' +
        ", journalId='" + journalId + '\'' +
        ", forumBoardId='" + forumBoardId + '\'' +
        ", karma=" + karma +
        ", gamilyPoint=" + gamilyPoint +
        ", createTime=" + createTime +
        ", summary='" + summary + '\'' +
        '}';
  }

  public String getUid() {
    return uid;
  }

  public String getJournalId() {
    return journalId;
  }

  public String getForumBoardId() {
    return forumBoardId;
  }

  public long getKarma() {
    return karma;
  }

  public long getGamilyPoint() {
    return gamilyPoint;
  }

  public long getCreateTime() {
    return createTime;
  }

  public String getSummary() {
    return summary;
  }
}
