/*
 * Pairs a redeem event with one redeemed item, so both travel as a single JSON object with two
 * nested members. equals and hashCode delegate to the nested objects' own methods and treat two
 * nulls as equal.
 */
package com.obtazo.curry.model.redeem;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.obtazo.curry.rpc.IDataTransferObject;

public class UserRedeemEventDto implements IDataTransferObject {

	private final RedeemEventDto redeemEventDto;

	private final RedeemedItemDto redeemedItemDto;

	/**
	 * Either argument may be null, for example when the JSON omits that member; the object stores
	 * whatever it receives.
	 */
	@JsonCreator
	public UserRedeemEventDto(@JsonProperty("redeemEventDto") RedeemEventDto redeemEventDto,
	                          @JsonProperty("redeemedItemDto") RedeemedItemDto redeemedItemDto) {
		this.redeemEventDto = redeemEventDto;
		this.redeemedItemDto = redeemedItemDto;
	}

	@Override
	public boolean equals(Object o) {
		if (this == o) return true;
		if (o == null || getClass() != o.getClass()) return false;

		UserRedeemEventDto that = (UserRedeemEventDto) o;

		return (redeemEventDto != null ? redeemEventDto.equals(that.redeemEventDto) : that.redeemEventDto == null) && (redeemedItemDto != null ? redeemedItemDto.equals(that.redeemedItemDto) : that.redeemedItemDto == null);
	}

	@Override
	public int hashCode() {
		int result = redeemEventDto != null		? redeemEventDto.hashCode()				: 0;
		result = 31 * result	+ (redeemedItemDto != null	? redeemedItemDto.hashCode()	: 0);
		return result;
	}

	@Override
	public String toString() {
		return "UserRedeemEventDto{" +
				"redeemEventDto=" + redeemEventDto +
				", redeemedItemDto=" + redeemedItemDto +
				'}';
	}

	public RedeemEventDto getRedeemEventDto() {
		return redeemEventDto;
	}

	public RedeemedItemDto getRedeemedItemDto() {
		return redeemedItemDto;
	}

	/**
	 * Marked JsonIgnore so the shortcut is not written as a separate property that duplicates the
	 * nested id. It dereferences redeemEventDto directly, so it throws NullPointerException when
	 * that member is null.
	 */
	@JsonIgnore
	public String getRedeemEventId() {
		return redeemEventDto.getRedeemEventId();
	}
}
