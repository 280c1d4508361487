/*
 * Holds one achievement record as a serializable value that Jackson builds through the annotated
 * constructor: the medal it concerns, whether it was accepted, and when it was achieved. No
 * setters exist, so the values cannot change after construction. Ownership is not stored; it is
 * derived from whether an achieve time is present.
 */
package com.obtazo.curry.model.achievement;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.obtazo.curry.rpc.IDataTransferObject;

public class AchievementDto implements IDataTransferObject {
  private static final long serialVersionUID = -6609861601985916143L;

  private boolean accepted;
  private Long achieveTime;
  private MedalDto medal;

  /**
   * Jackson maps the JSON keys accepted, achieveTime and medal onto these parameters; a missing
   * achieveTime arrives as null, which isOwned then reads as not owned, and a missing accepted
   * becomes false.
   */
  @JsonCreator
  public AchievementDto(
      @JsonProperty("accepted") boolean accepted,
      @JsonProperty("achieveTime") Long achieveTime,
      @JsonProperty("medal") MedalDto medal) {

    super();
    this.accepted = accepted;
    this.achieveTime = achieveTime;
    this.medal = medal;
  }

  public boolean isAccepted() {
    return accepted;
  }

  public Long getAchieveTime() {
    return achieveTime;
  }

  public MedalDto getMedal() {
    return medal;
  }

  @Override
  public String toString() {
    return "AchievementDto{" +
      "accepted=" + accepted +
      ", achieveTime=" + achieveTime +
      ", medal=" + medal
      + "}";
  }

  /**
   * Two achievements are equal when the accepted flags match, the achieve times match (two nulls
   * count as equal), and the medals match by MedalDto.equals.
   */
  @Override
  public boolean equals (Object o) {
    boolean result = false;
    // self check
    if (this == o) {
      result = true;
    } else if ((o == null) || (getClass() != o.getClass())) {
      // null check and cast to same type check
      result = false;
    } else {
      final AchievementDto that = (AchievementDto) o;
      // member check
      result = ((this.accepted == that.accepted) &&
                ((this.achieveTime != null) ? this.achieveTime.equals(that.achieveTime) : (that.achieveTime == null)) &&
                this.medal.equals(that.medal));
    }

    return result;
  }

  @Override
  public int hashCode() {
    // Folds the same three fields as equals, using multiplier 31; for example accepted=true with
    // achieveTime=null gives 31*1+0 = 31 before the medal hash is added.
    int result = (this.accepted ? 1 : 0);
    result = 31 * result + (this.achieveTime != null ? this.achieveTime.hashCode() : 0);
    result = 31 * result + this.medal.hashCode();
    return result;
  }

  /**
   * An achievement counts as owned whenever a time was recorded, whatever the accepted flag says.
   */
  public boolean isOwned() {
    return this.achieveTime != null;
  }
}
