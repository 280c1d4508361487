/*
 * Carries a pincode with its total and remaining lifetime in seconds as read from JSON; nothing
 * here checks that remainSeconds stays within totalSeconds or counts it down, so both are the
 * values received.
 */
package com.obtazo.curry.model.account;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.obtazo.curry.rpc.IDataTransferObject;

/**
 * A short-lived pincode for pairing a sub-account session. The constructor takes total before
 * remain.
 */
public class TimedPincodeDto implements IDataTransferObject {

	private static final long serialVersionUID = 2378707027987289102L;

	private final String pincode;
	private final int totalSeconds;
	private final int remainSeconds;

	@JsonCreator
	public TimedPincodeDto(@JsonProperty("pincode") String pincode
			, @JsonProperty("totalSeconds") int totalSeconds
			, @JsonProperty("remainSeconds") int remainSeconds) {
		this.pincode = pincode;
		this.totalSeconds = totalSeconds;
		this.remainSeconds = remainSeconds;
	}

	public String getPincode() {
		return pincode;
	}

	public int getTotalSeconds() {
		return totalSeconds;
	}

	public int getRemainSeconds() {
		return remainSeconds;
	}

	/**
	 * Equal only when both counters and the pincode match, a null pincode equal only to null.
	 */
	@Override
	public boolean equals(Object o) {
		if (this == o) return true;
		if (o == null || getClass() != o.getClass()) return false;

		TimedPincodeDto that = (TimedPincodeDto) o;

		if (totalSeconds != that.totalSeconds) return false;
		if (remainSeconds != that.remainSeconds) return false;
		if (pincode != null ? !pincode.equals(that.pincode) : that.pincode != null) return false;

		return true;
	}

	@Override
	public int hashCode() {
		// For a null pincode, totalSeconds 60 and remainSeconds 45 the result is 0, then 31*0+60 =
		// 60, then 31*60+45 = 1905.
		int result = pincode != null ? pincode.hashCode() : 0;
		result = 31 * result + totalSeconds;
		result = 31 * result + remainSeconds;
		return result;
	}

	@Override
	public String toString() {
		return "TimedPincodeDto{" +
				"pincode='" + pincode + '\'' +
				", totalSeconds=" + totalSeconds +
				", remainSeconds=" + remainSeconds +
				'}';
	}
}
