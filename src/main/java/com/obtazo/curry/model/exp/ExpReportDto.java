/*
 * Holds a gamilyPoint amount and a karma amount with an optional summary, as a value that Jackson
 * builds through the annotated constructor. It also defines an empty report: zero() builds one
 * with both amounts 0 and no summary, and isZero tests the two amounts only.
 */
package com.obtazo.curry.model.exp;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.obtazo.curry.rpc.IDataTransferObject;

public class ExpReportDto implements IDataTransferObject {
  private final long gamilyPoint;
  private final long karma;
  private final String summary;

  /**
   * The parameter order is karma then gamilyPoint, the reverse of the field order, so positional
   * callers must pass karma first.
   */
  @JsonCreator
  public ExpReportDto(
      @JsonProperty("karma") long karma,
      @JsonProperty("gamilyPoint") long gamilyPoint,
      @JsonProperty("summary") String summary) {

    this.gamilyPoint = gamilyPoint;
    this.karma = karma;
    this.summary = summary;
  }

  @Override
  public boolean equals(Object o) {
    boolean result = false;
    // self check
    if (this == o) {
      result = true;
    } else if (o != null && getClass() == o.getClass()) {
      // null check and value of class check
      final ExpReportDto that = (ExpReportDto) o;
      // member check
      result = ((this.gamilyPoint == that.gamilyPoint) &&
          this.karma == that.karma &&
          ((this.summary != null) ? this.summary.equals(that.summary) : that.summary == null));
    }

    return result;
  }

  @Override
  public int hashCode() {
    int result = (int) (this.gamilyPoint ^ (this.gamilyPoint >>> 32));
    result = 31 * result + (int) (this.karma ^ (this.karma >>> 32));
    result = 31 * result + ((this.summary != null) ? this.summary.hashCode() : 0);
    return result;
  }

  @Override
  public String toString() {
    return "ExpJournalReportDto{" +
        "gamilyPoint=" + gamilyPoint +
        ", karma=" + karma +
        ", summary='" + summary + '\'' +
        '}';
  }

  public long getGamilyPoint() {
    return gamilyPoint;
  }

  public long getKarma() {
    return karma;
  }

  public String getSummary() {
    return summary;
  }

  /**
   * The summary is ignored, so a report with both amounts 0 but some summary text still counts as
   * zero.
   */
  public boolean isZero () {
    return this.gamilyPoint == 0 &&
        this.karma == 0;
  }

  /**
   * Returns a new instance on each call, and that instance equals any other report with both
   * amounts 0 and a null summary.
   */
  public static ExpReportDto zero() {
    return new ExpReportDto(0, 0, null);
  }
}
