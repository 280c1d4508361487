/*
 * Records one redemption as five values: uid, the redeem event id, redeemedTime, serialNumber and
 * redeemedTimeUuid, bound to and from JSON through Jackson. All fields are final and set once in
 * the annotated constructor. equals and hashCode cover all five fields, comparing the long
 * directly and each string null-safely.
 */
package com.obtazo.curry.model.redeem;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.obtazo.curry.rpc.IDataTransferObject;

public class RedeemedItemDto implements IDataTransferObject {

	private final String uid;

	private final String redeemEventId;

	private final long redeemedTime;

	private final String serialNumber;

    private final String redeemedTimeUuid;

	/**
	 * Properties are matched by name, not position, so JSON key order does not matter; a missing
	 * redeemedTime becomes 0 rather than failing, and missing strings become null.
	 */
	@JsonCreator
	public RedeemedItemDto(@JsonProperty("uid") String uid,
	                       @JsonProperty("redeemEventId") String redeemEventId,
	                       @JsonProperty("redeemedTime") long redeemedTime,
	                       @JsonProperty("serialNumber") String serialNumber,
                           @JsonProperty("redeemedTimeUuid") String redeemedTimeUuid) {
		this.uid = uid;
		this.redeemEventId = redeemEventId;
		this.redeemedTime = redeemedTime;
		this.serialNumber = serialNumber;
        this.redeemedTimeUuid = redeemedTimeUuid;
	}

	@Override
	public boolean equals(Object o) {
		if (this == o) return true;
		if (o == null || getClass() != o.getClass()) return false;

		RedeemedItemDto that = (RedeemedItemDto) o;

		// redeemedTime is checked first because comparing a long is cheaper than the string
		// comparisons that follow.
		return redeemedTime == that.redeemedTime && (uid != null ? uid.equals(that.uid)					: that.uid == null) && (redeemEventId != null		? redeemEventId.equals(that.redeemEventId)					: that.redeemEventId == null) && (serialNumber != null ? serialNumber.equals(that.serialNumber)			: that.serialNumber == null) && (redeemedTimeUuid != null ? redeemedTimeUuid.equals(that.redeemedTimeUuid)		: that.redeemedTimeUuid == null);
	}

	@Override
	public int hashCode() {
		int result = uid != null			? uid.hashCode()					: 0;
		result = 31 * result	+ (redeemEventId != null		? redeemEventId.hashCode()								: 0);
		// XOR with the value shifted right by 32 mixes the upper half into the int; a redeemedTime
		// of 0 adds nothing beyond the multiply by 31.
		result = 31 * result	+ (int) (redeemedTime ^ (redeemedTime >>> 32));
		result = 31 * result	+ (serialNumber != null ? serialNumber.hashCode()			: 0);
		result = 31 * result	+ (redeemedTimeUuid != null ? redeemedTimeUuid.hashCode()	: 0);
		return result;
	}

	@Override
	public String toString() {
		return "RedeemedItemDto{" +
				"uid='" + uid + '\'' +
				", redeemEventId='" + redeemEventId + '\'' +
				", redeemedTime=" + redeemedTime +
				", serialNumber='" + serialNumber + '\'' +
                ", redeemedTimeUuid='" + redeemedTimeUuid + '\'' +
				'}';
	}

    /**
     * Jackson serializes this getter as redeemedTimeUuid, matching the constructor parameter, so
     * the value round-trips.
     */
    public String getRedeemedTimeUuid() { return redeemedTimeUuid; }

	public String getUid() {
		return uid;
	}

	public String getRedeemEventId() {
		return redeemEventId;
	}

	public long getRedeemedTime() {
		return redeemedTime;
	}

	public String getSerialNumber() {
		return serialNumber;
	}
}
