/*
 * Pairs an amount with a time identifier as a value that Jackson builds through the annotated
 * constructor. Equality and hashing use both fields, and a null timeId matches only another null.
 */
package com.obtazo.curry.model.exp;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.obtazo.curry.rpc.IDataTransferObject;

public class AdColonyExpDto implements IDataTransferObject {

  private final String timeId;
  private final long amount;

  @JsonCreator
  public AdColonyExpDto(
      @JsonProperty("timeId") String timeId,
      @JsonProperty("amount") long amount) {

    this.timeId = timeId;
    this.amount = amount;
  }

  public String getTimeId() {
    return timeId;
  }

  public long getAmount() {
    return amount;
  }

  @Override
  public boolean equals (Object o) {
    if (this == o) { return true; }
    if (o == null || getClass() != o.getClass()) { return false; }

    AdColonyExpDto that = (AdColonyExpDto) o;

    // The double negation means: the amounts are equal and the timeIds are equal, null-safely. For
    // example (null, 5) equals (null, 5) but not ("a", 5).
    return amount == that.amount && !(timeId != null ? !timeId.equals(that.timeId) : that.timeId != null);

  }

  @Override
  public int hashCode() {
    int result = timeId != null ? timeId.hashCode() : 0;
    // The long amount is folded to an int by XORing its upper and lower 32 bits, then mixed into
    // the timeId hash with multiplier 31.
    result = 31 * result + (int) (amount ^ (amount >>> 32));
    return result;
  }

  @Override
  public String toString() {
    return "AdColonyExpDto{" +
      "timeId='" + timeId + '\'' +
      ", amount=" + amount +
      '}';
  }
}
